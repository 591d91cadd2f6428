/*
 * Tablet view builder for a rain sensor that passes its text and image status parts to
 * RainSensorViewBuilderHelper. It offers no measure history: the measure type is null and the
 * button image id is -1.
 */
package com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.sensor;

import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.services.history.MeasureHistoryType;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.sensor.RainSensorViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.sensor.abstr.ImageAndTextSensorViewBuilderHelper;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.sensor.abstr.ImageAndTextSensorViewBuilder;

public class RainSensorViewBuilder extends ImageAndTextSensorViewBuilder {

	private final RainSensorViewBuilderHelper rainSensorViewBuilderHelper;
	
	public RainSensorViewBuilder(Device dataObject, ViewBuilderArgs args) {
		super(dataObject, args);
		
		// Built after super(...) from the device, status service, listener and image worker; no
		// resources are passed.
		this.rainSensorViewBuilderHelper = new RainSensorViewBuilderHelper(
				dataObject, statusService, statusListener, this.imageWorker);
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
		this.rainSensorViewBuilderHelper.handleTextStatus(
				statusPartViewHolder.textStatusPartViewHolder);
	}
	
	@Override
	protected void handleImageStatus(
			ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder statusPartViewHolder) {
		// Among these sensor builders, only this call passes an extra argument, true, along with
		// the image sub-holder.
		this.rainSensorViewBuilderHelper.handleImageStatus(
				statusPartViewHolder.imageStatusPartViewHolder, true);
	}
	
}
