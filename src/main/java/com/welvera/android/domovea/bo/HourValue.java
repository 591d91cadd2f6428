package com.welvera.android.domovea.bo;

import java.io.Serializable;

/**
 * The value of one hour of a measure history: either one fixed value, or the lowest and highest
 * values measured during the hour.
 */
public class HourValue implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The hour's value, null when the hour holds a min/max pair. */
	public Double fixed;
	/** Lowest value of the hour, null when the hour holds a fixed value. */
	public Double min;
	/** Highest value of the hour, null when the hour holds a fixed value. */
	public Double max;

	public HourValue(Double fixed) {
		this.fixed = fixed;
	}

	public HourValue(Double min, Double max) {
		this.min = min;
		this.max = max;
	}
}
