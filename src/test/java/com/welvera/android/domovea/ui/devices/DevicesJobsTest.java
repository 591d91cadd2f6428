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
import com.welvera.android.domovea.services.timeprogram.TimeProgramService;
import com.welvera.android.domovea.ui.smartphone.connection.ConnectionActivity;
import com.welvera.android.domovea.ui.smartphone.devices.DevicesActivity;
import com.welvera.android.domovea.ui.smartphone.menu.MenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The menu and the devices on the phone: the menu reaches the screens, the devices are browsed
 * group by group, and lights, shutters and other devices are commanded from their cells.
 */
@RunWith(RobolectricTestRunner.class)
// a tall phone: every row of a group's list is laid out, as the user would see it by scrolling
@Config(qualifiers = "h1600dp")
public class DevicesJobsTest extends JobTestSupport {

	/**
	 * Each test class has its own static copy, so the phone and tablet tests each track only their
	 * own previous manager.
	 */
	private static com.welvera.android.domovea.services.Manager previousManager;

	/**
	 * Android destroys the Manager service before it makes another; each test binds a new one, so
	 * the previous one is destroyed here, else the screens would take it up again as the shared,
	 * ready manager (BindedDomoveaActivity) and listen to a dead connection.
	 */
	@org.junit.Before
	public void destroyPreviousManager() {
		if (previousManager != null && previousManager != manager) {
			try {
				previousManager.onDestroy();
			} catch (IllegalArgumentException receiverOfAnEarlierApplication) {
				// Robolectric made a new application since: the old receiver is gone already
			}
		}
		previousManager = manager;
	}

	/** The row of the device list that shows the text, scrolled into view; null when none. */
	static View row(Activity screen, String text) {
		// Both the phone and tablet device screens use this list id, which is why the tablet tests
		// can share the helper.
		ListView list = (ListView) screen.findViewById(R.id.dataobject_list);
		// Rows that are laid out already are checked first; the scrolling loop runs only when none
		// of them shows the text.
		View shown = shownRow(list, text);
		// Scrolls with setSelection(i) and then measures and lays out the list at its current size
		// with EXACTLY specs, so the list makes its row views at once without a layout pass. It
		// stops at the first match, and returns null when the adapter is missing or runs out. For
		// example, with rows 0..4 laid out and the text at position 9, the selections move forward
		// until position 9 becomes a child.
		for (int i = 0; shown == null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			list.setSelection(i);
			list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
			list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
			shown = shownRow(list, text);
		}
		return shown;
	}

	private static View shownRow(ListView list, String text) {
		// Searches only the child views that exist now, not the adapter items, so the list must
		// already be scrolled to the row.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** Taps the row of the device list that shows the text. */
	static View tapRow(Activity screen, String text) {
		// Allows up to 5 s for the row, since the list can fill in after the screen opens.
		waitFor(() -> row(screen, text) != null, 5000);
		ListView list = (ListView) screen.findViewById(R.id.dataobject_list);
		View row = row(screen, text);
		// Child indices count from the first visible row: with first visible position 3 and child
		// index 2, the adapter position is 5.
		int position = list.getFirstVisiblePosition() + list.indexOfChild(row);
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
		waitFor(() -> true, 0);
		// The row is looked up again after the tap, so the caller gets the row as it is shown now
		// rather than the view that was tapped.
		return row(screen, text);
	}

	/** Connects to the stand-in from the connection screen, as the user does, and opens the menu. */
	private Activity openMenu() throws Exception {
		Server server = localServer();
		manager.getBusinessService(SettingsService.class).setAutomaticConnectionEnable(false);
		Activity screen = launch(ConnectionActivity.class, null);
		// Unlike the tablet, the phone connection screen lists the servers directly, so the row is
		// clicked without opening a list first.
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
			// Each tapped group row starts a new screen, which replaces the current one for the
			// next step.
			screen = (android.support.v4.app.FragmentActivity) followStartedActivity();
			assertNotNull("no screen for " + group, screen);
			assertEquals(group, screen.getTitle().toString());
		}
		return screen;
	}

