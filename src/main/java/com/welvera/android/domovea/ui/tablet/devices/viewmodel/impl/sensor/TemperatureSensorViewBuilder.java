/*
 * Tablet view builder for a temperature sensor whose status is shown as an image plus text. Text
 * and image rendering go to a TemperatureSensorViewBuilderHelper built from the device and the
 * inherited status service, listener and image worker. The measure history type is fixed to
 * TEMPERATURE, with a thermometer button image.
 */
package com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.sensor;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.services.history.MeasureHistoryType;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.measure.MeasureViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.sensor.TemperatureSensorViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.sensor.abstr.ImageAndTextSensorViewBuilderHelper;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.sensor.abstr.ImageAndTextSensorViewBuilder;

public class TemperatureSensorViewBuilder extends ImageAndTextSensorViewBuilder {

    private final TemperatureSensorViewBuilderHelper temperatureSensorViewBuilderHelper;

    /**
     * Protected, unlike the status helper, so subclasses can reach it; it is built from the device
     * and the inherited fragmentManager.
     */
    protected MeasureViewBuilderHelper measureViewBuilderHelper;

    public TemperatureSensorViewBuilder(Device dataObject, ViewBuilderArgs args) {
        super(dataObject, args);
        // Created after super(...) because it takes statusService, statusListener and imageWorker,
        // which come from the superclass.
        this.temperatureSensorViewBuilderHelper = new TemperatureSensorViewBuilderHelper(dataObject, statusService, statusListener, imageWorker);
        this.measureViewBuilderHelper = new MeasureViewBuilderHelper(dataObject, fragmentManager);
    }

    @Override
    protected void handleTextStatus(ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder statusPartViewHolder) {
        // Only the text sub-holder is handed over here; the image sub-holder goes through
        // handleImageStatus.
        temperatureSensorViewBuilderHelper.handleTextStatus(statusPartViewHolder.textStatusPartViewHolder);
    }

    @Override
    protected void handleImageStatus(ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder statusPartViewHolder) {
        temperatureSensorViewBuilderHelper.handleImageStatus(statusPartViewHolder.imageStatusPartViewHolder, true);
    }

    @Override
    protected MeasureHistoryType getMeasureType() {
        return MeasureHistoryType.TEMPERATURE;
    }

    @Override
    protected int getMeasureButtonImageResId() {
        return R.drawable.b_thermometer;
    }

}
