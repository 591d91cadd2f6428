package com.welvera.android.domovea.ui.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welvera.android.domovea.JobTestSupport;
import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Group;
import com.welvera.android.domovea.bo.Server;
import com.welvera.android.domovea.services.settings.SettingsService;
import com.welvera.android.domovea.ui.smartphone.connection.ConnectionActivity;
import com.welvera.android.domovea.ui.smartphone.devices.DevicesActivity;
import com.welvera.android.domovea.ui.smartphone.menu.MenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Jobs J8 (menu), J10–J13 on the phone: the menu reaches the screens, the devices are browsed
 * group by group, and lights, shutters and other devices are commanded from their cells.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class DevicesJobsTest extends JobTestSupport {

	/** The row of the device list that shows the text, as laid out on screen; null when none. */
	static View row(Activity screen, String text) {
		ListView list = (ListView) screen.findViewById(R.id.dataobject_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** Taps the row of the device list that shows the text. */
	static View tapRow(Activity screen, String text) {
		waitFor(() -> row(screen, text) != null, 5000);
		ListView list = (ListView) screen.findViewById(R.id.dataobject_list);
		View row = row(screen, text);
		int position = list.getFirstVisiblePosition() + list.indexOfChild(row);
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
		waitFor(() -> true, 0);
		return row(screen, text);
	}

	/** Connects to the stand-in from the connection screen, as the user does, and opens the menu. */
	private Activity openMenu() throws Exception {
		Server server = localServer();
		manager.getBusinessService(SettingsService.class).setAutomaticConnectionEnable(false);
		Activity screen = launch(ConnectionActivity.class, null);
		clickRow(screen, item -> item instanceof Server && server.id.equals(((Server) item).id));
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 20000);
		Activity menu = followStartedActivity();
		assertEquals(MenuActivity.class, menu.getClass());
		return menu;
	}

	/** Opens the group's device list as the user does: menu, devices, then each group in turn. */
	private android.support.v4.app.FragmentActivity openGroup(String... path) throws Exception {
		Activity menu = openMenu();
		menu.findViewById(R.id.menu_devices_button).performClick();
		android.support.v4.app.FragmentActivity screen = (android.support.v4.app.FragmentActivity) followStartedActivity();
		assertEquals(DevicesActivity.class, screen.getClass());
		for (String group : path) {
			tapRow(screen, group);
			screen = (android.support.v4.app.FragmentActivity) followStartedActivity();
			assertNotNull("no screen for " + group, screen);
			assertEquals(group, screen.getTitle().toString());
		}
		return screen;
	}

	private Class<?> started() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return intent == null ? null : classOf(intent.getComponent().getClassName());
	}

	private static Class<?> classOf(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(name);
		}
	}

	@Test
	public void j8MenuButtonsReachTheirScreens() throws Exception {
		Activity menu = openMenu();
		int[] buttons = { R.id.menu_devices_button, R.id.menu_dashboard_button, R.id.menu_house_status_button,
				R.id.menu_cameras_button, R.id.menu_security_button, R.id.menu_sequences_button,
				R.id.menu_favorites_button, R.id.menu_energy_button, R.id.menu_energy_devices_button };
		Class<?>[] screens = { DevicesActivity.class, null, com.welvera.android.domovea.ui.smartphone.status.StatusActivity.class,
				com.welvera.android.domovea.ui.smartphone.cameras.CameraActivity.class,
				com.welvera.android.domovea.ui.smartphone.security.SecurityActivity.class,
				com.welvera.android.domovea.ui.smartphone.automation.AutomationActivity.class,
				com.welvera.android.domovea.ui.smartphone.favorites.ModifyFavoritesActivity.class,
				com.welvera.android.domovea.ui.smartphone.energy.EnergyActivity.class, DevicesActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			View button = menu.findViewById(buttons[i]);
			if (buttons[i] == R.id.menu_energy_devices_button) {
				// the default group (Living room) holds no energy device: the button is hidden
				assertEquals(View.GONE, button.getVisibility());
				continue;
			}
			assertEquals(View.VISIBLE, button.getVisibility());
			button.performClick();
			Class<?> reached = started();
			assertNotNull(menu.getResources().getResourceEntryName(buttons[i]), reached);
			if (screens[i] != null) {
				assertEquals(screens[i], reached);
			}
		}
	}

	@Test
	public void j10BrowseGroupsToADeviceListAndOpenADetail() throws Exception {
		Activity living = openGroup();
		assertEquals("Living room", living.getTitle().toString());
		assertNotNull(row(living, "Ceiling light"));
		assertNull(row(living, "Kitchen spots"));

		tapRow(living, "Reading corner");
		Activity reading = followStartedActivity();
		assertEquals("Reading corner", reading.getTitle().toString());
		assertNotNull(row(reading, "Sofa lamp"));

		living.findViewById(R.id.command_buttons_others).performClick();
		waitFor(() -> true, 0);
		living.findViewById(R.id.navigate_to_group_button).performClick();
		Activity groups = followStartedActivity();
		clickRow(groups, item -> item instanceof Group && "Kitchen".equals(((Group) item).objectName));
		Activity kitchen = followStartedActivity();
		assertEquals("Kitchen", kitchen.getTitle().toString());
		View spots = tapRow(kitchen, "Kitchen spots");
		spots.findViewById(R.id.arrow_image).performClick();
		android.support.v4.app.FragmentActivity detail = (android.support.v4.app.FragmentActivity) followStartedActivity();
		assertNotNull(detail.getSupportFragmentManager().findFragmentByTag("deviceDetail"));
		assertTrue(shows(detail, "Kitchen spots"));
	}

	@Test
	public void j11LightsSwitchAndDimAndTheCellShowsTheServerState() throws Exception {
		Activity living = openGroup();
		View ceiling = tapRow(living, "Ceiling light");
		nth(ceiling, R.id.button_1, 0).performClick();
		waitFor(() -> "false".equals(standIn.statusValue("light-living-ceiling", "PowerState")), 5000);
		waitFor(() -> showsImage(row(living, "Ceiling light"), R.id.status, R.drawable.stateindication_s_off), 5000);

		View sofa = tapRow(living, "Sofa lamp");
		nth(sofa, R.id.button_1, 1).performClick();
		waitFor(() -> "25".equals(standIn.statusValue("light-living-dimmer", "LoadLevel")), 5000);
		waitFor(() -> texts(row(living, "Sofa lamp")).toString().matches(".*25 ?%.*"), 5000);
	}

	/** The n-th view (from 0, in tree order) of the id under root; the parts of a cell reuse ids. */
	static View nth(View root, int id, int n) {
		java.util.List<View> found = new java.util.ArrayList<View>();
		collect(root, id, found);
		assertTrue("no view " + n + " of that id", found.size() > n);
		return found.get(n);
	}

	private static void collect(View view, int id, java.util.List<View> found) {
		if (view.getId() == id) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), id, found);
			}
		}
	}

	/** True when the image view of the row shows the picture of the drawable. */
	static boolean showsImage(View row, int imageId, int drawable) {
		android.widget.ImageView image = (android.widget.ImageView) row.findViewById(imageId);
		if (!(image.getDrawable() instanceof android.graphics.drawable.BitmapDrawable)) {
			return false;
		}
		android.graphics.Bitmap shown = ((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap();
		return shown != null && shown.sameAs(android.graphics.BitmapFactory.decodeResource(row.getResources(), drawable));
	}
}
