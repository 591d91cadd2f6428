/*
 * Static date helpers on java.util.Calendar. diff measures the absolute millisecond gap between
 * two instants in a TimeUnit, and dayDiff, secondDiff and isToday build on it. The sameX checks
 * compare calendar fields or period end days, and formatPeriod turns a measure Period into display
 * text chosen by its zoom mode. The builders set day, month and year on a Calendar that still
 * holds the current time of day.
 */
package com.welvera.android.domovea.utils;

import android.content.Context;

import com.welvera.android.domovea.ui.common.measure.MeasureZoomMode;
import com.welvera.android.domovea.ui.common.measure.Period;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class CalendarUtils {
	public static int dayDiff(Calendar fromDate, Calendar toDate) {
		return CalendarUtils.diff(fromDate, toDate, TimeUnit.DAYS);
	}
	
	public static int secondDiff(Calendar fromDate, Calendar toDate) {
		return CalendarUtils.diff(fromDate, toDate, TimeUnit.SECONDS);
	}
	
	public static int diff(Calendar cal1, Calendar cal2, TimeUnit timeUnit) {
		
		long d1 = cal1.getTimeInMillis();
		long d2 = cal2.getTimeInMillis();
		
	    // The absolute value makes the argument order irrelevant.
	    long diff = Math.abs(d1 - d2);
	    // A 36-hour gap with DAYS gives 129600000 / 86400000 = 1, and the long result is then
	    // narrowed to int.
	    long diffDays = diff / timeUnit.toMillis(1);
	    //result is truncated toward zero
	    return new Long(diffDays).intValue();
	}
	
	/**
	 * Get the day of year given a dayOfMonth, year and month
	 * @param dayOfMonth 
	 * @param month
	 * @param year 
	 * @return The day of year
	 */
	public static int dayOfYear(int dayOfMonth, int month, int year){
		 // The month is zero-based, as Calendar.MONTH expects: dayOfMonth 1 with month 1
		 // (February) gives 32 in any year.
		 Calendar cal = Calendar.getInstance();
		 cal.set(Calendar.YEAR, year);
		 cal.set(Calendar.MONTH, month);
		 cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		 return cal.get(Calendar.DAY_OF_YEAR);
	}

	public static Calendar getCalendar(int dayOfMonth, int month, int year) {
		// Only day, month and year are set; the time of day stays at the current moment.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month);
		c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		return c;
	}

	public static String formatPeriod(Period period, Context context) {
		
		String day = null;
		
		switch (period.selectedMode) {
		case MEASURE_ZOOM_MODE_TODAY:
		case MEASURE_ZOOM_MODE_DAY:
			// Day modes show the full localized date of the period start, using the context's
			// locale.
			final DateFormat sdf = SimpleDateFormat.getDateInstance(DateFormat.FULL, context.getResources().getConfiguration().locale);
			day = sdf.format(period.getFromDay().getTime());
			break;
		case MEASURE_ZOOM_MODE_7DAYS:
		case MEASURE_ZOOM_MODE_30DAYS:
			// Range modes format the start and end as long dates joined by " - ".
			final SimpleDateFormat sdf7days = (SimpleDateFormat) SimpleDateFormat.getDateInstance(DateFormat.LONG, context.getResources().getConfiguration().locale);

			final Calendar begin7days = period.getFromDay();
			final Calendar end7days = period.getToDay();

			day = sdf7days.format(begin7days.getTime()) + " - " + sdf7days.format(end7days.getTime());
			break;
		case MEASURE_ZOOM_MODE_WEEK:
			final SimpleDateFormat sdfWeek = (SimpleDateFormat) SimpleDateFormat.getDateInstance(DateFormat.LONG, context.getResources().getConfiguration().locale);

			final Calendar beginWeek = period.getFromDay();
			final Calendar endWeek = period.getToDay();

			day = sdfWeek.format(beginWeek.getTime()) + " - " + sdfWeek.format(endWeek.getTime());
			break;
		case MEASURE_ZOOM_MODE_MONTH:
			// Month and year modes use fixed patterns with the default locale instead of the
			// context's locale.
			final SimpleDateFormat monthSimpleFormat = new SimpleDateFormat("MMMM yyyy");
			day = monthSimpleFormat.format(period.getFromDay().getTime());
			break;
		case MEASURE_ZOOM_MODE_YEAR:
			final SimpleDateFormat yearSimpleFormat = new SimpleDateFormat("yyyy");
			day = yearSimpleFormat.format(period.getFromDay().getTime());
			break;
		default:
			// An unlisted zoom mode throws instead of returning null text.
			throw new IllegalStateException("Unknown zoom mode : " + period.selectedMode);
		}

		return day;
	}

	public static boolean isToday(Calendar calendar) {
		// True when the two instants are less than 24 hours apart in either direction, whatever
		// their calendar dates; yesterday 23:00 against today 10:00 counts.
		return dayDiff(calendar, Calendar.getInstance()) == 0;
	}

	public static boolean sameYear(Calendar previousCal, Calendar currentCal) {
		return previousCal.get(Calendar.YEAR) == currentCal.get(Calendar.YEAR);
	}

	public static boolean sameWeek(Calendar previousCal, Calendar currentCal) {
		return sameDay(startOfWeek(previousCal), startOfWeek(currentCal));
	}

	private static Calendar startOfWeek(Calendar cal) {
		// Works on a clone so the caller's calendar is left unchanged.
		final Calendar c = (Calendar) cal.clone();
		// Steps back to the locale's first weekday: Wednesday (4) with a Monday (2) start moves
		// back (4-2+7)%7 = 2 days, while Sunday (1) moves back 6.
		c.add(Calendar.DAY_OF_MONTH, -((c.get(Calendar.DAY_OF_WEEK) - c.getFirstDayOfWeek() + 7) % 7));
		return c;
	}

	public static boolean sameMonth(Calendar previousCal, Calendar currentCal) {
		return previousCal.get(Calendar.YEAR) == currentCal.get(Calendar.YEAR) && previousCal.get(Calendar.MONTH) == currentCal.get(Calendar.MONTH);
	}
	
	public static boolean sameDay(Calendar previousCal, Calendar currentCal) {
		return previousCal.get(Calendar.YEAR) == currentCal.get(Calendar.YEAR) && previousCal.get(Calendar.MONTH) == currentCal.get(Calendar.MONTH)
				&& previousCal.get(Calendar.DAY_OF_MONTH) == currentCal.get(Calendar.DAY_OF_MONTH);
	}

	public static boolean same7Days(Calendar previousCal, Calendar currentCal) {
		// Two dates fall in the same 7-day window when the Periods built from them end on the same
		// day; same30Days does the same for 30 days.
		final Period previousPeriod = new Period(previousCal, MeasureZoomMode.MEASURE_ZOOM_MODE_7DAYS);
		final Period currentPeriod = new Period(currentCal, MeasureZoomMode.MEASURE_ZOOM_MODE_7DAYS);
		
		return sameDay(previousPeriod.getToDay(), currentPeriod.getToDay());
	}
	
	public static boolean same30Days(Calendar previousCal, Calendar currentCal) {
		final Period previousPeriod = new Period(previousCal, MeasureZoomMode.MEASURE_ZOOM_MODE_30DAYS);
		final Period currentPeriod = new Period(currentCal, MeasureZoomMode.MEASURE_ZOOM_MODE_30DAYS);
		
		return sameDay(previousPeriod.getToDay(), currentPeriod.getToDay());
	}

	public static int secondsSinceMidnight(Calendar cal) {
		// For 01:02:03, this gives 3 + 120 + 3600 = 3723.
		return cal.get(Calendar.SECOND) + cal.get(Calendar.MINUTE) * 60 + cal.get(Calendar.HOUR_OF_DAY) * 60 * 60;
	}
}
