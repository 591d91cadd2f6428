package com.welvera.android.domovea.services.command.proxy.output;

import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.CommandEnum;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.command.proxy.AbstractCommand;
import com.welvera.android.domovea.services.status.lights.TimerStateEnum;
import com.welvera.open.client.enumerations.TimerMode;

/**
 * Static helpers for a BinaryOutput. They match the binary light commands but use the
 * BINARYOUTPUT_ command types.
 */
public class CommandBinaryOutput extends AbstractCommand {

	/**
	 * Send a request to a BinaryOutput to switch the output on
	 * 
	 * @param service
	 * @param id
	 */
	public static void switchOn(CommandService service, BaseIdentifier id) {
		sendCommand(service, id, CommandEnum.BINARYOUTPUT_SETTARGET, true);
	}

	/**
	 * Send a request to a BinaryOutput to switch the output off
	 * 
	 * @param service
	 * @param id
	 */
	public static void switchOff(CommandService service, BaseIdentifier id) {
		sendCommand(service, id, CommandEnum.BINARYOUTPUT_SETTARGET, false);
	}

	/**
	 * Start the timer, ie: set the timerState to RUNNING
	 * 
	 * @param service
	 * @param id
	 */
	public static void activateTimer(CommandService service, BaseIdentifier id) {
		// The timer is started by sending RUNNING's id, not the enum constant.
		sendCommand(service, id, CommandEnum.BINARYOUTPUT_SETTIMERSTATE, TimerStateEnum.RUNNING.id);
	}
	
	public static void configureTimer(CommandService service, BaseIdentifier id, String time, TimerMode mode) {
		
		// Same two-string layout as the binary light timer: time first, then the mode's numeric
		// value as text. A null mode throws before any command is sent.
		sendCommand(service, id, CommandEnum.BINARYOUTPUT_SETTIMERCONFIGURATION, new String[] { time, Integer.toString(mode.getValue()) });
		
	}

}
