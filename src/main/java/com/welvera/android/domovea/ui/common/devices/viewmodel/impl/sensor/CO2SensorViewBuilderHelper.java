/*
 * Binds a CO2 sensor's live status to two views of a sensor item: an indicator image picked from
 * five threshold drawables, and a text field showing the CO2 concentration in parts per million.
 * Each handle method builds an anonymous StatusHandlerPattern typed on StatusCO2Sensor. It then
 * binds that handler to the shared status service and listener, under an identifier parsed from
 * the data object, with the target view and its holder. The four constructor values are kept for
 * the object's life and are read by both methods, and either method can be called on its own.
 */
package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.sensor;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.services.status.sensor.StatusCO2Sensor;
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
public class CO2SensorViewBuilderHelper extends ImageAndTextSensorViewBuilderHelper {

	// ////////////////////////////////////////////////////////////////////////////////////////////
	//
	// Members
	//
	// ////////////////////////////////////////////////////////////////////////////////////////////

	private final DataObject dataObject;

	/**
	 * Source of status updates, passed to both bind calls together with statusListener.
	 */
	private final StatusService statusService;
	
	private final StatusSubsetListenerImpl statusListener;
	
	/**
	 * Loader that smoothLoadImage uses to put threshold drawables into the status image; only the
	 * image path uses it.
	 */
	private final InAppBitmapWorker imageWorker;

	// ////////////////////////////////////////////////////////////////////////////////////////////
	//
	// Builders / setup
	//
	// ////////////////////////////////////////////////////////////////////////////////////////////

	public CO2SensorViewBuilderHelper(DataObject dataObject, StatusService statusService, StatusSubsetListenerImpl statusListener, InAppBitmapWorker imageWorker) {
		this.dataObject = dataObject;
		this.statusService = statusService;
		this.statusListener = statusListener;
		this.imageWorker = imageWorker;
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////
	//
	// ImageAndTextSensorViewBuilderHelper implementation
	//
	// ////////////////////////////////////////////////////////////////////////////////////////////

	public void handleImageStatus(final ImageStatusPartViewHolder statusPartViewHolder) {
		
		// A new handler is created on each call and captures statusPartViewHolder and the fields;
		// holder recycling needs no cleanup here.
		StatusHandlerPattern<StatusCO2Sensor, ImageStatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusCO2Sensor, ImageStatusPartViewHolder, BaseIdentifier>() {

			@Override
			protected void handleHolderRecycling(
					ImageStatusPartViewHolder holder) {
				// nothing to do
			}
			
			@Override
			protected void handleStatus(ImageStatusPartViewHolder holder,
					StatusCO2Sensor status) {
				
				// A status can carry no threshold; that case shows the first threshold drawable,
				// the same image handleDefaultStatus uses, so the image is still set.
				if (status.co2Threshold != null) {
					
					// Maps the levels in order GREEN1, GREEN2, ORANGE, RED1, RED2 to drawables
					// threshold1 to threshold5; for example, ORANGE loads threshold3.
					switch (status.co2Threshold) {
					case GREEN1:
						smoothLoadImage(imageWorker, R.drawable.stateindication_state_co2threshold1, statusPartViewHolder.imageStatus);
						break;

					case GREEN2:
						smoothLoadImage(imageWorker, R.drawable.stateindication_state_co2threshold2, statusPartViewHolder.imageStatus);
						break;
						
					case ORANGE:
						smoothLoadImage(imageWorker, R.drawable.stateindication_state_co2threshold3, statusPartViewHolder.imageStatus);
						break;
						
					case RED1:
						smoothLoadImage(imageWorker, R.drawable.stateindication_state_co2threshold4, statusPartViewHolder.imageStatus);
						break;
						
					case RED2:
						smoothLoadImage(imageWorker, R.drawable.stateindication_state_co2threshold5, statusPartViewHolder.imageStatus);
						break;
						
					// Any enum constant other than these five ends up here and throws, so a new
					// level added to the enum needs its own case and drawable.
					default:
						throw new IllegalStateException("unhandled co2Threshold : " + status.co2Threshold.toString());
					}
					
				} else {
					// default behaviour
					smoothLoadImage(imageWorker, R.drawable.stateindication_state_co2threshold1, statusPartViewHolder.imageStatus);
				}
			}
			
			@Override
			protected void handleDefaultStatus(ImageStatusPartViewHolder holder) {
				// Same image as a status with a null threshold.
				smoothLoadImage(imageWorker, R.drawable.stateindication_state_co2threshold1, statusPartViewHolder.imageStatus);
			}
		};
		
		// The identifier is parsed from the data object on each call, and the image view and its
		// holder are handed over together.
		statusHandler.bind(statusService, statusListener,
				BaseIdentifier.parse(dataObject), statusPartViewHolder.imageStatus, statusPartViewHolder);
	}

	public void handleTextStatus(final TextStatusPartViewHolder statusPartViewHolder) {

		StatusHandlerPattern<StatusCO2Sensor, TextStatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusCO2Sensor, TextStatusPartViewHolder, BaseIdentifier>() {
			
			@Override
			protected void handleHolderRecycling(
					TextStatusPartViewHolder holder) {
				// nothing to do
			}
			
			@Override
			protected void handleStatus(TextStatusPartViewHolder holder,
					StatusCO2Sensor status) {
				// A non-null concentration is read as a double and boxed as a Float before it is
				// formatted with the ppm unit, so 850 becomes 850.0f. A null concentration is
				// passed on as null.
				statusPartViewHolder.textStatus.setText(UnitUtils.formatUnit(status.co2ConcentrationPPM != null ? new Float(status.co2ConcentrationPPM.doubleValue()) : null, UnitEnum.PART_PER_MILLION));
			}
			
			@Override
			protected void handleDefaultStatus(TextStatusPartViewHolder holder) {
				// The cast fixes which formatUnit overload receives the null; this is the same
				// call as a status whose concentration is null.
				statusPartViewHolder.textStatus.setText(UnitUtils.formatUnit((Float)null, UnitEnum.PART_PER_MILLION));
			}
		};
		
		statusHandler.bind(statusService, statusListener,
				BaseIdentifier.parse(dataObject), statusPartViewHolder.textStatus, statusPartViewHolder);
		
	}

}
