/*
 * Static entry points for an extended shutter: each method forwards the caller's CommandService
 * and identifier to the inherited sendCommand with one fixed CommandEnum constant. The setters
 * also pass an int or boolean value. The class holds no state, so calls may come in any order, and
 * each method body makes exactly one sendCommand call.
 */
package com.welvera.android.domovea.services.command.proxy.shutter;

import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.CommandEnum;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.command.proxy.AbstractCommand;

public class CommandExtendedShutter extends AbstractCommand {
	public static void positionStepUp(CommandService mCommandService,
			final BaseIdentifier deviceIdentifier) {
		sendCommand(mCommandService, deviceIdentifier, CommandEnum.EXTENDEDSHUTTERBLIND_POSITIONSTEPUP);
	}

	public static void positionStepDown(CommandService mCommandService,
			final BaseIdentifier deviceIdentifier) {
		sendCommand(mCommandService, deviceIdentifier, CommandEnum.EXTENDEDSHUTTERBLIND_POSITIONSTEPDOWN);
	}

	public static void stepUp(CommandService mCommandService,
			final BaseIdentifier deviceIdentifier) {
		// The stepUp, stepDown and setInclinaisonTarget codes here are the same ones
		// CommandExtendedShutterBlind sends, so changing those constants affects both classes.
		sendCommand(mCommandService, deviceIdentifier, CommandEnum.EXTENDEDSHUTTERBLIND_STEPUP);
	}

	public static void stepDown(CommandService mCommandService,
			final BaseIdentifier deviceIdentifier) {
		sendCommand(mCommandService, deviceIdentifier, CommandEnum.EXTENDEDSHUTTERBLIND_STEPDOWN);
	}

	public static void setPositionTarget(final CommandService mCommandService,
			final BaseIdentifier deviceIdentifier, final int position) {
		// position goes to sendCommand unchanged, with no range check or conversion here.
		sendCommand(mCommandService, deviceIdentifier, CommandEnum.EXTENDEDSHUTTERBLIND_SETPOSITIONTARGET, position);
	}

	public static void setInclinaisonTarget(final CommandService mCommandService,
			final BaseIdentifier deviceIdentifier, final int position) {
		sendCommand(mCommandService, deviceIdentifier, CommandEnum.EXTENDEDSHUTTERBLIND_SETINCLINATION, position);
	}

	public static final void setShutterAutomationActivation(final CommandService mCommandService,
			final BaseIdentifier deviceIdentifier, final boolean enabled) {
		// enabled is passed through as given, and CommandMixedShutter sends this same automation
		// code.
		sendCommand(mCommandService, deviceIdentifier, CommandEnum.EXTENDEDSHUTTER_AUTOMATION_ACTIVATION, enabled);

	}
}
