/*
 * Binds a binary sensor's state to a cell's image part and text part through two independent
 * status handlers. The constructor resolves the active and inactive labels once, from device
 * metadata or string resources. Each handle method creates its own handler and binds it to its own
 * holder and view, so the image and text parts update separately. The default status is shown as
 * the inactive state on both parts.
 */
package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.sensor;

import android.content.res.Resources;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.connector.common.MetadataEnum;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.services.status.sensor.StatusBinarySensor;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.sensor.abstr.ImageAndTextSensorViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.ui.common.support.tools.image.InAppBitmapWorker;

public class BinarySensorViewBuilderHelper {

    private final DataObject dataObject;

    private final StatusService statusService;

    private final StatusSubsetListenerImpl statusListener;

    private final InAppBitmapWorker imageWorker;

    private final Resources resources;

    /**
     * Label for a true binaryState: the metadata value whenever the custom-on key is present,
     * otherwise the generic string.
     */
    private final String activate;

    /**
     * Label for a false binaryState and for the default status.
     */
    private final String desactivate;

    // //////////////////////////////////////////////////////////////////////////////////////////////
    // CONSTRUCTORS
    // //////////////////////////////////////////////////////////////////////////////////////////////

    public BinarySensorViewBuilderHelper(final Device dataObject, StatusService statusService, StatusSubsetListenerImpl statusListener, InAppBitmapWorker imageWorker, Resources resources) {

        this.dataObject = dataObject;
        this.statusService = statusService;
        this.statusListener = statusListener;
        this.imageWorker = imageWorker;
        this.resources = resources;

        // Key presence decides, so a present but empty value produces an empty label instead of
        // falling back to the resource.
        if(dataObject.metadata.containsKey(MetadataEnum.CUSTOM_LABEL_ON.id)) {
            activate = dataObject.metadata.get(MetadataEnum.CUSTOM_LABEL_ON.id);
        } else {
            activate = resources.getString(R.string.activate_key);
        }
        if(dataObject.metadata.containsKey(MetadataEnum.CUSTOM_LABEL_OFF.id)) {
            desactivate = dataObject.metadata.get(MetadataEnum.CUSTOM_LABEL_OFF.id);
        } else {
            desactivate = resources.getString(R.string.deactivate_key);
        }
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////
    // PUBLIC
    // //////////////////////////////////////////////////////////////////////////////////////////////

    public void handleImageStatus(final ImageAndTextSensorViewBuilderHelper.ImageStatusPartViewHolder statusPartViewHolder) {

        // The overrides use the captured statusPartViewHolder, not the holder argument, so each
        // handler only updates the holder it was made for.
        StatusHandlerPattern<StatusBinarySensor, ImageAndTextSensorViewBuilderHelper.ImageStatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusBinarySensor, ImageAndTextSensorViewBuilderHelper.ImageStatusPartViewHolder, BaseIdentifier>() {
            // No reset needed, because both the status path and the default path redraw the image.
            @Override
            protected void handleHolderRecycling(ImageAndTextSensorViewBuilderHelper.ImageStatusPartViewHolder holder) {
            }

            @Override
            protected void handleStatus(ImageAndTextSensorViewBuilderHelper.ImageStatusPartViewHolder holder, StatusBinarySensor status) {
                // binaryState true shows the on icon, false the off icon.
                if(status.binaryState) {
                    smoothLoadImage(imageWorker, R.drawable.stateindication_s_on, statusPartViewHolder.imageStatus);
                }
                else {
                    smoothLoadImage(imageWorker, R.drawable.stateindication_s_off, statusPartViewHolder.imageStatus);
                }
            }

            @Override
            protected void handleDefaultStatus(ImageAndTextSensorViewBuilderHelper.ImageStatusPartViewHolder holder) {
                // The default status is drawn with the off icon.
                smoothLoadImage(imageWorker, R.drawable.stateindication_s_off, statusPartViewHolder.imageStatus);
            }
        };
        // bind the handler
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), statusPartViewHolder.imageStatus, statusPartViewHolder);
    }


    /**
     * Same flow as handleImageStatus, but it targets the text view, which is also the view passed
     * to bind.
     */
    public void handleTextStatus(final ImageAndTextSensorViewBuilderHelper.TextStatusPartViewHolder statusPartViewHolder) {
        StatusHandlerPattern<StatusBinarySensor, ImageAndTextSensorViewBuilderHelper.TextStatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusBinarySensor, ImageAndTextSensorViewBuilderHelper.TextStatusPartViewHolder, BaseIdentifier>() {
            // No reset needed, since every path sets the text.
            @Override
            protected void handleHolderRecycling(ImageAndTextSensorViewBuilderHelper.TextStatusPartViewHolder holder) {
            }

            @Override
            protected void handleStatus(ImageAndTextSensorViewBuilderHelper.TextStatusPartViewHolder holder, StatusBinarySensor status) {
                // For example, with "Open" under the custom-on key and no custom-off key, true
                // shows "Open" and false shows the generic deactivate string.
                if(status.binaryState) {
                    statusPartViewHolder.textStatus.setText(activate);
                }
                else {
                    statusPartViewHolder.textStatus.setText(desactivate);
                }
            }

            @Override
            protected void handleDefaultStatus(ImageAndTextSensorViewBuilderHelper.TextStatusPartViewHolder holder) {
                // The default status shows the inactive label.
                statusPartViewHolder.textStatus.setText(desactivate);
            }
        };
        // bind the handler
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), statusPartViewHolder.textStatus, statusPartViewHolder);
    }
}
