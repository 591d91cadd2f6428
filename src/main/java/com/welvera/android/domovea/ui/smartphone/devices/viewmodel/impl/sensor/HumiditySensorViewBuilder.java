/*
 * Shows a humidity sensor through the shared image-and-text sensor builder. Its helper gets only
 * the device, the status service and the listener, with no image worker or resources.
 */
package com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.sensor;

import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.sensor.HumiditySensorViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.sensor.abstr.ImageAndTextSensorViewBuilderHelper;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.sensor.abstr.ImageAndTextSensorViewBuilder;

public class HumiditySensorViewBuilder extends ImageAndTextSensorViewBuilder {

    private final HumiditySensorViewBuilderHelper humiditySensorViewBuilderHelper;

    public HumiditySensorViewBuilder(final Device dataObject, final ViewBuilderArgs viewBuilderArgs) {
        super(dataObject, viewBuilderArgs);
        this.humiditySensorViewBuilderHelper = new HumiditySensorViewBuilderHelper(dataObject, statusService, statusListener);
    }

    /**
     * Returns true for the cell-part image-and-text switch, like the CO2 and luminosity builders.
     */
    @Override
    protected boolean cellPartHasImageAndText() {
        return true;
    }

    /**
     * The image and text callbacks go to the helper field unchanged, so any change to how humidity
     * is drawn belongs in that helper.
     */
    @Override
    protected void handleImageStatus(final ImageAndTextSensorViewBuilderHelper.ImageStatusPartViewHolder statusPartViewHolder) {
        this.humiditySensorViewBuilderHelper.handleImageStatus(statusPartViewHolder);
    }

    @Override
    protected void handleTextStatus(final ImageAndTextSensorViewBuilderHelper.TextStatusPartViewHolder statusPartViewHolder) {
        this.humiditySensorViewBuilderHelper.handleTextStatus(statusPartViewHolder);
    }
}
