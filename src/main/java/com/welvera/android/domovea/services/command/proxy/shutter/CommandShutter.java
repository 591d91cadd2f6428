/*
 * Static helpers for a basic shutter, limited to open, close, stop and an automation toggle, with
 * no position or step commands. Each method forwards the service and identifier to the inherited
 * sendCommand with a SHUTTER_ constant, plus the boolean flag for automation.
 */
package com.welvera.android.domovea.services.command.proxy.shutter;

import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.CommandEnum;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.command.proxy.AbstractCommand;

public class CommandShutter extends AbstractCommand {
	public static final void open(final CommandService mCommandService, 
			final BaseIdentifier connectionFragmentSocketId) {
		// open takes no value argument, so sendCommand receives only the service, the identifier
		// and the code.
		sendCommand(mCommandService, connectionFragmentSocketId, CommandEnum.SHUTTER_OPEN);
	}

	public static final void close(final CommandService mCommandService,
			final BaseIdentifier connectionFragmentSocketId) {
		sendCommand(mCommandService, connectionFragmentSocketId, CommandEnum.SHUTTER_CLOSE);
	}

	public static final void stop(final CommandService mCommandService,
			final BaseIdentifier connectionFragmentSocketId) {
		sendCommand(mCommandService, connectionFragmentSocketId, CommandEnum.SHUTTER_STOP);
	}

	public static final void setShutterAutomationActivation(final CommandService mCommandService,
			final BaseIdentifier deviceIdentifier, final boolean enabled) {
		// enabled is passed unchanged; nothing here reads device state first.
		sendCommand(mCommandService, deviceIdentifier, CommandEnum.SHUTTER_AUTOMATION_ACTIVATION, enabled);
	}
}
