/*
 * Builds a thermostat view whose heating/cooling part holds two mode buttons, cooling then
 * heating. The remaining parts are left to AbstractThermostatViewBuilder; the mode commands come
 * from the HeatingCoolingThermostatViewBuilderHelper that the constructor stores in the inherited
 * helper field.
 */
package com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.hvac;

import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.hvac.HeatingCoolingThermostatViewBuilderHelper;
import com.welvera.android.domovea.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.hvac.abstr.AbstractThermostatViewBuilder;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.hvac.abstr.ThermostatButtonCommandViewBuilder;

/**
 * ViewModel class for thermostats that also switch between heating and cooling.
 */
public class HeatingCoolingThermostatViewBuilder extends AbstractThermostatViewBuilder {

	public HeatingCoolingThermostatViewBuilder(Device dataObject,
			ViewBuilderArgs viewBuilderArgs) {
		super(dataObject, viewBuilderArgs);
		// Assigned after super(...) because it reads inherited services; both casts below depend
		// on this helper type staying in the field.
		abstractThermostatViewBuilderHelper = new HeatingCoolingThermostatViewBuilderHelper(
				dataObject, commandService, statusService, resourceService,
				statusListener, imageWorker, resources);
	}

	@Override
	protected void prepareHeatingCoolingPart(View view) {
		View heatingCoolingPartView = ThermostatButtonCommandViewBuilder
				.inflate((ViewStub) view.findViewById(R.id.heatingcooling_part));

		// Unlike the generic variant, this command builder takes the helper through its base type
		// and gets no image worker.
		ThermostatButtonCommandViewBuilder commandViewBuilder = new ThermostatButtonCommandViewBuilder(
				abstractThermostatViewBuilderHelper, resources, statusService,
				resourceService, statusListener, dataObject);
		commandViewBuilder
				.addCommand(((HeatingCoolingThermostatViewBuilderHelper) abstractThermostatViewBuilderHelper)
						.getCoolingModeCommand());
		commandViewBuilder
				.addCommand(((HeatingCoolingThermostatViewBuilderHelper) abstractThermostatViewBuilderHelper)
						.getHeatingModeCommand());
		// The part's stub is inflated above, so render gets the inflated view, not the stub.
		commandViewBuilder.render(heatingCoolingPartView,
				RightsUtils.hasCommandRight(dataObject));
	}
}
