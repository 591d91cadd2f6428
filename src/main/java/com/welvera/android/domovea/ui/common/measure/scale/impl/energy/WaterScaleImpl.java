package com.welvera.android.domovea.ui.common.measure.scale.impl.energy;

import com.welvera.android.domovea.utils.UnitEnum;

/**
 * Axis of a consumption chart of water, in litres.
 */
public class WaterScaleImpl extends AbstractEnergyScaleImpl {

	public WaterScaleImpl(Double minSeries, Double maxSeries, UnitEnum unit) {
		super(minSeries, maxSeries, unit, 100);
	}
}
