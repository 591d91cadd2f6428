/*
 * Activates the alarm on the given target by sending ALARMCONTROLOLD_SETALARMTARGET with a true
 * flag through the shared BOOL helper, and discards the response.
 */
package com.welvera.android.domovea.services.command.proxy.alarm;

import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.CommandEnum;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.command.proxy.AbstractCommand;

public class CommandAlarmControl extends AbstractCommand {
	
	public static void activate(CommandService commandService, BaseIdentifier baseIdentifier) {
		sendCommand(commandService, baseIdentifier, CommandEnum.ALARMCONTROLOLD_SETALARMTARGET, true);
	}
}
