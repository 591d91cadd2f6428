package com.welvera.android.domovea.bo;

import com.welvera.android.domovea.R;

import java.util.Arrays;
import java.util.List;

/**
 * Display modes of a measure chart: the measure alone, compared with other devices, or compared
 * with a reference period.
 */
public enum ComparisonModeEnum {

	NORMAL(R.string.measure_DisplayMode_Normal),
	COMPARISON(R.string.measure_DisplayMode_Comparison),
	REFERENCE(R.string.measure_DisplayMode_Reference);

	/** String resource of the mode's label. */
	public final int labelId;

	ComparisonModeEnum(int labelId) {
		this.labelId = labelId;
	}

	/**
	 * @return the modes offered in the display mode list, in display order
	 */
	public static List<ComparisonModeEnum> getDisplayModeResource() {
		return Arrays.asList(values());
	}
}
