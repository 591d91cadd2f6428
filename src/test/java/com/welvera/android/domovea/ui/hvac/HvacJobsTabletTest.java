/*
 * Opens the tablet devices screen on one group through openTabletGroup and commands thermostats,
 * the global mode selector, the house alarm and shade tracking from their cells, waiting with
 * until for standIn's statuses to change. Cells are reached by scrolling the device list and
 * looked up again through row after each change. The alarm's code keyboard is a dialog fragment
 * found by tag in the support fragment manager.
 */
package com.welvera.android.domovea.ui.hvac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.welvera.android.domovea.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * HVAC, alarm, sensors and weather comfort on the tablet: thermostat modes and the global mode selector from their cells; the
 * global alarm's code keyboard popup (wrong code refused, 1234 taken); sensor cells; shade tracking.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-w960dp-h600dp-land")
public class HvacJobsTabletTest extends HvacPhoneJobs {

	@Test
	public void thermostatModesFromTheCell() throws Exception {
		Activity living = openTabletGroup("grp-living");
		View cell = scrollTo(living, "Living room thermostat");
		assertEquals("20.5°C", ((android.widget.TextView) cell.findViewById(R.id.status_text)).getText().toString());
		// Building protection brings the setpoint to 8.0, Comfort to 21.0 and Economy to 17.0, as
		// read back from standIn below.
		button(cell, "Building protection heating").performClick();
		until(() -> "BuildingProtection".equals(standIn.statusValue("thermostat-living", "HVACMode")), 10000);
		assertEquals("8.0", standIn.statusValue("thermostat-living", "Setpoint"));
		// row searches the list's current children again instead of reusing cell, so the button
		// comes from the row as now laid out.
		button(row(living, "Living room thermostat"), "Comfort").performClick();
		until(() -> "Comfort".equals(standIn.statusValue("thermostat-living", "HVACMode")), 10000);

		until(() -> "21.0".equals(standIn.statusValue("thermostat-living", "Setpoint")), 10000);
		button(row(living, "Living room thermostat"), "Economy").performClick();
		until(() -> "Economy".equals(standIn.statusValue("thermostat-living", "HVACMode")), 10000);
		assertEquals("17.0", standIn.statusValue("thermostat-living", "Setpoint"));
		// The status icon is compared pixel by pixel with the eco drawable's bitmap.
		until(() -> showsIcon(row(living, "Living room thermostat"), R.id.status, R.drawable.stateindication_thermostat_state_eco), 10000);
	}

	@Test
	public void globalModeSelectorStopsAndStarts() throws Exception {
		Activity technical = openTabletGroup("grp-technical");
		View cell = scrollTo(technical, "Heating zones");
		button(cell, "Stop").performClick();
		until(() -> "Stopped".equals(standIn.statusValue("global-mode-selector", "SystemState")), 10000);
		button(row(technical, "Heating zones"), "Start").performClick();
		until(() -> "true".equals(standIn.statusValue("global-mode-selector", "PowerState")), 10000);
	}

	@Test
	public void globalAlarmRefusesAWrongCodeAndAccepts1234() throws Exception {
		Activity house = openTabletGroup("grp-house");
		View cell = scrollTo(house, "House alarm");
		button(cell, "On").performClick();
		android.support.v4.app.FragmentManager fragments = ((android.support.v4.app.FragmentActivity) house).getSupportFragmentManager();
		// Both the showing dialog and its validate key are awaited, since type presses that key
		// last.
		until(() -> keyboard(fragments) != null && keyboard(fragments).findViewById(R.id.key_validate) != null, 10000);
		View keyboard = keyboard(fragments);
		String wrong = house.getString(R.string.codekeyboard_wrong_code);
		type(keyboard, "9999");
		until(() -> texts(keyboard).contains(wrong), 10000);
		assertEquals("Disabled", standIn.statusValue("global-alarm", "State"));

		type(keyboard, "1234");
		until(() -> "Enabled".equals(standIn.statusValue("global-alarm", "State")), 10000);
		// Null here means the wrapper fragment is gone or its dialog no longer shows: the popup
		// closed after 1234.
		until(() -> keyboard(fragments) == null, 10000);
		until(() -> "On".equals(((android.widget.TextView) row(house, "House alarm").findViewById(R.id.status_text)).getText().toString()), 10000);
	}

	/** The keyboard popup's views while it shows, else null. */
	private static View keyboard(android.support.v4.app.FragmentManager fragments) {
		android.support.v4.app.DialogFragment wrapper = (android.support.v4.app.DialogFragment) fragments.findFragmentByTag("CodeKeyboardWrapper");
		// Null when the fragment is absent, its dialog not yet created, or the dialog not showing.
		if (wrapper == null || wrapper.getDialog() == null || !wrapper.getDialog().isShowing()) {
			return null;
		}
		return wrapper.getDialog().getWindow().getDecorView();
	}

	private static void type(View keyboard, String code) {
		int[] keys = { R.id.key_0, R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4, R.id.key_5, R.id.key_6, R.id.key_7,
				R.id.key_8, R.id.key_9 };
		for (char digit : code.toCharArray()) {
			// digit - '0' turns a character into its key index, so '9' presses key_9; a character
			// outside 0 to 9 would index past the array.
			keyboard.findViewById(keys[digit - '0']).performClick();
		}
		keyboard.findViewById(R.id.key_validate).performClick();
	}

	@Test
	public void sensorCellsShowTheirValues() throws Exception {
		Activity living = openTabletGroup("grp-living");
		assertTrue(texts(scrollTo(living, "Air quality")).contains("640 ppm"));
		assertTrue(texts(scrollTo(living, "Living room temperature")).contains("20.8°C"));
		standIn.setStatus("temp-living", "Temperature", "22.4");
		// The temperature set on standIn reaches the cell: 22.4 becomes the text 22.4°C.
		until(() -> texts(scrollTo(living, "Living room temperature")).contains("22.4°C"), 10000);
	}

	@Test
	public void shadeTrackingOffAndOnFromTheCell() throws Exception {
		Activity house = openTabletGroup("grp-house");
		View cell = scrollTo(house, "Sun protection");
		button(cell, "Shade tracking off").performClick();
		// Turning tracking off gives FFXX and on gives TTXX on the weather comfort device; the
		// office blind then carries the same TTXX.
		until(() -> "FFXX".equals(standIn.statusValue("weather-comfort", "SunTrackingState")), 10000);
		button(row(house, "Sun protection"), "Shade tracking on").performClick();
		until(() -> "TTXX".equals(standIn.statusValue("weather-comfort", "SunTrackingState")), 10000);
		assertEquals("TTXX", standIn.statusValue("blind-office", "SunTrackingState"));
	}
}
