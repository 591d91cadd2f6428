package com.welvera.android.domovea.ui.common.measure;

import java.util.Calendar;

/**
 * A {@link Period} cut into aggregation slots: hours for one day, days for 7 days, 30 days, a
 * week or a month, months for a year.
 */
public class AggregationPeriod extends Period {

	public AggregationPeriod(final Calendar date, final MeasureZoomMode mode) {
		super(date, mode);
	}

	/**
	 * @return the Calendar field one slot spans
	 */
	public int getSlotField() {
		switch (selectedMode) {
		case MEASURE_ZOOM_MODE_TODAY:
		case MEASURE_ZOOM_MODE_DAY:
			return Calendar.HOUR_OF_DAY;
		case MEASURE_ZOOM_MODE_YEAR:
			return Calendar.MONTH;
		default:
			return Calendar.DAY_OF_MONTH;
		}
	}

	/**
	 * @return the number of slots from the first to the last day of the period
	 */
	public int getSlotCount() {
		final Calendar from = getFromDay();
		final Calendar to = getToDay();
		int count = 0;
		while (!from.after(to)) {
			count++;
			from.add(getSlotField(), 1);
		}
		return count;
	}

	/**
	 * @return a new calendar on the start of the slot at this index
	 */
	public Calendar getSlotStart(final int index) {
		final Calendar result = getFromDay();
		result.add(getSlotField(), index);
		return result;
	}
}
