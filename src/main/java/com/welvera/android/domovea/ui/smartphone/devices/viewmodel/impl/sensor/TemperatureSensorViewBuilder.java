/*
 * Shows a temperature sensor as a cell with both an image and a text status. The parent builder
 * drives the cell, and both status parts are delegated to one TemperatureSensorViewBuilderHelper
 * built from the same device.
 */
package com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.sensor;

import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.sensor.TemperatureSensorViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.sensor.abstr.ImageAndTextSensorViewBuilderHelper;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.sensor.abstr.ImageAndTextSensorViewBuilder;

public class TemperatureSensorViewBuilder extends ImageAndTextSensorViewBuilder {

    private final TemperatureSensorViewBuilderHelper temperatureSensorViewBuilderHelper;

    public TemperatureSensorViewBuilder(Device dataObject, ViewBuilderArgs args) {
        super(dataObject, args);
        // This runs after super(...) returns, so the inherited statusService, statusListener and
        // imageWorker are set by the time the helper receives them.
        temperatureSensorViewBuilderHelper = new TemperatureSensorViewBuilderHelper(dataObject,
                statusService, statusListener, this.imageWorker);
    }

    @Override
    protected boolean cellPartHasImageAndText() {
        return true;
    }

    @Override
    protected void handleImageStatus(final ImageAndTextSensorViewBuilderHelper.ImageStatusPartViewHolder statusPartViewHolder) {
        // Image and text are filled separately, each from its own holder type. The boolean is
        // passed to the helper as given.
        temperatureSensorViewBuilderHelper.handleImageStatus(statusPartViewHolder, false);
    }

    @Override
    protected void handleTextStatus(ImageAndTextSensorViewBuilderHelper.TextStatusPartViewHolder statusPartViewHolder) {
        temperatureSensorViewBuilderHelper.handleTextStatus(statusPartViewHolder);
    }
}
