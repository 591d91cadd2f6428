/*
 * Renders a single pulse button for a pulse device. The helper built in the constructor supplies
 * the one pulse command. prepareButtonsPart hands that command to a ButtonCommandViewBuilder along
 * with the device's command right, and getCommandNumber reports the matching count of 1.
 */
package com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.command;

import android.view.View;

import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.command.PulseCommandViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.ButtonCommandViewBuilder;
import com.welvera.android.domovea.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.abstr.command.CommandViewBuilder;

/**
 * Command view builder for pulse devices
 */
public class PulseCommandViewBuilder extends CommandViewBuilder {

    private PulseCommandViewBuilderHelper pulseCommandViewBuilderHelper;

    public PulseCommandViewBuilder(Device dataObject, ViewBuilderArgs args) {
        super(dataObject, args);
        // Built after super() so it can use the inherited commandService and resources.
        pulseCommandViewBuilderHelper= new PulseCommandViewBuilderHelper(dataObject,commandService,resources);
    }

    @Override
    protected int getCommandNumber() {
        // Kept at 1 to match the single addCommand call in prepareButtonsPart; change both
        // together if buttons are added.
        return 1;
    }


    @Override
    protected void prepareButtonsPart(View view)  {
        ButtonCommandViewBuilder commandButtons = new ButtonCommandViewBuilder(
                resources,
                statusService,
                resourceService,
                statusListener,
                dataObject);
        commandButtons.addCommand(pulseCommandViewBuilderHelper.getPulseCommand());
        // The second argument says whether the user holds command rights on this device, and it is
        // checked each time the buttons are built.
        commandButtons.render(view, RightsUtils.hasCommandRight(dataObject));
    }



    /**
     * @return The View Model Type
     */
    @Override
    public int getViewModelType() {
        return 11;
    }
}
