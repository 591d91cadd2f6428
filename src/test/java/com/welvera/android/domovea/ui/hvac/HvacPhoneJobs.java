/*
 * Shared test bodies for HVAC, alarms, sensors and weather comfort: each opens a group's device
 * list, most tap a row so its cell shows its buttons, press a button or open the detail through
 * the cell's arrow, then wait until standIn reports the new status and the screen shows it. The
 * static helpers find rows, labelled buttons, text views and charts by walking the view tree, and
 * until runs the main looper in 200 ms steps while polling. The static field current names the
 * screen last opened, so a wait that runs out reports its texts; bodies set it when they move to a
 * new screen.
 */
package com.welvera.android.domovea.ui.hvac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welvera.android.domovea.JobTestSupport;
import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.services.items.ItemsService;
import com.welvera.android.domovea.ui.smartphone.devices.DevicesActivity;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * HVAC, alarm, sensors and measures, weather comfort, each commanded from its cell or
 * detail in a group's device list (phone; HvacJobsTabletTest uses openTabletGroup). The tests that
 * run them are in HvacJobsPhoneTest.
 */
public abstract class HvacPhoneJobs extends JobTestSupport {

	/** Connects, then opens the device list of a group of the house as the group list does. */
	private Activity openGroup(String groupId) throws Exception {
		// Each call connects again, so a body that opens several groups connects once per group.
		connectLocal();
		DataObject group = manager.getBusinessService(ItemsService.class).getDataObjectByUrn(groupId, 1);
		// The assertion's message is the group id that was not found.
		assertNotNull(groupId, group);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DevicesActivity.class);
		// The phone screen takes the group under the extra key DataObject, the tablet one under
		// Group.
		intent.putExtra("DataObject", (android.os.Parcelable) group);
		// current is set so a failed until reports this screen.
		current = launch(DevicesActivity.class, intent);
		return current;
	}

	/** Connects, then opens the tablet device screen on a group of the house. */
	protected Activity openTabletGroup(String groupId) throws Exception {
		connectLocal();
		DataObject group = manager.getBusinessService(ItemsService.class).getDataObjectByUrn(groupId, 1);
		assertNotNull(groupId, group);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.welvera.android.domovea.ui.tablet.devices.DevicesActivity.class);
		intent.putExtra("Group", (android.os.Parcelable) group);
		current = launch(com.welvera.android.domovea.ui.tablet.devices.DevicesActivity.class, intent);
		return current;
	}

	/** The row of the device list that shows the text, as laid out on screen; null when none. */
	static View row(Activity screen, String text) {
		// Only the list's attached children are searched, so a row scrolled out of view is not
		// found and null comes back.
		ListView list = (ListView) screen.findViewById(R.id.dataobject_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** Scrolls the device list, as the user does, until a row shows the text. */
	static View scrollTo(Activity screen, String text) {
		ListView list = (ListView) screen.findViewById(R.id.dataobject_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10000);
		// The list is stepped one position at a time with setSelection, running the looper 200 ms
		// after each, until the row shows or every position was tried; null comes back when the
		// text never appears.
		for (int i = 0; row(screen, text) == null && i < list.getAdapter().getCount(); i++) {
			list.setSelection(i);
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
		}
		return row(screen, text);
	}

	/** Taps the row of the device list that shows the text. */
	static View tapRow(Activity screen, String text) {
		scrollTo(screen, text);
		waitFor(() -> row(screen, text) != null, 10000);
		ListView list = (ListView) screen.findViewById(R.id.dataobject_list);
		View row = row(screen, text);
		// Child indexes count from the first visible row, so the adapter position adds them: first
		// visible 3 and child 2 give position 5.
		int position = list.getFirstVisiblePosition() + list.indexOfChild(row);
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
		waitFor(() -> true, 0);
		return row(screen, text);
	}

	/** Every view of the tree with the id, in order. */
	static List<View> all(View root, int id) {
		List<View> found = new ArrayList<View>();
		// Depth-first in child order, the root itself included, so the list comes in tree order.
		collectAll(root, id, found);
		return found;
	}

	private static void collectAll(View view, int id, List<View> found) {
		if (view.getId() == id) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectAll(((ViewGroup) view).getChildAt(i), id, found);
			}
		}
	}

	/** Runs the main thread's work, letting the clock run for animations and frames, until the condition holds. */
	/** The screen last opened, whose texts a failed wait reports. */
	static Activity current;

	/**
	 * Each pass first runs the main looper's clock forward 200 ms, then checks the condition, so
	 * the condition is tried at least once even with a zero timeout. The timeout counts wall-clock
	 * time, not looper time; between passes the thread sleeps 50 ms so work on other threads can
	 * progress.
	 */
	static void until(java.util.function.BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
			if (condition.getAsBoolean()) {
				return;
			}
			// The timeout is checked after the condition, so a condition that turns true on the
			// last pass still passes.
			if (System.currentTimeMillis() > end) {
				// The message lists the texts of current, or nothing when no screen was set.
				throw new AssertionError("condition not reached in " + timeoutMs + " ms; screen: "
						+ (current == null ? "" : texts(current.getWindow().getDecorView())));
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// An interrupted sleep ends the wait as a failure.
				throw new AssertionError(e);
			}
		}
	}

	/** The button shown above or beside the label (its slot holds both). */
	static View button(View root, String label) {
		// Each visible text view whose text equals the label is tried in tree order; the first
		// image button among its siblings wins, and none anywhere gives an AssertionError. The
		// label's parent is cast to a view group.
		for (View text : textViews(root, label)) {
			ViewGroup slot = (ViewGroup) text.getParent();
			for (int i = 0; i < slot.getChildCount(); i++) {
				if (slot.getChildAt(i) instanceof android.widget.ImageButton) {
					return slot.getChildAt(i);
				}
			}
		}
		throw new AssertionError("no button labelled " + label);
	}

	static List<View> textViews(View root, String text) {
		List<View> found = new ArrayList<View>();
		collectTexts(root, text, found);
		return found;
	}

	private static void collectTexts(View view, String text, List<View> found) {
		// A view that is not visible is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// The match is on the exact text, not a substring.
		if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), text, found);
			}
		}
	}

	static View root(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	private void waitStatus(String id, String key, String value) {
		// Every status wait allows 10 seconds.
		until(() -> value.equals(standIn.statusValue(id, key)), 10000);
	}

	/** Opens the detail of an expanded cell through its arrow, as the user does. */
	private Activity detail(View cell) throws Exception {
		// The cell must be one already tapped open; the detail is the activity the arrow starts.
		cell.findViewById(R.id.arrow_image).performClick();
		Activity detail = followStartedActivity();
		assertNotNull(detail);
		return detail;
	}

	protected void atcModesSetPointHeatingCoolingAndSettings() throws Exception {
		Activity kids = openGroup("grp-kids");
		View cell = tapRow(kids, "Kids room climate");
		button(cell, "Building protection heating").performClick();
		// Building protection brings the kids room setpoint to 7.0, Standby to 19.0 and Comfort to
		// 21.0, each read back from standIn.
		waitStatus("atc-kids", "HVACMode", "BuildingProtection");
		waitStatus("atc-kids", "Setpoint", "7.0");
		button(row(kids, "Kids room climate"), "Standby").performClick();
		waitStatus("atc-kids", "HVACMode", "Standby");
		waitStatus("atc-kids", "Setpoint", "19.0");
		until(() -> showsIcon(row(kids, "Kids room climate"), R.id.status, R.drawable.stateindication_thermostat_state_reduce), 10000);
		button(row(kids, "Kids room climate"), "Comfort").performClick();
		waitStatus("atc-kids", "HVACMode", "Comfort");
		waitStatus("atc-kids", "Setpoint", "21.0");

		Activity detail = detail(row(kids, "Kids room climate"));
		until(() -> shows(detail, "21.0°C"), 10000);
		// The set-point controls are found from the parent of the text showing 21.0°C; button_2
		// raises by 0.5 (21.0 to 21.5) and button_1 lowers by 0.5, so two presses give 20.5.
		View setPoint = (View) textViews(root(detail), "21.0°C").get(0).getParent();
		setPoint.findViewById(R.id.button_2).performClick();
		waitStatus("atc-kids", "Setpoint", "21.5");
		until(() -> shows(detail, "21.5°C"), 10000);
		setPoint.findViewById(R.id.button_1).performClick();
		setPoint.findViewById(R.id.button_1).performClick();
		waitStatus("atc-kids", "Setpoint", "20.5");

		button(root(detail), "Cooling").performClick();
		waitStatus("atc-kids", "HeatingCoolingMode", "Cooling");

		detail.findViewById(R.id.atc_settings_button).performClick();
		Activity settings = followStartedActivity();
		assertNotNull(settings);
		// current points at the settings screen so a failed wait there reports its texts.
		current = settings;
		until(() -> ((android.widget.TextView) settings.findViewById(R.id.status_comfort)).getText().toString().startsWith("21"), 10000);
		settings.findViewById(R.id.bt_more_protection).performClick();
		// The protection raise goes from 7.0 to 7.5.
		waitStatus("atc-kids", "ProtectionSetpointValue", "7.5");
		until(() -> ((android.widget.TextView) settings.findViewById(R.id.status_protection)).getText().toString().contains("7.5"), 10000);
		ViewGroup standbyRow = (ViewGroup) settings.findViewById(R.id.status_standby).getParent();
		// The standby row's last child is pressed; standIn then reads 19.5 from the 19.0 set
		// earlier.
		standbyRow.getChildAt(standbyRow.getChildCount() - 1).performClick();
		waitStatus("atc-kids", "StandbySetpointValue", "19.5");
		until(() -> ((android.widget.TextView) settings.findViewById(R.id.status_standby)).getText().toString().contains("19.5"), 10000);
	}

	protected void ecsModeSelectorSwitchesTheHotWater() throws Exception {
		Activity technical = openGroup("grp-technical");
		View cell = tapRow(technical, "Hot water");
		android.widget.ImageView mode = (android.widget.ImageView) cell.findViewById(R.id.mode_image);
		// The mode image is compared by the resource its drawable was created from; any change
		// after Off counts.
		int before = org.robolectric.Shadows.shadowOf(mode.getDrawable()).getCreatedFromResId();
		button(cell, "Off").performClick();
		waitStatus("ecs-mode-selector", "State", "false");
		until(() -> org.robolectric.Shadows.shadowOf(mode.getDrawable()).getCreatedFromResId() != before, 10000);
		button(row(technical, "Hot water"), "Auto").performClick();
		waitStatus("ecs-mode-selector", "PriorityState", "EndPriority");
	}

	protected void ventilationOnOffKnobAndBoostTime() throws Exception {
		Activity bathroom = openGroup("grp-bathroom");
		View cell = tapRow(bathroom, "Ventilation");
		button(cell, "Turn off").performClick();
		waitStatus("ventilation", "Speed", "0");
		// Either the row's text Speed 0 or an Off anywhere on the screen is accepted.
		until(() -> texts(row(bathroom, "Ventilation")).contains("Speed 0") || shows(bathroom, "Off"), 10000);

		Activity detail = detail(row(bathroom, "Ventilation"));
		View knob = detail.findViewById(R.id.knobview);
		// A tap at 80 % of the knob's width and half its height: down at 0 ms and up at 10 ms on
		// the same point, after which the speed is expected at 1.
		float x = knob.getWidth() * 0.8f;
		float y = knob.getHeight() / 2f;
		knob.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		knob.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, x, y, 0));
		waitStatus("ventilation", "Speed", "1");
		until(() -> shows(detail, "Speed 1"), 10000);

		// The boost timer's control is button_2 in the grandparent of the Shower boost button; it
		// opens an alert dialog of number pickers.
		View boost = button(root(detail), "Shower boost");
		((View) boost.getParent().getParent()).findViewById(R.id.button_2).performClick();
		android.app.AlertDialog sheet = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(sheet);
		List<android.widget.NumberPicker> pickers = new ArrayList<android.widget.NumberPicker>();
		collectPickers(sheet.getWindow().getDecorView(), pickers);
		// Pickers come in tree order; the second one is set to 45, which standIn then reads as a
		// duration of 00:45:00.
		pickers.get(1).setValue(45);
		sheet.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> "00:45:00".equals(standIn.metadata("ventilation", "TimerDuration")), 10000);
	}

	private static void collectPickers(View view, List<android.widget.NumberPicker> pickers) {
		// A NumberPicker is collected without looking into its own children.
		if (view instanceof android.widget.NumberPicker) {
			pickers.add((android.widget.NumberPicker) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectPickers(((ViewGroup) view).getChildAt(i), pickers);
			}
		}
	}

	protected void thermostatsAndGlobalModeSelectorFromTheDeviceList() throws Exception {
		Activity living = openGroup("grp-living");
		View cell = tapRow(living, "Living room thermostat");
		assertTrue(texts(cell).toString(), texts(cell).contains("20.5°C"));
		button(cell, "Building protection heating").performClick();
		waitStatus("thermostat-living", "HVACMode", "BuildingProtection");
		// The building protection heating icon must show on the row before the detail is opened.
		until(() -> showsIcon(row(living, "Living room thermostat"), R.id.status, R.drawable.stateindication_thermostat_state_buildingprotectionheating), 10000);
		Activity detail = detail(row(living, "Living room thermostat"));
		// Building protection's setpoint 8.0 is raised by button_2 to 8.5.
		until(() -> shows(detail, "8.0°C"), 10000);
		((View) textViews(root(detail), "8.0°C").get(0).getParent()).findViewById(R.id.button_2).performClick();
		waitStatus("thermostat-living", "Setpoint", "8.5");
		until(() -> shows(detail, "8.5°C"), 10000);

		Activity bedroom = openGroup("grp-bedroom");
		Activity heatingCooling = detail(tapRow(bedroom, "Bedroom thermostat"));
		// Each new screen becomes current so a failed wait reports the screen the test is on.
		current = heatingCooling;
		button(root(heatingCooling), "Cooling").performClick();
		waitStatus("thermostat-bedroom", "HeatingCoolingMode", "Cooling");
		until(() -> showsIcon(root(heatingCooling), R.id.status_image, R.drawable.stateindication_thermostat_state_cooling), 10000);

		Activity office = openGroup("grp-office");
		button(tapRow(office, "Office heating"), "Comfort").performClick();
		waitStatus("thermostat-office", "HVACMode", "Comfort");
		Activity generic = detail(row(office, "Office heating"));
		current = generic;
		// The office thermostat in Comfort shows 20.0°C; button_1 lowers it by 0.5 to 19.5.
		until(() -> shows(generic, "20.0°C"), 10000);
		((View) textViews(root(generic), "20.0°C").get(0).getParent()).findViewById(R.id.button_1).performClick();
		waitStatus("thermostat-office", "Setpoint", "19.5");
		until(() -> shows(generic, "19.5°C"), 10000);

		Activity technical = openGroup("grp-technical");
		button(tapRow(technical, "Heating zones"), "Stop").performClick();
		waitStatus("global-mode-selector", "SystemState", "Stopped");
		until(() -> texts(row(technical, "Heating zones")).contains("Stopped"), 10000);
		Activity zones = detail(row(technical, "Heating zones"));
		current = zones;
		until(() -> shows(zones, "Day zone") && shows(zones, "Night zone") && shows(zones, "18.0°C"), 10000);
	}

	protected void heatingCoolingThermostatWithNoModeShowsBuildingProtection() throws Exception {
		// A LinkedHashMap keeps the statuses in insertion order: a null heating and cooling mode,
		// then BuildingProtection as the HVAC mode.
		java.util.Map<String, String> noMode = new java.util.LinkedHashMap<String, String>();
		noMode.put("HeatingCoolingMode", null);
		noMode.put("HVACMode", "BuildingProtection");
		standIn.setStatus("thermostat-bedroom", noMode);
		try {
			Activity bedroom = openGroup("grp-bedroom");
			View cell = tapRow(bedroom, "Bedroom thermostat");
			// With no heating or cooling mode, either building protection icon is accepted.
			until(() -> showsIcon(row(bedroom, "Bedroom thermostat"), R.id.status, R.drawable.stateindication_thermostat_state_buildingprotectionheating)
					|| showsIcon(row(bedroom, "Bedroom thermostat"), R.id.status, R.drawable.stateindication_thermostat_state_buildingprotectioncooling), 10000);
			assertTrue(texts(cell).toString(), shows(bedroom, "Building protection heating") || shows(bedroom, "Building protection cooling"));
		} finally {
			standIn.setStatus("thermostat-bedroom", "HeatingCoolingMode", "Heating");
			standIn.setStatus("thermostat-bedroom", "HVACMode", "Standby");
		}
	}

	protected void genericThermostatCoolingRightAfterNoneKeepsItsAnimation() throws Exception {
		Activity office = openGroup("grp-office");
		Activity generic = detail(tapRow(office, "Office heating"));
		current = generic;
		View image = root(generic).findViewById(R.id.animated_status_image);
		try {
			standIn.setStatus("thermostat-office", "HeatingCoolingStatus", "Heating");
			// A heating status must start the animation first, so the switch through None to
			// Cooling happens on an animated image.
			until(() -> image.getAnimation() != null, 10000);
			standIn.setStatus("thermostat-office", "HeatingCoolingStatus", "None");
			standIn.setStatus("thermostat-office", "HeatingCoolingStatus", "Cooling");
			// both changes reach the main thread's queue before it runs them
			Thread.sleep(1500);
			until(() -> org.robolectric.Shadows.shadowOf(((android.widget.ImageView) image).getDrawable()).getCreatedFromResId()
					== R.drawable.stateindication_thermostat_b_cooling, 10000);
			// The queue is run empty after the drawable changed, so a task still pending that hid
			// the image would show in the visibility check.
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
			assertEquals(View.VISIBLE, image.getVisibility());
		} finally {
			standIn.setStatus("thermostat-office", "HeatingCoolingStatus", "None");
		}
	}

	static <T> T find(View view, Class<T> type) {
		// Depth-first, the root tested first; returns the first match in child order, or null.
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void type(Activity keyboard, String code) {
		int[] keys = { R.id.key_0, R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4, R.id.key_5, R.id.key_6, R.id.key_7,
				R.id.key_8, R.id.key_9 };
		for (char digit : code.toCharArray()) {
			// '1' presses key_1, and so on for each digit; validate is pressed after the last
			// digit.
			keyboard.findViewById(keys[digit - '0']).performClick();
		}
		keyboard.findViewById(R.id.key_validate).performClick();
	}

	protected void globalAlarmRefusesAWrongCodeAndAccepts1234() throws Exception {
		Activity house = openGroup("grp-house");
		View cell = tapRow(house, "House alarm");
		button(cell, "On").performClick();
		// peek leaves the started intent in place, so followStartedActivity can still take the
		// keyboard screen.
		until(() -> org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000);
		Activity keyboard = followStartedActivity();
		String wrong = keyboard.getString(R.string.codekeyboard_wrong_code);
		type(keyboard, "9999");
		until(() -> shows(keyboard, wrong), 10000);
		assertEquals("Disabled", standIn.statusValue("global-alarm", "State"));

		type(keyboard, "1234");
		waitStatus("global-alarm", "State", "Enabled");
		// The keyboard finishes itself once the right code is taken.
		until(keyboard::isFinishing, 10000);
		until(() -> texts(row(house, "House alarm")).contains("On") && "On".equals(((android.widget.TextView) row(house, "House alarm").findViewById(R.id.status_text)).getText().toString()), 10000);
	}

	protected void alarmControlAndZone() throws Exception {
		Activity garage = openGroup("grp-garage");
		View cell = tapRow(garage, "Garage alarm");
		button(cell, "Activate").performClick();
		waitStatus("alarm-control", "AlarmStatus", "true");
		// Any status text other than Deactivated is accepted.
		until(() -> !"Deactivated".equals(((android.widget.TextView) row(garage, "Garage alarm").findViewById(R.id.status_text)).getText().toString()), 10000);

		Activity ground = openGroup("grp-ground");
		View zone = tapRow(ground, "Ground floor zone");
		button(zone, "On").performClick();
		// The zone's On also asks for the code on a keyboard screen.
		until(() -> org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000);
		Activity keyboard = followStartedActivity();
		assertNotNull(keyboard);
		type(keyboard, "1234");
		waitStatus("alarm-zone-ground", "AlarmState", "true");
		until(() -> "On".equals(((android.widget.TextView) row(ground, "Ground floor zone").findViewById(R.id.status_text)).getText().toString()), 10000);
	}

	protected void sensorsShowTheirValuesAndTheDailyChartDrawsTheHistory() throws Exception {
		Activity living = openGroup("grp-living");
		assertNotNull(scrollTo(living, "Air quality"));
		assertTrue(texts(row(living, "Air quality")).toString(), texts(row(living, "Air quality")).toString().contains("640"));
		standIn.setStatus("temp-living", "Temperature", "22.4");
		scrollTo(living, "Living room temperature");
		until(() -> texts(row(living, "Living room temperature")).contains("22.4°C"), 10000);

		tapRow(living, "Living room temperature");
		Activity detail = followStartedActivity();
		assertNotNull(detail);
		until(() -> chart(root(detail)) != null && seriesPoints(chart(root(detail))) > 0, 10000);
		com.welvera.android.domovea.utils.achartengine.GraphicalView chart = chart(root(detail));
		String today = java.time.LocalDate.now().toString();
		// standIn's history of property 1 for today is read as JSON; in its hours array null
		// entries have no value and only the others count, so 9 filled hours and 15 nulls give 9,
		// the number of points the chart must hold.
		org.json.JSONArray hours = new org.json.JSONObject(standIn.query("getMeasureHistoryDays", "{\"propertyId\": 1, \"from\": \"" + today
				+ "\", \"to\": \"" + today + "\"}")).getJSONArray("days").getJSONObject(0).getJSONArray("hours");
		int hoursOfData = 0;
		for (int i = 0; i < hours.length(); i++) {
			hoursOfData += hours.isNull(i) ? 0 : 1;
		}
		assertEquals(hoursOfData, seriesPoints(chart));
		for (com.welvera.android.domovea.utils.achartengine.model.XYSeries series : chart.getChart().getDataset().getSeries()) {
			for (int i = 0; i < series.getItemCount(); i++) {
				// Every point must lie strictly between 17 and 24.
				assertTrue(series.getY(i) + "", series.getY(i) > 17 && series.getY(i) < 24);
			}
		}
		// The chart is drawn onto a 600 by 300 bitmap and pixels within 40 of the first series'
		// colour on each of red, green and blue are counted; more than 10 show the line was drawn.
		// The phone test runs this body with GraphicsMode NATIVE, under which Canvas drawing fills
		// real pixels.
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(600, 300, android.graphics.Bitmap.Config.ARGB_8888);
		android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
		chart.getChart().draw(canvas, 0, 0, 600, 300, new android.graphics.Paint());
		int line = chart.getChart().getRenderer().getSeriesRendererAt(0).getColor();
		int drawn = 0;
		for (int px = 0; px < 600; px++) {
			for (int py = 0; py < 300; py++) {
				int pixel = bitmap.getPixel(px, py);
				drawn += Math.abs(android.graphics.Color.red(pixel) - android.graphics.Color.red(line)) < 40
						&& Math.abs(android.graphics.Color.green(pixel) - android.graphics.Color.green(line)) < 40
						&& Math.abs(android.graphics.Color.blue(pixel) - android.graphics.Color.blue(line)) < 40 ? 1 : 0;
			}
		}
		assertTrue("series pixels: " + drawn, drawn > 10);
	}

	static com.welvera.android.domovea.utils.achartengine.GraphicalView chart(View root) {
		// First GraphicalView in the tree, or null before the chart exists.
		return find(root, com.welvera.android.domovea.utils.achartengine.GraphicalView.class);
	}

	static int seriesPoints(com.welvera.android.domovea.utils.achartengine.GraphicalView chart) {
		int points = 0;
		for (com.welvera.android.domovea.utils.achartengine.model.XYSeries series : chart.getChart().getDataset().getSeries()) {
			// Sums the points of every series of the dataset.
			points += series.getItemCount();
		}
		return points;
	}

	/** True when the image view of the id, in the view's tree, shows the drawable. */
	static boolean showsIcon(View view, int image, int drawable) {
		// Only bitmap drawables can match; the shown bitmap is compared in size and pixels with
		// the decoded resource.
		android.graphics.drawable.Drawable shown = ((android.widget.ImageView) view.findViewById(image)).getDrawable();
		return shown instanceof android.graphics.drawable.BitmapDrawable && ((android.graphics.drawable.BitmapDrawable) shown).getBitmap()
				.sameAs(android.graphics.BitmapFactory.decodeResource(view.getResources(), drawable));
	}

	protected void shadeTrackingAndFrontSelectorSendTheirCommands() throws Exception {
		Activity house = openGroup("grp-house");
		View cell = tapRow(house, "Sun protection");
		button(cell, "Shade tracking off").performClick();
		waitStatus("weather-comfort", "SunTrackingState", "FFXX");
		// Turning tracking off on the weather comfort device also puts the living room shutter in
		// FFXX.
		waitStatus("shutter-living", "SunTrackingState", "FFXX");

		Activity detail = detail(row(house, "Sun protection"));
		button(root(detail), "Partial").performClick();
		android.app.AlertDialog sheet = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(sheet);
		ListView fronts = find(sheet.getWindow().getDecorView(), ListView.class);
		// The view for position 1 is built from the adapter to check its label before it is
		// clicked; choosing the west front and confirming gives FTXX.
		View west = fronts.getAdapter().getView(1, null, fronts);
		assertTrue(texts(west).toString(), texts(west).contains("West front"));
		fronts.performItemClick(west, 1, fronts.getAdapter().getItemId(1));
		sheet.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		waitStatus("weather-comfort", "SunTrackingState", "FTXX");
	}

}
