/*
 * Sends open, close and stop commands to a dead man button automation. Each names the target by
 * its id and carries no parameter.
 */
package com.welvera.android.domovea.services.command.proxy.command;

import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.CommandEnum;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.command.proxy.AbstractCommand;

/**
 * Command proxy for feature automation DeadManButton
 * 
 *
 */
public class CommandDeadManButton extends AbstractCommand{
    public static void open(CommandService commandService , BaseIdentifier pushButtonId){
        sendCommand(commandService,pushButtonId,CommandEnum.DEADMANBUTTON_OPEN);
    }
    
    public static void close(CommandService commandService , BaseIdentifier pushButtonId){
        sendCommand(commandService,pushButtonId,CommandEnum.DEADMANBUTTON_CLOSE);
    }
    
    /**
     * Stop has its own command kind, separate from open and close, rather than a parameter on a
     * shared command.
     */
    public static void stop(CommandService commandService , BaseIdentifier pushButtonId){
        sendCommand(commandService,pushButtonId,CommandEnum.DEADMANBUTTON_STOP);
    }
}
