/*
 * Writes two electric meter settings as metadata on a power device through sendMetadatas: the
 * maximum power and a per-day threshold.
 */
package com.welvera.android.domovea.services.command.proxy.energy;

import com.welvera.android.domovea.connector.common.MetadataEnum;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.command.proxy.AbstractCommand;

public class CommandPowerDevice extends AbstractCommand{
    public static void setMaxPower(CommandService commandService,BaseIdentifier deviceId, String value)
    {
    	sendMetadatas(commandService, deviceId, MetadataEnum.MIXED_ELECTRIC_METER_MAXIMUM_POWER, value);
    }

    public static void setThreshold(CommandService commandService,BaseIdentifier deviceId, String value)
    {
    	// setThreshold stores its value under MIXED_ELECTRIC_METER_MAXIMUM_DEVISE_PER_DAY, and
    	// both setters pass their strings on unchecked.
    	sendMetadatas(commandService, deviceId, MetadataEnum.MIXED_ELECTRIC_METER_MAXIMUM_DEVISE_PER_DAY, value);
    	
    }
}
