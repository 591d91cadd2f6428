/*
 * Builds the cell for an ATC thermostat. The base thermostat builder handles the shared parts.
 * This class installs an ATCViewBuilderHelper as the helper and adds a heating/cooling part with
 * two mode commands. That part is inflated from a ViewStub and rendered with the result of
 * RightsUtils.hasCommandRight for the device.
 */
package com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.hvac;

import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.hvac.ATCViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.hvac.HeatingCoolingThermostatViewBuilderHelper;
import com.welvera.android.domovea.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.hvac.abstr.AbstractThermostatViewBuilder;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.hvac.abstr.ThermostatButtonCommandViewBuilder;

/**
 * ViewModel class for all devices using ATC (heating & cooling).
 */
public class ATCViewBuilder extends AbstractThermostatViewBuilder {
	public ATCViewBuilder(Device dataObject,
			ViewBuilderArgs viewBuilderArgs) {
		super(dataObject, viewBuilderArgs);
		// Assigned after super(...) so the inherited services exist. prepareHeatingCoolingPart
		// relies on this field being set and casts it to
		// HeatingCoolingThermostatViewBuilderHelper, so it must remain an instance of that type.
		abstractThermostatViewBuilderHelper = new ATCViewBuilderHelper(
				dataObject, commandService, statusService, resourceService,
				statusListener, imageWorker, resources);
	}

	@Override
	protected void prepareHeatingCoolingPart(View view) {
		View heatingCoolingPartView = ThermostatButtonCommandViewBuilder
				.inflate((ViewStub) view.findViewById(R.id.heatingcooling_part));

		ThermostatButtonCommandViewBuilder commandViewBuilder = new ThermostatButtonCommandViewBuilder(
				abstractThermostatViewBuilderHelper, resources, statusService,
				resourceService, statusListener, dataObject);
		// Cooling is added before heating; both commands come from the helper set in the
		// constructor.
		commandViewBuilder
				.addCommand(((HeatingCoolingThermostatViewBuilderHelper) abstractThermostatViewBuilderHelper)
						.getCoolingModeCommand());
		commandViewBuilder
				.addCommand(((HeatingCoolingThermostatViewBuilderHelper) abstractThermostatViewBuilderHelper)
						.getHeatingModeCommand());
		commandViewBuilder.render(heatingCoolingPartView,
				RightsUtils.hasCommandRight(dataObject));
	}

}
