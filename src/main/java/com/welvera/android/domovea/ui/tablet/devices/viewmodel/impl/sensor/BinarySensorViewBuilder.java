/*
 * Tablet view builder for a binary sensor that passes the text and image status parts to
 * BinarySensorViewBuilderHelper. No measure history is offered: getMeasureType returns null and
 * the button image id is -1.
 */
package com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.sensor;

import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.services.history.MeasureHistoryType;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.sensor.BinarySensorViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.sensor.abstr.ImageAndTextSensorViewBuilderHelper;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.sensor.abstr.ImageAndTextSensorViewBuilder;

public class BinarySensorViewBuilder extends ImageAndTextSensorViewBuilder {

	private final BinarySensorViewBuilderHelper binarySensorViewBuilderHelper;
	
	public BinarySensorViewBuilder(Device dataObject, ViewBuilderArgs args) {
		super(dataObject, args);
		
		// Built after super(...) because it takes the status service, listener, image worker and
		// resources from the base class.
		this.binarySensorViewBuilderHelper = new BinarySensorViewBuilderHelper(
				dataObject, statusService, statusListener, this.imageWorker, this.resources);
	}

	@Override
	protected MeasureHistoryType getMeasureType() {
		return null;
	}

	@Override
	protected int getMeasureButtonImageResId() {
		return -1;
	}
	
	@Override
	protected void handleTextStatus(
			ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder statusPartViewHolder) {
		this.binarySensorViewBuilderHelper.handleTextStatus(
				statusPartViewHolder.textStatusPartViewHolder);
	}
	
	@Override
	protected void handleImageStatus(
			ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder statusPartViewHolder) {
		// Receives only the image sub-holder of the combined holder; the text sub-holder is
		// handled in handleTextStatus.
		this.binarySensorViewBuilderHelper.handleImageStatus(
				statusPartViewHolder.imageStatusPartViewHolder);
	}
}
