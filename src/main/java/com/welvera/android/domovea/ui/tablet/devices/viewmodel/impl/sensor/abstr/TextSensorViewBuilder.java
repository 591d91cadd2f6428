/*
 * Builds a text-only state part for sensor cells. The first time, a stub is inflated with the
 * basic text layout, and a holder for its status text view is stored in the view's tag. Later
 * calls reuse that holder. Each call then has the subclass fill the holder through
 * handleTextStatus.
 */
package com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.sensor.abstr;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.sensor.abstr.TextSensorViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.sensor.abstr.TextSensorViewBuilderHelper.TextStatusPartViewHolder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.DataObjectViewBuilderTypeEnum;

public abstract class TextSensorViewBuilder extends SensorViewBuilder {

    public TextSensorViewBuilder(Device dataObject, ViewBuilderArgs viewBuilderArgs) {
        super(dataObject, viewBuilderArgs);
    }

    @Override
    public int getViewModelType() {
        return DataObjectViewBuilderTypeEnum.TEXT_SENSOR_VIEWMODEL_TYPE;
    }

    @Override
    protected View prepareStatePartForCellView(View stateView) {
        TextStatusPartViewHolder viewHolder;
        // A non-stub view is assumed to have been inflated here earlier, so its tag must be a
        // TextStatusPartViewHolder.
        if (stateView instanceof ViewStub) {
            ((ViewStub) stateView).setLayoutResource(R.layout.common_devices_viewmodel_impl_basicsensor_statepart_text);
            // The view returned by inflate replaces the stub, so it is the one that gets tagged
            // and returned.
            stateView = ((ViewStub) stateView).inflate();
            viewHolder = new TextSensorViewBuilderHelper.TextStatusPartViewHolder();
            viewHolder.textStatus = (TextView) stateView.findViewById(R.id.status_text);

            stateView.setTag(viewHolder);
        } else {
            viewHolder = (TextStatusPartViewHolder) stateView.getTag();
        }

        // This runs on both branches, so reused cells always show the current device's text.
        handleTextStatus(viewHolder);
        return stateView;
    }


    protected abstract void handleTextStatus(TextStatusPartViewHolder viewHolder);
}
