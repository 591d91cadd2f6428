package com.welvera.android.domovea.ui.hvac;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.welvera.android.domovea.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J14 tablet: a thermostat's modes from its cell, and the global mode selector. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-land")
public class HvacJ14ThermostatTabletTest extends HvacPhoneJobs {

	@Test
	public void j14ThermostatModesFromTheCell() throws Exception {
		Activity living = openTabletGroup("grp-living");
		View cell = scrollTo(living, "Living room thermostat");
		assertEquals("20.5°C", ((android.widget.TextView) cell.findViewById(R.id.status_text)).getText().toString());
		button(cell, "Building protection heating").performClick();
		until(() -> "BuildingProtection".equals(standIn.statusValue("thermostat-living", "HVACMode")), 10000);
		assertEquals("8.0", standIn.statusValue("thermostat-living", "Setpoint"));
		button(row(living, "Living room thermostat"), "Comfort").performClick();
		until(() -> "Comfort".equals(standIn.statusValue("thermostat-living", "HVACMode")), 10000);

		until(() -> "21.0".equals(standIn.statusValue("thermostat-living", "Setpoint")), 10000);
	}

	@Test
	public void j14GlobalModeSelectorStopsAndStarts() throws Exception {
		Activity technical = openTabletGroup("grp-technical");
		View cell = scrollTo(technical, "Heating zones");
		button(cell, "Stop").performClick();
		until(() -> "Stopped".equals(standIn.statusValue("global-mode-selector", "SystemState")), 10000);
		button(row(technical, "Heating zones"), "Start").performClick();
		until(() -> "true".equals(standIn.statusValue("global-mode-selector", "PowerState")), 10000);
	}
}
