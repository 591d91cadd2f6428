/*
 * Binds a humidity sensor's status to a text view that shows the humidity as a percentage, and to
 * an image view whose drawable id comes from SensorHelper. Each handle method creates an anonymous
 * StatusHandlerPattern typed on StatusHumiditySensor. It binds that handler to the shared status
 * service and listener, keyed by an identifier parsed from the data object. Images are set
 * directly with setImageResource rather than through an image loader, so the constructor takes no
 * InAppBitmapWorker.
 */
package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.sensor;

import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.services.status.sensor.StatusHumiditySensor;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.sensor.abstr.ImageAndTextSensorViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.utils.UnitEnum;

/**
 * Viewbuilder for state and / or text sensor
 * 
 */
public class HumiditySensorViewBuilderHelper extends ImageAndTextSensorViewBuilderHelper {

	// ////////////////////////////////////////////////////////////////////////////////////////////
	//
	// Members
	//
	// ////////////////////////////////////////////////////////////////////////////////////////////

	private final DataObject dataObject;

	/**
	 * Shared by both handle methods and passed to bind together with statusListener.
	 */
	private final StatusService statusService;
	
	private final StatusSubsetListenerImpl statusListener;

	// ////////////////////////////////////////////////////////////////////////////////////////////
	//
	// Builders / setup
	//
	// ////////////////////////////////////////////////////////////////////////////////////////////

	public HumiditySensorViewBuilderHelper(DataObject dataObject, StatusService statusService, StatusSubsetListenerImpl statusListener) {
		this.dataObject = dataObject;
		this.statusService = statusService;
		this.statusListener = statusListener;
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////
	//
	// ImageAndTextSensorViewBuilderHelper implementation
	//
	// ////////////////////////////////////////////////////////////////////////////////////////////

	public void handleTextStatus(final TextStatusPartViewHolder statusPartViewHolder) {

		// A new handler is created on each call; all three overrides write to the captured
		// statusPartViewHolder.
		StatusHandlerPattern<StatusHumiditySensor, TextStatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusHumiditySensor, TextStatusPartViewHolder, BaseIdentifier>() {

			@Override
			protected void handleHolderRecycling(
					TextStatusPartViewHolder holder) {
				// nothing to do: the displayed value is kept while the view is recycled
			}
			
			@Override
			protected void handleStatus(TextStatusPartViewHolder holder,
					StatusHumiditySensor status) {
				// A humidity value, when present, is read as a double and boxed as a Float before
				// it is formatted with the percentage unit, so 45 becomes 45.0f. A null humidity
				// is passed through to formatUnit.
				statusPartViewHolder.textStatus.setText(UnitUtils.formatUnit(status.humidity != null ? new Float(status.humidity.doubleValue()) : null, UnitEnum.PERCENTAGE));
			}
			
			@Override
			protected void handleDefaultStatus(TextStatusPartViewHolder holder) {
				// This is the same call as a null humidity, so a status without humidity and no
				// status at all display the same text.
				statusPartViewHolder.textStatus.setText(UnitUtils.formatUnit((Float)null, UnitEnum.PERCENTAGE));
			}
		};
		
		statusHandler.bind(statusService, statusListener,
				BaseIdentifier.parse(dataObject), statusPartViewHolder.textStatus, statusPartViewHolder);
		
	}

	public void handleImageStatus(final ImageStatusPartViewHolder statusPartViewHolder) {
		
		StatusHandlerPattern<StatusHumiditySensor, ImageStatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusHumiditySensor, ImageStatusPartViewHolder, BaseIdentifier>() {

			@Override
			protected void handleHolderRecycling(
					ImageStatusPartViewHolder holder) {
				// nothing to do
			}
			
			@Override
			protected void handleStatus(ImageStatusPartViewHolder holder,
					StatusHumiditySensor status) {
				// The raw humidity value, which may be null, goes to SensorHelper, which returns
				// the drawable id that is then set on the image view.
				statusPartViewHolder.imageStatus.setImageResource(SensorHelper.imageHumidity(status.humidity));
			}
			
			@Override
			protected void handleDefaultStatus(ImageStatusPartViewHolder holder) {
				// Falls back to SensorHelper's default humidity drawable.
				statusPartViewHolder.imageStatus.setImageResource(SensorHelper.defaultHumidityImageId());
			}
		};
		
		// Both handle methods parse the identifier from the same data object, so the text and the
		// image follow the same sensor.
		statusHandler.bind(statusService, statusListener,
				BaseIdentifier.parse(dataObject), statusPartViewHolder.imageStatus, statusPartViewHolder);
	}
}
