/*
 * Static helpers for a shutter type that reuses the mixed-shutter command set. Every movement and
 * positioning method sends a MIXEDSHUTTER_ constant; only the automation toggle has its own
 * OTHERSHUTTER_ code. Each method forwards the service, the identifier and any int or boolean
 * argument to the inherited sendCommand, and no state is held.
 */
package com.welvera.android.domovea.services.command.proxy.shutter;

import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.CommandEnum;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.command.proxy.AbstractCommand;

public class CommandOtherShutter extends AbstractCommand {

	public static final void open(final CommandService mCommandService,
			final BaseIdentifier identifier) {
		// This sends the same code and arguments as CommandMixedShutter.open.
		sendCommand(mCommandService, identifier, CommandEnum.MIXEDSHUTTER_OPEN);
	}

	public static final void close(final CommandService mCommandService,
			final BaseIdentifier identifier) {
		sendCommand(mCommandService, identifier, CommandEnum.MIXEDSHUTTER_CLOSE);
	}

	public static final void stop(final CommandService mCommandService,
			final BaseIdentifier identifier) {
		sendCommand(mCommandService, identifier, CommandEnum.MIXEDSHUTTER_STOP);
	}

	public static final void setPositionTarget(final CommandService mCommandService,
			final BaseIdentifier identifier, final int target) {
		sendCommand(mCommandService, identifier, CommandEnum.MIXEDSHUTTER_SETPOSITIONTARGET, target);
	}

	public static final void setPositionStepDelta(final CommandService mCommandService,
			final BaseIdentifier identifier, final int target) {
		// CommandMixedShutter has no step-delta method of its own; this one sends the
		// MIXEDSHUTTER_ step-delta code with target unchanged.
		sendCommand(mCommandService, identifier, CommandEnum.MIXEDSHUTTER_SETPOSITIONSTEPDELTA, target);

	}

	public static final void positionStepUp(final CommandService mCommandService,
			final BaseIdentifier identifier) {
		// These MIXEDSHUTTER_ step codes differ from the EXTENDEDSHUTTER_ ones that
		// CommandMixedShutter sends for its position steps.
		sendCommand(mCommandService, identifier, CommandEnum.MIXEDSHUTTER_POSITIONSTEPUP);
	}

	public static final void positionStepDown(final CommandService mCommandService,
			final BaseIdentifier identifier) {
		sendCommand(mCommandService, identifier, CommandEnum.MIXEDSHUTTER_POSITIONSTEPDOWN);
	}

	public static final void setShutterAutomationActivation(final CommandService mCommandService,
			final BaseIdentifier identifier, final boolean enabled) {
		// enabled is forwarded as given.
		sendCommand(mCommandService, identifier, CommandEnum.OTHERSHUTTER_AUTOMATION_ACTIVATION, enabled);
	}
}
