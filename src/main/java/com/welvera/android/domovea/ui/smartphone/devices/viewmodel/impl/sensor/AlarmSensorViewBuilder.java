/*
 * Shows an alarm sensor through the shared image-and-text sensor builder, handing image and text
 * status to an AlarmSensorViewBuilderHelper built once from the inherited status service,
 * listener, image worker and resources.
 */
package com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.sensor;

import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.sensor.AlarmSensorViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.sensor.abstr.ImageAndTextSensorViewBuilderHelper;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.sensor.abstr.ImageAndTextSensorViewBuilder;

public class AlarmSensorViewBuilder extends ImageAndTextSensorViewBuilder {

	private final AlarmSensorViewBuilderHelper alarmSensorViewBuilderHelper;

	public AlarmSensorViewBuilder(final Device dataObject, final ViewBuilderArgs viewBuilderArgs) {
		super(dataObject, viewBuilderArgs);
		this.alarmSensorViewBuilderHelper = new AlarmSensorViewBuilderHelper(dataObject, statusService, statusListener,
				imageWorker, resources);
	}

	/**
	 * Returns false for the cell-part image-and-text switch, as the binary and rain sensors do,
	 * and unlike the CO2, humidity and luminosity ones.
	 */
	@Override
	protected boolean cellPartHasImageAndText() {
		return false;
	}

	/**
	 * Both status callbacks pass the holder unchanged to the helper, which fills in its image or
	 * text.
	 */
	@Override
	protected void handleImageStatus(final ImageAndTextSensorViewBuilderHelper.ImageStatusPartViewHolder statusPartViewHolder) {
		alarmSensorViewBuilderHelper.handleImageStatus(statusPartViewHolder);
	}

	@Override
	protected void handleTextStatus(final ImageAndTextSensorViewBuilderHelper.TextStatusPartViewHolder statusPartViewHolder) {
		alarmSensorViewBuilderHelper.handleTextStatus(statusPartViewHolder);
	}
}
