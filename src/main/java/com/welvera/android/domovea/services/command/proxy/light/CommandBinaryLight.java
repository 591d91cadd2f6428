package com.welvera.android.domovea.services.command.proxy.light;

import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.CommandEnum;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.command.proxy.AbstractCommand;
import com.welvera.android.domovea.services.status.lights.TimerStateEnum;
import com.welvera.open.client.enumerations.TimerMode;

/**
 * Static helpers for a BinaryLight; each call sends one command to the light with the given id,
 * and the class keeps no state.
 */
public class CommandBinaryLight extends AbstractCommand {

	public static void switchOn(CommandService service, BaseIdentifier id) {
		// On and off share LIGHT_SETTARGET; only the boolean value tells them apart.
		sendCommand(service, id, CommandEnum.LIGHT_SETTARGET, true);
	}

	/**
	 * Send a request a BinaryLight to switch the light off
	 * 
	 * @param service
	 * @param id
	 */
	public static void switchOff(CommandService service, BaseIdentifier id) {
		sendCommand(service, id, CommandEnum.LIGHT_SETTARGET, false);
	}

	/**
	 * Start the timer, ie: set the timerState to RUNNING
	 * 
	 * @param service
	 * @param id
	 */
	public static void activateTimer(CommandService service, BaseIdentifier id) {
		sendCommand(service, id, CommandEnum.LIGHT_SETTIMERSTATE, TimerStateEnum.RUNNING.id);
	}
	
public static void configureTimer(CommandService service, BaseIdentifier id, String time, TimerMode mode) {
		
		// The timer configuration goes as two strings, time first and then the mode's numeric
		// value, so a mode whose getValue is 2 is sent as "2". A null mode throws before anything
		// is sent.
		sendCommand(service, id, CommandEnum.LIGHT_SETTIMERCONFIGURATION, new String[] { time, Integer.toString(mode.getValue()) });
		
	}

}
