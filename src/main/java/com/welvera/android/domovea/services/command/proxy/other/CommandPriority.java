/*
 * Starts and ends a priority on a device by sending one set-priority-state-target command with a
 * different PriorityStateEnum constant each time. The two static methods differ only in that
 * constant, and the class keeps no state between calls.
 */
package com.welvera.android.domovea.services.command.proxy.other;

import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.CommandEnum;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.command.proxy.AbstractCommand;
import com.welvera.android.domovea.services.status.other.PriorityStateEnum;

public class CommandPriority extends AbstractCommand {

	/**
	 * Start the priority
	 * 
	 * @param service
	 * @param id
	 */
	public static void start(CommandService service, BaseIdentifier id) {
		// The enum constant itself is passed as the value, unlike the timer commands, which send
		// TimerStateEnum's id field.
		sendCommand(service, id, CommandEnum.PRIORITY_SETPRIORITYSTATETARGET,
				PriorityStateEnum.BEGIN_PRIORITY_OFF_OR_UP);
	}

	/**
	 * Stop the priority
	 * 
	 * @param service
	 * @param id
	 */
	public static void stop(CommandService service, BaseIdentifier id) {
		// Ending reuses the same command type and only swaps the state constant to END_PRIORITY.
		sendCommand(service, id, CommandEnum.PRIORITY_SETPRIORITYSTATETARGET, PriorityStateEnum.END_PRIORITY);
	}

}
