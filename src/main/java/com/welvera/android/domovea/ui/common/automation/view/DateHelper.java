package com.welvera.android.domovea.ui.common.automation.view;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date texts of the time program screens, in the user's locale.
 */
public final class DateHelper {

	private DateHelper() {
	}

	/**
	 * Short day with its weekday, e.g. "Thu, Dec 17, 2026".
	 */
	public static String getDayFormat(Calendar calendar, Context context) {
		return DateUtils.formatDateTime(context, calendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_WEEKDAY
				| DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH
				| DateUtils.FORMAT_SHOW_YEAR);
	}

	/**
	 * Full day with its weekday, e.g. "Thursday, December 17, 2026".
	 */
	public static String getLongDayFormat(Calendar calendar, Context context) {
		return DateUtils.formatDateTime(context, calendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_WEEKDAY
				| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
	}

	/**
	 * Short weekday, day, month and hour, e.g. "Thu 17/12 18:30".
	 */
	public static String getShortDateAndHour(Calendar calendar) {
		SimpleDateFormat format = new SimpleDateFormat("EEE dd/MM HH:mm", Locale.getDefault());
		format.setTimeZone(calendar.getTimeZone());
		return format.format(calendar.getTime());
	}
}
