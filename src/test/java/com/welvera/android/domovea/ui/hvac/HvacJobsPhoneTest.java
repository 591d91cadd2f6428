package com.welvera.android.domovea.ui.hvac;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * HVAC, alarm, sensors and weather comfort on the phone (bodies in HvacPhoneJobs): thermostats, global mode selector, ATC, ECS, ventilation; global alarm code,
 * alarm control and zone; sensor values and the daily chart; shade tracking and front selector.
 */
@RunWith(RobolectricTestRunner.class)
public class HvacJobsPhoneTest extends HvacPhoneJobs {

	@Test
	public void atcModesSetPointHeatingCoolingAndSettings() throws Exception {
		super.atcModesSetPointHeatingCoolingAndSettings();
	}

	@Test
	public void ecsModeSelectorSwitchesTheHotWater() throws Exception {
		super.ecsModeSelectorSwitchesTheHotWater();
	}

	@Test
	public void ventilationOnOffKnobAndBoostTime() throws Exception {
		super.ventilationOnOffKnobAndBoostTime();
	}

	@Test
	public void thermostatsAndGlobalModeSelectorFromTheDeviceList() throws Exception {
		super.thermostatsAndGlobalModeSelectorFromTheDeviceList();
	}

	@Test
	public void heatingCoolingThermostatWithNoModeShowsBuildingProtection() throws Exception {
		super.heatingCoolingThermostatWithNoModeShowsBuildingProtection();
	}

	@Test
	public void genericThermostatCoolingRightAfterNoneKeepsItsAnimation() throws Exception {
		super.genericThermostatCoolingRightAfterNoneKeepsItsAnimation();
	}

	@Test
	public void globalAlarmRefusesAWrongCodeAndAccepts1234() throws Exception {
		super.globalAlarmRefusesAWrongCodeAndAccepts1234();
	}

	@Test
	public void alarmControlAndZone() throws Exception {
		super.alarmControlAndZone();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void sensorsShowTheirValuesAndTheDailyChartDrawsTheHistory() throws Exception {
		super.sensorsShowTheirValuesAndTheDailyChartDrawsTheHistory();
	}

	@Test
	public void shadeTrackingAndFrontSelectorSendTheirCommands() throws Exception {
		super.shadeTrackingAndFrontSelectorSendTheirCommands();
	}
}
