/*
 * Writes the maximum flow setting of a gas device as metadata, using sendMetadatas rather than a
 * command.
 */
package com.welvera.android.domovea.services.command.proxy.energy;

import com.welvera.android.domovea.connector.common.MetadataEnum;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.command.proxy.AbstractCommand;

public class CommandGasDevice extends AbstractCommand{
    public static void setMaxFlow(CommandService commandService,BaseIdentifier deviceId, String value)
    {
        // The value string is passed on as it is, with no parsing or range check.
        sendMetadatas(commandService, deviceId, MetadataEnum.MAXIMUM_FLOW_VALUE, value);
    }
}
