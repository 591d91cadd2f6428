/*
 * Sends a dynamic boost command to an energy device named by its id. The command carries no
 * parameter, only the command kind.
 */
package com.welvera.android.domovea.services.command.proxy.energy;

import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.CommandEnum;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.command.proxy.AbstractCommand;

/**
 * Command proxy for energy devices
 * 
 *
 */
public class CommandEnergyDevice extends AbstractCommand{
    public static void dynamicBoost(CommandService commandService , BaseIdentifier deviceId){
        sendCommand(commandService,deviceId,CommandEnum.DYNAMIC_BOOST);
    }
}
