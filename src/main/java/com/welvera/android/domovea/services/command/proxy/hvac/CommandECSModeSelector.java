/*
 * Drives an ECS mode selector by sending commands for one identifier through AbstractCommand's
 * sendCommand. restart sends ECSMODESELECTOR_DEROGATE with no parameter. The three switch methods
 * share ECSMODESELECTOR_SETPRIORITYSTATETARGET and differ only in the PriorityStateEnum value they
 * pass.
 */
package com.welvera.android.domovea.services.command.proxy.hvac;

import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.CommandEnum;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.command.proxy.AbstractCommand;
import com.welvera.android.domovea.services.status.other.PriorityStateEnum;

public class CommandECSModeSelector extends AbstractCommand {
    
    public static void restart(CommandService commandService, BaseIdentifier hvac) {
        sendCommand(commandService, hvac, CommandEnum.ECSMODESELECTOR_DEROGATE);
    }
    
    public static void switchOff(CommandService commandService, BaseIdentifier hvac) {
        sendCommand(commandService, hvac, CommandEnum.ECSMODESELECTOR_SETPRIORITYSTATETARGET, PriorityStateEnum.BEGIN_PRIORITY_ON_OR_DOWN);
    }
    
    public static void switchOn(CommandService commandService, BaseIdentifier hvac) {
        sendCommand(commandService, hvac, CommandEnum.ECSMODESELECTOR_SETPRIORITYSTATETARGET, PriorityStateEnum.BEGIN_PRIORITY_OFF_OR_UP);
    }
    
    public static void switchAutomatic(CommandService commandService, BaseIdentifier hvac) {
        // Sends END_PRIORITY, whereas switchOff and switchOn each send a BEGIN_PRIORITY value.
        sendCommand(commandService, hvac, CommandEnum.ECSMODESELECTOR_SETPRIORITYSTATETARGET, PriorityStateEnum.END_PRIORITY);
    }
}
