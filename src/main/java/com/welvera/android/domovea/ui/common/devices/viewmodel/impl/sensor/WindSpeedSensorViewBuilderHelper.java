/*
 * Binds a wind speed sensor's status to the text part and the image part of a status view. Unlike
 * the temperature helper, the unit comes in as a string argument and is matched against the unit
 * strings of the m/s and km/h enum values. Each handle method builds an anonymous
 * StatusHandlerPattern and binds it with the service, the listener, an identifier parsed from the
 * data object, the target view and the holder. handleStatus formats or picks an icon for the
 * received speed, and handleDefaultStatus uses the null-speed output. The icon thresholds live in
 * SensorHelper.imageWindSpeed, which converts km/h to m/s.
 */
package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.sensor;

import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.services.status.sensor.StatusWindSpeedSensor;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.sensor.abstr.ImageAndTextSensorViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.ui.common.support.tools.image.InAppBitmapWorker;
import com.welvera.android.domovea.utils.UnitEnum;

public class WindSpeedSensorViewBuilderHelper extends ImageAndTextSensorViewBuilderHelper {

    private final DataObject dataObject;
    private final StatusService statusService;
    private final StatusSubsetListenerImpl statusListener;
    private final InAppBitmapWorker inAppBitmapWorker;
    private final UnitEnum unit;

    public WindSpeedSensorViewBuilderHelper(DataObject dataObject, StatusService statusService,
                                            StatusSubsetListenerImpl statusListener, String unit, InAppBitmapWorker inAppBitmapWorker) {
        this.dataObject = dataObject;
        this.statusService = statusService;
        this.statusListener = statusListener;
        this.inAppBitmapWorker = inAppBitmapWorker;
        // equals is called on the enum's unit string, so a null or unrecognised argument just
        // yields a null unit. With a null unit, a null speed still gets the default icon, but a
        // non-null speed ends in imageWindSpeed's exception branch.
        this.unit = UnitEnum.METER_PER_SECOND.unit.equals(unit) ? UnitEnum.METER_PER_SECOND
                : UnitEnum.KILOMETER_PER_HOUR.unit.equals(unit) ? UnitEnum.KILOMETER_PER_HOUR
                : null;
    }

    public void handleTextStatus(final TextStatusPartViewHolder statusPartViewHolder) {
        //get associated status
        StatusHandlerPattern<StatusWindSpeedSensor, TextStatusPartViewHolder, BaseIdentifier> statusHandler =
                new StatusHandlerPattern<StatusWindSpeedSensor, TextStatusPartViewHolder, BaseIdentifier>() {

                    @Override
                    protected void handleHolderRecycling(TextStatusPartViewHolder oldTextStatusPartViewHolder) {
                        //NOP
                    }

                    @Override
                    protected void handleStatus(TextStatusPartViewHolder textStatusPartViewHolder, StatusWindSpeedSensor statusWindSpeedSensor) {
                        // Converting the speed to float only when it is non-null keeps a missing
                        // speed as null for formatUnit rather than unboxing it.
                        statusPartViewHolder.textStatus.setText(
                                UnitUtils.formatUnit(
                                        statusWindSpeedSensor.speed != null ? statusWindSpeedSensor.speed.floatValue() : null,
                                        unit));
                    }

                    @Override
                    protected void handleDefaultStatus(TextStatusPartViewHolder textStatusPartViewHolder) {
                        // The (Float) cast selects formatUnit's Float parameter, so the
                        // placeholder text has the same format as a null speed.
                        statusPartViewHolder.textStatus.setText(UnitUtils.formatUnit((Float) null, unit));
                    }
                };

        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject),
                statusPartViewHolder.textStatus, statusPartViewHolder);
    }

    public void handleImageStatus(final ImageStatusPartViewHolder statusPartViewHolder, final boolean isSmall) {
        //get associated status
        StatusHandlerPattern<StatusWindSpeedSensor, ImageStatusPartViewHolder, BaseIdentifier> statusHandler =
                new StatusHandlerPattern<StatusWindSpeedSensor, ImageStatusPartViewHolder, BaseIdentifier>() {

                    @Override
                    protected void handleHolderRecycling(ImageStatusPartViewHolder oldImageStatusPartViewHolder) {
                        //NOP
                    }

                    @Override
                    protected void handleStatus(ImageStatusPartViewHolder imageStatusPartViewHolder, StatusWindSpeedSensor statusWindSpeedSensor) {
                        // The icon is loaded into the imageStatus of the holder passed to
                        // handleImageStatus. A null speed yields the default icon for the
                        // requested size.
                        smoothLoadImage(inAppBitmapWorker,
                                SensorHelper.imageWindSpeed(statusWindSpeedSensor.speed, unit, isSmall),
                                statusPartViewHolder.imageStatus);
                    }

                    @Override
                    protected void handleDefaultStatus(ImageStatusPartViewHolder imageStatusPartViewHolder) {
                        // This is the same icon imageWindSpeed returns for a null speed.
                        smoothLoadImage(inAppBitmapWorker,
                                SensorHelper.defaultWindImageID(isSmall),
                                statusPartViewHolder.imageStatus);
                    }
                };

        // The data object is parsed into an identifier on every call. The image view is the bind
        // target along with its holder.
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject),
                statusPartViewHolder.imageStatus, statusPartViewHolder);
    }
}
