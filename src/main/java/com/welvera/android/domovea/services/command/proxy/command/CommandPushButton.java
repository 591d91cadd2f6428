/*
 * Starts and stops a push button automation by sending the same set-target command with a boolean
 * value.
 */
package com.welvera.android.domovea.services.command.proxy.command;

import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.CommandEnum;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.command.proxy.AbstractCommand;

/**
 * Command proxy for feature automation PushButton
 * 
 * 
 */
public class CommandPushButton extends AbstractCommand {
    public static void start(CommandService commandService,
            BaseIdentifier pushButtonId) {
        // Here true starts the button, and false in stop below stops it. The command kind is the
        // same for both, so only this flag tells them apart.
        sendCommand(commandService, pushButtonId,
                CommandEnum.PUSHBUTTON_SETTARGET, true);
    }

    public static void stop(CommandService commandService,
            BaseIdentifier pushButtonId) {
        sendCommand(commandService, pushButtonId,
                CommandEnum.PUSHBUTTON_SETTARGET, false);
    }
}
