/*
 * Shows a luminosity sensor through the shared image-and-text sensor builder, with a
 * LuminositySensorViewBuilderHelper handling image and text status. Unlike the alarm, binary, CO2
 * and humidity builders here, it also reports its own view model type.
 */
package com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.sensor;

import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.sensor.LuminositySensorViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.sensor.abstr.ImageAndTextSensorViewBuilderHelper;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.sensor.abstr.ImageAndTextSensorViewBuilder;

public class LuminositySensorViewBuilder extends ImageAndTextSensorViewBuilder {

	private final LuminositySensorViewBuilderHelper luminositySensorViewBuilderHelper;

	public LuminositySensorViewBuilder(final Device dataObject, final ViewBuilderArgs viewBuilderArgs) {
		super(dataObject, viewBuilderArgs);
		this.luminositySensorViewBuilderHelper = new LuminositySensorViewBuilderHelper(dataObject, statusService,
				statusListener, imageWorker);
	}

	/**
	 * Reports LUMINOSITYSENSOR_VIEWMODEL_TYPE in place of the inherited value, so the view model
	 * type identifies this builder's views as luminosity sensor views.
	 */
	@Override
	public int getViewModelType() {
		return DataObjectViewBuilderTypeEnum.LUMINOSITYSENSOR_VIEWMODEL_TYPE;
	}

	/**
	 * Returns true for the cell-part image-and-text switch, the same as the CO2 and humidity
	 * sensors.
	 */
	@Override
	protected boolean cellPartHasImageAndText() {
		return true;
	}

	/**
	 * Both callbacks hand the holder to the helper without changing it.
	 */
	@Override
	protected void handleImageStatus(final ImageAndTextSensorViewBuilderHelper.ImageStatusPartViewHolder statusPartViewHolder) {
		luminositySensorViewBuilderHelper.handleImageStatus(statusPartViewHolder);
	}

	@Override
	protected void handleTextStatus(final ImageAndTextSensorViewBuilderHelper.TextStatusPartViewHolder statusPartViewHolder) {
		luminositySensorViewBuilderHelper.handleTextStatus(statusPartViewHolder);
	}
}
