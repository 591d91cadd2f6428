package com.welvera.android.domovea.ui.hvac;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.welvera.android.domovea.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J15 tablet: the global alarm's code keyboard (in its wrapper popup) refuses a wrong code and takes 1234. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-land")
public class HvacJ15GlobalAlarmTabletTest extends HvacPhoneJobs {

	@Test
	public void j15GlobalAlarmRefusesAWrongCodeAndAccepts1234() throws Exception {
		Activity house = openTabletGroup("grp-house");
		View cell = scrollTo(house, "House alarm");
		button(cell, "On").performClick();
		android.support.v4.app.FragmentManager fragments = ((android.support.v4.app.FragmentActivity) house).getSupportFragmentManager();
		until(() -> keyboard(fragments) != null && keyboard(fragments).findViewById(R.id.key_validate) != null, 10000);
		View keyboard = keyboard(fragments);
		String wrong = house.getString(R.string.codekeyboard_wrong_code);
		type(keyboard, "9999");
		until(() -> texts(keyboard).contains(wrong), 10000);
		assertEquals("Disabled", standIn.statusValue("global-alarm", "State"));

		type(keyboard, "1234");
		until(() -> "Enabled".equals(standIn.statusValue("global-alarm", "State")), 10000);
		until(() -> keyboard(fragments) == null, 10000);
		until(() -> "On".equals(((android.widget.TextView) row(house, "House alarm").findViewById(R.id.status_text)).getText().toString()), 10000);
	}

	/** The keyboard popup's views while it shows, else null. */
	private static View keyboard(android.support.v4.app.FragmentManager fragments) {
		android.support.v4.app.DialogFragment wrapper = (android.support.v4.app.DialogFragment) fragments.findFragmentByTag("CodeKeyboardWrapper");
		if (wrapper == null || wrapper.getDialog() == null || !wrapper.getDialog().isShowing()) {
			return null;
		}
		return wrapper.getDialog().getWindow().getDecorView();
	}

	private static void type(View keyboard, String code) {
		int[] keys = { R.id.key_0, R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4, R.id.key_5, R.id.key_6, R.id.key_7,
				R.id.key_8, R.id.key_9 };
		for (char digit : code.toCharArray()) {
			keyboard.findViewById(keys[digit - '0']).performClick();
		}
		keyboard.findViewById(R.id.key_validate).performClick();
	}
}
