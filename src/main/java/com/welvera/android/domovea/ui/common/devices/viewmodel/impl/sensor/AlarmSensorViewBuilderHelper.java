/*
 * Binds an alarm sensor's status to a cell's image part and text part through two independent
 * status handlers. The constructor resolves the active and inactive labels once, from device
 * metadata or string resources. handleImageStatus and handleTextStatus each create their own
 * handler and bind it to their own holder and view, so a cell can use either one or both. Both
 * paths show the default status the same way as an inactive alarm.
 */
package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.sensor;

import android.content.res.Resources;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.connector.common.MetadataEnum;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.services.status.sensor.StatusAlarmSensor;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.sensor.abstr.ImageAndTextSensorViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.ui.common.support.tools.image.InAppBitmapWorker;

public class AlarmSensorViewBuilderHelper {

    private final DataObject dataObject;

    private final StatusService statusService;

    private final StatusSubsetListenerImpl statusListener;

    private final InAppBitmapWorker imageWorker;

    private final Resources resources;

    /**
     * Text for an active alarm: the metadata value whenever the custom-on key is present,
     * otherwise the generic string; it is fixed after construction.
     */
    private final String activate;

    /**
     * Text for an inactive alarm, which is also shown for the default status.
     */
    private final String desactivate;


    // //////////////////////////////////////////////////////////////////////////////////////////////
    // CONSTRUCTORS
    // //////////////////////////////////////////////////////////////////////////////////////////////

    public AlarmSensorViewBuilderHelper(final Device dataObject, StatusService statusService, StatusSubsetListenerImpl statusListener, InAppBitmapWorker imageWorker, Resources resources) {

        this.dataObject = dataObject;
        this.statusService = statusService;
        this.statusListener = statusListener;
        this.imageWorker = imageWorker;
        this.resources = resources;

        // A present key wins even when its value is empty or null; only an absent key falls back
        // to the resource.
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
        // The overrides draw into the captured statusPartViewHolder instead of the holder
        // argument, so each handler only touches the holder it was created for.
        StatusHandlerPattern<StatusAlarmSensor, ImageAndTextSensorViewBuilderHelper.ImageStatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusAlarmSensor, ImageAndTextSensorViewBuilderHelper.ImageStatusPartViewHolder, BaseIdentifier>() {
            // Nothing to reset here, because both the status path and the default path redraw the
            // image.
            @Override
            protected void handleHolderRecycling(ImageAndTextSensorViewBuilderHelper.ImageStatusPartViewHolder holder) {
            }

            @Override
            protected void handleStatus(ImageAndTextSensorViewBuilderHelper.ImageStatusPartViewHolder holder, StatusAlarmSensor status) {
                // alarmStatus true shows the alarm-on icon; false shows the alarm-off icon.
                if(status.alarmStatus) {
                    smoothLoadImage(imageWorker, R.drawable.stateindication_s_alarmon, statusPartViewHolder.imageStatus);
                }
                else {
                    smoothLoadImage(imageWorker, R.drawable.stateindication_s_alarmoff, statusPartViewHolder.imageStatus);
                }
            }

            @Override
            protected void handleDefaultStatus(ImageAndTextSensorViewBuilderHelper.ImageStatusPartViewHolder holder) {
                // The default status is drawn as no alarm.
                smoothLoadImage(imageWorker, R.drawable.stateindication_s_alarmoff, statusPartViewHolder.imageStatus);
            }
        };
        // bind the handler
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), statusPartViewHolder.imageStatus, statusPartViewHolder);
    }

    /**
     * Same flow as handleImageStatus, but it writes the resolved labels into the text view, and
     * that view is the one passed to bind.
     */
    public void handleTextStatus(final ImageAndTextSensorViewBuilderHelper.TextStatusPartViewHolder statusPartViewHolder) {
        StatusHandlerPattern<StatusAlarmSensor, ImageAndTextSensorViewBuilderHelper.TextStatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusAlarmSensor, ImageAndTextSensorViewBuilderHelper.TextStatusPartViewHolder, BaseIdentifier>() {
            // Nothing to reset, since every path sets the text.
            @Override
            protected void handleHolderRecycling(ImageAndTextSensorViewBuilderHelper.TextStatusPartViewHolder holder) {
            }

            @Override
            protected void handleStatus(ImageAndTextSensorViewBuilderHelper.TextStatusPartViewHolder holder, StatusAlarmSensor status) {
                // For example, with "Quiet" stored under the custom-off key, a false alarmStatus
                // shows "Quiet", and a true one shows the custom-on value or the generic activate
                // string.
                if(status.alarmStatus) {
                    statusPartViewHolder.textStatus.setText(activate);
                }
                else {
                    statusPartViewHolder.textStatus.setText(desactivate);
                }
            }

            @Override
            protected void handleDefaultStatus(ImageAndTextSensorViewBuilderHelper.TextStatusPartViewHolder holder) {
                // The default status shows the inactive label, as a false alarmStatus would.
                statusPartViewHolder.textStatus.setText(desactivate);
            }
        };
        // bind the handler
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), statusPartViewHolder.textStatus, statusPartViewHolder);
    }
}
