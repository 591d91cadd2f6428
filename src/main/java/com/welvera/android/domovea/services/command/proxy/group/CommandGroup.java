/*
 * Static helpers that send one command to a group identifier through the sendCommand inherited
 * from AbstractCommand, so a single call acts on a whole group. The methods hold no state. They
 * differ only in the CommandEnum they pick and in the parameter they add: a boolean for lights,
 * none for shutters, and an HVACModeParamEnum for thermostats.
 */
package com.welvera.android.domovea.services.command.proxy.group;

import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.CommandEnum;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.command.proxy.AbstractCommand;
import com.welvera.android.domovea.services.command.proxy.hvac.HVACModeParamEnum;

public class CommandGroup extends AbstractCommand {
    
    public static void turnOnLights(CommandService commandService, BaseIdentifier group) {
        // LIGHT_SETTARGET serves both switch directions; true here and false in turnOffLights pick
        // the state.
        sendCommand(commandService, group, CommandEnum.LIGHT_SETTARGET, true);
    }
    
    public static void turnOffLights(CommandService commandService, BaseIdentifier group) {
        sendCommand(commandService, group, CommandEnum.LIGHT_SETTARGET, false);
    }
	
	public static final void openShutter(CommandService commandService, BaseIdentifier group) {
        // Shutter commands carry no parameter, so the enum value alone selects open, close or
        // stop.
        sendCommand(commandService, group, CommandEnum.SHUTTER_OPEN);
    }
    
    public static final void closeShutters(CommandService commandService, BaseIdentifier group) {
        sendCommand(commandService, group, CommandEnum.SHUTTER_CLOSE);
    }
    
    public static final void stopShutter(CommandService commandService, BaseIdentifier group) {
        sendCommand(commandService, group, CommandEnum.SHUTTER_STOP);
    }
    
    public static final void setAllThermostatComfortMode(CommandService commandService, BaseIdentifier group) {
        // Uses THERMOSTAT_SETTARGETMODE, the same command CommandThermostat sends for one
        // thermostat, with the mode as its parameter; the four setAll methods change only that
        // mode value.
        sendCommand(commandService, group, CommandEnum.THERMOSTAT_SETTARGETMODE, HVACModeParamEnum.COMFORT);
    }
    
    public static final void setAllThermostatEconomyMode(CommandService commandService, BaseIdentifier group) {
        sendCommand(commandService, group, CommandEnum.THERMOSTAT_SETTARGETMODE, HVACModeParamEnum.ECONOMY);
    }
    
    public static final void setAllThermostatStandbyMode(CommandService commandService, BaseIdentifier group) {
        sendCommand(commandService, group, CommandEnum.THERMOSTAT_SETTARGETMODE, HVACModeParamEnum.STANDBY);
    }
    
    public static final void setAllThermostatBuildingProtectionMode(CommandService commandService, BaseIdentifier group) {
        sendCommand(commandService, group, CommandEnum.THERMOSTAT_SETTARGETMODE, HVACModeParamEnum.BUILDING_PROTECTION);
    }
}
