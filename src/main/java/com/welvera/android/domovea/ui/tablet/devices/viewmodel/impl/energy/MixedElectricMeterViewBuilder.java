/*
 * Abstract base for mixed electric meter view builders. It fixes the view model type and turns the
 * threshold, energy, cost, total-energy and power setters of AbstractEnergyViewBuilder into
 * no-ops, so a subclass overrides just the setters whose values it displays.
 */
package com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.energy;

import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.energy.abstr.AbstractEnergyViewBuilder;
import com.welvera.android.domovea.utils.UnitEnum;

public abstract class MixedElectricMeterViewBuilder extends AbstractEnergyViewBuilder {

	/**
	 * Unlike the gas and water builders, this constructor assigns no energyViewBuilderHelper.
	 */
	public MixedElectricMeterViewBuilder(Device dataObject, ViewBuilderArgs requiredBeans) {
		super(dataObject, requiredBeans);
	}

	@Override
	public int getViewModelType() {
		return DataObjectViewBuilderTypeEnum.MIXED_ENERGY_VIEWMODEL_TYPE;
	}

	@Override
	public void setThresholdStatus(Boolean thresholdStatus) {
		// Nothing in default implementation
	}

	/**
	 * Because these bodies are empty, updates for energy, cost, totals and power are dropped
	 * unless a subclass overrides them.
	 */
	@Override
	public void setEnergy(Double energyValue, UnitEnum energyUnit) {
		// Nothing in default implementation
	}

	@Override
	public void setCost(Double instantCosts) {
		// Nothing in default implementation
	}

	@Override
	public void setTotalEnergy(Double energyValue, UnitEnum energyUnit) {
		// Nothing in default implementation
	}

	@Override
	public void setPower(Double power) {
		// Nothing in default implementation
	}
}
