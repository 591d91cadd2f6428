/*
 * Provides static helpers that build a Command from a CommandEnum and a target identifier, attach
 * typed parameter values, and pass it to the given CommandService. Each helper returns the
 * service's CommandResponse unchanged. The sendCommand overloads differ only in the parameter type
 * tag they attach and how many values they attach. sendMetadatas builds a MetadataCommand instead.
 * The class holds no fields, so nothing is shared between calls, and the service passed in does
 * all the sending.
 */
package com.welvera.android.domovea.services.command.proxy;

import com.welvera.android.domovea.connector.common.MetadataEnum;
import com.welvera.android.domovea.connector.common.StatusEnum;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.Command;
import com.welvera.android.domovea.services.command.CommandEnum;
import com.welvera.android.domovea.services.command.CommandParameterType;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.command.MetadataCommand;
import com.welvera.android.domovea.services.command.response.CommandResponse;
import com.welvera.android.domovea.services.status.automation.SequenceOccurence;

/**
 * Subclasses call these protected static helpers by plain name, and their own static methods use
 * them to pick the parameter layout of each command.
 */
public abstract class AbstractCommand {
	
	/**
	 * Sends the command with no parameters: only the type and the target set by
	 * Command.commandOfType.
	 */
	protected static CommandResponse sendCommand(CommandService commandService, BaseIdentifier baseIdentifier,  CommandEnum commandEnum) {
		Command command = Command.commandOfType(commandEnum, baseIdentifier);
		return commandService.sendCommand(command);
	}
	
	/**
	 * Attaches the flag as one BOOL parameter. CommandAlarmControl.activate, for example, passes
	 * true through this overload.
	 */
	protected static CommandResponse sendCommand(CommandService commandService, BaseIdentifier baseIdentifier,  CommandEnum commandEnum, boolean request) {
		Command command = Command.commandOfType(commandEnum, baseIdentifier);
		command.addParamaterValue(CommandParameterType.teCommandParameterType_BOOL, request);	
		return commandService.sendCommand(command);
	 
	}
	protected static CommandResponse sendCommand(CommandService commandService, BaseIdentifier baseIdentifier,  CommandEnum commandEnum, int value) {
		Command command = Command.commandOfType(commandEnum, baseIdentifier);
		command.addParamaterValue(CommandParameterType.teCommandParameterType_INT, value);
		return commandService.sendCommand(command);
	} 
	
	/**
	 * Adds each string as a separate STRING parameter, in array order, so with no strings the
	 * command goes out with no parameters. A call with exactly one String binds to the
	 * single-String overload below instead, because Java prefers a non-varargs match.
	 */
	protected static CommandResponse sendCommand(CommandService commandService, BaseIdentifier baseIdentifier,  CommandEnum commandEnum, String... areaNumbers ) {
        Command command = Command.commandOfType(commandEnum, baseIdentifier);
        for (String areaNumber : areaNumbers) {
            command.addParamaterValue(CommandParameterType.teCommandParameterType_STRING, areaNumber);
        }
        return commandService.sendCommand(command);
    } 
	
	/**
	 * A double argument lands here. An int argument picks the int overload, because an exact match
	 * beats widening to double.
	 */
	protected static CommandResponse sendCommand(CommandService commandService, BaseIdentifier baseIdentifier,  CommandEnum commandEnum, double value) {
        Command command = Command.commandOfType(commandEnum, baseIdentifier);
        command.addParamaterValue(CommandParameterType.teCommandParameterType_DOUBLE, value);
        return commandService.sendCommand(command);
    }
	
	/**
	 * Attaches one STRING parameter. CommandAlarmZone.checkCode sends the alarm code through this
	 * overload.
	 */
	protected static CommandResponse sendCommand(CommandService commandService, BaseIdentifier baseIdentifier,  CommandEnum commandEnum, String areaNumber) {
		Command command = Command.commandOfType(commandEnum, baseIdentifier);
		command.addParamaterValue(CommandParameterType.teCommandParameterType_STRING, areaNumber);
		return commandService.sendCommand(command);
	} 
	
	protected static CommandResponse sendCommand(CommandService commandService, BaseIdentifier baseIdentifier,  CommandEnum commandEnum, StatusEnum statusEnum) {
		Command command = Command.commandOfType(commandEnum, baseIdentifier);
		command.addParamaterValue(CommandParameterType.teCommandParameterType_ENUM, statusEnum);
		return commandService.sendCommand(command);
	} 
	
	protected static CommandResponse sendCommand(CommandService commandService, BaseIdentifier baseIdentifier,  CommandEnum commandEnum, SequenceOccurence sequenceOccurence) {
		Command command = Command.commandOfType(commandEnum, baseIdentifier);
		command.addParamaterValue(CommandParameterType.teCommandParameterType_SEQUENCE_OCCURENCE, sequenceOccurence);
		return commandService.sendCommand(command);
	}
	
	/**
	 * Adds two parameters in this order, the number as INT and then the flag as BOOL, so the
	 * number is always the first value on the command.
	 */
	protected static CommandResponse sendCommand(CommandService commandService, BaseIdentifier baseIdentifier, CommandEnum commandEnum, int mutexNumber, boolean lockStatus) {
		Command command = Command.commandOfType(commandEnum, baseIdentifier);
        command.addParamaterValue(CommandParameterType.teCommandParameterType_INT, mutexNumber);
        command.addParamaterValue(CommandParameterType.teCommandParameterType_BOOL, lockStatus);
        return commandService.sendCommand(command);
	}
	
	/**
	 * Unlike the other helpers, this does not go through Command.commandOfType. It builds a
	 * MetadataCommand from the target, the metadata key and its string value.
	 */
	protected static CommandResponse sendMetadatas(CommandService commandService, BaseIdentifier baseIdentifier, MetadataEnum metadata, String value) {
        MetadataCommand command = new MetadataCommand(baseIdentifier, metadata, value);
        return commandService.sendCommand(command);
	}
}
