/*
 * Shows a binary sensor through the shared image-and-text sensor builder, handing image and text
 * status to a BinarySensorViewBuilderHelper made from the inherited status service, listener,
 * image worker and resources.
 */
package com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.sensor;

import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.sensor.BinarySensorViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.sensor.abstr.ImageAndTextSensorViewBuilderHelper;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.sensor.abstr.ImageAndTextSensorViewBuilder;

public class BinarySensorViewBuilder extends ImageAndTextSensorViewBuilder {
	private final BinarySensorViewBuilderHelper binarySensorViewBuilderHelper;

	public BinarySensorViewBuilder(final Device dataObject, final ViewBuilderArgs viewBuilderArgs) {
		super(dataObject, viewBuilderArgs);
		binarySensorViewBuilderHelper = new BinarySensorViewBuilderHelper(dataObject, statusService, statusListener, imageWorker, resources);
	}

	/**
	 * Gives false for the cell-part image-and-text switch, the same answer as the alarm and rain
	 * sensors.
	 */
	@Override
	protected boolean cellPartHasImageAndText() {
		return false;
	}

	/**
	 * The image and text callbacks each pass the holder they receive straight to the helper, with
	 * nothing added here.
	 */
	@Override
	protected void handleImageStatus(final ImageAndTextSensorViewBuilderHelper.ImageStatusPartViewHolder statusPartViewHolder) {
		binarySensorViewBuilderHelper.handleImageStatus(statusPartViewHolder);
	}

	@Override
	protected void handleTextStatus(final ImageAndTextSensorViewBuilderHelper.TextStatusPartViewHolder statusPartViewHolder) {
		binarySensorViewBuilderHelper.handleTextStatus(statusPartViewHolder);
	}

}
