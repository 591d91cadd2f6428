/*
 * Sends thermostat commands for one HVAC identifier: a parameterless one-step setpoint change up
 * or down, or a target mode chosen from HVACModeParamEnum. CommandGroup sends the same
 * THERMOSTAT_SETTARGETMODE command with the same constants to a group identifier, so both classes
 * send identical mode parameters.
 */
package com.welvera.android.domovea.services.command.proxy.hvac;

import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.CommandEnum;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.command.proxy.AbstractCommand;

public class CommandThermostat extends AbstractCommand {
    
    public static void setPointStepUp(CommandService commandService, BaseIdentifier hvac) {
        sendCommand(commandService, hvac, CommandEnum.THERMOSTAT_SETPOINTSTEPUP);
    }
    
    public static void setPointStepDown(CommandService commandService, BaseIdentifier hvac) {
        sendCommand(commandService, hvac, CommandEnum.THERMOSTAT_SETPOINTSTEPDOWN);
    }
    
    public static void setComfortMode(CommandService commandService, BaseIdentifier hvac) {
        sendCommand(commandService, hvac, CommandEnum.THERMOSTAT_SETTARGETMODE, HVACModeParamEnum.COMFORT);
    }
    
    public static void setEconomyMode(CommandService commandService, BaseIdentifier hvac) {
        sendCommand(commandService, hvac, CommandEnum.THERMOSTAT_SETTARGETMODE, HVACModeParamEnum.ECONOMY);
    }
    
    public static void setStandbyMode(CommandService commandService, BaseIdentifier hvac) {
        sendCommand(commandService, hvac, CommandEnum.THERMOSTAT_SETTARGETMODE, HVACModeParamEnum.STANDBY);
    }
    
    public static void setBuildingProtectionMode(CommandService commandService, BaseIdentifier hvac) {
        // BUILDING_PROTECTION carries command id 4 and "BuildingProtection" in both of its name
        // fields.
        sendCommand(commandService, hvac, CommandEnum.THERMOSTAT_SETTARGETMODE, HVACModeParamEnum.BUILDING_PROTECTION);
    }
}
