package com.welvera.android.domovea.bo;

/**
 * Lengths of a sliding reference period.
 */
public enum SlidingDayTypeEnum {

	/** A number of days chosen by the user (MeasureConfiguration.slidingDays). */
	CUSTOM(0),
	DAY(1),
	WEEK(7),
	/** Four whole weeks, so weekdays stay aligned. */
	MONTH(28),
	/** 52 whole weeks, so weekdays stay aligned. */
	YEAR(52 * 7);

	/** Length of the period in days. */
	public final int numberOfDay;

	SlidingDayTypeEnum(int numberOfDay) {
		this.numberOfDay = numberOfDay;
	}
}
