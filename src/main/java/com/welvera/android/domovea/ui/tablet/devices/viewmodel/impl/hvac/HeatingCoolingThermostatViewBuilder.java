/*
 * Thermostat builder that adds cooling and heating mode buttons to the detail part. The
 * constructor replaces the inherited helper field with a
 * HeatingCoolingThermostatViewBuilderHelper. The override then inflates the heatingcooling_part
 * stub found inside the view it is given, and renders cooling then heating, subject to the user's
 * command right.
 */
package com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.hvac;

import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.hvac.HeatingCoolingThermostatViewBuilderHelper;
import com.welvera.android.domovea.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.hvac.abstr.AbstractThermostatViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.hvac.abstr.ThermostatButtonCommandViewBuilder;

public class HeatingCoolingThermostatViewBuilder extends
		AbstractThermostatViewBuilder {

	public HeatingCoolingThermostatViewBuilder(Device dataObject,
			ViewBuilderArgs viewBuilderArgs) {
		super(dataObject, viewBuilderArgs);
		// Assigned after super(), so the base field holds this subtype; the casts below rely on
		// that.
		abstractThermostatViewBuilderHelper = new HeatingCoolingThermostatViewBuilderHelper(
				dataObject, commandService, statusService, resourceService,
				statusListener, imageWorker, resources);
	}

	/**
	 * Prepare the detail heating and cooling part of the thermostat
	 * representation.
	 * 
	 * @param heatingCoolingPartView
	 *            The view to set up
	 */
	@Override
	protected void prepareHeatingCoolingPart(View heatingCoolingPartView) {
		// The argument is a container; the stub to inflate is its heatingcooling_part child.
		View buttonCommandView = ThermostatButtonCommandViewBuilder
				.inflate((ViewStub) heatingCoolingPartView
						.findViewById(R.id.heatingcooling_part));

		ThermostatButtonCommandViewBuilder buttonCommandViewBuilder = new ThermostatButtonCommandViewBuilder(
				abstractThermostatViewBuilderHelper, resources, statusService,
				resourceService, statusListener, dataObject);

		// This cast throws ClassCastException if the field is ever reassigned to another helper
		// type.
		buttonCommandViewBuilder
				.addCommand(((HeatingCoolingThermostatViewBuilderHelper) abstractThermostatViewBuilderHelper)
						.getCoolingModeCommand());
		buttonCommandViewBuilder
				.addCommand(((HeatingCoolingThermostatViewBuilderHelper) abstractThermostatViewBuilderHelper)
						.getHeatingModeCommand());

		buttonCommandViewBuilder.render(buttonCommandView,
				RightsUtils.hasCommandRight(dataObject));
	}
}
