/*
 * Renders a push device's command area as two buttons, stop then start. The helper built in the
 * constructor owns both commands. On each call, prepareButtonsPart creates a fresh
 * ButtonCommandViewBuilder, adds the two commands and renders them with the device's command
 * right.
 */
package com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.command;

import android.view.View;

import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.command.PushCommandViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.ButtonCommandViewBuilder;
import com.welvera.android.domovea.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.abstr.command.TwoButtonsCommandViewBuilder;

public class PushCommandViewBuilder extends TwoButtonsCommandViewBuilder {

    private PushCommandViewBuilderHelper pushCommandViewBuilderHelper;

    public PushCommandViewBuilder(Device dataObject, ViewBuilderArgs args) {
        super(dataObject, args);

        // Must follow super() because it reads the inherited commandService and resources.
        pushCommandViewBuilderHelper = new PushCommandViewBuilderHelper(dataObject,commandService,resources);
    }

    @Override
    protected void prepareButtonsPart(View view) {
        ButtonCommandViewBuilder commandButtons = new ButtonCommandViewBuilder(
                resources,
                statusService,
                resourceService,
                statusListener,
                dataObject);
        // Stop is added before start, so the renderer receives them in that order.
        commandButtons.addCommand(pushCommandViewBuilderHelper.getStopCommand());
        commandButtons.addCommand(pushCommandViewBuilderHelper.getStartCommand());
        commandButtons.render(view, RightsUtils.hasCommandRight(dataObject));
    }
}
