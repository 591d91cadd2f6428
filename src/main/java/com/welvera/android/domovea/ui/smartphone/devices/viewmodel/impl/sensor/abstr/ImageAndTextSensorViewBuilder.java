package com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.sensor.abstr;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.services.history.MeasureHistoryType;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.sensor.abstr.ImageAndTextSensorViewBuilderHelper;
import com.welvera.android.domovea.ui.common.measure.view.SensorDailyMeasureView;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.abstr.DeviceViewBuilder;
import com.welvera.android.domovea.ui.tablet.measures.data.DataEngine;

/**
 * Sensor cell whose state part shows an image status and, when {@link #cellPartHasImageAndText()},
 * a text status beside it. The detail view shows both and, when the sensor keeps a measure
 * history, the chart of the day.
 */
public abstract class ImageAndTextSensorViewBuilder extends DeviceViewBuilder {

	/** View model type of a cell showing one kind of status. */
	private static final int SINGLE_STATUS_VIEWMODEL_TYPE = 3;
	/** View model type of a cell showing image and text. */
	private static final int IMAGE_AND_TEXT_VIEWMODEL_TYPE = 4;

	public ImageAndTextSensorViewBuilder(Device dataObject, ViewBuilderArgs viewBuilderArgs) {
		super(dataObject, viewBuilderArgs);
	}

	/**
	 * @return true when the cell shows the text status beside the image status
	 */
	protected abstract boolean cellPartHasImageAndText();

	protected abstract void handleImageStatus(ImageAndTextSensorViewBuilderHelper.ImageStatusPartViewHolder statusPartViewHolder);

	protected abstract void handleTextStatus(ImageAndTextSensorViewBuilderHelper.TextStatusPartViewHolder statusPartViewHolder);

	/**
	 * Layout of the state part when it shows the image status only; it holds an ImageView
	 * R.id.status.
	 */
	protected int getStatePartImageRessource() {
		return R.layout.smartphone_devices_viewmodel_impl_sensor_statepart_image;
	}

	@Override
	public int getViewModelType() {
		return cellPartHasImageAndText() ? IMAGE_AND_TEXT_VIEWMODEL_TYPE : SINGLE_STATUS_VIEWMODEL_TYPE;
	}

	@Override
	protected View prepareStatePartForCellView(View statePartView) {
		ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder viewHolder;
		View stateView = statePartView;
		// A stub comes only on the first bind: it is inflated once and its holder kept in the tag.
		if (stateView instanceof ViewStub) {
			((ViewStub) stateView).setLayoutResource(cellPartHasImageAndText() ? R.layout.common_devices_impl_imageandtext_statepart : getStatePartImageRessource());
			stateView = ((ViewStub) stateView).inflate();
			viewHolder = bindHolder(stateView);
			stateView.setTag(viewHolder);
		} else {
			viewHolder = (ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder) stateView.getTag();
		}
		handleImageStatus(viewHolder.imageStatusPartViewHolder);
		if (viewHolder.textStatusPartViewHolder.textStatus != null) {
			handleTextStatus(viewHolder.textStatusPartViewHolder);
		}
		return stateView;
	}

	private static ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder bindHolder(View stateView) {
		ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder viewHolder = new ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder();
		viewHolder.imageStatusPartViewHolder.imageStatus = (ImageView) stateView.findViewById(R.id.status);
		viewHolder.textStatusPartViewHolder.textStatus = (TextView) stateView.findViewById(R.id.status_text);
		return viewHolder;
	}

	/**
	 * @return the measure the sensor keeps a history of, or null when none
	 */
	protected MeasureHistoryType getMeasureType() {
		for (MeasureHistoryType type : MeasureHistoryType.values()) {
			if (type != MeasureHistoryType.NONE && type.metadata != null && dataObject.hasMeasureHistory(type)) {
				return type;
			}
		}
		return null;
	}

	/**
	 * Detail: image and text status, then the chart of the day when the sensor has a history.
	 */
	@Override
	protected View prepareDetailPartForDetailView(LayoutInflater inflater, ViewStub detailView) {
		detailView.setLayoutResource(R.layout.smartphone_devices_viewmodel_impl_sensor_detailpart_viewmodel);
		View view = detailView.inflate();
		ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder viewHolder = bindHolder(view);
		handleImageStatus(viewHolder.imageStatusPartViewHolder);
		handleTextStatus(viewHolder.textStatusPartViewHolder);

		SensorDailyMeasureView dailyMeasureView = (SensorDailyMeasureView) view.findViewById(R.id.measureView);
		MeasureHistoryType measureType = getMeasureType();
		if (measureType != null) {
			dailyMeasureView.setVisibility(View.VISIBLE);
			dailyMeasureView.setDataEngine(new DataEngine(measureType, historyService));
			dailyMeasureView.initChartInfos(dataObject, measureType, asyncTaskCleaner, serverTimeService);
			dailyMeasureView.refresh();
		} else {
			dailyMeasureView.setVisibility(View.GONE);
		}
		return view;
	}
}
