package com.welvera.android.domovea.ui.hvac;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J14 phone: the ECS mode selector switches the hot water. */
@RunWith(RobolectricTestRunner.class)
public class HvacJ14EcsPhoneTest extends HvacPhoneJobs {

	@Test
	public void j14EcsModeSelectorSwitchesTheHotWater() throws Exception {
		super.j14EcsModeSelectorSwitchesTheHotWater();
	}
}
