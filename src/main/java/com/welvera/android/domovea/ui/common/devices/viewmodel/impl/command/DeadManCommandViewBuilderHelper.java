/*
 * Produces the close and open button configurations for a dead-man device. Each configuration
 * pairs an icon and a label with two actions: a move command run first and a shared stop command.
 * Both actions go through the command service with an identifier parsed from the device. Custom
 * labels come from the device metadata once, at construction, and a missing entry falls back to a
 * localized default.
 */
package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.command;

import android.content.res.Resources;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.connector.common.MetadataEnum;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.command.proxy.command.CommandDeadManButton;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIStoppableButtonCommandConf;

public class DeadManCommandViewBuilderHelper {
    private final Device dataObject;
    private final CommandService commandService;
    private final Resources resources;
    private final String customLabelButtonUp;
    private final String customLabelButtonDown;

    public DeadManCommandViewBuilderHelper(Device dataObject, CommandService commandService, Resources resources) {
        this.dataObject = dataObject;
        this.commandService = commandService;
        this.resources = resources;
        // Read once here, so metadata changes after construction do not reach the labels; a null
        // lookup means the device has no custom label.
        this.customLabelButtonUp = dataObject.metadata.get(MetadataEnum.CUSTOM_BUTTON_LABEL_UP.id);
        this.customLabelButtonDown = dataObject.metadata.get(MetadataEnum.CUSTOM_BUTTON_LABEL_DOWN.id);
    }

    public UIButtonCommandConf getDownCommand() {
        String label = customLabelButtonDown == null ?
                resources.getString(R.string.label_deadManButton_action_close) : customLabelButtonDown;

        // The first runnable sends the close command and the second the stop command. The device
        // identifier is parsed anew on each run rather than cached.
        return new UIStoppableButtonCommandConf(
                R.drawable.buttons_b_down,
                label,
                new Runnable() {
                    @Override
                    public void run() {
                        CommandDeadManButton.close(commandService, BaseIdentifier.parse(dataObject));
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        CommandDeadManButton.stop(commandService, BaseIdentifier.parse(dataObject));
                    }
                });
    }

    public UIButtonCommandConf getUpCommand() {
        // Mirror of getDownCommand with the up icon, the open label and an open command, sharing
        // the same stop command.
        String label = customLabelButtonUp == null ?
                resources.getString(R.string.label_deadManButton_action_open) : customLabelButtonUp ;

        return new UIStoppableButtonCommandConf(
                R.drawable.buttons_b_up,
                label,
                new Runnable() {
                    @Override
                    public void run() {
                        CommandDeadManButton.open(commandService, BaseIdentifier.parse(dataObject));
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        CommandDeadManButton.stop(commandService, BaseIdentifier.parse(dataObject));
                    }
                });
    }
}
