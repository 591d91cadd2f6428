/*
 * Tablet view builder for a humidity sensor that hands the text and image status parts to
 * HumiditySensorViewBuilderHelper. The cell gets no command part. The measure history is of type
 * HUMIDITY with the b_humidity button image. It also creates a MeasureViewBuilderHelper from the
 * device and the fragment manager.
 */
package com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.sensor;

import android.view.View;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.services.history.MeasureHistoryType;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.measure.MeasureViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.sensor.HumiditySensorViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.sensor.abstr.ImageAndTextSensorViewBuilderHelper;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.sensor.abstr.ImageAndTextSensorViewBuilder;

public class HumiditySensorViewBuilder extends ImageAndTextSensorViewBuilder {
	
	private final MeasureViewBuilderHelper measureViewBuilderHelper;
	private final HumiditySensorViewBuilderHelper humiditySensorViewBuilderHelper;
	
	public HumiditySensorViewBuilder(Device dataObject, ViewBuilderArgs args) {
		super(dataObject, args);
		
		// Unlike the CO2 and luminosity helpers, this one is built without the image worker, from
		// only the device, status service and listener.
		this.humiditySensorViewBuilderHelper = new HumiditySensorViewBuilderHelper(
				dataObject, this.statusService, this.statusListener);
		// Depends on the fragmentManager set by the base class, so it is built after super(...).
		this.measureViewBuilderHelper = new MeasureViewBuilderHelper(dataObject, this.fragmentManager);
	}
	
	@Override
	protected void handleTextStatus(
			ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder statusPartViewHolder) {
		this.humiditySensorViewBuilderHelper.handleTextStatus(
				statusPartViewHolder.textStatusPartViewHolder);
	}
	
	@Override
	protected void handleImageStatus(
			ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder statusPartViewHolder) {
		this.humiditySensorViewBuilderHelper.handleImageStatus(
				statusPartViewHolder.imageStatusPartViewHolder);
	}
	
	@Override
	protected View prepareCommandPartForCellView(View commandPartView) {
		// Returns null instead of a view, so no command part is shown in the cell.
		return null; // No command parts
	}

	@Override
	protected MeasureHistoryType getMeasureType() {
		// Paired with the b_humidity drawable below, so the measure button has a real image id
		// rather than -1.
		return MeasureHistoryType.HUMIDITY;
	}

	@Override
	protected int getMeasureButtonImageResId() {
		return R.drawable.b_humidity;
	}
}
