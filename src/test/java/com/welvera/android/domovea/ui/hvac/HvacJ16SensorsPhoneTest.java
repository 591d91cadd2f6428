package com.welvera.android.domovea.ui.hvac;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J16 phone: sensor values and the daily measure chart. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class HvacJ16SensorsPhoneTest extends HvacPhoneJobs {

	@Test
	public void j16SensorsShowTheirValuesAndTheDailyChartDrawsTheHistory() throws Exception {
		super.j16SensorsShowTheirValuesAndTheDailyChartDrawsTheHistory();
	}
}
