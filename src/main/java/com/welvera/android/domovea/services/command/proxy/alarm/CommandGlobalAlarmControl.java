/*
 * Adds per-group alarm targets and its own versions of the alarm code commands, choosing the
 * command form from the server type the CommandService reports. For a LOCAL_ICE server all four
 * group flags travel in one command. For a WEB server one numbered group command is sent per call.
 * Every method returns null when nothing was sent or the response is not marked executed, and
 * otherwise returns the response cast to the result type.
 */
package com.welvera.android.domovea.services.command.proxy.alarm;

import com.welvera.android.domovea.connector.common.ServerType;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.Command;
import com.welvera.android.domovea.services.command.CommandEnum;
import com.welvera.android.domovea.services.command.CommandParameterType;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.command.response.ChangeCodeResult;
import com.welvera.android.domovea.services.command.response.CheckCodeResult;
import com.welvera.android.domovea.services.command.response.CommandResponse;

/**
 * These static methods hide, rather than override, the same-named ones in CommandAlarmZone. The
 * command sent therefore depends on the class named at the call site.
 */
public class CommandGlobalAlarmControl extends CommandAlarmZone {
	
	public static CheckCodeResult setAlarmGroupTarget(CommandService commandService, BaseIdentifier baseIdentifier, String code, 
			Boolean targetAlarmG1, Boolean targetAlarmG2, Boolean targetAlarmG3, Boolean targetAlarmG4) {

		// Stays null when the server type is neither LOCAL_ICE nor WEB, or when all four flags are
		// null on WEB. The check at the end then returns null without anything having been sent.
		CommandResponse response = null;
		ServerType serverType = commandService.getServerType();
		if (serverType == ServerType.LOCAL_ICE) {
			// One command carries the code followed by the four flags G1 to G4 as BOOL parameters,
			// in that order.
			Command command = Command.commandOfType(CommandEnum.ALARMCONTROL_SETALARMGROUPTARGET, baseIdentifier);
			command.addParamaterValue(CommandParameterType.teCommandParameterType_STRING, code);
			command.addParamaterValue(CommandParameterType.teCommandParameterType_BOOL, targetAlarmG1);
			command.addParamaterValue(CommandParameterType.teCommandParameterType_BOOL, targetAlarmG2);
			command.addParamaterValue(CommandParameterType.teCommandParameterType_BOOL, targetAlarmG3);
			command.addParamaterValue(CommandParameterType.teCommandParameterType_BOOL, targetAlarmG4);
			response = commandService.sendCommand(command);
		}
		else if (serverType == ServerType.WEB) {
			// Only the first non-null flag, checked from G1 to G4, is sent, using its own numbered
			// command, and later flags are ignored. For example, G1 null, G2 true and G3 false
			// sends only SETALARMGROUPTARGET2 with true.
			if (targetAlarmG1 != null) {
				Command command = Command.commandOfType(CommandEnum.ALARMCONTROL_SETALARMGROUPTARGET1, baseIdentifier);
				command.addParamaterValue(CommandParameterType.teCommandParameterType_STRING, code);
				command.addParamaterValue(CommandParameterType.teCommandParameterType_BOOL, targetAlarmG1);
				response = commandService.sendCommand(command);
			}
			else if (targetAlarmG2 != null) {
				Command command = Command.commandOfType(CommandEnum.ALARMCONTROL_SETALARMGROUPTARGET2, baseIdentifier);
				command.addParamaterValue(CommandParameterType.teCommandParameterType_STRING, code);
				command.addParamaterValue(CommandParameterType.teCommandParameterType_BOOL, targetAlarmG2);
				response = commandService.sendCommand(command);
			}
			else if (targetAlarmG3 != null) {
				Command command = Command.commandOfType(CommandEnum.ALARMCONTROL_SETALARMGROUPTARGET3, baseIdentifier);
				command.addParamaterValue(CommandParameterType.teCommandParameterType_STRING, code);
				command.addParamaterValue(CommandParameterType.teCommandParameterType_BOOL, targetAlarmG3);
				response = commandService.sendCommand(command);
			}
			else if (targetAlarmG4 != null) {
				Command command = Command.commandOfType(CommandEnum.ALARMCONTROL_SETALARMGROUPTARGET4, baseIdentifier);
				command.addParamaterValue(CommandParameterType.teCommandParameterType_STRING, code);
				command.addParamaterValue(CommandParameterType.teCommandParameterType_BOOL, targetAlarmG4);
				response = commandService.sendCommand(command);
			}
		}
		// The null test covers the no-send paths above before isExecuted is read. Both the
		// not-sent case and the not-executed case give the same null result.
		if (response == null || !response.isExecuted)
			response = null;
		else {
			response = (CheckCodeResult) response;
		}
		return (CheckCodeResult) response;
	}
	
	/**
	 * Sends ALARMCONTROLNEW_SETALARMTARGET instead of the ALARMZONE_SETALARMTARGET that
	 * CommandAlarmZone.setTarget uses. The code-then-flag parameter order and the null-or-cast
	 * result stay the same.
	 */
	public static CheckCodeResult setTarget(CommandService commandService, BaseIdentifier baseIdentifier, String code, boolean targetAlarm) {
		Command command = Command.commandOfType(CommandEnum.ALARMCONTROLNEW_SETALARMTARGET, baseIdentifier);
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
	 * Same command and result handling as CommandAlarmZone.checkCode. A call made through this
	 * class name resolves here.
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
	 * Same command, parameter order and result handling as CommandAlarmZone.changeCode: previous
	 * code first, new code second, null when not executed.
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
