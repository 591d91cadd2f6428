/*
 * Tablet view builder for an alarm sensor that extends the image-and-text sensor builder and hands
 * both status renderings to AlarmSensorViewBuilderHelper. It supplies no measure history: the
 * measure type is null and the button image id is -1.
 */
package com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.sensor;

import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.services.history.MeasureHistoryType;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.sensor.AlarmSensorViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.sensor.abstr.ImageAndTextSensorViewBuilderHelper;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.sensor.abstr.ImageAndTextSensorViewBuilder;

public class AlarmSensorViewBuilder extends ImageAndTextSensorViewBuilder {

	private final AlarmSensorViewBuilderHelper alarmSensorViewBuilderHelper;
	
	public AlarmSensorViewBuilder(Device dataObject, ViewBuilderArgs args) {
		super(dataObject, args);
		
		// Built after super(...) because it uses the status service, listener, image worker and
		// resources set up there.
		this.alarmSensorViewBuilderHelper = new AlarmSensorViewBuilderHelper(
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
		// Only the text sub-holder is passed on; the image sub-holder goes to the helper
		// separately below.
		this.alarmSensorViewBuilderHelper.handleTextStatus(
				statusPartViewHolder.textStatusPartViewHolder);
	}
	
	@Override
	protected void handleImageStatus(
			ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder statusPartViewHolder) {
		this.alarmSensorViewBuilderHelper.handleImageStatus(
				statusPartViewHolder.imageStatusPartViewHolder);
	}
}
