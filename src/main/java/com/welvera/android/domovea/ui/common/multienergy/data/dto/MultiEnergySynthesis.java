package com.welvera.android.domovea.ui.common.multienergy.data.dto;

/**
 * Multi-energy synthesis of a group for a period.
 */
public class MultiEnergySynthesis {

	/**
	 * The energies of the synthesis. localEnergyTypeId is also the index of the energy's button in
	 * the energy screens (electric, water, gas).
	 */
	public enum EnergyTypeEnum {
		ELECTRIC(0), WATER(1), GAS(2);

		public final int localEnergyTypeId;

		EnergyTypeEnum(int localEnergyTypeId) {
			this.localEnergyTypeId = localEnergyTypeId;
		}
	}
}
