/*
 * Sends alarm code commands (setting the alarm target with a code, checking a code, changing a
 * code) and turns each response into a typed result. Each method builds its command, sends it
 * through the CommandService, and returns null when the response is not marked executed. Otherwise
 * it returns the response cast to CheckCodeResult or ChangeCodeResult.
 */
package com.welvera.android.domovea.services.command.proxy.alarm;

import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.Command;
import com.welvera.android.domovea.services.command.CommandEnum;
import com.welvera.android.domovea.services.command.CommandParameterType;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.command.proxy.AbstractCommand;
import com.welvera.android.domovea.services.command.response.ChangeCodeResult;
import com.welvera.android.domovea.services.command.response.CheckCodeResult;
import com.welvera.android.domovea.services.command.response.CommandResponse;

public class CommandAlarmZone extends AbstractCommand  {

	/**
	 * Adds the code before the flag, as STRING then BOOL. An executed response must be a
	 * CheckCodeResult or the cast throws ClassCastException, so callers get either that result or
	 * null.
	 */
	public static CheckCodeResult setTarget(CommandService commandService, BaseIdentifier baseIdentifier, String code, boolean targetAlarm) {
		Command command = Command.commandOfType(CommandEnum.ALARMZONE_SETALARMTARGET, baseIdentifier);
		command.addParamaterValue(CommandParameterType.teCommandParameterType_STRING, code);
		command.addParamaterValue(CommandParameterType.teCommandParameterType_BOOL, targetAlarm);
		CommandResponse response = commandService.sendCommand(command);
		if (!response.isExecuted)
			response = null;
		else {
			response = (CheckCodeResult) response;
		}
		return (CheckCodeResult) response;
	}
	
	/**
	 * Uses the single-String sendCommand overload, so the code is the only parameter on the
	 * command.
	 */
	public static CheckCodeResult checkCode(CommandService commandService, BaseIdentifier baseIdentifier, String code) {
		CommandResponse response = sendCommand(commandService, baseIdentifier, CommandEnum.ALARMCONTROL_CHECKCODE, code);
		if (!response.isExecuted)
			response = null;
		else {
			response = (CheckCodeResult) response;
		}
		return (CheckCodeResult) response;
	}
	
	/**
	 * The previous code is added before the new one, both as STRING parameters. A null return
	 * means the service did not mark the change as executed.
	 */
	public static ChangeCodeResult changeCode(CommandService commandService, BaseIdentifier baseIdentifier, String previousCode, String newCode) {
		Command command = Command.commandOfType(CommandEnum.ALARMCONTROL_CHANGECODE, baseIdentifier);
		command.addParamaterValue(CommandParameterType.teCommandParameterType_STRING, previousCode);
		command.addParamaterValue(CommandParameterType.teCommandParameterType_STRING, newCode);
		CommandResponse response = commandService.sendCommand(command);
		if (!response.isExecuted)
			response = null;
		else {
			response = (ChangeCodeResult) response;
		}
		return (ChangeCodeResult) response;
		
	}
}
