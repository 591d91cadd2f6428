package com.welvera.android.domovea.ui.hvac;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Jobs J14–J17 on the phone (bodies in HvacPhoneJobs): thermostats, global mode selector, ATC, ECS, ventilation; global alarm code,
 * alarm control and zone; sensor values and the daily chart; shade tracking and front selector.
 */
@RunWith(RobolectricTestRunner.class)
public class HvacJobsPhoneTest extends HvacPhoneJobs {

	@Test
	public void j14AtcModesSetPointHeatingCoolingAndSettings() throws Exception {
		super.j14AtcModesSetPointHeatingCoolingAndSettings();
	}

	@Test
	public void j14EcsModeSelectorSwitchesTheHotWater() throws Exception {
		super.j14EcsModeSelectorSwitchesTheHotWater();
	}

	@Test
	public void j14VentilationOnOffKnobAndBoostTime() throws Exception {
		super.j14VentilationOnOffKnobAndBoostTime();
	}

	@Test
	public void j14ThermostatsAndGlobalModeSelectorFromTheDeviceList() throws Exception {
		super.j14ThermostatsAndGlobalModeSelectorFromTheDeviceList();
	}

	@Test
	public void j14HeatingCoolingThermostatWithNoModeShowsBuildingProtection() throws Exception {
		super.j14HeatingCoolingThermostatWithNoModeShowsBuildingProtection();
	}

	@Test
	public void j15GlobalAlarmRefusesAWrongCodeAndAccepts1234() throws Exception {
		super.j15GlobalAlarmRefusesAWrongCodeAndAccepts1234();
	}

	@Test
	public void j15AlarmControlAndZone() throws Exception {
		super.j15AlarmControlAndZone();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void j16SensorsShowTheirValuesAndTheDailyChartDrawsTheHistory() throws Exception {
		super.j16SensorsShowTheirValuesAndTheDailyChartDrawsTheHistory();
	}

	@Test
	public void j17ShadeTrackingAndFrontSelectorSendTheirCommands() throws Exception {
		super.j17ShadeTrackingAndFrontSelectorSendTheirCommands();
	}
}
