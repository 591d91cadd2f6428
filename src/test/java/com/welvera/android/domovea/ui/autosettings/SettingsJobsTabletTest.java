/*
 * Drives the tablet dashboard's settings popup under Robolectric with a large landscape screen
 * configuration, checking its list of pages, the version numbers on the About page and the code
 * lock that the Children profile adds. openSettingsPopup clicks the action bar button, lets the
 * fragment commit and waits for the popup's list to load. findList and tapRow then find and tap
 * rows in the popup's view tree by a predicate over adapter items, using the predicates from
 * SettingsJobsTest. Each test first connects to the local house, and the profile test relaunches
 * the dashboard after choosing a profile so the new screen is built under it.
 */
package com.welvera.android.domovea.ui.autosettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welvera.android.domovea.JobTestSupport;
import com.welvera.android.domovea.R;
import com.welvera.android.domovea.services.settings.SettingsService;
import com.welvera.android.domovea.ui.tablet.dashboard.DashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.function.Predicate;

/**
 * Settings in the tablet's settings popup (opened from the dashboard's action bar).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-w960dp-h600dp-land")
public class SettingsJobsTabletTest extends JobTestSupport {

	/** Opens the dashboard and its settings popup; returns the popup's view. */
	private View openSettingsPopup(FragmentActivity dashboard) {
		dashboard.findViewById(R.id.right_button).performClick();
		// Running the main looper's queued work commits the fragment transaction that the click
		// starts; without it the tag lookup below can find no fragment yet.
		shadowOf(Looper.getMainLooper()).idle();
		Fragment popup = dashboard.getSupportFragmentManager().findFragmentByTag("settingFragment");
		assertNotNull(popup);
		// The popup's list fills asynchronously, so the popup's view is looked up again on each
		// poll until a row named ABOUT appears, within 5000 ms.
		waitFor(() -> findList(popup.getView(), item -> SettingsJobsTest.isSetting(item, "ABOUT")) != null, 5000);
		return popup.getView();
	}

	/** The view of the protection code popup the settings popup shows, null when none. */
	private static View codePopup(Fragment settingsPopup) {
		// The code fragment is a child of the settings popup, so it is found in the popup's child
		// fragment manager rather than in the activity's.
		Fragment code = settingsPopup.getChildFragmentManager().findFragmentByTag("CodeFragment");
		return code == null ? null : code.getView();
	}

	/** The visible list under root that has a row matching, null when none. */
	private static AbsListView findList(View root, Predicate<Object> item) {
		// Depth-first search: a null or non-visible view, whether invisible or gone, prunes its
		// whole subtree.
		if (root == null || root.getVisibility() != View.VISIBLE) {
			return null;
		}
		// A list without an adapter is skipped but still searched as a view group, and a list with
		// no matching row falls through to its children as well.
		if (root instanceof AbsListView && ((AbsListView) root).getAdapter() != null) {
			AbsListView list = (AbsListView) root;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				if (item.test(list.getAdapter().getItem(i))) {
					return list;
				}
			}
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				AbsListView found = findList(((ViewGroup) root).getChildAt(i), item);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the first row under root that matches. */
	private static void tapRow(View root, Predicate<Object> item) {
		AbsListView list = findList(root, item);
		assertNotNull("no list row matches", list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (item.test(list.getAdapter().getItem(i))) {
				// Builds a fresh row view from the adapter for the click, since the list may not
				// have laid that row out. The looper is then drained so the work the click posts,
				// such as opening a page, has run before returning.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
	}

	@Test
	public void tabletSettingsPopupListsItsPagesAndShowsAbout() throws Exception {
		connectLocal();
		DashboardActivity dashboard = launch(DashboardActivity.class, null);
		View popup = openSettingsPopup(dashboard);
		for (String entry : new String[] {"Profile", "Automatic connection", "Modify the configuration"}) {
			assertNotNull(entry, findList(popup, item -> SettingsJobsTest.isSetting(item, entry)));
		}

		tapRow(popup, item -> SettingsJobsTest.isSetting(item, "ABOUT"));
		waitFor(() -> popup.findViewById(R.id.about_server_version) != null, 2000);
		assertEquals("2.4.1", ((TextView) popup.findViewById(R.id.about_server_version)).getText().toString());
		String appVersion = dashboard.getPackageManager().getPackageInfo(dashboard.getPackageName(), 0).versionName;
		assertEquals(appVersion, ((TextView) popup.findViewById(R.id.about_client_version)).getText().toString());
	}

	@Test
	public void tabletChildrenProfileHidesShortcutsAndAsksTheCode() throws Exception {
		connectLocal();
		View popup = openSettingsPopup(launch(DashboardActivity.class, null));
		tapRow(popup, item -> SettingsJobsTest.isSetting(item, "Profile"));
		tapRow(popup, item -> SettingsJobsTest.isChoice(item, "Children"));
		// The chosen profile is checked in the settings service, not only in the UI.
		assertEquals("Children", manager.getBusinessService(SettingsService.class).getCurrentProfile().name);

		// A new dashboard is launched so its buttons are laid out under the Children profile: the
		// camera button is gone and favorites are still shown.
		DashboardActivity dashboard = launch(DashboardActivity.class, null);
		assertEquals(View.GONE, dashboard.findViewById(R.id.camera_button).getVisibility());
		assertEquals(View.VISIBLE, dashboard.findViewById(R.id.favorite_button).getVisibility());

		View settings = openSettingsPopup(dashboard);
		tapRow(settings, item -> SettingsJobsTest.isSetting(item, "Automatic connection"));
		// openSettingsPopup returns only the view, so the fragment is looked up again to reach its
		// child code fragment.
		Fragment settingsPopup = dashboard.getSupportFragmentManager().findFragmentByTag("settingFragment");
		waitFor(() -> codePopup(settingsPopup) != null, 2000);
		View code = codePopup(settingsPopup);
		// Code 9999 is refused: the error shows and the auto connect page does not open in the
		// popup.
		for (int key : new int[] {R.id.button_9, R.id.button_9, R.id.button_9, R.id.button_9, R.id.button_send}) {
			code.findViewById(key).performClick();
		}
		assertEquals(View.VISIBLE, code.findViewById(R.id.code_error).getVisibility());
		assertFalse(settings.findViewById(R.id.auto_connect_checkbox) != null);
		// Code 1357 is accepted, and the auto connect page's checkbox then appears, enabled,
		// inside the same popup view.
		for (int key : new int[] {R.id.button_1, R.id.button_3, R.id.button_5, R.id.button_7, R.id.button_send}) {
			code.findViewById(key).performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> settings.findViewById(R.id.auto_connect_checkbox) != null, 2000);
		assertTrue(((CheckBox) settings.findViewById(R.id.auto_connect_checkbox)).isEnabled());
	}
}
