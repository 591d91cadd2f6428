package com.welvera.android.domovea.ui.common.measure;

import java.util.ArrayList;
import java.util.List;

/**
 * Length of the period a measure or energy screen shows. The id is what the zoom preference
 * stores, so it must not change.
 */
public enum MeasureZoomMode {

	/** The current day, up to now. */
	MEASURE_ZOOM_MODE_TODAY(0),
	/** One whole day. */
	MEASURE_ZOOM_MODE_DAY(1),
	/** The 7 days ending on the selected day. */
	MEASURE_ZOOM_MODE_7DAYS(2),
	/** The 30 days ending on the selected day. */
	MEASURE_ZOOM_MODE_30DAYS(3),
	/** The calendar week of the selected day. */
	MEASURE_ZOOM_MODE_WEEK(4),
	/** The calendar month of the selected day. */
	MEASURE_ZOOM_MODE_MONTH(5),
	/** The calendar year of the selected day. */
	MEASURE_ZOOM_MODE_YEAR(6);

	public final int id;

	MeasureZoomMode(final int id) {
		this.id = id;
	}

	/**
	 * @return the mode with this id, or null for an unknown id
	 */
	public static MeasureZoomMode getById(final int id) {
		for (final MeasureZoomMode mode : values()) {
			if (mode.id == id) {
				return mode;
			}
		}
		return null;
	}

	/**
	 * Modes offered to the user, in display order. A list built from the current time offers
	 * TODAY; a list that moves through past dates offers DAY in its place.
	 *
	 * @param withToday true for TODAY, false for DAY
	 * @return a new list
	 */
	public static List<MeasureZoomMode> getListInDisplayOrder(final boolean withToday) {
		final List<MeasureZoomMode> result = new ArrayList<MeasureZoomMode>(6);
		result.add(withToday ? MEASURE_ZOOM_MODE_TODAY : MEASURE_ZOOM_MODE_DAY);
		result.add(MEASURE_ZOOM_MODE_7DAYS);
		result.add(MEASURE_ZOOM_MODE_30DAYS);
		result.add(MEASURE_ZOOM_MODE_WEEK);
		result.add(MEASURE_ZOOM_MODE_MONTH);
		result.add(MEASURE_ZOOM_MODE_YEAR);
		return result;
	}
}
