package com.welvera.android.domovea.ui.hvac;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J15 phone: alarm control and alarm zone (with its code). */
@RunWith(RobolectricTestRunner.class)
public class HvacJ15AlarmPhoneTest extends HvacPhoneJobs {

	@Test
	public void j15AlarmControlAndZone() throws Exception {
		super.j15AlarmControlAndZone();
	}
}
