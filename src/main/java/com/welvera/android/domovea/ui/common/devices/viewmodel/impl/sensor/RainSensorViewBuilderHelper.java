/*
 * Binds a rain sensor's status to an indicator image and a text label that say whether it is
 * raining. Each handle method creates an anonymous StatusHandlerPattern typed on StatusRainSensor.
 * It binds that handler to the shared status service and listener, under an identifier parsed from
 * the data object. The image path takes an isSmall flag, which it passes to SensorHelper with the
 * rain state to pick the drawable, then loads that drawable through the image worker. The text
 * path picks one of two string resources.
 */
package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.sensor;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.services.status.sensor.StatusRainSensor;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.sensor.abstr.ImageAndTextSensorViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.ui.common.support.tools.image.InAppBitmapWorker;

/**
 * Viewbuilder for state and / or text sensor
 * 
 */
public class RainSensorViewBuilderHelper {

	// ////////////////////////////////////////////////////////////////////////////////////////////
	//
	// Members
	//
	// ////////////////////////////////////////////////////////////////////////////////////////////

	private final DataObject dataObject;

	private final StatusService statusService;
	
	/**
	 * Listener handed to both bind calls along with statusService.
	 */
	private final StatusSubsetListenerImpl statusListener;
	
	/**
	 * Used only by the image path, to load the drawable ids that SensorHelper returns.
	 */
	private final InAppBitmapWorker imageWorker;

	// ////////////////////////////////////////////////////////////////////////////////////////////
	//
	// Builders / setup
	//
	// ////////////////////////////////////////////////////////////////////////////////////////////

	public RainSensorViewBuilderHelper(DataObject dataObject, StatusService statusService, StatusSubsetListenerImpl statusListener, InAppBitmapWorker imageWorker) {
		this.dataObject = dataObject;
		this.statusService = statusService;
		this.statusListener = statusListener;
		this.imageWorker = imageWorker;
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////
	//
	// Status handling
	//
	// ////////////////////////////////////////////////////////////////////////////////////////////

	public void handleImageStatus(final ImageAndTextSensorViewBuilderHelper.ImageStatusPartViewHolder statusPartViewHolder, final boolean isSmall) {
		
		// isSmall is final so that the anonymous handler can capture it; it stays fixed for the
		// life of this binding.
		StatusHandlerPattern<StatusRainSensor, ImageAndTextSensorViewBuilderHelper.ImageStatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusRainSensor, ImageAndTextSensorViewBuilderHelper.ImageStatusPartViewHolder, BaseIdentifier>() {

			@Override
			protected void handleHolderRecycling(
					ImageAndTextSensorViewBuilderHelper.ImageStatusPartViewHolder holder) {
				// nothing to do
			}
			
			@Override
			protected void handleStatus(ImageAndTextSensorViewBuilderHelper.ImageStatusPartViewHolder holder,
					StatusRainSensor status) {
				
				// Both the rain flag and the size flag determine the drawable id, and SensorHelper
				// makes the choice.
				smoothLoadImage(imageWorker, SensorHelper.imageRainState(status.isRaining, isSmall), statusPartViewHolder.imageStatus);
			}
			
			@Override
			protected void handleDefaultStatus(ImageAndTextSensorViewBuilderHelper.ImageStatusPartViewHolder holder) {
				// With no status, the default drawable is still picked for the requested size.
				smoothLoadImage(imageWorker, SensorHelper.defaultRainStateImageID(isSmall), statusPartViewHolder.imageStatus);
			}
		};
		
		statusHandler.bind(statusService, statusListener,
				BaseIdentifier.parse(dataObject), statusPartViewHolder.imageStatus, statusPartViewHolder);
	}

	public void handleTextStatus(final ImageAndTextSensorViewBuilderHelper.TextStatusPartViewHolder statusPartViewHolder) {

		StatusHandlerPattern<StatusRainSensor, ImageAndTextSensorViewBuilderHelper.TextStatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusRainSensor, ImageAndTextSensorViewBuilderHelper.TextStatusPartViewHolder, BaseIdentifier>() {
			
			@Override
			protected void handleHolderRecycling(
					ImageAndTextSensorViewBuilderHelper.TextStatusPartViewHolder holder) {
				// nothing to do
			}
			
			@Override
			protected void handleStatus(ImageAndTextSensorViewBuilderHelper.TextStatusPartViewHolder holder,
					StatusRainSensor status) {
				// Only two outcomes: the raining string when isRaining is true, and the no-raining
				// string otherwise.
				if (status.isRaining) {
					statusPartViewHolder.textStatus.setText(R.string.raining_key);
				} else {
					statusPartViewHolder.textStatus.setText(R.string.no_raining_key);
				}
			}
			
			@Override
			protected void handleDefaultStatus(ImageAndTextSensorViewBuilderHelper.TextStatusPartViewHolder holder) {
				// With no status the label reads as not raining, the same text as a false
				// isRaining.
				statusPartViewHolder.textStatus.setText(R.string.no_raining_key);
			}
		};
		
		// Bound to the text view and its holder under the same identifier as the image path.
		statusHandler.bind(statusService, statusListener,
				BaseIdentifier.parse(dataObject), statusPartViewHolder.textStatus, statusPartViewHolder);
		
	}
}
