/*
 * Specialises the tablet thermostat builder for ATC devices. The constructor installs an
 * ATCViewBuilderHelper in the inherited helper field. The heating/cooling hook builds a button
 * strip from that helper's cooling and heating mode commands and renders it according to the
 * user's command rights.
 */
package com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.hvac;

import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.hvac.ATCViewBuilderHelper;
import com.welvera.android.domovea.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.hvac.abstr.AbstractThermostatViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.hvac.abstr.ThermostatButtonCommandViewBuilder;

public class ATCViewBuilder extends AbstractThermostatViewBuilder {

	public ATCViewBuilder(Device dataObject,  ViewBuilderArgs args) {
		super(dataObject, args);

		// The casts in prepareHeatingCoolingPart depend on this assignment; giving the field
		// another helper type would make them throw ClassCastException.
		abstractThermostatViewBuilderHelper = new ATCViewBuilderHelper(dataObject, 
				commandService, 
				statusService,
				resourceService,
				statusListener,
				imageWorker,
				resources);
	}
	
	@Override
	protected void prepareHeatingCoolingPart(View densityPartView) {
		View heatingpartView  = densityPartView.findViewById(R.id.heatingcooling_part);
		// Assumes the view found under heatingcooling_part is still an uninflated ViewStub; any
		// other view there fails this cast.
		heatingpartView  = ThermostatButtonCommandViewBuilder.inflate((ViewStub)heatingpartView);
		ThermostatButtonCommandViewBuilder heatingCommandViewBuilder = new ThermostatButtonCommandViewBuilder(abstractThermostatViewBuilderHelper,
				resources,
				statusService,
				resourceService,
				statusListener,
				dataObject);
		heatingCommandViewBuilder.addCommand(((ATCViewBuilderHelper)abstractThermostatViewBuilderHelper).getCoolingModeCommand());
		heatingCommandViewBuilder.addCommand(((ATCViewBuilderHelper)abstractThermostatViewBuilderHelper).getHeatingModeCommand());
		// Buttons are enabled and bound only when RightsUtils grants command rights on this
		// device.
		heatingCommandViewBuilder.render(heatingpartView, RightsUtils.hasCommandRight(dataObject));		
	}
}
