/*
 * Maps a trend value to an arrow drawable and formats trend measures as text.
 */
package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.energy;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.ui.common.multienergy.data.dto.Measure;
import com.welvera.android.domovea.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.utils.UnitEnum;

import java.math.BigDecimal;

public class TrendViewUtil {
	/**
	 * A null value is treated as 0. Otherwise it is converted to its displayable unit, then
	 * preprocessed. Above 2 gives an up arrow and below -2 a down arrow, red for up and green for
	 * down, with colours swapped when inverted. Between -2 and 2 inclusive gives the flat arrow,
	 * and a null preprocessed number returns 0. For example, 3.5 not inverted gives the red up
	 * arrow.
	 */
	public static int getTrendImage(Double valueDouble, UnitEnum unitEnum, boolean inverted) {
		// convert the value to its displayable unit
		double value = 0;

		if (valueDouble != null) {
			value = UnitUtils.convertToDisplayableUnit(unitEnum, valueDouble).getValue().doubleValue();
		}
		// then preprocess it to check what kind of
		// value should be displayed
		final BigDecimal number = UnitUtils.preprocessValueBeforeFormat(value, unitEnum);

		if (number == null) {
			return 0;
		} else {
			if (number.compareTo(BigDecimal.valueOf(2)) > 0) {
				return inverted ? R.drawable.s_greentendency_up : R.drawable.s_redtendency_up;
			} else if (number.compareTo(BigDecimal.valueOf(-2)) < 0) {
				return inverted ? R.drawable.s_redtendency_down : R.drawable.s_greentendency_down;
			} else {
				return R.drawable.s_withetendency;
			}
		}
	}

	/**
	 * The measure must not be null, since its value and unit are read directly.
	 */
	public static String getTrendText(Measure trend) {
		return UnitUtils.formatUnit(trend.getValue(), trend.getUnit());
	}
}
