/*
 * Binds a luminosity sensor's status to an indicator image chosen by threshold state and to a text
 * view showing the reading in lux. The class extends nothing and reaches the view holder types
 * through ImageAndTextSensorViewBuilderHelper by qualified name. Each handle method builds an
 * anonymous StatusHandlerPattern typed on StatusLuminositySensor. It binds that handler to the
 * shared status service and listener, under an identifier parsed from the data object. Images go
 * through smoothLoadImage with the image worker, and text goes through UnitUtils.
 */
package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.sensor;

import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.services.status.sensor.StatusLuminositySensor;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.sensor.abstr.ImageAndTextSensorViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.ui.common.support.tools.image.InAppBitmapWorker;
import com.welvera.android.domovea.utils.UnitEnum;

/**
 * Viewbuilder for state and / or text sensor
 * 
 */
public class LuminositySensorViewBuilderHelper {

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
	 * Used only by the image path, to load the drawable ids that SensorHelper chooses.
	 */
	private final InAppBitmapWorker imageWorker;

	// ////////////////////////////////////////////////////////////////////////////////////////////
	//
	// Builders / setup
	//
	// ////////////////////////////////////////////////////////////////////////////////////////////

	public LuminositySensorViewBuilderHelper(DataObject dataObject, StatusService statusService, StatusSubsetListenerImpl statusListener, InAppBitmapWorker imageWorker) {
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

	public void handleImageStatus(final ImageAndTextSensorViewBuilderHelper.ImageStatusPartViewHolder statusPartViewHolder) {
		
		// A new handler is created on each call; its overrides write to the captured
		// statusPartViewHolder.
		StatusHandlerPattern<StatusLuminositySensor, ImageAndTextSensorViewBuilderHelper.ImageStatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusLuminositySensor, ImageAndTextSensorViewBuilderHelper.ImageStatusPartViewHolder, BaseIdentifier>() {

			@Override
			protected void handleHolderRecycling(
					ImageAndTextSensorViewBuilderHelper.ImageStatusPartViewHolder holder) {
				// nothing to do
			}
			
			@Override
			protected void handleStatus(ImageAndTextSensorViewBuilderHelper.ImageStatusPartViewHolder holder,
					StatusLuminositySensor status) {
				// The threshold state selects the drawable, not the raw luminosity; SensorHelper
				// turns that state into a resource id.
				smoothLoadImage(imageWorker, SensorHelper.luminosityImageId(status.luminosityThresholdState), statusPartViewHolder.imageStatus);
			}
			

			@Override
			protected void handleDefaultStatus(ImageAndTextSensorViewBuilderHelper.ImageStatusPartViewHolder holder) {
				// The default drawable comes from SensorHelper and is loaded the same way.
				smoothLoadImage(imageWorker, SensorHelper.defaultLuminosityImageID(), statusPartViewHolder.imageStatus);
			}
		};
		
		// Binding uses the image view and its holder, and the identifier is parsed again from the
		// data object on each call.
		statusHandler.bind(statusService, statusListener,
				BaseIdentifier.parse(dataObject), statusPartViewHolder.imageStatus, statusPartViewHolder);
	}

	public void handleTextStatus(final ImageAndTextSensorViewBuilderHelper.TextStatusPartViewHolder statusPartViewHolder) {

		StatusHandlerPattern<StatusLuminositySensor, ImageAndTextSensorViewBuilderHelper.TextStatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusLuminositySensor, ImageAndTextSensorViewBuilderHelper.TextStatusPartViewHolder, BaseIdentifier>() {
			
			@Override
			protected void handleHolderRecycling(
					ImageAndTextSensorViewBuilderHelper.TextStatusPartViewHolder holder) {
				// nothing to do
			}
			
			@Override
			protected void handleStatus(ImageAndTextSensorViewBuilderHelper.TextStatusPartViewHolder holder,
					StatusLuminositySensor status) {
				// A luminosity value, when set, is read as a double and boxed as a Float before it
				// is formatted in lux, so 300 becomes 300.0f. A null reading goes to formatUnit as
				// null.
				statusPartViewHolder.textStatus.setText(UnitUtils.formatUnit(status.luminosity != null ? new Float(status.luminosity.doubleValue()) : null, UnitEnum.LUX));
			}
			
			@Override
			protected void handleDefaultStatus(ImageAndTextSensorViewBuilderHelper.TextStatusPartViewHolder holder) {
				// This is the same call as a null reading, so a missing reading and a missing
				// status give the same text.
				statusPartViewHolder.textStatus.setText(UnitUtils.formatUnit((Float)null, UnitEnum.LUX));
			}
		};
		
		// The text and image handlers are bound separately, so calling both methods creates two
		// handlers on the same identifier.
		statusHandler.bind(statusService, statusListener,
				BaseIdentifier.parse(dataObject), statusPartViewHolder.textStatus, statusPartViewHolder);
		
	}
}
