/*
 * Walks the phone settings screens under Robolectric: the settings list and About page, the
 * automatic connection toggle and its effect on a later start, and the Children profile with its
 * code lock. isSetting and isChoice match adapter items by class and display name and are shared
 * with the tablet and no-profile tests. codePopup finds the code fragment by its tag. Each test
 * connects to the local house first, then moves between screens by clicking rows and following the
 * activity each click starts.
 */
package com.welvera.android.domovea.ui.autosettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welvera.android.domovea.JobTestSupport;
import com.welvera.android.domovea.R;
import com.welvera.android.domovea.services.ServicesContext;
import com.welvera.android.domovea.services.settings.SettingsService;
import com.welvera.android.domovea.ui.common.settings.CheckableAdapter;
import com.welvera.android.domovea.ui.common.settings.SettingsAdapter;
import com.welvera.android.domovea.ui.smartphone.menu.MenuActivity;
import com.welvera.android.domovea.ui.smartphone.settings.AboutActivity;
import com.welvera.android.domovea.ui.smartphone.settings.AutoConnectActivity;
import com.welvera.android.domovea.ui.smartphone.settings.ProfileChooseActivity;
import com.welvera.android.domovea.ui.smartphone.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Settings on the phone screens.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest extends JobTestSupport {

	/**
	 * Matches a settings list row by exact display name. It returns false for any other item type,
	 * so the predicate can be run over every adapter item.
	 */
	static boolean isSetting(Object item, String name) {
		return item instanceof SettingsAdapter.SettingsViewModel && name.equals(((SettingsAdapter.SettingsViewModel) item).displayName);
	}

	/**
	 * Same as isSetting, for rows of checkable choice lists.
	 */
	static boolean isChoice(Object item, String name) {
		return item instanceof CheckableAdapter.CheckableViewModel && name.equals(((CheckableAdapter.CheckableViewModel) item).displayName);
	}

	/** The view of the protection code popup the screen shows, null when none. */
	static View codePopup(Activity screen) {
		// Assumes the screen is a support FragmentActivity; the cast fails on any other activity.
		android.support.v4.app.Fragment popup = ((android.support.v4.app.FragmentActivity) screen).getSupportFragmentManager()
				.findFragmentByTag("CodeFragment");
		return popup == null ? null : popup.getView();
	}

	@Test
	public void settingsListOpensAboutWithBothVersions() throws Exception {
		connectLocal();
		Activity settings = launch(SettingsActivity.class, null);
		for (String entry : new String[] {"Profile", "Automatic connection", "Modify the configuration", "ABOUT"}) {
			assertTrue(entry, hasRow(settings, item -> isSetting(item, entry)));
		}
		// On a house with profiles the default group entry is not listed. Its name is read from
		// resources, so the check follows the string.
		assertFalse(hasRow(settings, item -> isSetting(item, settings.getString(R.string.default_group_key))));

		// About must show 2.4.1 as the server version and the app's own versionName, read from the
		// package manager, as the client version.
		clickRow(settings, item -> isSetting(item, "ABOUT"));
		Activity about = followStartedActivity();
		assertEquals(AboutActivity.class, about.getClass());
		assertEquals("2.4.1", ((TextView) about.findViewById(R.id.about_server_version)).getText().toString());
		String appVersion = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
		assertEquals(appVersion, ((TextView) about.findViewById(R.id.about_client_version)).getText().toString());
	}

	@Test
	public void autoConnectToggleDecidesTheNextStart() throws Exception {
		connectLocal();
		Activity settings = launch(SettingsActivity.class, null);
		clickRow(settings, item -> isSetting(item, "Automatic connection"));
		Activity autoConnect = followStartedActivity();
		assertEquals(AutoConnectActivity.class, autoConnect.getClass());
		CheckBox box = (CheckBox) autoConnect.findViewById(R.id.auto_connect_checkbox);
		// Automatic connection starts off, and one click both checks the box and saves the
		// setting.
		assertFalse(box.isChecked());
		box.performClick();
		assertTrue(manager.getBusinessService(SettingsService.class).isAutomaticConnectionEnabled());
		// The house id is kept before the connection closes, so the test can check that the next
		// start reconnects to the same house.
		String houseId = ServicesContext.getInstance().currentHouse.id.toString();
		manager.getBusinessService(com.welvera.android.domovea.services.connection.ConnectionService.class).closeConnection();

		launch(com.welvera.android.domovea.ui.smartphone.connection.ConnectionActivity.class, null);
		// With automatic connection on, launching the connection screen is expected to reopen a
		// house without any input, within 60000 ms.
		waitFor(() -> ServicesContext.getInstance().currentHouse != null, 60000);
		assertEquals(houseId, ServicesContext.getInstance().currentHouse.id.toString());
		// Turns automatic connection back off, as the unchecked box showed it before the click.
		manager.getBusinessService(SettingsService.class).setAutomaticConnectionEnable(false);
	}

	@Test
	public void childrenProfileHidesShortcutsAndProtectsSettings() throws Exception {
		connectLocal();
		Activity settings = launch(SettingsActivity.class, null);
		clickRow(settings, item -> isSetting(item, "Profile"));
		Activity profiles = followStartedActivity();
		assertEquals(ProfileChooseActivity.class, profiles.getClass());
		clickRow(profiles, item -> isChoice(item, "Children"));
		assertEquals("Children", manager.getBusinessService(SettingsService.class).getCurrentProfile().name);

		Activity menu = launch(MenuActivity.class, null);
		assertEquals(View.GONE, menu.findViewById(R.id.menu_cameras_button).getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.menu_favorites_button).getVisibility());

		Activity protectedSettings = launch(SettingsActivity.class, null);
		clickRow(protectedSettings, item -> isSetting(item, "Automatic connection"));
		waitFor(() -> codePopup(protectedSettings) != null, 2000);
		View popup = codePopup(protectedSettings);
		// Code 1234 is refused: the error shows and no screen is started.
		for (int key : new int[] {R.id.button_1, R.id.button_2, R.id.button_3, R.id.button_4, R.id.button_send}) {
			popup.findViewById(key).performClick();
		}
		assertEquals(View.VISIBLE, popup.findViewById(R.id.code_error).getVisibility());
		assertEquals(null, followStartedActivity());
		// Code 1357 opens the protected page the row asked for, the auto connect screen.
		for (int key : new int[] {R.id.button_1, R.id.button_3, R.id.button_5, R.id.button_7, R.id.button_send}) {
			popup.findViewById(key).performClick();
		}
		waitFor(() -> true, 0);
		assertEquals(AutoConnectActivity.class, followStartedActivity().getClass());
	}
}
