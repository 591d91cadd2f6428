/*
 * Shows a wind speed sensor as a cell with both an image and a text status. Image and text
 * handling are delegated to one WindSpeedSensorViewBuilderHelper. That helper is given the device,
 * the parent's status service, listener and image worker, and the speed unit string read from the
 * device metadata.
 */
package com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.sensor;

import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.connector.common.MetadataEnum;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.sensor.WindSpeedSensorViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.sensor.abstr.ImageAndTextSensorViewBuilderHelper;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.sensor.abstr.ImageAndTextSensorViewBuilder;
import com.welvera.android.domovea.utils.UnitEnum;

public class WindSpeedSensorViewBuilder extends ImageAndTextSensorViewBuilder {

    private final String unit;
    private final WindSpeedSensorViewBuilderHelper windSpeedSensorViewBuilderHelper;

    public WindSpeedSensorViewBuilder(Device dataObject, ViewBuilderArgs args) {
        super(dataObject, args);
        // Only the unit's display string is kept, not the UnitEnum. The helper receives it for
        // formatting the text status.
        unit = UnitEnum.getByKey(dataObject.metadata.get(MetadataEnum.SPEED_UNIT.id)).unit;
        windSpeedSensorViewBuilderHelper = new WindSpeedSensorViewBuilderHelper(dataObject,
                statusService, statusListener, this.unit, this.imageWorker);
    }

    @Override
    protected boolean cellPartHasImageAndText() {
        return true;
    }

    @Override
    protected void handleImageStatus(final ImageAndTextSensorViewBuilderHelper.ImageStatusPartViewHolder statusPartViewHolder) {
       // The boolean is passed to the helper as given, as in the other image-and-text sensor
       // builders.
       windSpeedSensorViewBuilderHelper.handleImageStatus(statusPartViewHolder, false);

    }

    @Override
    protected void handleTextStatus(ImageAndTextSensorViewBuilderHelper.TextStatusPartViewHolder statusPartViewHolder) {
        windSpeedSensorViewBuilderHelper.handleTextStatus(statusPartViewHolder);

    }

}
