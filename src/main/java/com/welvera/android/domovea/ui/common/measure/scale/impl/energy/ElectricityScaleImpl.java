package com.welvera.android.domovea.ui.common.measure.scale.impl.energy;

import com.welvera.android.domovea.utils.UnitEnum;

/**
 * Axis of a consumption chart of electricity, in watts or watt-hours.
 */
public class ElectricityScaleImpl extends AbstractEnergyScaleImpl {

	public ElectricityScaleImpl(Double minSeries, Double maxSeries, UnitEnum unit) {
		super(minSeries, maxSeries, unit, 1000);
	}
}
