package com.welvera.android.domovea.ui.hvac;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J17 phone: shade tracking and the front selector dialog. */
@RunWith(RobolectricTestRunner.class)
public class HvacJ17WeatherComfortPhoneTest extends HvacPhoneJobs {

	@Test
	public void j17ShadeTrackingAndFrontSelectorSendTheirCommands() throws Exception {
		super.j17ShadeTrackingAndFrontSelectorSendTheirCommands();
	}
}
