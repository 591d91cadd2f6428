package com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.hvac;

import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.hvac.ATCViewBuilderHelper;

/**
 * ViewModel class for all devices using ATC (heating & cooling).
 */
public class ATCViewBuilder extends HeatingCoolingThermostatViewBuilder {
	public ATCViewBuilder(Device dataObject,
			ViewBuilderArgs viewBuilderArgs) {
		super(dataObject, viewBuilderArgs);
		// Replaces the helper of HeatingCoolingThermostatViewBuilder, whose prepareHeatingCoolingPart
		// casts this field to HeatingCoolingThermostatViewBuilderHelper: whatever is assigned here
		// must be of that type or the cast throws ClassCastException.
		abstractThermostatViewBuilderHelper = new ATCViewBuilderHelper(
				dataObject, commandService, statusService, resourceService,
				statusListener, imageWorker, resources);
	}
}
