/*
 * Drives the phone automation screens against the connected house: the day stepper with its step
 * list, the calendar with its week model colours, the calendar modification screen and the detail
 * screen. Screens are opened through open, which builds and sets up each controller and records
 * it. stop pauses, stops and destroys them after each test, then waits up to 3 seconds for
 * ServicesContext to drop the current house. The static helpers and AWAY_COLOR are shared with the
 * tablet test in the same package. Changes made through the screens are confirmed on the server
 * through standIn.query and then on the screen's rows.
 */
package com.welvera.android.domovea.ui.autosettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welvera.android.domovea.JobTestSupport;
import com.welvera.android.domovea.R;
import com.welvera.android.domovea.services.timeprogram.dto.StepDto;
import com.welvera.android.domovea.services.timeprogram.model.WeekModel;
import com.welvera.android.domovea.ui.common.support.view.calendar.CalendarDayModel;
import com.welvera.android.domovea.ui.smartphone.automation.AutomationActivity;
import com.welvera.android.domovea.ui.smartphone.automation.AutomationCalendarModificationActivity;
import com.welvera.android.domovea.ui.smartphone.automation.AutomationDetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Automation (time programs) on the phone screens.
 */
@RunWith(RobolectricTestRunner.class)
public class AutomationJobsTest extends JobTestSupport {

	/**
	 * Calendar colour expected for a day under the Away week model, compared with
	 * CalendarDayModel.color.
	 */
	static final int AWAY_COLOR = -7617718;

	/**
	 * Matches a step row by its exact hour text, such as "08:30". Rows of any other type never
	 * match.
	 */
	static boolean isStep(Object item, String hour) {
		return item instanceof StepDto && hour.equals(((StepDto) item).hourStr);
	}

