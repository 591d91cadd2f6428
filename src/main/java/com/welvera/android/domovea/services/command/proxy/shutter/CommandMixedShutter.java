/*
 * Static helpers for a mixed shutter: open, close, stop and the position target send MIXEDSHUTTER_
 * constants, while the position steps and the automation toggle reuse EXTENDEDSHUTTER_ constants.
 * Each call forwards the service and identifier to the inherited sendCommand, adding the int level
 * or boolean flag where the method takes one. No state is kept.
 */
package com.welvera.android.domovea.services.command.proxy.shutter;

import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.CommandEnum;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.command.proxy.AbstractCommand;

public class CommandMixedShutter extends AbstractCommand {
	public static final void open(final CommandService mCommandService, final BaseIdentifier deviceIdentifier ) {
		// CommandOtherShutter sends these same open, close and stop codes, so sendCommand receives
		// identical arguments from either class.
		sendCommand(mCommandService, deviceIdentifier, CommandEnum.MIXEDSHUTTER_OPEN);
	}

	public static final void close(final CommandService mCommandService,
			final BaseIdentifier deviceIdentifier) {
		sendCommand(mCommandService, deviceIdentifier, CommandEnum.MIXEDSHUTTER_CLOSE);
	}

	public static final void stop(final CommandService mCommandService,
			final BaseIdentifier deviceIdentifier) {
		sendCommand(mCommandService, deviceIdentifier, CommandEnum.MIXEDSHUTTER_STOP);
	}

	public static final void setPositionTarget(final CommandService mCommandService,
			final BaseIdentifier deviceIdentifier, final int level) {
		// level is passed through without a range check; CommandOtherShutter.setPositionTarget
		// sends the same code.
		sendCommand(mCommandService, deviceIdentifier, CommandEnum.MIXEDSHUTTER_SETPOSITIONTARGET, level);
	}

	public static void positionStepUp(CommandService mCommandService,
			final BaseIdentifier deviceIdentifier) {
		// This reuses the extended shutter step code, which
		// CommandExtendedShutterBlind.positionStepUp also sends.
		sendCommand(mCommandService, deviceIdentifier, CommandEnum.EXTENDEDSHUTTER_POSITIONSTEPUP);
	}

	public static void positionStepDown(CommandService mCommandService,
			final BaseIdentifier deviceIdentifier) {
		sendCommand(mCommandService, deviceIdentifier, CommandEnum.EXTENDEDSHUTTER_POSITIONSTEPDOWN);
	}

	public static final void setShutterAutomationActivation(final CommandService mCommandService,
			final BaseIdentifier deviceIdentifier, final boolean enabled) {
		sendCommand(mCommandService, deviceIdentifier, CommandEnum.EXTENDEDSHUTTER_AUTOMATION_ACTIVATION, enabled);
	}
}
