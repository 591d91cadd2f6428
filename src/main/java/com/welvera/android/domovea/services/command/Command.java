package com.welvera.android.domovea.services.command;

import com.welvera.android.domovea.connector.data.BaseIdentifier;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to represent a command to send to a device It contains a type of command, the baseidentifier
 * corresponding to the aim and a list of parameter
 *
 */
public class Command {

    public CommandEnum teCommand;
    public BaseIdentifier baseIdentifier;

    public List<CommandParam> params = new ArrayList<CommandParam>();

    /**
     * Protected, so other callers use commandOfType; note that its argument order is the reverse
     * of this constructor's.
     */
    protected Command(BaseIdentifier baseIdentifier, CommandEnum teCommand) {
        this.baseIdentifier = baseIdentifier;
        this.teCommand = teCommand;
    }

    public static final Command commandOfType(CommandEnum teCommand, BaseIdentifier baseIdentifier) {
        return new Command(baseIdentifier, teCommand);
    }

    /**
     * Parameters keep insertion order, and repeated types are all kept. The value is stored as
     * given, with no check against its type.
     */
    public void addParamaterValue(CommandParameterType teCommandParameterType, Object commandParameterValue) {
        CommandParam commandParam = new CommandParam();
        commandParam.teCommandParameterType = teCommandParameterType;
        commandParam.commandParameterValue = commandParameterValue;
        this.params.add(commandParam);
    }

}
