/*
 * Turns a single Command into the CommandsData sent to the web service. The result holds one
 * CommandData with the command's web name, the command's identifier and its parameters joined by
 * ';'. That CommandData is filed under the item type name, or under "GroupedCommands" for groups.
 * A null command gives null.
 */
package com.welvera.android.domovea.connector.ws;

import com.welvera.android.domovea.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.connector.common.StatusEnum;
import com.welvera.android.domovea.connector.data.CommandData;
import com.welvera.android.domovea.connector.data.CommandsData;
import com.welvera.android.domovea.services.command.Command;
import com.welvera.android.domovea.services.command.CommandParam;

import java.util.ArrayList;
import java.util.List;

/**
 * This class contains methods to convert From Command for the webservice connector.
 * 
 */
public class WebCommands {

    public static CommandsData createCommandsData(Command command) {
        CommandsData value = null;
        if (command != null) {
            value = new CommandsData();
            CommandData commandData = new CommandData();
            commandData.commandName = command.teCommand.webCommandName;
            commandData.ids.add(command.baseIdentifier);
            StringBuilder val = new StringBuilder();
            // Each typed parameter is written as text followed by ';'. Parameters whose type is
            // null are skipped entirely. Each value is cast to the class its declared type names.
            for (CommandParam commandParam : command.params) {
                if (commandParam.teCommandParameterType != null) {
                    switch (commandParam.teCommandParameterType) {
                        case teCommandParameterType_BOOL:
                            val.append(((Boolean) commandParam.commandParameterValue).toString());
                            val.append(";");

                            break;
                        case teCommandParameterType_INT:
                            val.append(((Integer) commandParam.commandParameterValue).toString());
                            val.append(";");

                            break;
                        case teCommandParameterType_DOUBLE:
                            val.append(((Double) commandParam.commandParameterValue).toString());
                            val.append(";");

                            break;
                        case teCommandParameterType_STRING:
                            val.append((String) commandParam.commandParameterValue);
                            val.append(";");

                            break;
                        case teCommandParameterType_ENUM:
                            StatusEnum sEnum = (StatusEnum) commandParam.commandParameterValue;
                            // Enum parameters are sent by their StatusEnum remote name rather than
                            // their Java name.
                            val.append(sEnum.getRemoteName());
                            val.append(";");

                            break;
                    }
                }

            }
            String ret = val.toString();
            // This drops the trailing ';'. For example, parameters true and 5 give "true;5;",
            // which becomes "true;5". No usable parameters give an empty string.
            if (ret.length() > 0) {
                commandData.parameterValue = val.toString().substring(0, val.length() - 1);
            } else {
                commandData.parameterValue = "";
            }

            List<CommandData> commandList = new ArrayList<CommandData>();
            commandList.add(commandData);

            // The group type is sent as a particular command type
            String commandName = command.baseIdentifier.teItemType.name;
            if (command.baseIdentifier.teItemType == ItemTypeEnum.GROUP) {
                commandName = "GroupedCommands";
            }

            value.typeCommands.put(commandName, commandList);
        }

        return value;
    }

}
