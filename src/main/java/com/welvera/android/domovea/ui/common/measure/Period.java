package com.welvera.android.domovea.ui.common.measure;

import java.util.Calendar;

/**
 * A period given by a date and a zoom mode. The first and last days are computed on each call
 * from selectedDate and selectedMode:
 * TODAY, DAY: the selected day; 7DAYS, 30DAYS: the 7 or 30 days ending on the selected day;
 * WEEK: the calendar week of the selected day, starting on the calendar's first day of week;
 * MONTH, YEAR: the calendar month or year of the selected day.
 */
public class Period {

	/** Copy of the date the period was built from, time of day included. */
	public Calendar selectedDate;

	public MeasureZoomMode selectedMode;

	/**
	 * @param date a date inside the period; it is copied, so the caller may change it afterwards
	 * @param mode the zoom mode
	 */
	public Period(final Calendar date, final MeasureZoomMode mode) {
		this.selectedDate = (Calendar) date.clone();
		this.selectedMode = mode;
	}

	/**
	 * @return a new calendar on the first day of the period, at 00:00:00.000
	 */
	public Calendar getFromDay() {
		final Calendar result = startOfDay(selectedDate);
		switch (selectedMode) {
		case MEASURE_ZOOM_MODE_TODAY:
		case MEASURE_ZOOM_MODE_DAY:
			break;
		case MEASURE_ZOOM_MODE_7DAYS:
			result.add(Calendar.DAY_OF_MONTH, -6);
			break;
		case MEASURE_ZOOM_MODE_30DAYS:
			result.add(Calendar.DAY_OF_MONTH, -29);
			break;
		case MEASURE_ZOOM_MODE_WEEK:
			// Days since the week's first day, e.g. 2 for a Wednesday when weeks start on Monday.
			final int daysIntoWeek = (result.get(Calendar.DAY_OF_WEEK) - result.getFirstDayOfWeek() + 7) % 7;
			result.add(Calendar.DAY_OF_MONTH, -daysIntoWeek);
			break;
		case MEASURE_ZOOM_MODE_MONTH:
			result.set(Calendar.DAY_OF_MONTH, 1);
			break;
		case MEASURE_ZOOM_MODE_YEAR:
			result.set(Calendar.DAY_OF_YEAR, 1);
			break;
		default:
			throw new IllegalStateException("Unknown zoom mode : " + selectedMode);
		}
		return result;
	}

	/**
	 * @return a new calendar on the last day of the period, at 23:59:59.999
	 */
	public Calendar getToDay() {
		final Calendar result;
		switch (selectedMode) {
		case MEASURE_ZOOM_MODE_TODAY:
		case MEASURE_ZOOM_MODE_DAY:
		case MEASURE_ZOOM_MODE_7DAYS:
		case MEASURE_ZOOM_MODE_30DAYS:
			result = startOfDay(selectedDate);
			break;
		case MEASURE_ZOOM_MODE_WEEK:
			result = getFromDay();
			result.add(Calendar.DAY_OF_MONTH, 6);
			break;
		case MEASURE_ZOOM_MODE_MONTH:
			result = startOfDay(selectedDate);
			result.set(Calendar.DAY_OF_MONTH, result.getActualMaximum(Calendar.DAY_OF_MONTH));
			break;
		case MEASURE_ZOOM_MODE_YEAR:
			result = startOfDay(selectedDate);
			result.set(Calendar.DAY_OF_YEAR, result.getActualMaximum(Calendar.DAY_OF_YEAR));
			break;
		default:
			throw new IllegalStateException("Unknown zoom mode : " + selectedMode);
		}
		result.set(Calendar.HOUR_OF_DAY, 23);
		result.set(Calendar.MINUTE, 59);
		result.set(Calendar.SECOND, 59);
		result.set(Calendar.MILLISECOND, 999);
		return result;
	}

	/**
	 * @return a copy of cal at 00:00:00.000 of the same day, in the same time zone
	 */
	private static Calendar startOfDay(final Calendar cal) {
		final Calendar result = (Calendar) cal.clone();
		result.set(Calendar.HOUR_OF_DAY, 0);
		result.set(Calendar.MINUTE, 0);
		result.set(Calendar.SECOND, 0);
		result.set(Calendar.MILLISECOND, 0);
		return result;
	}
}
