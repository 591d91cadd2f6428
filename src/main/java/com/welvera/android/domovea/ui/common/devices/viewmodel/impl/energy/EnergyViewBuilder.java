/*
 * Receives the values that the energy helpers compute for a detail view: power, energy and total
 * energy with units, cost, the threshold flag and gauge rebuilds from new metadata.
 */
package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.energy;

import com.welvera.android.domovea.utils.UnitEnum;

import java.util.Map;

public interface EnergyViewBuilder {

	public void setPower(Double value);

	public void setTotalEnergy(Double value, UnitEnum unit);

	public void setEnergy(Double value, UnitEnum unit);

	public void setCost(Double value);

	public void setThresholdStatus(Boolean value);

	public void reinitGauge(Map<Integer, String> newMetadata);

	public boolean canDisplayPeriodPart();


}
