/*
 * Static helpers for a shutter-blind that send only step commands and the automation toggle. Each
 * is one sendCommand call, inherited from AbstractCommand, with a SHUTTERBLIND_ constant; the
 * class has no open, close or stop.
 */
package com.welvera.android.domovea.services.command.proxy.shutter;

import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.CommandEnum;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.command.proxy.AbstractCommand;

public class CommandShutterBlind extends AbstractCommand {
	public static void stepUp(CommandService mCommandService, final BaseIdentifier socketId) {
		// No step size is passed; only the service, identifier and code go to sendCommand.
		sendCommand(mCommandService, socketId, CommandEnum.SHUTTERBLIND_STEPUP);
	}

	public static void stepDown(CommandService mCommandService, final BaseIdentifier socketId) {
		sendCommand(mCommandService, socketId, CommandEnum.SHUTTERBLIND_STEPDOWN);
	}

	public static final void setShutterAutomationActivation(final CommandService mCommandService,
			final BaseIdentifier deviceIdentifier, final boolean enabled) {
		sendCommand(mCommandService, deviceIdentifier, CommandEnum.SHUTTERBLIND_AUTOMATION_ACTIVATION, enabled);
	}
}
