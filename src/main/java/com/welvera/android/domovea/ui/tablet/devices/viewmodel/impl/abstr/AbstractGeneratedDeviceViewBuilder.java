/*
 * Builds a device cell's command part from the tablet cell configuration, and reuses the cell's
 * state-part builder for the command-and-state area of the detail view.
 */
package com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.abstr;

import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.tools.InlineCommandViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.tools.InlineCommandWithStateViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.tools.TabletCellsAndDetailsViewsConfig;

public abstract class AbstractGeneratedDeviceViewBuilder extends DeviceViewBuilder {

    public static final String TAG = AbstractGeneratedDeviceViewBuilder.class.getSimpleName();

    public AbstractGeneratedDeviceViewBuilder(Device dataObject, ViewBuilderArgs args) {
        super(dataObject, args);
    }

    @Override
    protected View prepareCommandAndStatePartForDetailView(ViewStub viewStub) {
        // The detail stub is filled by the same state hook as the cell; with the base hook, which
        // returns null, it stays uninflated.
        return prepareStatePartForCellView(viewStub);
    }

    /**
     * Builds the inline command view only when hasSpecificDetailPart is false and a cell
     * configuration exists (getTabletConfigurationViews(false)); otherwise it returns null and the
     * caller keeps its current command part. A ViewStub is inflated on first use, and the inflated
     * view is returned so that later calls receive it.
     */
    @Override
    protected View prepareCommandPartForCellView(View contentView) {
        View view = null;
        if (!hasSpecificDetailPart()) {
            TabletCellsAndDetailsViewsConfig tabletConfigurationViews = getTabletConfigurationViews(false);
            if (tabletConfigurationViews != null) {
                if (contentView instanceof ViewStub) {
                    contentView = InlineCommandViewBuilder.inflate((ViewStub) contentView);
                }
                InlineCommandWithStateViewBuilder viewBuilder = new InlineCommandWithStateViewBuilder(this.resources,
                        this.statusService, this.resourceService, this.statusListener, dataObject);

                viewBuilder.loadCellViewFromConfiguation(contentView, tabletConfigurationViews);
                // The render flag comes from RightsUtils.hasCommandRight for this device.
                viewBuilder.render(contentView, RightsUtils.hasCommandRight(dataObject));
                view = contentView;
            }
        }
        return view;
    }
}
