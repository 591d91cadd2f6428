package com.welvera.android.domovea.ui.hvac;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.welvera.android.domovea.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J17 tablet: shade tracking off and on from the cell (the front selector is covered on the phone). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-land")
public class HvacJ17WeatherComfortTabletTest extends HvacPhoneJobs {

	@Test
	public void j17ShadeTrackingOffAndOnFromTheCell() throws Exception {
		Activity house = openTabletGroup("grp-house");
		View cell = scrollTo(house, "Sun protection");
		button(cell, "Shade tracking off").performClick();
		until(() -> "FFXX".equals(standIn.statusValue("weather-comfort", "SunTrackingState")), 10000);
		button(row(house, "Sun protection"), "Shade tracking on").performClick();
		until(() -> "TTXX".equals(standIn.statusValue("weather-comfort", "SunTrackingState")), 10000);
		assertEquals("TTXX", standIn.statusValue("blind-office", "SunTrackingState"));
	}
}
