package com.welvera.android.domovea.ui.common.measure.scale.impl.energy;

import com.welvera.android.domovea.utils.UnitEnum;

/**
 * Axis of a consumption chart of gas, in cubic metres.
 */
public class GasScaleImpl extends AbstractEnergyScaleImpl {

	public GasScaleImpl(Double minSeries, Double maxSeries, UnitEnum unit) {
		super(minSeries, maxSeries, unit, 1);
	}
}
