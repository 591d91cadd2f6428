/*
 * Defines fifteen fixed notification grouping categories, each pairing an integer priority with a
 * string resource id for its label, running from the current day back through single weekdays,
 * then weeks and months.
 */
package com.welvera.android.domovea.ui.common.notifications;

import com.welvera.android.domovea.R;

public enum CategoryEnum {
	TODAY(0, R.string.notifications_today_key),
	YESTERDAY(1, R.string.notifications_yesterday_key),
	SUNDAY(2, R.string.notifications_sunday_key),
	SATURDAY(3, R.string.notifications_saturday_key),
	FRIDAY(4, R.string.notifications_friday_key),
	THURSDAY(5, R.string.notifications_thursday_key),
	WEDNESDAY(6, R.string.notifications_wednesday_key),
	TUESDAY(7, R.string.notifications_tuesday_key),
	MONDAY(8, R.string.notifications_monday_key),
	LAST_WEEK(9, R.string.notifications_lastweek_key),
	TWO_WEEKS_AGO(10, R.string.notifications_twoweeksago_key),
	THREE_WEEKS_AGO(11, R.string.notifications_threeweeksago_key),
	OLD_EVENTS_AGO(12, R.string.notifications_oldest_key),
	LAST_MONTH(13, R.string.notifications_lastmonth_key),
	TWO_MONTHS_AGO(14, R.string.notifications_twomonthsago);
	
	/**
	 * Priorities run from 0 to 14 in declaration order, so each one equals the constant's ordinal;
	 * the field is public and not final.
	 */
	public int priority;
	/**
	 * Android string resource id that is resolved to get the category's displayed label.
	 */
	public int labelId;
	
	CategoryEnum(int priority, int labelId) {
		this.priority = priority;
		this.labelId = labelId;
	}
}
