package com.welvera.android.domovea.ui.common.measure.scale.impl.energy;

import com.welvera.android.domovea.ui.common.measure.scale.impl.AbstractScaleImpl;
import com.welvera.android.domovea.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.utils.UnitEnum;

/**
 * Axis of an energy consumption chart: from 0 (or below, for negative values) to a bound above the
 * largest value, in steps of 1, 2 or 5 times a power of ten, about five labels, each label
 * formatted in its displayable unit (1000 Wh shows as 1 kWh). No reference line.
 */
abstract class AbstractEnergyScaleImpl extends AbstractScaleImpl {

	private static final int LABEL_COUNT = 5;

	/**
	 * @param defaultMax upper bound used when the series has no value above 0
	 */
	AbstractEnergyScaleImpl(Double minSeries, Double maxSeries, UnitEnum unit, int defaultMax) {
		double max = maxSeries != null && !maxSeries.isNaN() && maxSeries > 0 ? maxSeries : defaultMax;
		double min = minSeries != null && !minSeries.isNaN() && minSeries < 0 ? minSeries : 0d;

		int step = computeStep(max - min);
		int minScale = (int) Math.floor(min / step) * step;
		int maxScale = (int) Math.ceil(max / step) * step;
		if (maxSeries != null && maxSeries == maxScale) {
			maxScale += step;
		}
		if (maxScale <= minScale) {
			maxScale = minScale + step;
		}

		for (int i = minScale; i <= maxScale; i += step) {
			yLabelMap.put(i, UnitUtils.formatUnit(Double.valueOf(i), unit));
		}

		this.minMeasure = minScale;
		this.maxMeasure = maxScale;
		this.refMeasure = null;
		this.unit = unit;
	}

	/** The smallest of 1, 2, 5, 10, 20, 50 ... that splits the range in at most LABEL_COUNT steps. */
	private static int computeStep(double delta) {
		long magnitude = 1;
		while (true) {
			for (int factor : new int[] { 1, 2, 5 }) {
				long step = factor * magnitude;
				if (step * LABEL_COUNT >= delta || step >= Integer.MAX_VALUE / 10) {
					return (int) step;
				}
			}
			magnitude *= 10;
		}
	}
}
