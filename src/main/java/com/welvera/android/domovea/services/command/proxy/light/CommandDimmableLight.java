/*
 * Sets a dimmable light's target level with one static call to the inherited sendCommand helper.
 */
package com.welvera.android.domovea.services.command.proxy.light;

import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.CommandEnum;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.command.proxy.AbstractCommand;

public class CommandDimmableLight extends AbstractCommand {
	
	public static void setLevel(CommandService service, BaseIdentifier id, int level) {
		// The level is forwarded unchanged, with no range check here, so any int, including a
		// negative one, reaches sendCommand.
		sendCommand(service, id, CommandEnum.DIMMABLELIGHT_SETLOADLEVELTARGET, level);
	}
	
}
