package com.welvera.android.domovea.ui.hvac;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J15 phone: the global alarm refuses a wrong code and takes 1234. */
@RunWith(RobolectricTestRunner.class)
public class HvacJ15GlobalAlarmPhoneTest extends HvacPhoneJobs {

	@Test
	public void j15GlobalAlarmRefusesAWrongCodeAndAccepts1234() throws Exception {
		super.j15GlobalAlarmRefusesAWrongCodeAndAccepts1234();
	}
}
