package com.welvera.android.domovea.bo;

import com.welvera.android.domovea.ui.common.multienergy.data.dto.MultiEnergySynthesis;

import java.util.List;

/**
 * A group of energy devices of one energy type, as the server defines it.
 */
public class GatheringEnergy {

	public String id;
	public String name;
	public GatheringType type;
	public MultiEnergySynthesis.EnergyTypeEnum energyType;
	/** Urns of the devices in the group. */
	public List<String> deviceUrns;
}
