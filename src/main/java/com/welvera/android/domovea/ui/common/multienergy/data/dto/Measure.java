package com.welvera.android.domovea.ui.common.multienergy.data.dto;

import com.welvera.android.domovea.utils.UnitEnum;

/**
 * A value with its unit. The value may be null or NaN when nothing was measured.
 */
public class Measure {

	private final Double value;
	private final UnitEnum unit;

	public Measure(Double value, UnitEnum unit) {
		this.value = value;
		this.unit = unit;
	}

	public Double getValue() {
		return value;
	}

	public UnitEnum getUnit() {
		return unit;
	}
}
