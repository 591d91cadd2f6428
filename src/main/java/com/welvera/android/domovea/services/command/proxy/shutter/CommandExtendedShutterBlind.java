/*
 * Static command helpers for an extended shutter-blind: each method pairs the caller's identifier
 * with one CommandEnum constant and hands both to the inherited sendCommand, along with an int
 * target or boolean flag where the method takes one. Position steps and the position target use
 * EXTENDEDSHUTTER_ constants, while stepUp, stepDown, inclination and automation use
 * EXTENDEDSHUTTERBLIND_ constants. No state is kept between calls.
 */
package com.welvera.android.domovea.services.command.proxy.shutter;

import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.CommandEnum;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.command.proxy.AbstractCommand;

public class CommandExtendedShutterBlind extends AbstractCommand {

	public static void positionStepUp(CommandService mCommandService, final BaseIdentifier identifier) {
		// CommandMixedShutter.positionStepUp sends this same constant, so a change to it reaches
		// both classes.
		sendCommand(mCommandService, identifier, CommandEnum.EXTENDEDSHUTTER_POSITIONSTEPUP);
	}

	public static void positionStepDown(CommandService mCommandService, final BaseIdentifier identifier) {
		sendCommand(mCommandService, identifier, CommandEnum.EXTENDEDSHUTTER_POSITIONSTEPDOWN);
	}

	public static final void stepUp(CommandService mCommandService, final BaseIdentifier identifier) {
		// This code is shared with CommandExtendedShutter.stepUp.
		sendCommand(mCommandService, identifier, CommandEnum.EXTENDEDSHUTTERBLIND_STEPUP);
	}

	public static final void stepDown(CommandService mCommandService, final BaseIdentifier identifier) {
		sendCommand(mCommandService, identifier, CommandEnum.EXTENDEDSHUTTERBLIND_STEPDOWN);
	}

	public static void setPositionTarget(final CommandService mCommandService,
			final BaseIdentifier identifier, final int target) {
		// target is forwarded unchanged.
		sendCommand(mCommandService, identifier, CommandEnum.EXTENDEDSHUTTER_SETPOSITIONTARGET, target);
	}

	/**
	 * This sends the same inclination code as CommandExtendedShutter.setInclinaisonTarget. The
	 * target is not range-checked here.
	 */
	public static void setInclinaisonTarget(final CommandService mCommandService,
			final BaseIdentifier identifier, final int target) {
		sendCommand(mCommandService, identifier, CommandEnum.EXTENDEDSHUTTERBLIND_SETINCLINATION, target);
	}

	public static final void setShutterAutomationActivation(final CommandService mCommandService,
			final BaseIdentifier identifier, final boolean activationState) {
		// This sends the EXTENDEDSHUTTERBLIND_ automation code, not the EXTENDEDSHUTTER_ one used
		// by CommandExtendedShutter.
		sendCommand(mCommandService, identifier, CommandEnum.EXTENDEDSHUTTERBLIND_AUTOMATION_ACTIVATION, activationState);
	}
}
