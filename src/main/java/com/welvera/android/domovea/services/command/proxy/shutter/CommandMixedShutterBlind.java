/*
 * Static helpers for a mixed shutter-blind, covering movement, absolute and relative positioning,
 * inclination, plain steps and automation. Every method sends a MIXEDSHUTTERBLIND_ constant
 * through the inherited sendCommand, adding an int or boolean argument where the method takes one.
 * There are no fields, so the caller decides the order of calls.
 */
package com.welvera.android.domovea.services.command.proxy.shutter;

import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.CommandEnum;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.command.proxy.AbstractCommand;

public class CommandMixedShutterBlind extends AbstractCommand {
	public static final void open(final CommandService mCommandService,
			final BaseIdentifier identifier) {
		sendCommand(mCommandService, identifier, CommandEnum.MIXEDSHUTTERBLIND_OPEN);
	}

	public static final void close(final CommandService mCommandService,
			final BaseIdentifier identifier) {
		sendCommand(mCommandService, identifier, CommandEnum.MIXEDSHUTTERBLIND_CLOSE);
	}

	public static final void stop(final CommandService mCommandService,
			final BaseIdentifier identifier) {
		sendCommand(mCommandService, identifier, CommandEnum.MIXEDSHUTTERBLIND_STOP);
	}

	public static final void setPositionTarget(final CommandService mCommandService,
			final BaseIdentifier identifier, final int target) {
		// target is forwarded as given, with no clamping.
		sendCommand(mCommandService, identifier, CommandEnum.MIXEDSHUTTERBLIND_SETPOSITIONTARGET, target);

	}

	public static final void setPositionStepDelta(final CommandService mCommandService,
			final BaseIdentifier identifier, final int target) {
		// The int is sent with the step-delta code, which is separate from SETPOSITIONTARGET; no
		// check here ties the two values together.
		sendCommand(mCommandService, identifier, CommandEnum.MIXEDSHUTTERBLIND_SETPOSITIONSTEPDELTA, target);
	}

	public static final void positionStepUp(final CommandService mCommandService,
			final BaseIdentifier identifier) {
		// The position steps and the plain stepUp/stepDown send distinct constants, so changing
		// one pair does not affect the other.
		sendCommand(mCommandService, identifier, CommandEnum.MIXEDSHUTTERBLIND_POSITIONSTEPUP );
	}

	public static final void positionStepDown(final CommandService mCommandService,
			final BaseIdentifier identifier) {
		sendCommand(mCommandService, identifier, CommandEnum.MIXEDSHUTTERBLIND_POSITIONSTEPDOWN);
	}

	public static final void setInclinaisonTarget(final CommandService mCommandService,
			final BaseIdentifier identifier, final int target) {
		// This uses the class's own inclination constant, not the
		// EXTENDEDSHUTTERBLIND_SETINCLINATION code that the extended classes share.
		sendCommand(mCommandService, identifier, CommandEnum.MIXEDSHUTTERBLIND_SETINCLINAISONTARGET, target);
	}

	public static final void stepUp(final CommandService mCommandService,
			final BaseIdentifier identifier) {
		sendCommand(mCommandService, identifier, CommandEnum.MIXEDSHUTTERBLIND_STEPUP);
	}

	public static final void stepDown(final CommandService mCommandService,
			final BaseIdentifier identifier) {
		sendCommand(mCommandService, identifier, CommandEnum.MIXEDSHUTTERBLIND_STEPDOWN);
	}

	public static final void setShutterAutomationActivation(final CommandService mCommandService,
			final BaseIdentifier identifier, final boolean enabled) {
		// enabled passes through unchanged to the boolean overload.
		sendCommand(mCommandService, identifier, CommandEnum.MIXEDSHUTTERBLIND_AUTOMATION_ACTIVATION, enabled);
	}
}
