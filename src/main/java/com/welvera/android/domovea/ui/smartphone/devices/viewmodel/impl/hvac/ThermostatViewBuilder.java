/*
 * Builds a plain thermostat view: the base thermostat builder works with a
 * ThermostatViewBuilderHelper, and the heating/cooling part is left empty.
 */
package com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.hvac;

import android.view.View;

import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.hvac.ThermostatViewBuilderHelper;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.hvac.abstr.AbstractThermostatViewBuilder;

/**
 * ViewModel class for thermostats with no heating/cooling section.
 */
public class ThermostatViewBuilder extends AbstractThermostatViewBuilder {

	public ThermostatViewBuilder(Device dataObject,
			ViewBuilderArgs viewBuilderArgs) {
		super(dataObject, viewBuilderArgs);
		abstractThermostatViewBuilderHelper = new ThermostatViewBuilderHelper(
				dataObject, commandService, statusService, resourceService,
				statusListener, imageWorker, resources);
	}

	/**
	 * Overridden with an empty body, so this thermostat adds no mode buttons and nothing is
	 * inflated into the given view.
	 */
	@Override
	protected void prepareHeatingCoolingPart(View view) {
		// Do nothing
	}
}
