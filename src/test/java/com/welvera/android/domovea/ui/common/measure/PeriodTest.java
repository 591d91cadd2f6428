/*
 * Checks the day range that a Period computes for each MeasureZoomMode. date builds a calendar at
 * 14:30:15, so bounds that come out at midnight and at 23:59:59.999 show that Period set the times
 * itself. assertPeriod formats both bounds in the same Paris zone, so the text does not depend on
 * the default zone of the machine that runs the tests.
 */
package com.welvera.android.domovea.ui.common.measure;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * First and last day of a Period for each zoom mode. Dates use Paris time and the French week,
 * which starts on Monday.
 */
public class PeriodTest {

	private static final TimeZone ZONE = TimeZone.getTimeZone("Europe/Paris");

	private static Calendar date(final int year, final int month, final int day) {
		final Calendar cal = new GregorianCalendar(ZONE, Locale.FRANCE);
		// clear drops every field, milliseconds included, so after set the MILLISECOND field is 0;
		// Calendar months start at 0, so March is passed as 3 and stored as 2.
		cal.clear();
		cal.set(year, month - 1, day, 14, 30, 15);
		return cal;
	}

	private static void assertPeriod(final String from, final String to, final Period period) {
		final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ROOT);
		format.setTimeZone(ZONE);
		// The from bound must be the first millisecond of its day and the to bound the last one,
		// so a one-day period spans the whole day.
		assertEquals(from + " 00:00:00.000", format.format(period.getFromDay().getTime()));
		assertEquals(to + " 23:59:59.999", format.format(period.getToDay().getTime()));
	}

	@Test
	public void dayCoversTheWholeSelectedDay() {
		assertPeriod("2024-03-15", "2024-03-15", new Period(date(2024, 3, 15), MeasureZoomMode.MEASURE_ZOOM_MODE_DAY));
		assertPeriod("2024-03-15", "2024-03-15", new Period(date(2024, 3, 15), MeasureZoomMode.MEASURE_ZOOM_MODE_TODAY));
	}

	@Test
	public void sevenDaysEndOnTheSelectedDayAcrossTheYearEnd() {
		// Seven days ending on 2024-01-03 go back to 2023-12-28: December 28 to 31 is four days,
		// and January 1 to 3 is three more.
		assertPeriod("2023-12-28", "2024-01-03", new Period(date(2024, 1, 3), MeasureZoomMode.MEASURE_ZOOM_MODE_7DAYS));
	}

	@Test
	public void thirtyDaysEndOnTheSelectedDay() {
		// In leap year 2024, February 10 to 29 is 20 days and March 1 to 10 is 10 more, so the
		// thirty days start on February 10.
		assertPeriod("2024-02-10", "2024-03-10", new Period(date(2024, 3, 10), MeasureZoomMode.MEASURE_ZOOM_MODE_30DAYS));
	}

	@Test
	public void weekRunsFromMondayToSunday() {
		// Wednesday 2024-02-28 and Sunday 2024-03-03 both fall in the week that starts on Monday
		// 2024-02-26; the Sunday case shows that Sunday ends the week.
		assertPeriod("2024-02-26", "2024-03-03", new Period(date(2024, 2, 28), MeasureZoomMode.MEASURE_ZOOM_MODE_WEEK));
		assertPeriod("2024-02-26", "2024-03-03", new Period(date(2024, 3, 3), MeasureZoomMode.MEASURE_ZOOM_MODE_WEEK));
	}

	@Test
	public void monthIsTheCalendarMonth() {
		// February 2024 ends on the 29th, so the end of the month has to follow leap years.
		assertPeriod("2024-02-01", "2024-02-29", new Period(date(2024, 2, 10), MeasureZoomMode.MEASURE_ZOOM_MODE_MONTH));
	}

	@Test
	public void yearIsTheCalendarYear() {
		assertPeriod("2024-01-01", "2024-12-31", new Period(date(2024, 7, 4), MeasureZoomMode.MEASURE_ZOOM_MODE_YEAR));
	}
}
