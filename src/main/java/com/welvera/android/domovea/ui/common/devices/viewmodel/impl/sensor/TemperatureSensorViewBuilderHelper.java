/*
 * Binds a temperature device's status to the text part and the image part of a status view. The
 * unit is read once from the device metadata in the constructor and shared by both parts. Each
 * handle method builds an anonymous StatusHandlerPattern and binds it with the status service, the
 * listener, an identifier parsed from the device, the target view and the holder. In that pattern,
 * handleStatus renders a StatusTemperatureSensor, and handleDefaultStatus renders the output used
 * for a missing reading. Text goes through UnitUtils.formatUnit, and icons are chosen by
 * SensorHelper.imageTemperature and loaded with the inherited smoothLoadImage.
 */
package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.sensor;

import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.connector.common.MetadataEnum;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.services.status.sensor.StatusTemperatureSensor;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.sensor.abstr.ImageAndTextSensorViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.ui.common.support.tools.image.InAppBitmapWorker;
import com.welvera.android.domovea.utils.UnitEnum;

public class TemperatureSensorViewBuilderHelper extends ImageAndTextSensorViewBuilderHelper {

    private final Device dataObject;
    private final StatusService statusService;
    private final StatusSubsetListenerImpl statusListener;
    private final InAppBitmapWorker inAppBitmapWorker;
    private final UnitEnum unit;

    public TemperatureSensorViewBuilderHelper(Device dataObject,
                                              StatusService statusService, StatusSubsetListenerImpl statusListener, InAppBitmapWorker inAppBitmapWorker) {
        this.dataObject = dataObject;
        this.statusService = statusService;
        this.statusListener = statusListener;
        this.inAppBitmapWorker = inAppBitmapWorker;
        // The field is final, so metadata changes after construction are not seen. When a reading
        // is present, SensorHelper.imageTemperature only accepts Celsius or Fahrenheit, so this
        // key must resolve to one of those for the icon to render.
        this.unit = UnitEnum.getByKey(dataObject.metadata.get(MetadataEnum.TEMPERATURE_UNIT.id));
    }

    public void handleTextStatus(final TextStatusPartViewHolder statusPartViewHolder) {
        //get associated status
        StatusHandlerPattern<StatusTemperatureSensor, TextStatusPartViewHolder, BaseIdentifier> statusHandler =
                new StatusHandlerPattern<StatusTemperatureSensor, TextStatusPartViewHolder, BaseIdentifier>() {

                    @Override
                    protected void handleHolderRecycling(TextStatusPartViewHolder oldTextStatusPartViewHolder) {
                        //NOP
                    }

                    @Override
                    protected void handleStatus(TextStatusPartViewHolder textStatusPartViewHolder, StatusTemperatureSensor statusTemperatureSensor) {
                        // The null check keeps a missing temperature from being unboxed. A null is
                        // passed on to formatUnit, as in the default case.
                        statusPartViewHolder.textStatus.setText(
                                UnitUtils.formatUnit(
                                        statusTemperatureSensor.temperature != null ? statusTemperatureSensor.temperature.floatValue() : null,
                                        unit));
                    }

                    @Override
                    protected void handleDefaultStatus(TextStatusPartViewHolder textStatusPartViewHolder) {
                        // The (Float) cast makes null select formatUnit's Float parameter. The
                        // placeholder therefore goes through the same formatting as a null
                        // temperature in handleStatus.
                        statusPartViewHolder.textStatus.setText(UnitUtils.formatUnit((Float) null, unit));
                    }
                };

        // The identifier is parsed from the device on every call. The text view is passed as the
        // bind target along with its holder.
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject),
                statusPartViewHolder.textStatus, statusPartViewHolder);

    }

    public void handleImageStatus(final ImageStatusPartViewHolder statusPartViewHolder, final boolean isSmall) {
        //get associated status
        StatusHandlerPattern<StatusTemperatureSensor, ImageStatusPartViewHolder, BaseIdentifier> statusHandler =
                new StatusHandlerPattern<StatusTemperatureSensor, ImageStatusPartViewHolder, BaseIdentifier>() {

                    @Override
                    protected void handleHolderRecycling(ImageStatusPartViewHolder oldImageStatusPartViewHolder) {
                        //NOP
                    }

                    @Override
                    protected void handleStatus(ImageStatusPartViewHolder imageStatusPartViewHolder, StatusTemperatureSensor statusTemperatureSensor) {
                        // The Double is passed unconverted. SensorHelper returns the default icon
                        // for a null temperature, so this matches handleDefaultStatus in that
                        // case.
                        smoothLoadImage(inAppBitmapWorker,
                                SensorHelper.imageTemperature(statusTemperatureSensor.temperature, unit, isSmall),
                                imageStatusPartViewHolder.imageStatus);
                    }

                    @Override
                    protected void handleDefaultStatus(ImageStatusPartViewHolder imageStatusPartViewHolder) {
                        // This is the same icon SensorHelper uses for a null reading at the given
                        // size.
                        smoothLoadImage(inAppBitmapWorker,
                                SensorHelper.defaultTemperatureImageID(isSmall),
                                imageStatusPartViewHolder.imageStatus);
                    }
                };

        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject),
                statusPartViewHolder.imageStatus, statusPartViewHolder);

    }
}
