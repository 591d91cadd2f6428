/*
 * Tablet view builder for a wind speed sensor whose status is shown as an image plus text. The
 * speed unit is read once from the device metadata and handed as a string to a
 * WindSpeedSensorViewBuilderHelper, which renders both halves of the status. The cell gets no
 * command part, and measure history is fixed to WIND_SPEED with an anemometer button image.
 */
package com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.sensor;

import android.view.View;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.connector.common.MetadataEnum;
import com.welvera.android.domovea.services.history.MeasureHistoryType;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.measure.MeasureViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.sensor.WindSpeedSensorViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.sensor.abstr.ImageAndTextSensorViewBuilderHelper;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.sensor.abstr.ImageAndTextSensorViewBuilder;
import com.welvera.android.domovea.utils.UnitEnum;

public class WindSpeedSensorViewBuilder extends ImageAndTextSensorViewBuilder {

    private final MeasureViewBuilderHelper measureViewBuilderHelper;
    private final WindSpeedSensorViewBuilderHelper windSpeedSensorViewBuilderHelper;
    /**
     * Unit text taken from the UnitEnum that matches the SPEED_UNIT metadata key; it is final, so
     * it stays fixed for the builder's lifetime.
     */
    private final String unit;

    public WindSpeedSensorViewBuilder(Device dataObject, ViewBuilderArgs args) {
        super(dataObject, args);
        this.unit = UnitEnum.getByKey(dataObject.metadata.get(MetadataEnum.SPEED_UNIT.id)).unit;
        // Takes unit, so it is created only after that field is assigned.
        this.windSpeedSensorViewBuilderHelper = new WindSpeedSensorViewBuilderHelper(dataObject, statusService, statusListener, unit, imageWorker);
        this.measureViewBuilderHelper = new MeasureViewBuilderHelper(dataObject, fragmentManager);
    }

    @Override
    protected void handleTextStatus(ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder statusPartViewHolder) {
        // The text and image halves of the holder go to the matching helper methods; the image
        // call passes true as the helper's second argument.
        windSpeedSensorViewBuilderHelper.handleTextStatus(statusPartViewHolder.textStatusPartViewHolder);
    }

    @Override
    protected void handleImageStatus(ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder statusPartViewHolder) {
        windSpeedSensorViewBuilderHelper.handleImageStatus(statusPartViewHolder.imageStatusPartViewHolder, true);
    }

    @Override
    protected View prepareCommandPartForCellView(View convertView) {
        // Returns null instead of inflating any command layout for the cell view.
        return null;
    }

    @Override
    protected MeasureHistoryType getMeasureType() {
        return MeasureHistoryType.WIND_SPEED;
    }

    @Override
    protected int getMeasureButtonImageResId() {
        return R.drawable.b_anemometer;
    }

}
