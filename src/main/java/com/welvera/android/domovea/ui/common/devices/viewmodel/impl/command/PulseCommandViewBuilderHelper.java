/*
 * Builds the single button configuration for a pulse device. It has an on icon and a label from
 * the device's custom on-label metadata, with a localized default when that entry is absent. Its
 * click action sends a pulse command for the device through the command service.
 */
package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.command;

import android.content.res.Resources;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.connector.common.MetadataEnum;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.command.proxy.command.CommandPulseButton;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonCommandConf;

public class PulseCommandViewBuilderHelper {
    private final Device dataObject;
    private final CommandService commandService;
    private final Resources resources;
    private final String customLabelButtonOn;

    public PulseCommandViewBuilderHelper(Device dataObject, CommandService commandService, Resources resources) {
        this.dataObject = dataObject;
        this.commandService = commandService;
        this.resources = resources;
        // Looked up once at construction; null means the metadata has no custom on-label.
        this.customLabelButtonOn = dataObject.metadata.get(MetadataEnum.CUSTOM_BUTTON_LABEL_ON.id);
    }

    public UIButtonCommandConf getPulseCommand() {
        String label = customLabelButtonOn == null ? resources.getString(R.string.label_pulseButton_action_on) :
                customLabelButtonOn;

        return new UIClickableButtonCommandConf(
                R.drawable.stateindication_b_on,
                label,
                new Runnable() {
                    @Override
                    public void run() {
                        // The identifier is parsed from the device each time the button is
                        // clicked.
                        CommandPulseButton.pulse(commandService, BaseIdentifier.parse(dataObject));
                    }
                });
    }
}
