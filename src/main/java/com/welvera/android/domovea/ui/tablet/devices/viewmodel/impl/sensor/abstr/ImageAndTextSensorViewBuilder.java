/*
 * Builds the state part of a sensor cell that shows both an image and a text status, and leaves
 * filling each of them to subclasses. On first use the given view is a stub, which is inflated
 * with the shared image-and-text layout; a holder caching the image and text views is then stored
 * in its tag. Later calls read that holder back instead of looking the views up again.
 * handleImageStatus and then handleTextStatus run on every call, for new and reused views alike.
 */
package com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.sensor.abstr;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.sensor.abstr.ImageAndTextSensorViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.sensor.abstr.ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.DataObjectViewBuilderTypeEnum;

public abstract class ImageAndTextSensorViewBuilder extends SensorViewBuilder {

    public ImageAndTextSensorViewBuilder(Device dataObject, ViewBuilderArgs viewBuilderArgs) {
        super(dataObject, viewBuilderArgs);
    }


    @Override
    public int getViewModelType() {
        // Returns the image-and-text type constant, which keeps these builders apart from the
        // text-only sensor builders that report a different type.
        return DataObjectViewBuilderTypeEnum.IMAGE_AND_TEXT_SENSOR_VIEWMODEL;
    }

    @Override
    protected View prepareStatePartForCellView(View stateView) {
        ImageAndTextStatusPartViewHolder viewHolder;
        // A stub means the part has not been inflated yet. Any other view is taken to be one
        // inflated here earlier, so its tag must hold an ImageAndTextStatusPartViewHolder.
        if (stateView instanceof ViewStub) {
            ((ViewStub) stateView).setLayoutResource(R.layout.common_devices_impl_imageandtext_statepart);
            // inflate swaps the stub out of its parent, so the inflated view is the one that gets
            // tagged and returned.
            stateView = ((ViewStub) stateView).inflate();
            viewHolder = new ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder();
            viewHolder.imageStatusPartViewHolder.imageStatus = (ImageView) stateView.findViewById(R.id.status);
            viewHolder.textStatusPartViewHolder.textStatus = (TextView) stateView.findViewById(R.id.status_text);
            stateView.setTag(viewHolder);
        } else {
            viewHolder = (ImageAndTextStatusPartViewHolder) stateView.getTag();
        }

        // This runs on both branches, so a reused view is refilled with the current device's
        // status.
        handleImageStatus(viewHolder);
        handleTextStatus(viewHolder);
        return stateView;
    }

    protected abstract void handleImageStatus(ImageAndTextStatusPartViewHolder viewHolder);

    protected abstract void handleTextStatus(ImageAndTextStatusPartViewHolder viewHolder);
}
