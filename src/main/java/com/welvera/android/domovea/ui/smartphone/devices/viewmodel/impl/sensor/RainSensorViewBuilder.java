/*
 * Shows a rain sensor through the shared image-and-text sensor builder. It supplies its own
 * state-part image layout and view model type, and it hands status display to a
 * RainSensorViewBuilderHelper.
 */
package com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.sensor;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.sensor.RainSensorViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.sensor.abstr.ImageAndTextSensorViewBuilderHelper;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.sensor.abstr.ImageAndTextSensorViewBuilder;

public class RainSensorViewBuilder extends ImageAndTextSensorViewBuilder {

	/**
	 * Unlike the other sensor builders here, this field is not final, though only the constructor
	 * assigns it.
	 */
	private RainSensorViewBuilderHelper rainSensorViewBuilderHelper;

	public RainSensorViewBuilder(final Device dataObject, final ViewBuilderArgs viewBuilderArgs) {
		super(dataObject, viewBuilderArgs);
		this.rainSensorViewBuilderHelper = new RainSensorViewBuilderHelper(dataObject, statusService, statusListener,
				imageWorker);
	}

	/**
	 * Points the state part's image at a rain-specific layout resource in place of the inherited
	 * one.
	 */
	@Override
	protected int getStatePartImageRessource() {
		return R.layout.smartphone_devices_viewmodel_impl_rainsensor_statepart_image;
	}

	/**
	 * Reports RAINSENSOR_VIEWMODEL_TYPE in place of the inherited value.
	 */
	@Override
	public int getViewModelType() {
		return DataObjectViewBuilderTypeEnum.RAINSENSOR_VIEWMODEL_TYPE;
	}

	/**
	 * Returns false for the cell-part image-and-text switch, as the alarm and binary sensors do.
	 */
	@Override
	protected boolean cellPartHasImageAndText() {
		return false;
	}

	/**
	 * The rain helper's image handler takes a second argument, and this builder always passes
	 * false; the text handler takes the holder alone.
	 */
	@Override
	protected void handleImageStatus(final ImageAndTextSensorViewBuilderHelper.ImageStatusPartViewHolder statusPartViewHolder) {
		rainSensorViewBuilderHelper.handleImageStatus(statusPartViewHolder, false);
	}

	@Override
	protected void handleTextStatus(final ImageAndTextSensorViewBuilderHelper.TextStatusPartViewHolder statusPartViewHolder) {
		rainSensorViewBuilderHelper.handleTextStatus(statusPartViewHolder);
	}
}
