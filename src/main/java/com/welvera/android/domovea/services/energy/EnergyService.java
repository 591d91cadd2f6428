package com.welvera.android.domovea.services.energy;

import com.welvera.android.domovea.bo.GatheringEnergy;
import com.welvera.android.domovea.bo.GatheringType;
import com.welvera.android.domovea.ui.common.multienergy.data.dto.MultiEnergySynthesis;

import java.util.HashMap;
import java.util.List;

public interface EnergyService {
	
	/**
	 * True only when the profile settings enable the energy menu and the connected server supports
	 * energy synthesis.
	 */
	boolean isServerEnergySynthesisCompatible();
	
	/**
	 * Retrieve Gathering Energy History for current house
	 * 
	 * @return hash map regrouped for energies
	 */
    HashMap<GatheringType, HashMap<MultiEnergySynthesis.EnergyTypeEnum, List<GatheringEnergy>>> getHistoryRegroupForEnergies();

}
