/*
 * Drives the tablet AutomationActivity under a large landscape configuration against the connected
 * house. It checks that the calendar, the week model list and the day's step list share one screen
 * and react to taps. Each test calls connectLocal and opens screens through
 * AutomationJobsTest.open into the opened list. stopScreens hands that list to
 * AutomationJobsTest.stop, which also waits for the connection to close. The helpers find the
 * calendar GridView inside R.id.calendar, the cell for a given midnight date, and the change-week
 * popup wherever it sits among nested fragment managers. After each tap the main looper is idled
 * so click handlers and fragment transactions have run before anything is asserted.
 */
package com.welvera.android.domovea.ui.autosettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.welvera.android.domovea.JobTestSupport;
import com.welvera.android.domovea.R;
import com.welvera.android.domovea.services.timeprogram.dto.StepDto;
import com.welvera.android.domovea.services.timeprogram.model.WeekModel;
import com.welvera.android.domovea.ui.common.automation.view.DateHelper;
import com.welvera.android.domovea.ui.common.support.view.calendar.CalendarDayModel;
import com.welvera.android.domovea.ui.tablet.automation.AutomationActivity;

import org.junit.After;
import org.junit.Assume;
import org.robolectric.android.controller.ActivityController;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Automation on the tablet's screen: calendar, week models and the day's steps side
 * by side.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-w960dp-h600dp-land")
public class AutomationJobsTabletTest extends JobTestSupport {

	/**
	 * Cells are matched with Date.equals, which compares down to the millisecond, so all four time
	 * fields are cleared to give midnight in the default time zone.
	 */
	private static Calendar today() {
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		return today;
	}

