/*
 * Covers the phone settings that exist when the connected house has no profiles: the default
 * group, the default temperature and the search options, each checked by its effect on another
 * screen. The class setup removes the profiles from standIn once, before any test connects. Each
 * test then connects locally, opens a settings page from the list and picks a choice with the
 * trimmed-name isChoice. contains and search read the menu's autocomplete proposals, so a test can
 * compare what is found before and after a change.
 */
package com.welvera.android.domovea.ui.autosettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.ListAdapter;

import com.welvera.android.domovea.JobTestSupport;
import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.services.settings.SearchFilter;
import com.welvera.android.domovea.services.settings.SettingsService;
import com.welvera.android.domovea.ui.smartphone.menu.MenuActivity;
import com.welvera.android.domovea.ui.smartphone.settings.DefaultGroupActivity;
import com.welvera.android.domovea.ui.smartphone.settings.SearchOptionsActivity;
import com.welvera.android.domovea.ui.smartphone.settings.SettingsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Settings on a house without profiles (the app's own settings apply): default group and search
 * options, on the phone screens.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsNoProfileJobsTest extends JobTestSupport {

	/**
	 * Runs once for the class, before the first test. standIn is static, so the change is in place
	 * for every test here.
	 */
	@BeforeClass
	public static void houseWithoutProfiles() {
		standIn.removeProfiles();
	}

	private static boolean isChoice(Object item, String name) {
		// Unlike SettingsJobsTest.isChoice, this trims the display name before comparing, so
		// whitespace around a choice's name does not prevent a match.
		return item instanceof com.welvera.android.domovea.ui.common.settings.CheckableAdapter.CheckableViewModel
				&& name.equals(((com.welvera.android.domovea.ui.common.settings.CheckableAdapter.CheckableViewModel) item).displayName.trim());
	}

	@Test
	public void defaultGroupIsChosenAndOpensTheDevicesScreen() throws Exception {
		connectLocal();
		Activity settings = launch(SettingsActivity.class, null);
		// Without profiles the Profile row is absent, and app-level rows such as Default
		// temperature are listed.
		assertFalse(hasRow(settings, item -> SettingsJobsTest.isSetting(item, "Profile")));
		assertTrue(hasRow(settings, item -> SettingsJobsTest.isSetting(item, "Default temperature")));
		clickRow(settings, item -> SettingsJobsTest.isSetting(item, "Default group"));
		Activity page = followStartedActivity();
		assertEquals(DefaultGroupActivity.class, page.getClass());
		clickRow(page, item -> isChoice(item, "Kids room"));
		// The chosen group is resolved from its saved id through the items service, so the check
		// covers what is stored rather than what is shown.
		assertEquals("Kids room", manager.getBusinessService(com.welvera.android.domovea.services.items.ItemsService.class)
				.getDataObjectById(manager.getBusinessService(SettingsService.class).getDefaultGroupId()).objectName);

		Activity menu = launch(MenuActivity.class, null);
		// The devices button is expected to open the devices screen on the default group, passed
		// as the DataObject extra of the started intent.
		menu.findViewById(R.id.menu_devices_button).performClick();
		Intent devices = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("Kids room", ((DataObject) devices.getParcelableExtra("DataObject")).objectName);
	}

	/**
	 * Runs this test alone with a narrow, tall phone screen configuration.
	 */
	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h2400dp")
	public void defaultTemperatureIsTheOneTheDashboardShows() throws Exception {
		connectLocal();
		Activity settings = launch(SettingsActivity.class, null);
		clickRow(settings, item -> SettingsJobsTest.isSetting(item, "Default temperature"));
		Activity page = followStartedActivity();
		assertEquals(com.welvera.android.domovea.ui.smartphone.settings.DefaultTemperatureActivity.class, page.getClass());
		clickRow(page, item -> isChoice(item, "Outside temperature"));

		Activity dashboard = launch(com.welvera.android.domovea.ui.smartphone.dashboard.DashboardActivity.class, null);
		// With Outside temperature chosen, the dashboard must show 8.4 within 5000 ms and must not
		// show 20.8.
		waitFor(() -> shows(dashboard, "8.4"), 5000);
		assertFalse(shows(dashboard, "20.8"));
	}

	@Test
	public void searchOptionsChangeWhatTheMenuSearchFinds() throws Exception {
		connectLocal();
		Activity settings = launch(SettingsActivity.class, null);
		// The search before the change must find the Kids room group, so its later absence comes
		// from the option and not from the data.
		ListAdapter before = search(launch(MenuActivity.class, null), "Kids");
		assertTrue(contains(before, "Kids room", DataObject.TYPE_GROUP));

		clickRow(settings, item -> SettingsJobsTest.isSetting(item, "Search options"));
		Activity page = followStartedActivity();
		assertEquals(SearchOptionsActivity.class, page.getClass());
		clickRow(page, item -> isChoice(item, "Groups"));
		// After the Groups tap the saved filter is DEVICES, and the same search then drops the
		// group but still finds the Kids room blind device.
		assertEquals(SearchFilter.DEVICES, manager.getBusinessService(SettingsService.class).getCurrentSearchFilter());

		Activity menu = launch(MenuActivity.class, null);
		ListAdapter found = search(menu, "Kids");
		assertFalse(contains(found, "Kids room", DataObject.TYPE_GROUP));
		assertTrue(contains(found, "Kids room blind", DataObject.TYPE_DEVICE));
	}

	private static boolean contains(ListAdapter found, String name, int type) {
		for (int i = 0; i < found.getCount(); i++) {
			// Casts each proposal to DataObject and requires both the name and the type to match.
			DataObject object = (DataObject) found.getItem(i);
			if (name.equals(object.objectName) && object.dataObjectType == type) {
				return true;
			}
		}
		return false;
	}

	/** Types the text in the menu's search field and returns the list it proposes. */
	private static ListAdapter search(Activity menu, String text) {
		AutoCompleteTextView field = (AutoCompleteTextView) menu.findViewById(R.id.menu_search_text);
		((Filterable) field.getAdapter()).getFilter().filter(text);
		// Filtering runs asynchronously, so the adapter is polled for up to 5000 ms until it
		// proposes at least one item.
		waitFor(() -> field.getAdapter().getCount() > 0, 5000);
		return field.getAdapter();
	}
}
