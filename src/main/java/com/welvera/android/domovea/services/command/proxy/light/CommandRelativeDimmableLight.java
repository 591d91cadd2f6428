/*
 * Sends stop, step-up and step-down commands to a relatively dimmed light; each method is one
 * inherited sendCommand call that carries only the service, the device id and the command type.
 * The class holds no state, so the calls can come in any order.
 */
package com.welvera.android.domovea.services.command.proxy.light;

import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.CommandEnum;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.command.proxy.AbstractCommand;

public class CommandRelativeDimmableLight extends AbstractCommand {

	/**
	 * Carries no value, unlike the absolute level command in CommandDimmableLight.
	 */
	public static void stop(CommandService service, BaseIdentifier id) {
		sendCommand(service, id, CommandEnum.RELATIVEDIMMABLELIGHT_STOP);
	}

	public static void stepUp(CommandService service, BaseIdentifier id) {
		sendCommand(service, id, CommandEnum.RELATIVEDIMMABLELIGHT_STEPUP);
	}

	public static void stepDown(CommandService service, BaseIdentifier id) {
		sendCommand(service, id, CommandEnum.RELATIVEDIMMABLELIGHT_STEPDOWN);
	}
}