	private Class<?> started() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Takes the intent off the queue, so each call sees only what was started since the last
		// call.
		return intent == null ? null : classOf(intent.getComponent().getClassName());
	}

	private static Class<?> classOf(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			// Turns the checked exception into a test failure, so started needs no throws clause.
			throw new AssertionError(name);
		}
	}

	@Test
	public void menuButtonsReachTheirScreens() throws Exception {
		Activity menu = openMenu();
		waitFor(() -> manager.getBusinessService(TimeProgramService.class).hasTimePrograms(), 10000);
		int[] buttons = { R.id.menu_devices_button, R.id.menu_dashboard_button, R.id.menu_house_status_button,
				R.id.menu_cameras_button, R.id.menu_security_button, R.id.menu_sequences_button,
				R.id.menu_favorites_button, R.id.menu_energy_button, R.id.menu_energy_devices_button };
		// The dashboard entry is null, so its button is only required to start some screen, of any
		// class.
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
			// The button's resource entry name is the failure message, so a failure names the
			// button that started nothing.
			assertNotNull(menu.getResources().getResourceEntryName(buttons[i]), reached);
			if (screens[i] != null) {
				assertEquals(screens[i], reached);
			}
		}
	}

	@Test
	public void browseGroupsToADeviceListAndOpenADetail() throws Exception {
		Activity living = openGroup();
		assertEquals("Living room", living.getTitle().toString());
		assertNotNull(row(living, "Ceiling light"));
		assertNull(row(living, "Kitchen spots"));

		// Reading corner is a subgroup listed as a row; tapping it opens its own screen with its
		// own devices.
		tapRow(living, "Reading corner");
		Activity reading = followStartedActivity();
		assertEquals("Reading corner", reading.getTitle().toString());
		assertNotNull(row(reading, "Sofa lamp"));

		living.findViewById(R.id.command_buttons_others).performClick();
		waitFor(() -> true, 0);
		// The group picker button is tapped after the More button was pressed.
		living.findViewById(R.id.navigate_to_group_button).performClick();
		Activity groups = followStartedActivity();
		clickRow(groups, item -> item instanceof Group && "Kitchen".equals(((Group) item).objectName));
		Activity kitchen = followStartedActivity();
		assertEquals("Kitchen", kitchen.getTitle().toString());
		View spots = tapRow(kitchen, "Kitchen spots");
		// On the phone the arrow of a cell opens a separate detail screen, which holds the
		// deviceDetail fragment.
		spots.findViewById(R.id.arrow_image).performClick();
		android.support.v4.app.FragmentActivity detail = (android.support.v4.app.FragmentActivity) followStartedActivity();
		assertNotNull(detail.getSupportFragmentManager().findFragmentByTag("deviceDetail"));
		assertTrue(shows(detail, "Kitchen spots"));
	}

	@Test
	public void lightsSwitchAndDimAndTheCellShowsTheServerState() throws Exception {
		Activity living = openGroup();
		// Before any command, the cell shows the on picture, read from the state the server
		// reported.
		assertTrue(showsImage(row(living, "Ceiling light"), R.id.status, R.drawable.stateindication_s_on));
		View ceiling = tapRow(living, "Ceiling light");
		nth(ceiling, R.id.button_1, 0).performClick();
		waitFor(() -> "false".equals(standIn.statusValue("light-living-ceiling", "PowerState")), 5000);
		waitFor(() -> showsImage(row(living, "Ceiling light"), R.id.status, R.drawable.stateindication_s_off), 5000);

		View sofa = tapRow(living, "Sofa lamp");
		// The second button_1 in the Sofa lamp cell must bring the dimmer's LoadLevel to 25.
		nth(sofa, R.id.button_1, 1).performClick();
		waitFor(() -> "25".equals(standIn.statusValue("light-living-dimmer", "LoadLevel")), 5000);
		waitFor(() -> texts(row(living, "Sofa lamp")).toString().matches(".*25 ?%.*"), 5000);
	}

	/** Opens a group from the menu's device list through "More", "Go to a group". */
	private Activity openGroupNamed(String name) throws Exception {
		return goTo(openGroup(), name);
	}

	/** Opens the detail screen of a device from its cell's arrow. */
	private Activity openDetail(Activity list, String device) throws Exception {
		tapRow(list, device).findViewById(R.id.arrow_image).performClick();
		return followStartedActivity();
	}

	/** Drags the seek bar to the value and lets it go, as the user does. */
	static void drag(android.widget.SeekBar bar, int progress) {
		// The listener comes from the Robolectric shadow because SeekBar has no public getter for
		// it.
		android.widget.SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
		// Calls the listener in the order a real touch produces it: start, change marked as from
		// the user, then stop; setProgress first makes getProgress agree with the value sent.
		listener.onStartTrackingTouch(bar);
		bar.setProgress(progress);
		listener.onProgressChanged(bar, progress, true);
		listener.onStopTrackingTouch(bar);
		waitFor(() -> true, 0);
	}

	/**
	 * Same count as in the tablet tests: only the logged requests that end in sendCommand.
	 */
	private int commandsSent() {
		int count = 0;
		for (String request : standIn.requestLog()) {
			count += request.endsWith("sendCommand") ? 1 : 0;
		}
		return count;
	}

	@Test
	public void rgbColourSliderSendsTheRedValue() throws Exception {
		Activity bedroom = openGroupNamed("Master bedroom");
		Activity detail = openDetail(bedroom, "Mood light");
		detail.findViewById(R.id.button_pickermode).performClick();
		android.widget.SeekBar red = (android.widget.SeekBar) detail.findViewById(R.id.red_seekbar);
		// The container two levels up from the red bar must be visible once picker mode is on.
		assertEquals(View.VISIBLE, ((View) red.getParent().getParent()).getVisibility());
		drag(red, 40);
		waitFor(() -> "40".equals(standIn.statusValue("light-bedroom-rgb", "RedValue")), 5000);
		// a colour bar sends its own channel only: the others keep their values
		assertEquals("50", standIn.statusValue("light-bedroom-rgb", "GreenValue"));
		assertEquals("20", standIn.statusValue("light-bedroom-rgb", "BlueValue"));
	}

	@Test
	public void blindClosesThenTakesAPositionAndAnInclination() throws Exception {
		Activity office = openGroupNamed("Office");
		View blind = tapRow(office, "Office blind");
		// The first button_1 of the cell closes the blind: Position becomes 100.
		nth(blind, R.id.button_1, 0).performClick();
		waitFor(() -> "100".equals(standIn.statusValue("blind-office", "Position")), 5000);
		String closed = office.getString(R.string.shutter_closed_key);
		waitFor(() -> texts(row(office, "Office blind")).contains(closed), 5000);

		// the sliders run from closed (0) to open (100): they show and send 100 - position
		Activity detail = openDetail(office, "Office blind");
		android.widget.SeekBar position = (android.widget.SeekBar) nth(detail.getWindow().getDecorView(), R.id.slider, 0);
		// Waits until the position slider shows the closed blind as 0, that is 100 - 100, before
		// dragging; 30 then gives Position 70.
		waitFor(() -> position.getProgress() == 0, 5000);
		drag(position, 30);
		waitFor(() -> "70".equals(standIn.statusValue("blind-office", "Position")), 5000);
		drag((android.widget.SeekBar) nth(detail.getWindow().getDecorView(), R.id.slider, 1), 60);
		waitFor(() -> "40".equals(standIn.statusValue("blind-office", "Inclination")), 5000);
	}

	@Test
	public void scenesGroupCommandAudioOutputButtonsAndGenericDevice() throws Exception {
		android.support.v4.app.FragmentActivity living = openGroup();
		// The scene cell's first button_1 launches the scene.
		nth(tapRow(living, "Movie night"), R.id.button_1, 0).performClick();
		waitFor(() -> "15".equals(standIn.statusValue("light-living-dimmer", "LoadLevel"))
				&& "100".equals(standIn.statusValue("blind-living", "Position")), 5000);

		// The first button_1 of the audio cell switches it off, so PowerState becomes false.
		nth(tapRow(living, "Living room audio"), R.id.button_1, 0).performClick();
		waitFor(() -> "false".equals(standIn.statusValue("audio-living", "PowerState")), 5000);

		living.findViewById(R.id.command_buttons_command).performClick();
		waitFor(() -> true, 0);
		// The command popup is taken as the last fragment the manager lists, and its button_2 must
		// switch both lights on.
		java.util.List<android.support.v4.app.Fragment> shown = living.getSupportFragmentManager().getFragments();
		shown.get(shown.size() - 1).getView().findViewById(R.id.button_2).performClick();
		waitFor(() -> "true".equals(standIn.statusValue("light-living-ceiling", "PowerState"))
				&& "true".equals(standIn.statusValue("light-living-dimmer", "PowerState")), 5000);

		Activity garden = goTo(living, "Garden");
		nth(tapRow(garden, "Garden pump"), R.id.button_2, 0).performClick();
		waitFor(() -> "true".equals(standIn.statusValue("output-pump", "PowerState")), 5000);
		// The cell must follow the new state and show Running.
		waitFor(() -> texts(row(garden, "Garden pump")).contains("Running"), 5000);

		int before = commandsSent();
		// The counts run from before through the rest of the test: the awning adds 2, the door
		// bell 1 and the gate opener 1.
		View awning = nth(tapRow(garden, "Terrace awning"), R.id.button_2, 0);
		// Pressing and releasing the awning button each send a command: one after ACTION_DOWN, a
		// second after ACTION_UP.
		awning.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
		waitFor(() -> commandsSent() == before + 1, 5000);
		awning.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
		waitFor(() -> commandsSent() == before + 2, 5000);

		Activity entrance = goTo(garden, "Entrance");
		nth(tapRow(entrance, "Door bell"), R.id.button_2, 0).performClick();
		waitFor(() -> commandsSent() == before + 3, 5000);
		nth(tapRow(entrance, "Gate opener"), R.id.button_1, 0).performClick();
		waitFor(() -> commandsSent() == before + 4, 5000);

		Activity bedroom = goTo(entrance, "Master bedroom");
		tapRow(bedroom, "Humidifier level");
		// Tapping the generic device's row starts its detail screen directly, without going
		// through the arrow.
		Activity detail = followStartedActivity();
		View keyboard = detail.findViewById(R.id.keyboard);
		keyboard.findViewById(R.id.button_5).performClick();
		keyboard.findViewById(R.id.button_5).performClick();
		keyboard.findViewById(R.id.button_send).performClick();
		waitFor(() -> "55".equals(standIn.statusValue("generic-humidifier", "Value")), 5000);
	}

	/** Goes from a device list to another group through "More", "Go to a group". */
	private Activity goTo(Activity list, String name) throws Exception {
		list.findViewById(R.id.command_buttons_others).performClick();
		waitFor(() -> true, 0);
		list.findViewById(R.id.navigate_to_group_button).performClick();
		Activity groups = followStartedActivity();
		// The group picker's rows hold Group objects, matched by objectName; the screen opened
		// must carry that name as its title.
		clickRow(groups, item -> item instanceof Group && name.equals(((Group) item).objectName));
		Activity screen = followStartedActivity();
		assertEquals(name, screen.getTitle().toString());
		return screen;
	}

	/** The n-th visible view (from 0, in tree order) of the id under root; the parts of a cell reuse ids. */
	static View nth(View root, int id, int n) {
		java.util.List<View> found = new java.util.ArrayList<View>();
		collect(root, id, found);
		// The failure is an AssertionError, which press catches to move on to the next id.
		assertTrue("no view " + n + " of that id", found.size() > n);
		return found.get(n);
	}

	private static void collect(View view, int id, java.util.List<View> found) {
		// An invisible or gone view is skipped with its whole subtree, so views inside a hidden
		// part are never counted.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// The parent is checked before its children, in child order, so n counts views in tree
		// order.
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
		// False when the image holds no bitmap drawable, for example when no picture is set yet.
		if (!(image.getDrawable() instanceof android.graphics.drawable.BitmapDrawable)) {
			return false;
		}
		android.graphics.Bitmap shown = ((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap();
		// sameAs compares pixels with the freshly decoded resource, so the check is by picture and
		// not by drawable identity.
		return shown != null && shown.sameAs(android.graphics.BitmapFactory.decodeResource(row.getResources(), drawable));
	}
}
