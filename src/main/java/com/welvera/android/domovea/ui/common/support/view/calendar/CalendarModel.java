package com.welvera.android.domovea.ui.common.support.view.calendar;

import java.util.Calendar;

/**
 * A month of the calendar: 6 rows of 7 days (Monday first), the month shown, which month
 * buttons are usable and how the change from the previous month is animated.
 */
public class CalendarModel {

	public enum AnimType {
		NONE,
		/** Moving to a later month. */
		INCREASING,
		/** Moving to an earlier month. */
		DECREASING
	}

	public CalendarDayModel[][] cellModel;
	public AnimType animType = AnimType.NONE;
	public boolean isNextMonthEnabled;
	public boolean isPreviousMonthEnabled;
	public Calendar currentMonth;
}
