/*
 * Sends generic-thermostat commands for one HVAC identifier; it is built like CommandThermostat
 * but uses GENERICTHERMOSTAT command values and adds heating and cooling methods. The step methods
 * send no parameter. The mode methods share GENERICTHERMOSTAT_SETTARGETMODE and pass an
 * HVACModeParamEnum, while heating and cooling share GENERICTHERMOSTAT_SETHEATINGCOOLINGMODE and
 * pass a HeatingCoolingModeParamEnum.
 */
package com.welvera.android.domovea.services.command.proxy.hvac;

import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.CommandEnum;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.command.proxy.AbstractCommand;

public class CommandGenericThermostat extends AbstractCommand {
    
    public static void setPointStepUp(CommandService commandService, BaseIdentifier hvac) {
        // No parameter goes with the step commands, so each call asks for exactly one step up;
        // setPointStepDown is its mirror.
        sendCommand(commandService, hvac, CommandEnum.GENERICTHERMOSTAT_SETPOINTSTEPUP);
    }
    
    public static void setPointStepDown(CommandService commandService, BaseIdentifier hvac) {
        sendCommand(commandService, hvac, CommandEnum.GENERICTHERMOSTAT_SETPOINTSTEPDOWN);
    }
    
    public static void setComfortMode(CommandService commandService, BaseIdentifier hvac) {
        sendCommand(commandService, hvac, CommandEnum.GENERICTHERMOSTAT_SETTARGETMODE, HVACModeParamEnum.COMFORT);
    }
    
    public static void setEconomyMode(CommandService commandService, BaseIdentifier hvac) {
        sendCommand(commandService, hvac, CommandEnum.GENERICTHERMOSTAT_SETTARGETMODE, HVACModeParamEnum.ECONOMY);
    }
    
    public static void setStandbyMode(CommandService commandService, BaseIdentifier hvac) {
        sendCommand(commandService, hvac, CommandEnum.GENERICTHERMOSTAT_SETTARGETMODE, HVACModeParamEnum.STANDBY);
    }
    
    public static void setBuildingProtectionMode(CommandService commandService, BaseIdentifier hvac) {
        sendCommand(commandService, hvac, CommandEnum.GENERICTHERMOSTAT_SETTARGETMODE, HVACModeParamEnum.BUILDING_PROTECTION);
    }
    
    public static void setHeatingMode(CommandService commandService, BaseIdentifier hvac) {
        // Passes the enum constant itself; for HEATING, HeatingCoolingModeParamEnum gives "1" as
        // the local name and "Heating" as the remote name.
        sendCommand(commandService, hvac, CommandEnum.GENERICTHERMOSTAT_SETHEATINGCOOLINGMODE, HeatingCoolingModeParamEnum.HEATING);
    }
    
    public static void setCoolingMode(CommandService commandService, BaseIdentifier hvac) {
        sendCommand(commandService, hvac, CommandEnum.GENERICTHERMOSTAT_SETHEATINGCOOLINGMODE, HeatingCoolingModeParamEnum.COOLING);
    }
}
