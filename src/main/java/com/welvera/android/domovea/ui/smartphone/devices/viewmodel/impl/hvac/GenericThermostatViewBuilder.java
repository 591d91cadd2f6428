/*
 * Builds the phone detail view of a generic thermostat through a
 * GenericThermostatViewBuilderHelper, which the constructor stores in the inherited helper field.
 * The detail inflates one layout, then fills the set point part and the heating/cooling part only
 * when the helper reports that each should be shown. The heating/cooling part gets a cooling and a
 * heating mode command from the same helper and is rendered with the device's command right.
 */
package com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.hvac;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.hvac.GenericThermostatViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.hvac.abstr.GenericThermostatSetEndpointButtonCommandViewBuilder;
import com.welvera.android.domovea.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.hvac.abstr.AbstractThermostatViewBuilder;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.hvac.abstr.GenericThermostatButtonCommandViewBuilder;

/**
 * ViewModel class for generic thermostats: the device metadata decides which parts are shown.
 */
public class GenericThermostatViewBuilder extends AbstractThermostatViewBuilder {

	public GenericThermostatViewBuilder(Device dataObject,
			ViewBuilderArgs viewBuilderArgs) {
		super(dataObject, viewBuilderArgs);
		// Runs after super(...) because it passes fields inherited from the base builder; it sets
		// the inherited helper field, and the cast in prepareHeatingCoolingPart relies on this
		// exact type.
		abstractThermostatViewBuilderHelper = new GenericThermostatViewBuilderHelper(
				dataObject, commandService, statusService, resourceService,
				statusListener, imageWorker, resources);
	}

	@Override
	protected View prepareDetailPartForDetailView(LayoutInflater inflater, ViewStub viewStub) {
		viewStub.setLayoutResource(R.layout.smartphone_devices_viewmodel_impl_thermostat_detailpart_viewmodel);
		// A ViewStub can be inflated only once, so this method runs once per stub; the set point
		// and heating/cooling stubs are looked up inside the returned view.
		View view = viewStub.inflate();
		// The generic helper renders its set point into an already inflated part.
		if (abstractThermostatViewBuilderHelper.isDisplaySetPoint())
			abstractThermostatViewBuilderHelper.prepareSetpointPart(GenericThermostatSetEndpointButtonCommandViewBuilder
					.inflate((ViewStub) view.findViewById(R.id.setpoint_part)));
		// isDisplayHeatingColling decides whether the mode buttons exist at all; when it is false,
		// prepareHeatingCoolingPart is never called.
		if (abstractThermostatViewBuilderHelper.isDisplayHeatingColling())
			prepareHeatingCoolingPart(view);
		return view;
	}

	@Override
	protected void prepareHeatingCoolingPart(View view) {
		View heatingCoolingPartView = GenericThermostatButtonCommandViewBuilder
				.inflate((ViewStub) view.findViewById(R.id.heatingcooling_part));

		// The cast holds because the constructor stored a GenericThermostatViewBuilderHelper; a
		// different helper type in the field would throw ClassCastException here.
		GenericThermostatViewBuilderHelper helper = (GenericThermostatViewBuilderHelper) abstractThermostatViewBuilderHelper;
		GenericThermostatButtonCommandViewBuilder commandViewBuilder = new GenericThermostatButtonCommandViewBuilder(
				helper, resources, statusService, resourceService,
				statusListener, dataObject, imageWorker);
		commandViewBuilder.addCommand(helper.getCoolingModeCommand());
		commandViewBuilder.addCommand(helper.getHeatingModeCommand());
		commandViewBuilder.render(heatingCoolingPartView,
				RightsUtils.hasCommandRight(dataObject));
	}

	@Override
	public int getViewModelType() {
		return DataObjectViewBuilderTypeEnum.GENERIC_THERMOSTAT_VIEWMODEL_TYPE;
	}
}
