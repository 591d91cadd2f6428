/*
 * Sends ventilation commands for one identifier: speed, on/off, and timer and boost settings. Each
 * method fixes the form its parameter takes. Speed goes as an int and on/off as a boolean. The
 * timer configuration goes as a two-element String array and the boost speed as a String.
 */
package com.welvera.android.domovea.services.command.proxy.hvac;

import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.CommandEnum;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.command.proxy.AbstractCommand;
import com.welvera.android.domovea.services.status.lights.TimerStateEnum;
import com.welvera.open.client.enumerations.TimerMode;

public class CommandVentilation extends AbstractCommand {

    public static void setSpeed(CommandService commandService, BaseIdentifier hvac, int speed) {
        sendCommand(commandService, hvac, CommandEnum.VENTILATION_SETSPEED, speed);
    }

    public static void switchOn(CommandService commandService, BaseIdentifier hvac) {
        sendCommand(commandService, hvac, CommandEnum.VENTILATION_SETTARGET, true);
    }

    public static void switchOff(CommandService commandService, BaseIdentifier hvac) {
        sendCommand(commandService, hvac, CommandEnum.VENTILATION_SETTARGET, false);
    }    
    
    public static void activateTimer(CommandService commandService, BaseIdentifier operator) {
        // Sends the id field of TimerStateEnum.RUNNING, not the enum constant itself.
        sendCommand(commandService, operator, CommandEnum.SET_TIMER_STATE, TimerStateEnum.RUNNING.id);
    }
    
    /**
     * Sends the timer span together with the numeric value of the timer mode.
     */
    public static void configureTimer(CommandService commandService, BaseIdentifier operator, String hoursMinutes, TimerMode selectedTimerMode) {
        // The span comes first and the mode second; a mode whose getValue() is 2 goes out as "2".
        sendCommand(commandService, operator, CommandEnum.SET_TIMER_CONFIGURATION,  new String[] {hoursMinutes, Integer.toString(selectedTimerMode.getValue())});
    }
    
    public static void setBoostSpeed(CommandService commandService, BaseIdentifier operator, Integer selectedSpeed) {
        // Unboxing selectedSpeed throws NullPointerException when it is null, before any command
        // is sent.
        sendCommand(commandService, operator, CommandEnum.SET_BOOST_SPEED, Integer.toString(selectedSpeed));
    }
}
