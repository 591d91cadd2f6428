/*
 * Sends default-setpoint step commands for one HVAC identifier, one step up or down per call
 * within a chosen operating mode. Two private helpers fix the command, ATC_DEFAULT_STEPDOWN_TOMODE
 * or ATC_DEFAULT_STEPUP_TOMODE. The eight public methods each pair one helper with one
 * HVACModeParamEnum value. Because the class extends CommandHeatingCoolingThermostat, that class's
 * setpoint and mode methods can also be reached through this one.
 */
package com.welvera.android.domovea.services.command.proxy.hvac;

import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.CommandEnum;
import com.welvera.android.domovea.services.command.CommandService;

public class CommandATC extends CommandHeatingCoolingThermostat {

    /**
     * Kept private so callers reach only the four modes wrapped below; supporting another mode
     * means adding a public pair that calls both helpers.
     */
    private static void defaultSetpointStepDownForMode(CommandService commandService, BaseIdentifier hvac, HVACModeParamEnum mode) {
        sendCommand(commandService, hvac, CommandEnum.ATC_DEFAULT_STEPDOWN_TOMODE, mode);
    }
    
    private static void defaultSetpointStepUpForMode(CommandService commandService, BaseIdentifier hvac, HVACModeParamEnum mode) {
        sendCommand(commandService, hvac, CommandEnum.ATC_DEFAULT_STEPUP_TOMODE, mode);
    }
    
    /**
     * Moves the comfort default down one step; each call sends one command, so two steps take two
     * calls.
     */
    public static void defaultComfortStepDown(CommandService commandService, BaseIdentifier hvac) {
        defaultSetpointStepDownForMode(commandService, hvac, HVACModeParamEnum.COMFORT);
    }
    
    public static void defaultComfortStepUp(CommandService commandService, BaseIdentifier hvac) {
        defaultSetpointStepUpForMode(commandService, hvac, HVACModeParamEnum.COMFORT);
    }
    
    public static void defaultStandbyStepDown(CommandService commandService, BaseIdentifier hvac) {
        defaultSetpointStepDownForMode(commandService, hvac, HVACModeParamEnum.STANDBY);
    }
    
    public static void defaultStandbyStepUp(CommandService commandService, BaseIdentifier hvac) {
        defaultSetpointStepUpForMode(commandService, hvac, HVACModeParamEnum.STANDBY);
    }
    
    public static void defaultEcoStepDown(CommandService commandService, BaseIdentifier hvac) {
        defaultSetpointStepDownForMode(commandService, hvac, HVACModeParamEnum.ECONOMY);
    }
    
    public static void defaultEcoStepUp(CommandService commandService, BaseIdentifier hvac) {
        defaultSetpointStepUpForMode(commandService, hvac, HVACModeParamEnum.ECONOMY);
    }
    
    public static void defaultBuildingProtectionStepDown(CommandService commandService, BaseIdentifier hvac) {
        defaultSetpointStepDownForMode(commandService, hvac, HVACModeParamEnum.BUILDING_PROTECTION);
    }
    
    public static void defaultBuildingProtectionStepUp(CommandService commandService, BaseIdentifier hvac) {
        defaultSetpointStepUpForMode(commandService, hvac, HVACModeParamEnum.BUILDING_PROTECTION);
    }
}
