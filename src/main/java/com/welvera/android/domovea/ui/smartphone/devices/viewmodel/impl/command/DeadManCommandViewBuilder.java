/*
 * Renders the command area for a dead-man device as two buttons, lowering then raising. The
 * constructor builds a helper from the device and the inherited command service and resources.
 * prepareButtonsPart later takes the down and up commands from that helper and renders them.
 */
package com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.command;

import android.view.View;

import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.command.DeadManCommandViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.ButtonCommandViewBuilder;
import com.welvera.android.domovea.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.abstr.command.TwoButtonsCommandViewBuilder;

public class DeadManCommandViewBuilder extends TwoButtonsCommandViewBuilder {

    private final DeadManCommandViewBuilderHelper deadManCommandViewBuilderHelper;


    public DeadManCommandViewBuilder(Device dataObject, ViewBuilderArgs args) {
        super(dataObject, args);

        // The helper is created after super() because commandService and resources are inherited
        // fields that the base constructor fills in.
        deadManCommandViewBuilderHelper = new DeadManCommandViewBuilderHelper(dataObject,commandService,resources);
    }

    @Override
    protected void prepareButtonsPart(View detailPart) {
        ButtonCommandViewBuilder commandButtons = new ButtonCommandViewBuilder(
                resources,
                statusService,
                resourceService,
                statusListener,
                dataObject);
        // Down is added before up, so the renderer receives the commands in that order.
        commandButtons.addCommand(deadManCommandViewBuilderHelper.getDownCommand());
        commandButtons.addCommand(deadManCommandViewBuilderHelper.getUpCommand());
        commandButtons.render(detailPart, RightsUtils.hasCommandRight(dataObject));
    }

}
