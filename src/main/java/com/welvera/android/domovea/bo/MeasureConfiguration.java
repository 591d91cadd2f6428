package com.welvera.android.domovea.bo;

import java.util.Calendar;

/**
 * How a device's measure chart is shown, as stored on the server: the display mode, the devices
 * it is compared with, and the reference period (none, a fixed date, or a sliding window of
 * slidingDays days).
 */
public class MeasureConfiguration {

	/** Id of the measure property the configuration belongs to (the device metadata value). */
	public int id;
	public ComparisonModeEnum mode;
	/** Measure property id of the first device compared with, null for none. */
	public Integer comparisonDevice1;
	/** Measure property id of the second device compared with, null for none. */
	public Integer comparisonDevice2;
	public ReferenceTypeEnum referenceType;
	public SlidingDayTypeEnum slidingDayType;
	/** Length of the sliding reference window, in days. */
	public int slidingDays;
	/** Whether the reference period is aligned on the same days of the week as the period shown. */
	public boolean alignDays;
	/** Start of the reference for a FIXED reference type. */
	public Calendar fixedDate;
}
