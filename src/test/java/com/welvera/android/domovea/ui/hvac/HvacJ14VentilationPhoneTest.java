package com.welvera.android.domovea.ui.hvac;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J14 phone: ventilation on/off, speed knob, boost speed and time. */
@RunWith(RobolectricTestRunner.class)
public class HvacJ14VentilationPhoneTest extends HvacPhoneJobs {

	@Test
	public void j14VentilationOnOffKnobAndBoostTime() throws Exception {
		super.j14VentilationOnOffKnobAndBoostTime();
	}
}
