package com.welvera.android.domovea.ui.devices;

import static com.welvera.android.domovea.ui.devices.DevicesJobsTest.nth;
import static com.welvera.android.domovea.ui.devices.DevicesJobsTest.row;
import static com.welvera.android.domovea.ui.devices.DevicesJobsTest.showsImage;
import static com.welvera.android.domovea.ui.devices.DevicesJobsTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.welvera.android.domovea.JobTestSupport;
import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Group;
import com.welvera.android.domovea.bo.Server;
import com.welvera.android.domovea.services.settings.SettingsService;
import com.welvera.android.domovea.services.timeprogram.TimeProgramService;
import com.welvera.android.domovea.ui.tablet.connection.ConnectionActivity;
import com.welvera.android.domovea.ui.tablet.devices.DevicesActivity;
import com.welvera.android.domovea.ui.tablet.support.activity.MenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The side menu and the devices on the tablet: the menu bar reaches the screens, the devices
 * screen shows the group hierarchy, categories and device lists, and devices are commanded from
 * their cells and detail popups.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-w960dp-h600dp-land")
public class DevicesJobsTabletTest extends JobTestSupport {

	/**
	 * Static because JUnit makes a new test instance for each test, so only a static field still
	 * holds the manager of the test that ran before.
	 */
	private static com.welvera.android.domovea.services.Manager previousManager;

	/**
	 * Android destroys the Manager service before it makes another; each test binds a new one, so
	 * the previous one is destroyed here, else the screens would take it up again as the shared,
	 * ready manager (BindedDomoveaActivity) and listen to a dead connection.
	 */
	@org.junit.Before
	public void destroyPreviousManager() {
		// Null before the first test; the identity check skips the destroy when no new manager was
		// bound since the last test.
		if (previousManager != null && previousManager != manager) {
			try {
				previousManager.onDestroy();
			} catch (IllegalArgumentException receiverOfAnEarlierApplication) {
				// Robolectric made a new application since: the old receiver is gone already
			}
		}
		// Kept after the destroy, so the next test compares its own manager with this one.
		previousManager = manager;
	}

	/** Connects from the tablet connection screen and returns the first menu screen it opens. */
	private MenuActivity openMenu() throws Exception {
		// Read before the screen opens, so its id can pick out the matching row in the server
		// list.
		Server server = localServer();
		// Turned off before the launch, so the connection below comes from the tap on the server
		// row.
		manager.getBusinessService(SettingsService.class).setAutomaticConnectionEnable(false);
		Activity screen = launch(ConnectionActivity.class, null);
		// On the tablet the local server list has to be opened first; the phone connection screen
		// shows the rows directly.
		screen.findViewById(R.id.local_servers_item).performClick();
		// Allows up to 5 s for the server row to appear, then up to 20 s for the connection to
		// start the next screen.
		waitFor(() -> hasRow(screen, item -> item instanceof Server && server.id.equals(((Server) item).id)), 5000);
		clickRow(screen, item -> item instanceof Server && server.id.equals(((Server) item).id));
		// peek leaves the intent in place, so followStartedActivity can still take it and build
		// the screen.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 20000);
		Activity menu = followStartedActivity();
		// The class name is the failure message, so a failure shows which screen was reached
		// instead.
		assertTrue(menu.getClass().getName(), menu instanceof MenuActivity);
		return (MenuActivity) menu;
	}

	/**
	 * Goes through the menu bar's devices button with touch rather than performClick, then builds
	 * the screen that the press started.
	 */
	private DevicesActivity openDevices() throws Exception {
		MenuActivity menu = openMenu();
		touch(menu.findViewById(R.id.devices_button));
		Activity devices = followStartedActivity();
		assertEquals(DevicesActivity.class, devices.getClass());
		return (DevicesActivity) devices;
	}

	/** A finger down then up on the view, as the menu bar's buttons expect. */
	static void touch(View view) {
		// Both events are at (1, 1), inside the view; the release has an event time 50 ms after
		// the press, and both share down time 0.
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 50, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
		waitFor(() -> true, 0);
	}

