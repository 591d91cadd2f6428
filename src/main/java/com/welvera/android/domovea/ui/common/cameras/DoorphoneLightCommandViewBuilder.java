/*
 * Builds the button command view for a light linked to a doorphone. The static inflate fills a
 * ViewStub through the base builder, then stores the extra status image in a subclass holder.
 * render runs the base rendering and then binds that image to the light's status. The binding uses
 * a StatusHandlerPattern keyed by the identifier parsed from the data object. The image shows the
 * on indicator while powerState is true, and the off indicator otherwise or when no status is
 * known. render casts the view's tag to this class's holder, so it needs a view made by this
 * inflate.
 */
package com.welvera.android.domovea.ui.common.cameras;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.resource.ResourceService;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.services.status.lights.StatusLight;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.AbstractButtonCommandViewBuilder;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.ui.common.support.tools.image.InAppBitmapWorker;

public class DoorphoneLightCommandViewBuilder extends AbstractButtonCommandViewBuilder
{
    private final InAppBitmapWorker imageWorker;

    public DoorphoneLightCommandViewBuilder(InAppBitmapWorker imageWorker, Resources resources, StatusService statusService,
            ResourceService resourceService, StatusSubsetListenerImpl statusListener, DataObject dataObject)
    {
        super(resources, statusService, resourceService, statusListener, dataObject);
        this.imageWorker = imageWorker;
    }

    /** Inflate a new View, of the type used by us, in the {@link ViewStub} {@code viewStub}.
     * The inflated view is returned */
    public static View inflate(ViewStub viewStub)
    {
        DoorphoneLightButtonCommandViewHolder buttonCommandViewHolder = new DoorphoneLightButtonCommandViewHolder();
        // The holder is passed in so the base can fill its common fields. The status image is then
        // looked up on the same result view.
        View resultView = AbstractButtonCommandViewBuilder.inflate(viewStub, 2, R.layout.common_devices_viewmodel_impl_doorphone_light_command_image, buttonCommandViewHolder);

        buttonCommandViewHolder.statusImage = (ImageView) resultView.findViewById(R.id.status_image);

        return resultView;
    }

    @Override
    public void render(View view, boolean hasRights)
    {
        super.render(view, hasRights);

        final DoorphoneLightButtonCommandViewHolder buttonCommandViewHolder = (DoorphoneLightButtonCommandViewHolder) view.getTag();

        // statusImage is null when the inflated layout has no status_image view. In that case no
        // status is bound and only the base rendering applies.
        if (buttonCommandViewHolder.statusImage != null)
        {
            StatusHandlerPattern<StatusLight, DoorphoneLightButtonCommandViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusLight, DoorphoneLightButtonCommandViewHolder, BaseIdentifier>()
            {
                @Override
                protected void handleStatus(DoorphoneLightButtonCommandViewHolder holder, StatusLight status)
                {
                    if (status.powerState)
                    {
                        smoothLoadImage(imageWorker, R.drawable.stateindication_s_on, holder.statusImage);
                    }
                    else
                    {
                        smoothLoadImage(imageWorker, R.drawable.stateindication_s_off, holder.statusImage);
                    }
                }

                @Override
                protected void handleDefaultStatus(DoorphoneLightButtonCommandViewHolder holder)
                {
                    // Used when no light status is available, so an unknown state looks the same
                    // as off.
                    smoothLoadImage(imageWorker, R.drawable.stateindication_s_off, holder.statusImage);
                }

                @Override
                protected void handleHolderRecycling(DoorphoneLightButtonCommandViewHolder holder)
                {
                    // Unused
                }
            };

            // statusService, statusListener and dataObject come from the base builder. The handler
            // is bound to the image view, and its callbacks receive this holder.
            statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), buttonCommandViewHolder.statusImage, buttonCommandViewHolder);
        }
    }

    /**
     * Adds the status image to the base holder's fields; only inflate fills it.
     */
    private static class DoorphoneLightButtonCommandViewHolder extends AbstractButtonCommandViewBuilder.ButtonCommandViewHolder
    {
        private ImageView statusImage;
    }


}
