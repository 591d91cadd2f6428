/*
 * Sends a single pulse command to a pulse button automation, named by its id, with nothing beyond
 * the command kind.
 */
package com.welvera.android.domovea.services.command.proxy.command;

import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.CommandEnum;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.command.proxy.AbstractCommand;

/**
 * Command proxy for feature automation PulseButton
 * 
 *
 */
public class CommandPulseButton extends AbstractCommand{
    public static void pulse(CommandService commandService , BaseIdentifier pushButtonId){
        // Each call sends a new pulse, and no earlier pulse is tracked here.
        sendCommand(commandService,pushButtonId,CommandEnum.PULSEBUTTON_PULSE);
    }
}