	/**
	 * getNextStartedActivity takes the intent off the queue, so each call reports only the screen
	 * started since the last call; null when nothing was started.
	 */
	private static Class<?> started() throws ClassNotFoundException {
		android.content.Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return intent == null ? null : Class.forName(intent.getComponent().getClassName());
	}

	/** The view of the dialog fragment shown under the tag, once it is shown. */
	private static View dialog(FragmentActivity screen, String tag) {
		waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag(tag) != null, 5000);
		DialogFragment fragment = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
		// The decor view covers the whole dialog window, so findViewById and nth reach every view
		// of the popup.
		return fragment.getDialog().getWindow().getDecorView();
	}

	/** Picks a group in the hierarchy on the left of the devices screen. */
	private static void pickGroup(DevicesActivity devices, String name) {
		// Rows of the hierarchy hold RankedObject wrappers, so the row is matched by the
		// objectName of the Group inside the wrapper.
		clickRow(devices, item -> item instanceof com.welvera.android.domovea.bo.RankedObject
				&& ((com.welvera.android.domovea.bo.RankedObject<?>) item).object instanceof Group
				&& name.equals(((Group) ((com.welvera.android.domovea.bo.RankedObject<?>) item).object).objectName));
		// The screen title turning into the group name is the sign that the pick has taken effect.
		waitFor(() -> name.equals(devices.getTitle().toString()), 5000);
		waitFor(() -> true, 0);
	}

	@Test
	public void sideMenuReachesTheScreens() throws Exception {
		MenuActivity menu = openMenu();
		// Waits up to 10 s until the TimeProgramService reports time programs, before any button
		// is pressed.
		waitFor(() -> manager.getBusinessService(TimeProgramService.class).hasTimePrograms(), 10000);
		// buttons and screens run in parallel: the button at index i must start the screen class
		// at index i.
		int[] buttons = { R.id.devices_button, R.id.favorite_button, R.id.sequence_button, R.id.camera_button,
				R.id.security_button, R.id.energy_button };
		Class<?>[] screens = { DevicesActivity.class, com.welvera.android.domovea.ui.tablet.favorites.ModifyFavoritesActivity.class,
				com.welvera.android.domovea.ui.tablet.automation.AutomationActivity.class,
				com.welvera.android.domovea.ui.tablet.cameras.CameraActivity.class,
				com.welvera.android.domovea.ui.tablet.security.SecurityActivity.class,
				// the default group (Living room) has no metered device: the energy device list
				com.welvera.android.domovea.ui.tablet.energy.EnergyDevicesListActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			assertEquals(View.VISIBLE, menu.findViewById(buttons[i]).getVisibility());
			touch(menu.findViewById(buttons[i]));
			// started() takes the intent off the queue, so each check sees only the screen started
			// by this press; the menu stays the screen that receives the next touch.
			assertEquals(screens[i], started());
		}
	}

	@Test
	public void hierarchyCategoriesDeviceListAndDetail() throws Exception {
		DevicesActivity devices = openDevices();
		// With no pick made, the screen opens on Living room, whose list holds Ceiling light but
		// no Kitchen device.
		assertEquals("Living room", devices.getTitle().toString());
		assertNotNull(row(devices, "Ceiling light"));

		pickGroup(devices, "Kitchen");
		assertNotNull(row(devices, "Kitchen shutter"));
		assertNull(row(devices, "Ceiling light"));

		// The left button opens the category popup under the tag popupFragment.
		devices.findViewById(R.id.left_button).performClick();
		View categories = dialog(devices, "popupFragment");
		android.widget.ListView list = (android.widget.ListView) categories.findViewById(R.id.categoriesListView);
		// Clicks the LIGHTNINGS entry; child i stands for adapter position i only while the list
		// shows its items from the first one.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) == com.welvera.android.domovea.connector.common.CategoryEnum.LIGHTNINGS) {
				list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
			}
		}
		// The category filter has applied once the shutter row is gone; the light of the same
		// group must still be listed.
		waitFor(() -> row(devices, "Kitchen shutter") == null, 5000);
		assertNotNull(row(devices, "Kitchen spots"));

		tapRow(devices, "Kitchen spots");
		assertTrue(texts(dialog(devices, "deviceDetail")).contains("Kitchen spots"));
	}

	/**
	 * The screen is built here through an ActivityController, so the test can drive its lifecycle
	 * afterwards.
	 */
	@Test
	public void groupPickedIsStillShownWhenTheUserComesBack() throws Exception {
		MenuActivity menu = openMenu();
		touch(menu.findViewById(R.id.devices_button));
		android.content.Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		org.robolectric.android.controller.ActivityController<DevicesActivity> controller =
				org.robolectric.Robolectric.buildActivity(DevicesActivity.class, next).setup();
		DevicesActivity devices = controller.get();
		waitFor(() -> "Living room".equals(devices.getTitle().toString()), 5000);
		pickGroup(devices, "Kitchen");

		// Leaving and coming back: pause, stop, restart and resume on the same screen instance,
		// which must keep Kitchen as its group.
		controller.pause().stop().restart().resume();
		waitFor(() -> true, 0);
		assertEquals("Kitchen", devices.getTitle().toString());
		assertNotNull(row(devices, "Kitchen shutter"));
	}

	@Test
	public void lightSwitchedDimmedAndColouredFromTheDetailAndTheCellFollows() throws Exception {
		DevicesActivity devices = openDevices();
		tapRow(devices, "Ceiling light");
		nth(dialog(devices, "deviceDetail"), R.id.button_1, 0).performClick();
		waitFor(() -> "false".equals(standIn.statusValue("light-living-ceiling", "PowerState")), 5000);
		waitFor(() -> showsImage(row(devices, "Ceiling light"), R.id.status, R.drawable.stateindication_s_off), 5000);
		((DialogFragment) devices.getSupportFragmentManager().findFragmentByTag("deviceDetail")).dismiss();
		// Waits until the popup is really gone, else the next dialog call could find the old
		// deviceDetail fragment under the same tag.
		waitFor(() -> devices.getSupportFragmentManager().findFragmentByTag("deviceDetail") == null, 5000);

		tapRow(devices, "Sofa lamp");
		DevicesJobsTest.drag((android.widget.SeekBar) nth(dialog(devices, "deviceDetail"), R.id.slider, 0), 40);
		waitFor(() -> "40".equals(standIn.statusValue("light-living-dimmer", "LoadLevel")), 5000);
		// The cell shows the level with or without a space before the percent sign, so both 40%
		// and 40 % match.
		waitFor(() -> texts(row(devices, "Sofa lamp")).toString().matches(".*40 ?%.*"), 5000);
		((DialogFragment) devices.getSupportFragmentManager().findFragmentByTag("deviceDetail")).dismiss();
		waitFor(() -> devices.getSupportFragmentManager().findFragmentByTag("deviceDetail") == null, 5000);

		pickGroup(devices, "Master bedroom");
		tapRow(devices, "Mood light");
		View rgb = dialog(devices, "deviceDetail");
		// The picker mode button shows the colour bars before the red bar is dragged.
		rgb.findViewById(R.id.button_pickermode).performClick();
		DevicesJobsTest.drag((android.widget.SeekBar) rgb.findViewById(R.id.red_seekbar), 40);
		waitFor(() -> "40".equals(standIn.statusValue("light-bedroom-rgb", "RedValue")), 5000);
		// a colour bar sends its own channel only: the others keep their values
		assertEquals("50", standIn.statusValue("light-bedroom-rgb", "GreenValue"));
		assertEquals("20", standIn.statusValue("light-bedroom-rgb", "BlueValue"));
	}

	@Test
	public void shutterFromItsCellAndBlindPositionAndInclinationFromTheDetail() throws Exception {
		DevicesActivity devices = openDevices();
		// The cell's own button_1 closes the blind; a closed blind has Position 100, and its cell
		// then shows the closed label.
		nth(row(devices, "Bay window blind"), R.id.button_1, 0).performClick();
		waitFor(() -> "100".equals(standIn.statusValue("blind-living", "Position")), 5000);
		String closed = devices.getString(R.string.shutter_closed_key);
		waitFor(() -> texts(row(devices, "Bay window blind")).contains(closed), 5000);

		pickGroup(devices, "Office");
		tapRow(devices, "Office blind");
		View detail = dialog(devices, "deviceDetail");
		// The slider sends 100 minus its value: 30 gives Position 70, and the second slider at 60
		// gives Inclination 40.
		DevicesJobsTest.drag((android.widget.SeekBar) nth(detail, R.id.slider, 0), 30);
		waitFor(() -> "70".equals(standIn.statusValue("blind-office", "Position")), 5000);
		DevicesJobsTest.drag((android.widget.SeekBar) nth(detail, R.id.slider, 1), 60);
		waitFor(() -> "40".equals(standIn.statusValue("blind-office", "Inclination")), 5000);
	}

	/** Presses the command button shown with the label under root. */
	static void press(View root, String label) {
		// Tries the ids text_1..text_6, looked up by name, each with its matching
		// button_1..button_6.
		for (int i = 1; i <= 6; i++) {
			int text = root.getResources().getIdentifier("text_" + i, "id", root.getContext().getPackageName());
			int button = root.getResources().getIdentifier("button_" + i, "id", root.getContext().getPackageName());
			// Looks at up to 10 visible occurrences of each text id, since the cells reuse ids.
			for (int n = 0; n < 10; n++) {
				View found;
				try {
					found = nth(root, text, n);
				} catch (AssertionError none) {
					break;
				}
				if (label.equals(((android.widget.TextView) found).getText().toString())) {
					// The button with the same number is searched for within the label's own
					// parent; when it cannot be clicked, the parent is clicked instead.
					View command = ((View) found.getParent()).findViewById(button);
					(command.isClickable() ? command : (View) found.getParent()).performClick();
					return;
				}
			}
		}
		throw new AssertionError("no button " + label);
	}

	/**
	 * Counts only the logged requests that end in sendCommand; tests compare counts taken before
	 * and after a press.
	 */
	private int commandsSent() {
		int count = 0;
		for (String request : standIn.requestLog()) {
			count += request.endsWith("sendCommand") ? 1 : 0;
		}
		return count;
	}

	@Test
	public void sceneGroupCommandOutputPushButtonAndPriority() throws Exception {
		DevicesActivity devices = openDevices();
		tapRow(devices, "Movie night");
		press(dialog(devices, "deviceDetail"), "Launch");
		// The scene's effect is checked on two devices at once: the dimmer at 15 and the bay
		// window blind at Position 100.
		waitFor(() -> "15".equals(standIn.statusValue("light-living-dimmer", "LoadLevel"))
				&& "100".equals(standIn.statusValue("blind-living", "Position")), 5000);
		((DialogFragment) devices.getSupportFragmentManager().findFragmentByTag("deviceDetail")).dismiss();
		waitFor(() -> true, 0);

		// The right text button opens the group command popup; its button_2 must switch both
		// living room lights on.
		devices.findViewById(R.id.right_text_button).performClick();
		dialog(devices, "commandFragment").findViewById(R.id.button_2).performClick();
		waitFor(() -> "true".equals(standIn.statusValue("light-living-ceiling", "PowerState"))
				&& "true".equals(standIn.statusValue("light-living-dimmer", "PowerState")), 5000);
		((DialogFragment) devices.getSupportFragmentManager().findFragmentByTag("commandFragment")).dismiss();

		pickGroup(devices, "Garden");
		nth(row(devices, "Garden pump"), R.id.button_2, 0).performClick();
		waitFor(() -> "true".equals(standIn.statusValue("output-pump", "PowerState")), 5000);

		pickGroup(devices, "Entrance");
		// The door bell leaves no status to check, so its press is proved by exactly one more
		// sendCommand request.
		int before = commandsSent();
		nth(row(devices, "Door bell"), R.id.button_2, 0).performClick();
		waitFor(() -> commandsSent() == before + 1, 5000);

		pickGroup(devices, "Technical room");
		nth(row(devices, "Heating priority"), R.id.button_2, 0).performClick();
		// The priority is only checked to have left EndPriority, whatever state it takes instead.
		waitFor(() -> !"EndPriority".equals(standIn.statusValue("priority-heating", "PriorityState")), 5000);
	}
}
