/*
 * Sends camera commands through the shared AbstractCommand helper. CommandPTZCamera extends this
 * class, so its snapshot call also works for PTZ cameras.
 */
package com.welvera.android.domovea.services.command.proxy.camera;

import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.CommandEnum;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.command.proxy.AbstractCommand;

public class CommandIPCamera extends AbstractCommand{

    public static void takeSnapshot(CommandService commandService,BaseIdentifier ptzCameraId)
    {
        // No parameter is passed, only the target id and the command kind.
        sendCommand(commandService,ptzCameraId, CommandEnum.CAMERA_TAKESNAPSHOT);
    }
}
