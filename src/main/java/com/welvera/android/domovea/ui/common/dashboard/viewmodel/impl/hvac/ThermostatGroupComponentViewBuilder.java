/*
 * Builds the dashboard entry for a thermostat group. prepareComponentView inflates the thermostat
 * layout into a stub, sets a neutral status image and a fixed label, then passes the nested
 * command stub to prepareCommandsPartView. That method inflates a four-button command strip and
 * registers four mode commands from a DashboardThermostatGroupHelper. The constructor builds that
 * helper from the model's data object and the inherited services.
 */
package com.welvera.android.domovea.ui.common.dashboard.viewmodel.impl.hvac;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.ui.common.dashboard.helper.DashboardThermostatGroupHelper;
import com.welvera.android.domovea.ui.common.dashboard.model.DashboardThermostatModel;
import com.welvera.android.domovea.ui.common.dashboard.viewmodel.impl.abstr.StandardDashboardComponentViewBuilder;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.CustomViewButtonCommandViewBuilder;

public class ThermostatGroupComponentViewBuilder extends StandardDashboardComponentViewBuilder {
    /********
     * Class fields
     ********/

    private final DashboardThermostatGroupHelper helper;

    /**
     * Kept with its concrete type so the command part can read its dataObject; it is the same
     * object that is passed to super.
     */
    private final DashboardThermostatModel thermostatModel;

    /********
     * Initializers
     ********/

    public ThermostatGroupComponentViewBuilder(DashboardThermostatModel model, ViewBuilderArgs args) {
        super(model, args);

        this.thermostatModel = model;
        // The helper gets the model's data object, not the model, and is created once, so each
        // command strip built here takes its commands from the same helper.
        this.helper = new DashboardThermostatGroupHelper(model.dataObject, commandService, statusService, statusListener, imageWorker, resources);
    }

    /********
     * Protected methods
     ********/

    protected void prepareCommandsPartView(ViewStub commandViewStub) {
        // inflate ui content
        View commandLayout = CustomViewButtonCommandViewBuilder.inflate(commandViewStub, 4,
                R.layout.common_dashboard_viewmodel_impl_tools_4buttonscommand);

        // create updater
        CustomViewButtonCommandViewBuilder customViewButtonCommandViewBuilder = new CustomViewButtonCommandViewBuilder(resources, statusService,
                resourceService, statusListener, thermostatModel.dataObject);

        // attach commands

        // comfort
        customViewButtonCommandViewBuilder.addCommand(helper.getComfortModeCommand());

        // economy
        customViewButtonCommandViewBuilder.addCommand(helper.getEconomyModeCommand());

        // standby
        customViewButtonCommandViewBuilder.addCommand(helper.getStandbyModeCommand());

        // building protection
        customViewButtonCommandViewBuilder.addCommand(helper.getBuildingProtectionModeCommand());

        // forgive area click
        customViewButtonCommandViewBuilder.renderLayoutClickable(commandLayout, true);
    }

    /**
     * The command part is set up last, once the command stub can be found inside the newly
     * inflated layout, so the thermostat layout must contain a view with the command_part id.
     */
    @Override
    protected View prepareComponentView(LayoutInflater inflater, ViewStub componentViewStub) {
        // inflate and initialize ui
        componentViewStub.setLayoutResource(R.layout.common_dashboard_viewmodel_impl_thermostat);
        View componentLayout = componentViewStub.inflate();

        ImageView statusImage = (ImageView) componentLayout.findViewById(R.id.status_image);
        // The status image and label are fixed here and not read from the model, so every
        // thermostat entry starts with the same neutral look.
        statusImage.setImageDrawable(resources.getDrawable(R.drawable.stateindication_thermostat_state_thermostatneutral));

        TextView statusText = (TextView) componentLayout.findViewById(R.id.status_text);
        statusText.setText(R.string.label_dashboard_list_thermostat);

        // The count 4 passed to inflate and the four-button layout must both match the four
        // addCommand calls in prepareCommandsPartView, so change them together.
        ViewStub commandViewStub = (ViewStub) componentLayout.findViewById(R.id.command_part);
        prepareCommandsPartView(commandViewStub);

        return componentLayout;
    }
}