	/**
	 * Depth-first search that returns the first GridView found, the root included, or null when
	 * the tree holds none.
	 */
	private static GridView grid(View root) {
		if (root instanceof GridView) {
			return (GridView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				GridView found = grid(((ViewGroup) root).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The calendar cell of this day, as laid out. */
	private static View cell(AutomationActivity screen, Calendar day) {
		GridView grid = grid(screen.findViewById(R.id.calendar));
		// Searches the adapter rather than the children, because the grid only has views for
		// laid-out positions. The child index is the adapter position minus
		// getFirstVisiblePosition; for example, position 12 with the first visible position at 7
		// gives child 5.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (((CalendarDayModel) grid.getAdapter().getItem(i)).date.equals(day.getTime())) {
				return grid.getChildAt(i - grid.getFirstVisiblePosition());
			}
		}
		// Fails the test with the date when the adapter holds no cell for that day.
		throw new AssertionError("no cell for " + day.getTime());
	}

	/** Taps the calendar cell of this day. */
	private static void tapDay(AutomationActivity screen, Calendar day) {
		cell(screen, day).performClick();
		// Runs the work the click posted on the main looper before the caller inspects the cell.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The week model change popup, wherever the week list's fragment manager put it. */
	private static Fragment changeWeekPopup(android.support.v4.app.FragmentManager manager) {
		// Looks up the tag in this manager first, then recurses depth first into each fragment's
		// child manager and stops at the first match. The null checks cover getFragments returning
		// null and null entries in its list.
		Fragment found = manager.findFragmentByTag("AutomationChangeWeekFragment");
		if (found == null && manager.getFragments() != null) {
			for (Fragment fragment : manager.getFragments()) {
				if (found == null && fragment != null) {
					found = changeWeekPopup(fragment.getChildFragmentManager());
				}
			}
		}
		return found;
	}

	/**
	 * Controllers of every screen this test opened, stopped and destroyed in order by stopScreens.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	/** Stops the screens as Android would when leaving them: a running one keeps listening. */
	@After
	public void stopScreens() {
		AutomationJobsTest.stop(opened);
	}

	@Test
	public void tabletCalendarDayShowsItsStepsAndTheirDetail() throws Exception {
		connectLocal();
		AutomationActivity screen = AutomationJobsTest.open(opened, AutomationActivity.class);
		// Step rows appearing shows that the time programs have loaded before the calendar colours
		// are checked.
		waitFor(() -> hasRow(screen, item -> item instanceof StepDto), 5000);
		Calendar tomorrow = today();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		// Tomorrow's cell must carry -13730510, the value the phone test names workingColor.
		assertTrue(hasRow(screen, item -> AutomationJobsTest.isDay(item, tomorrow, -13730510)));
		Calendar holidays = today();
		holidays.add(Calendar.DAY_OF_MONTH, 14);
		// The holidays cell is checked only when today + 14 is still in the current month.
		if (holidays.get(Calendar.MONTH) == today().get(Calendar.MONTH)) {
			assertTrue(hasRow(screen, item -> AutomationJobsTest.isDay(item, holidays, -415707)));
		}

		Calendar saturday = today();
		// The loop adds a day before testing, so today never counts even when it is a Saturday. If
		// the Saturday found falls in the next month, Assume skips the test instead of failing it.
		do {
			saturday.add(Calendar.DAY_OF_MONTH, 1);
		} while (saturday.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY);
		Assume.assumeTrue("no Saturday left in this month's page", saturday.get(Calendar.MONTH) == today().get(Calendar.MONTH));
		tapDay(screen, saturday);
		// the tapped day's white number shows on the selected colour
		android.graphics.drawable.Drawable shown = cell(screen, saturday).getBackground().getCurrent();
		// getCurrent gives the drawable for the cell's present state. It must be a
		// GradientDrawable, or the cast throws ClassCastException.
		assertEquals(screen.getResources().getColor(R.color.calendar_selected),
				((android.graphics.drawable.GradientDrawable) shown).getColor().getDefaultColor());

		// On Saturday the house runs 08:30 and not 06:45, the reverse of the Monday checked in the
		// phone test.
		waitFor(() -> hasRow(screen, item -> AutomationJobsTest.isStep(item, "08:30")), 2000);
		assertFalse(hasRow(screen, item -> AutomationJobsTest.isStep(item, "06:45")));
		// The heading must show the tapped day in DateHelper's long format, which shows that the
		// step list followed the tap.
		assertEquals(DateHelper.getLongDayFormat(saturday, screen),
				((TextView) screen.findViewById(R.id.current_day_text)).getText().toString());

		View row = AutomationJobsTest.stepRow(screen, "08:30");
		row.findViewById(R.id.step_state_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// On the tablet the detail opens as a fragment tagged DetailLineFragment inside the same
		// activity. Its device names are then awaited for up to 5 seconds.
		Fragment detail = screen.getSupportFragmentManager().findFragmentByTag("DetailLineFragment");
		assertNotNull(detail);
		waitFor(() -> shows(screen, "Living room thermostat"), 5000);
	}

	@Test
	public void tabletWeekModelAppliedToTodayReachesTheHouseAndTheCalendar() throws Exception {
		connectLocal();
		AutomationActivity screen = AutomationJobsTest.open(opened, AutomationActivity.class);
		Calendar today = today();
		waitFor(() -> hasRow(screen, item -> item instanceof CalendarDayModel), 5000);

		android.widget.ListView weeks = (android.widget.ListView) screen.findViewById(R.id.week_list);
		// Only laid-out rows are searched. The adapter position is the first visible position plus
		// the child index, and every row named Away is clicked.
		for (int i = 0; i < weeks.getChildCount(); i++) {
			if ("Away".equals(((WeekModel) weeks.getItemAtPosition(weeks.getFirstVisiblePosition() + i)).name)) {
				weeks.getChildAt(i).performClick();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		// Searched through nested fragment managers, because the popup may have been added to a
		// child fragment's manager.
		Fragment change = changeWeekPopup(screen.getSupportFragmentManager());
		assertNotNull(change);
		// Waits until the popup's view holds the apply button before reading the template name
		// from it.
		waitFor(() -> change.getView().findViewById(R.id.apply_button) != null, 2000);
		assertEquals("Away", ((TextView) change.getView().findViewById(R.id.current_weektemplate_name)).getText().toString());
		change.getView().findViewById(R.id.apply_button).performClick();

		// First the exception must be recorded on standIn, then today's calendar cell must turn
		// AWAY_COLOR.
		waitFor(AutomationJobsTest::awayExceptionToday, 5000);
		waitFor(() -> hasRow(screen, item -> AutomationJobsTest.isDay(item, today, AutomationJobsTest.AWAY_COLOR)), 10000);
	}

	@Test
	public void tabletChangeWeekPopupTurnedStillOpensTheWeekModelChooser() throws Exception {
		connectLocal();
		// a screen stays visible below, as the one the user came from: the last visible one closes the connection when it stops
		AutomationJobsTest.open(opened, AutomationActivity.class);
		AutomationJobsTest.open(opened, AutomationActivity.class);
		// Index 1 is the second screen, the top one, whose controller is recreated below.
		ActivityController<?> controller = opened.get(1);
		AutomationActivity screen = (AutomationActivity) controller.get();
		waitFor(() -> hasRow(screen, item -> item instanceof CalendarDayModel), 5000);
		((android.widget.ListView) screen.findViewById(R.id.week_list)).getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(changeWeekPopup(screen.getSupportFragmentManager()));

		// recreate destroys and rebuilds the activity as a configuration change does, so the popup
		// is looked up again in the new activity's fragment manager.
		controller.recreate();
		waitFor(() -> true, 0);
		Fragment change = changeWeekPopup(((AutomationActivity) controller.get()).getSupportFragmentManager());
		change.getView().findViewById(R.id.week_template_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The restored popup's week template button must still open ChooseWeekModelFragment in the
		// popup's own child manager.
		assertNotNull(change.getChildFragmentManager().findFragmentByTag("ChooseWeekModelFragment"));
	}
}
