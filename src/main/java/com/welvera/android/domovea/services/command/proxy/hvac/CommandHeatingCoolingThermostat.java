/*
 * Sends heating/cooling thermostat commands for one HVAC identifier: one-step setpoint changes, a
 * target mode from HVACModeParamEnum, and a heating or cooling mode from
 * HeatingCoolingModeParamEnum. Each method pairs a fixed HEATINGCOOLINGTHERMOSTAT command value
 * with an optional parameter and passes both to AbstractCommand's sendCommand. CommandATC extends
 * this class, so these methods can also be reached through it.
 */
package com.welvera.android.domovea.services.command.proxy.hvac;

import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.CommandEnum;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.command.proxy.AbstractCommand;

public class CommandHeatingCoolingThermostat extends AbstractCommand {
    
    public static void setPointStepUp(CommandService commandService, BaseIdentifier hvac) {
        sendCommand(commandService, hvac, CommandEnum.HEATINGCOOLINGTHERMOSTAT_SETPOINTSTEPUP);
    }
    
    public static void setPointStepDown(CommandService commandService, BaseIdentifier hvac) {
        sendCommand(commandService, hvac, CommandEnum.HEATINGCOOLINGTHERMOSTAT_SETPOINTSTEPDOWN);
    }
    
    public static void setComfortMode(CommandService commandService, BaseIdentifier hvac) {
        // The four mode setters share HEATINGCOOLINGTHERMOSTAT_SETTARGETMODE and differ only in
        // the HVACModeParamEnum constant; COMFORT carries command id 1 and remote name "Comfort".
        sendCommand(commandService, hvac, CommandEnum.HEATINGCOOLINGTHERMOSTAT_SETTARGETMODE, HVACModeParamEnum.COMFORT);
    }
    
    public static void setEconomyMode(CommandService commandService, BaseIdentifier hvac) {
        sendCommand(commandService, hvac, CommandEnum.HEATINGCOOLINGTHERMOSTAT_SETTARGETMODE, HVACModeParamEnum.ECONOMY);
    }
    
    public static void setStandbyMode(CommandService commandService, BaseIdentifier hvac) {
        sendCommand(commandService, hvac, CommandEnum.HEATINGCOOLINGTHERMOSTAT_SETTARGETMODE, HVACModeParamEnum.STANDBY);
    }
    
    public static void setBuildingProtectionMode(CommandService commandService, BaseIdentifier hvac) {
        sendCommand(commandService, hvac, CommandEnum.HEATINGCOOLINGTHERMOSTAT_SETTARGETMODE, HVACModeParamEnum.BUILDING_PROTECTION);
    }
    
    public static void setHeatingMode(CommandService commandService, BaseIdentifier hvac) {
        // Heating and cooling use a separate command from the target mode, so setting one does not
        // send the other.
        sendCommand(commandService, hvac, CommandEnum.HEATINGCOOLINGTHERMOSTAT_SETHEATINGCOOLINGMODE, HeatingCoolingModeParamEnum.HEATING);
    }
    
    public static void setCoolingMode(CommandService commandService, BaseIdentifier hvac) {
        sendCommand(commandService, hvac, CommandEnum.HEATINGCOOLINGTHERMOSTAT_SETHEATINGCOOLINGMODE, HeatingCoolingModeParamEnum.COOLING);
    }
}
