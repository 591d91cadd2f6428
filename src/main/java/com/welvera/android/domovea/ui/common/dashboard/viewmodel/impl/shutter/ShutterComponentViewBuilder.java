/*
 * Builds the dashboard component for a group of shutters. The constructor puts a shutter group
 * helper in the inherited helper field. prepareCommandsPartView later fills a view stub with a
 * three-button layout and binds the close, stop and open commands from that helper to it.
 */
package com.welvera.android.domovea.ui.common.dashboard.viewmodel.impl.shutter;

import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.ui.common.dashboard.helper.DashboardShutterGroupHelper;
import com.welvera.android.domovea.ui.common.dashboard.model.DashboardGroupModel;
import com.welvera.android.domovea.ui.common.dashboard.viewmodel.impl.abstr.GroupDashboardComponentViewBuilder;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.CustomViewButtonCommandViewBuilder;

import java.util.List;

public class ShutterComponentViewBuilder extends GroupDashboardComponentViewBuilder {

    public ShutterComponentViewBuilder(List<DataObject> shutterDeviceList, DashboardGroupModel model,
                                       ViewBuilderArgs args) {
        super(model, args);
        // This runs after super(model, args) because commandService, statusService,
        // statusListener, imageWorker and resources are inherited fields the superclass sets. The
        // field must hold a DashboardShutterGroupHelper, since prepareCommandsPartView casts it to
        // that type.
        helper = new DashboardShutterGroupHelper(shutterDeviceList, model.dataObject, commandService, statusService, statusListener, imageWorker,
                resources, R.drawable.s_shutternostate);
    }

    @Override
    protected void prepareCommandsPartView(ViewStub buttonViewStub) {
        View commandView = CustomViewButtonCommandViewBuilder
                .inflate(buttonViewStub, 3, R.layout.common_dashboard_viewmodel_impl_tools_3buttonscommand);

        CustomViewButtonCommandViewBuilder helper = new CustomViewButtonCommandViewBuilder(resources, statusService, resourceService, statusListener, model.dataObject);
        // The local helper shadows the inherited field, so this.helper is needed to reach the
        // shutter helper. The order of the addCommand calls gives the three buttons close, stop
        // and open, in that order.
        helper.addCommand(((DashboardShutterGroupHelper) this.helper).getCloseShutterCommand());
        helper.addCommand(((DashboardShutterGroupHelper) this.helper).getStopShutterCommand());
        helper.addCommand(((DashboardShutterGroupHelper) this.helper).getOpenShutterCommand());
        helper.renderLayoutClickable(commandView, true);
    }

}
