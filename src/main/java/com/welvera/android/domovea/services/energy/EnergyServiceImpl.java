/*
 * Fetches the current house's gathering energy history from the active server connector and
 * decides whether the energy synthesis feature can be offered. Both methods read the connector
 * from the ServicesContext singleton at call time, so they follow whichever server is current
 * rather than one captured at construction. The history result is grouped first by gathering type,
 * then by energy type.
 */
package com.welvera.android.domovea.services.energy;

import android.content.Context;

import com.welvera.android.domovea.bo.GatheringEnergy;
import com.welvera.android.domovea.bo.GatheringType;
import com.welvera.android.domovea.connector.ServerConnector;
import com.welvera.android.domovea.services.ServicesContext;
import com.welvera.android.domovea.services.items.ItemsService;
import com.welvera.android.domovea.services.settings.SettingsService;
import com.welvera.android.domovea.ui.common.multienergy.data.dto.MultiEnergySynthesis;

import java.util.HashMap;
import java.util.List;

public class EnergyServiceImpl implements EnergyService {

	private Context context;
	private ItemsService itemsService;
	private SettingsService settingsService;
	private HashMap<GatheringType, HashMap<MultiEnergySynthesis.EnergyTypeEnum, List<GatheringEnergy>>> gatheringByEnergyType = null;

	public EnergyServiceImpl(Context context, ItemsService itemsService, SettingsService settingsService) {
		this.context = context;
		this.itemsService = itemsService;
		this.settingsService = settingsService;
	}

	@Override
	public HashMap<GatheringType, HashMap<MultiEnergySynthesis.EnergyTypeEnum, List<GatheringEnergy>>> getHistoryRegroupForEnergies() {

		// The connector is looked up on every call, so after the current server changes the next
		// request goes to the new one.
		ServerConnector connector = ServicesContext.getInstance().currentConnector;

		// fire connector for gathering energy history request
		gatheringByEnergyType = connector.getGatheringsHistoryDevicesByEnergyTypes();

		// The result is also kept in gatheringByEnergyType, replacing whatever the previous call
		// stored, and that same map reference is what the caller receives.
		return gatheringByEnergyType;

	}

	@Override
	public boolean isServerEnergySynthesisCompatible() {

		ServerConnector connector = ServicesContext.getInstance().currentConnector;
		boolean profileSettingsShowEnergy = settingsService.showEnergyMenu();
		boolean isServerEnergyCompatible = connector.isEnergySynthesisCompatible();

		// Both conditions must hold. Both values are computed before the AND, so the connector is
		// queried even when the profile setting hides the energy menu.
		return profileSettingsShowEnergy && isServerEnergyCompatible;
	}

}
