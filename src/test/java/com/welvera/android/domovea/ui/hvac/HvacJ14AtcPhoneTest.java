package com.welvera.android.domovea.ui.hvac;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J14 phone: ATC modes, set point, heating/cooling and its settings screen. */
@RunWith(RobolectricTestRunner.class)
public class HvacJ14AtcPhoneTest extends HvacPhoneJobs {

	@Test
	public void j14AtcModesSetPointHeatingCoolingAndSettings() throws Exception {
		super.j14AtcModesSetPointHeatingCoolingAndSettings();
	}
}
