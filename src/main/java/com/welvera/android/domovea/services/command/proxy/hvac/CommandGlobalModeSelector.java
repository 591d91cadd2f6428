/*
 * Starts or stops a global mode selector by sending GLOBALMODESELECTOR_SETTARGET for one
 * identifier, with true for start and false for stop as the only parameter.
 */
package com.welvera.android.domovea.services.command.proxy.hvac;

import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.CommandEnum;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.command.proxy.AbstractCommand;

public class CommandGlobalModeSelector extends AbstractCommand {

    public static void start(CommandService commandService, BaseIdentifier hvac) {
        sendCommand(commandService, hvac, CommandEnum.GLOBALMODESELECTOR_SETTARGET, true);
    }
    
    public static void stop(CommandService commandService, BaseIdentifier hvac) {
        // Differs from start only in this false flag.
        sendCommand(commandService, hvac, CommandEnum.GLOBALMODESELECTOR_SETTARGET, false);
    }
}
