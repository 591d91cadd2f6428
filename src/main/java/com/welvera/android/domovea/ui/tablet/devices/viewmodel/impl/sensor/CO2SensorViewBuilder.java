/*
 * Tablet view builder for a CO2 sensor that delegates the image and text status parts to
 * CO2SensorViewBuilderHelper. The cell has no command part. The measure history is of type CO2
 * with the b_co2 button image. A MeasureViewBuilderHelper is also created from the device and the
 * fragment manager.
 */
package com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.sensor;

import android.view.View;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.services.history.MeasureHistoryType;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.measure.MeasureViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.sensor.CO2SensorViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.sensor.abstr.ImageAndTextSensorViewBuilderHelper;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.sensor.abstr.ImageAndTextSensorViewBuilder;

public class CO2SensorViewBuilder extends ImageAndTextSensorViewBuilder {
	
	private final MeasureViewBuilderHelper measureViewBuilderHelper;
	private final CO2SensorViewBuilderHelper co2SensorViewBuilderHelper;
	
	public CO2SensorViewBuilder(Device dataObject, ViewBuilderArgs args) {
		super(dataObject, args);
		
		// Unlike the alarm and binary helpers, this helper is built without resources.
		this.co2SensorViewBuilderHelper = new CO2SensorViewBuilderHelper(
				dataObject, this.statusService, this.statusListener,
				this.imageWorker);
		// Uses the fragmentManager set up by the base class, so it is built after super(...).
		this.measureViewBuilderHelper = new MeasureViewBuilderHelper(dataObject, this.fragmentManager);
	}
	
	@Override
	protected void handleImageStatus(
			ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder statusPartViewHolder) {
		this.co2SensorViewBuilderHelper.handleImageStatus(
				statusPartViewHolder.imageStatusPartViewHolder);
	}
	
	@Override
	protected void handleTextStatus(
			ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder statusPartViewHolder) {
		this.co2SensorViewBuilderHelper.handleTextStatus(
				statusPartViewHolder.textStatusPartViewHolder);
	}
	
	@Override
	protected View prepareCommandPartForCellView(View commandPartView) {
		// Returns null rather than inflating the given view, so the cell gets no command part.
		return null; // No command parts
	}

	@Override
	protected MeasureHistoryType getMeasureType() {
		// A non-null type, unlike the alarm, binary and rain sensors, paired with a real drawable
		// id below.
		return MeasureHistoryType.CO2;
	}

	@Override
	protected int getMeasureButtonImageResId() {
		return R.drawable.b_co2;
	}
}