	/** Moves the day selector one day forward and lets the 15 ms fade and the refresh run. */
	static void nextDay(Activity screen) {
		screen.findViewById(R.id.day_list_next).performClick();
		// Advances the main looper's clock by 80 ms in four 20 ms steps, so tasks posted with
		// delays during the move also run.
		for (int i = 0; i < 4; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/**
	 * The day the stepper targets. The loops below compare it by day of week.
	 */
	static Calendar shownDay(Activity screen) {
		return ((com.welvera.android.domovea.ui.common.automation.view.HorizontalStepperButtonlist) screen
				.findViewById(R.id.day_list)).getCalendarTarget();
	}

	/** The row view of the day's list that shows this hour. */
	static View stepRow(Activity screen, String hour) {
		ListView list = (ListView) screen.findViewById(R.id.automation_list);
		// Only laid-out rows are searched. Rows without a step_hour view are skipped, and null
		// means no visible row shows the hour.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView hourText = (TextView) list.getChildAt(i).findViewById(R.id.step_hour);
			if (hourText != null && hour.equals(hourText.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/**
	 * A cell counts only when both its midnight date and its colour match, so the right day
	 * painted with another model's colour does not.
	 */
	static boolean isDay(Object item, Calendar day, int color) {
		return item instanceof CalendarDayModel && ((CalendarDayModel) item).date.equals(day.getTime())
				&& ((CalendarDayModel) item).color == color;
	}

	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	/**
	 * Starts the activity (or, with a null class, the one the app asked for last) as launch() does,
	 * keeping its controller so that it is stopped after the test, as Android would stop it:
	 * a screen left running keeps listening to the time programs.
	 */
	<T extends Activity> T open(Class<T> activityClass) {
		return open(opened, activityClass);
	}

	static <T extends Activity> T open(List<ActivityController<?>> opened, Class<T> activityClass) {
		// With a class given, next stays null and that class is built. With null, the last Intent
		// the application started is taken, and its component class is built with that Intent, so
		// its extras reach the new screen.
		Intent next = activityClass != null ? null : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ActivityController<T> controller;
		if (next == null) {
			controller = Robolectric.buildActivity(activityClass);
		} else {
			try {
				@SuppressWarnings("unchecked")
				Class<T> started = (Class<T>) Class.forName(next.getComponent().getClassName());
				controller = Robolectric.buildActivity(started, next);
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		}
		// setup runs create, start, postCreate, resume and visible. The controller is recorded
		// before returning, so stop ends it even if the test fails later.
		opened.add(controller.setup());
		waitFor(() -> true, 0);
		return controller.get();
	}

	@After
	public void stopScreens() {
		stop(opened);
	}

	static void stop(List<ActivityController<?>> opened) {
		for (ActivityController<?> controller : opened) {
			// Screens already finishing skip pause and stop. Every controller is destroyed, in the
			// order opened.
			if (!controller.get().isFinishing()) {
				controller.pause().stop();
			}
			controller.destroy();
		}
		// The last screen stopped closes the connection on a thread of its own: let it end before
		// the next test connects again.
		com.welvera.android.domovea.Host.waitFor(() -> com.welvera.android.domovea.services.ServicesContext.getInstance().currentHouse == null, 3000);
	}

	@Test
	public void dayStepsFollowTheDateAndOpenTheirDetail() throws Exception {
		connectLocal();
		Activity screen = open(AutomationActivity.class);
		waitFor(() -> hasRow(screen, item -> item instanceof StepDto), 5000);

		// Moves at least one day forward, because do-while always steps first, then keeps going
		// until the stepper shows a Saturday.
		do {
			nextDay(screen);
		} while (shownDay(screen).get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY);
		// Saturday must list 08:30 and not 06:45. The Monday below must show the reverse.
		waitFor(() -> hasRow(screen, item -> isStep(item, "08:30")), 2000);
		assertFalse(hasRow(screen, item -> isStep(item, "06:45")));

		do {
			nextDay(screen);
		} while (shownDay(screen).get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY);
		waitFor(() -> hasRow(screen, item -> isStep(item, "06:45")), 2000);
		assertFalse(hasRow(screen, item -> isStep(item, "08:30")));
		assertTrue(shows(screen, "06:45"));

		// The state button starts AutomationDetailActivity through an Intent, which open(null)
		// picks up and builds.
		stepRow(screen, "06:45").findViewById(R.id.step_state_button).performClick();
		Activity detail = open(null);
		assertEquals(AutomationDetailActivity.class, detail.getClass());
		waitFor(() -> shows(detail, "Living room thermostat"), 5000);
		assertTrue(shows(detail, "Kitchen spots"));
	}

	@Test
	public void calendarShowsWeekModelsAndTakesAModification() throws Exception {
		connectLocal();
		AutomationActivity screen = open(AutomationActivity.class);
		// right_button must bring up the calendar, since the test then waits for CalendarDayModel
		// rows. Half a second of looper time is let run first.
		screen.findViewById(R.id.right_button).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

		// Midnight today, because calendar dates are compared with Date.equals.
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		int workingColor = -13730510;
		waitFor(() -> hasRow(screen, item -> isDay(item, today, workingColor)), 5000);
		// The stand-in's house sets the holidays model from today + 14 to today + 20.
		Calendar holidays = (Calendar) today.clone();
		holidays.add(Calendar.DAY_OF_MONTH, 14);
		// Checked only when today + 14 is still in the current month.
		if (holidays.get(Calendar.MONTH) == today.get(Calendar.MONTH)) {
			assertTrue(hasRow(screen, item -> isDay(item, holidays, -415707)));
		}

		// commands_button shows the commands, among them modify_button, which starts the
		// modification screen.
		screen.findViewById(R.id.commands_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		screen.findViewById(R.id.modify_button).performClick();
		// The calendar's controller is taken out of opened and stopped by hand once the
		// modification screen is up, as when it is covered. It is restarted and put back into the
		// list after the modification finishes, so stop still ends it.
		ActivityController<?> screenController = opened.remove(0);
		Activity modification = open(null);
		screenController.pause().stop();
		assertEquals(AutomationCalendarModificationActivity.class, modification.getClass());
		modification.findViewById(R.id.week_template_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Picks the Away model from the chooser list. The current template name must then read
		// Away.
		clickRow(modification, item -> item instanceof WeekModel && "Away".equals(((WeekModel) item).name));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Away", ((TextView) modification.findViewById(R.id.current_weektemplate_name)).getText().toString());
		modification.findViewById(R.id.apply_button).performClick();

		// Applying must record the exception on the server and then finish the modification
		// screen.
		waitFor(() -> awayExceptionToday(), 5000);
		assertTrue(modification.isFinishing());
		// After restart and resume, today's cell must turn AWAY_COLOR within 10 seconds.
		screenController.restart().resume();
		opened.add(screenController);
		waitFor(() -> hasRow(screen, item -> isDay(item, today, AWAY_COLOR)), 10000);
	}

	@Test
	public void weekModelAppliedWithTheConnectionLostTellsIt() throws Exception {
		connectLocal();
		Activity modification = open(AutomationCalendarModificationActivity.class);
		// The connection is closed before apply is tapped. The screen must then show this toast
		// text and finish anyway.
		manager.getBusinessService(com.welvera.android.domovea.services.connection.ConnectionService.class).closeConnection();
		modification.findViewById(R.id.apply_button).performClick();

		waitFor(() -> "Connection to the house server failed.".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 5000);
		assertTrue(modification.isFinishing());
	}

	@Test
	public void calendarModificationTurnedWhileTheDatePickerIsShownTakesThePickedDay() throws Exception {
		connectLocal();
		AutomationActivity screen = open(AutomationActivity.class);
		screen.findViewById(R.id.right_button).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		screen.findViewById(R.id.commands_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		screen.findViewById(R.id.modify_button).performClick();
		// the calendar stays visible below: the last visible screen closes the connection when it stops
		open(null);
		// Index 1 is the modification screen; the calendar stays at index 0.
		ActivityController<?> modification = opened.get(1);
		modification.get().findViewById(R.id.from_date).performClick();
		waitFor(() -> true, 0);

		// recreate rebuilds the activity while the date picker is shown. getLatestDialog then
		// returns the dialog shown most recently.
		modification.recreate();
		waitFor(() -> true, 0);
		android.app.DatePickerDialog picker = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		// Picking tomorrow and confirming must set from_date, in the rebuilt activity, to
		// DateHelper.getDayFormat of tomorrow.
		picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
		picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		String shown = com.welvera.android.domovea.ui.common.automation.view.DateHelper.getDayFormat(tomorrow, modification.get());
		assertEquals(shown, ((TextView) modification.get().findViewById(R.id.from_date)).getText().toString());
	}

	/**
	 * Asks standIn for getTimePrograms and looks in programExceptions for an entry whose
	 * targetType is 4 and targetId is 3. A JSON parse failure is rethrown as an AssertionError.
	 */
	static boolean awayExceptionToday() {
		JSONArray exceptions;
		try {
			exceptions = new JSONObject(standIn.query("getTimePrograms", "{}")).optJSONArray("programExceptions");
		} catch (org.json.JSONException e) {
			throw new AssertionError(e);
		}
		for (int i = 0; i < exceptions.length(); i++) {
			JSONObject exception = exceptions.optJSONObject(i);
			if (exception.optInt("targetType") == 4 && exception.optInt("targetId") == 3) {
				return true;
			}
		}
		return false;
	}
}
