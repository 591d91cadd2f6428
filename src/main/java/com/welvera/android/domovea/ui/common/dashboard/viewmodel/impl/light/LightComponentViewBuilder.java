/*
 * Builds the command part of a light group dashboard entry. It inflates a two-button strip into
 * the given stub and adds a turn-off command, then a turn-on command, both taken from a
 * DashboardLightGroupHelper. The rest of the entry is left to the
 * GroupDashboardComponentViewBuilder superclass.
 */
package com.welvera.android.domovea.ui.common.dashboard.viewmodel.impl.light;

import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.ui.common.dashboard.helper.DashboardLightGroupHelper;
import com.welvera.android.domovea.ui.common.dashboard.model.DashboardGroupModel;
import com.welvera.android.domovea.ui.common.dashboard.viewmodel.impl.abstr.GroupDashboardComponentViewBuilder;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.CustomViewButtonCommandViewBuilder;

public class LightComponentViewBuilder extends GroupDashboardComponentViewBuilder {
    /********
     * Initializers
     ********/

    public LightComponentViewBuilder(DashboardGroupModel model, ViewBuilderArgs args) {
        super(model, args);

        // Assigns the helper field inherited from the superclass. prepareCommandsPartView casts
        // that field to DashboardLightGroupHelper, so the cast holds only because this constructor
        // sets it to that type. The two commands added there match the count 2 passed to inflate.
        this.helper = new DashboardLightGroupHelper(model.dataObject, commandService, statusService, statusListener, imageWorker, resources);
    }

    /********
     * Protected methods
     ********/

    @Override
    protected void prepareCommandsPartView(ViewStub commandViewStub) {
        // inflate ui content
        View commandLayout = CustomViewButtonCommandViewBuilder.inflate(commandViewStub, 2,
                R.layout.common_dashboard_viewmodel_impl_tools_2buttonscommand);

        // create updater
        CustomViewButtonCommandViewBuilder customViewButtonCommandViewBuilder = new CustomViewButtonCommandViewBuilder(resources, statusService,
                resourceService, statusListener, model.dataObject);

        // attach commands

        // off
        customViewButtonCommandViewBuilder.addCommand(((DashboardLightGroupHelper) helper).getTurnOffCommand());

        // on
        customViewButtonCommandViewBuilder.addCommand(((DashboardLightGroupHelper) helper).getTurnOnCommand());

        // forgive area click
        customViewButtonCommandViewBuilder.renderLayoutClickable(commandLayout, true);
    }
}
