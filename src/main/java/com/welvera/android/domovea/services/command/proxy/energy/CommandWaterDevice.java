/*
 * Writes water device settings as metadata: a maximum flow string, and a leakage alert threshold
 * given as an AlertThresholdLeakageEnum.
 */
package com.welvera.android.domovea.services.command.proxy.energy;

import com.welvera.android.domovea.bo.AlertThresholdLeakageEnum;
import com.welvera.android.domovea.connector.common.MetadataEnum;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.command.proxy.AbstractCommand;

public class CommandWaterDevice extends AbstractCommand{
    public static void setMaxFlow(CommandService commandService,BaseIdentifier deviceId, String value)
    {
        // Uses the same metadata key as the gas device's maximum flow.
        sendMetadatas(commandService, deviceId, MetadataEnum.MAXIMUM_FLOW_VALUE, value);
    }

    public static void setThreshold(CommandService commandService,BaseIdentifier deviceId, AlertThresholdLeakageEnum value)
    {
    	// The enum's name field is what gets sent, so a null value throws a NullPointerException
    	// before anything is sent.
    	sendMetadatas(commandService, deviceId, MetadataEnum.ALERT_THRESHOLD_LEAKAGE, value.name);
    }
}
