/*
 * Builds the start and stop button configurations for a push device. Each is a clickable
 * configuration with an on or off icon. Its label comes from the device's custom on or off
 * metadata, with a localized fallback when the entry is missing. Its action sends the matching
 * start or stop command through the command service.
 */
package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.command;

import android.content.res.Resources;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.connector.common.MetadataEnum;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.command.proxy.command.CommandPushButton;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonCommandConf;

public class PushCommandViewBuilderHelper {
    private final Device dataObject;
    private final CommandService commandService;
    private final Resources resources;
    private final String customLabelButtonOn;
    private final String customLabelButtonOff;

    public PushCommandViewBuilderHelper(Device dataObject, CommandService commandService, Resources resources) {
        this.dataObject = dataObject;
        this.commandService = commandService;
        this.resources = resources;
        // Both custom labels are captured at construction, so later metadata updates are not
        // reflected in the buttons.
        this.customLabelButtonOn = dataObject.metadata.get(MetadataEnum.CUSTOM_BUTTON_LABEL_ON.id);
        this.customLabelButtonOff = dataObject.metadata.get(MetadataEnum.CUSTOM_BUTTON_LABEL_OFF.id);
    }

    public UIButtonCommandConf getStopCommand() {
        // The stop button takes the off label and off icon; the on label and icon go with start.
        String label = customLabelButtonOff == null ? resources.getString(R.string.label_pushButton_action_off)
                : customLabelButtonOff;

        return new UIClickableButtonCommandConf(
                R.drawable.stateindication_b_off,
                label,
                new Runnable() {
                    @Override
                    public void run() {
                        // Each click parses a fresh identifier from the device before sending the
                        // command.
                        CommandPushButton.stop(commandService, BaseIdentifier.parse(dataObject));
                    }
                });
    }

    public UIButtonCommandConf getStartCommand() {
        String label = customLabelButtonOn == null ? resources.getString(R.string.label_pushButton_action_on)
                : customLabelButtonOn;

        return new UIClickableButtonCommandConf(
                R.drawable.stateindication_b_on,
                label,
                new Runnable() {
                    @Override
                    public void run() {
                        CommandPushButton.start(commandService, BaseIdentifier.parse(dataObject));
                    }
                });
    }

}
