/*
 * Shows a CO2 sensor through the shared image-and-text sensor builder, with a
 * CO2SensorViewBuilderHelper, built without resources, handling its status.
 */
package com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.sensor;

import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.sensor.CO2SensorViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.sensor.abstr.ImageAndTextSensorViewBuilderHelper;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.sensor.abstr.ImageAndTextSensorViewBuilder;

public class CO2SensorViewBuilder extends ImageAndTextSensorViewBuilder {
	private final CO2SensorViewBuilderHelper co2SensorViewBuilderHelper;

	public CO2SensorViewBuilder(final Device dataObject, final ViewBuilderArgs viewBuilderArgs) {
		super(dataObject, viewBuilderArgs);
		co2SensorViewBuilderHelper = new CO2SensorViewBuilderHelper(dataObject, statusService, statusListener,
				imageWorker);
	}

	/**
	 * Gives true for the cell-part image-and-text switch, as the humidity and luminosity sensors
	 * do, while the alarm, binary and rain sensors give false.
	 */
	@Override
	protected boolean cellPartHasImageAndText() {
		return true;
	}

	/**
	 * Each status callback passes its holder straight to the helper, which decides what the image
	 * and the text show.
	 */
	@Override
	protected void handleImageStatus(final ImageAndTextSensorViewBuilderHelper.ImageStatusPartViewHolder statusPartViewHolder) {
		co2SensorViewBuilderHelper.handleImageStatus(statusPartViewHolder);
	}

	@Override
	protected void handleTextStatus(final ImageAndTextSensorViewBuilderHelper.TextStatusPartViewHolder statusPartViewHolder) {
		co2SensorViewBuilderHelper.handleTextStatus(statusPartViewHolder);
	}
}
