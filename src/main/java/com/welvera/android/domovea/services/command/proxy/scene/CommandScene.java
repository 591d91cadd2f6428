/*
 * Static helpers that turn a scene action into a single sendCommand call, inherited from
 * AbstractCommand and keyed by the given identifier; the class keeps no fields, so nothing carries
 * over between calls.
 */
package com.welvera.android.domovea.services.command.proxy.scene;

import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.CommandEnum;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.command.proxy.AbstractCommand;

public class CommandScene extends AbstractCommand {
	public static void play(CommandService mCommandService, final BaseIdentifier socketId) {
		// Unlike learn, play passes a trailing true to the four-argument sendCommand overload.
		sendCommand(mCommandService, socketId, CommandEnum.SCENE_LAUNCH, true);
	}

	public static void learn(CommandService mCommandService, final BaseIdentifier socketId) {
		sendCommand(mCommandService, socketId, CommandEnum.SCENE_LEARN);
	}
}
