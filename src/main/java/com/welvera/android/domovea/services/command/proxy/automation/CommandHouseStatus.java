package com.welvera.android.domovea.services.command.proxy.automation;

import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.CommandEnum;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.command.proxy.AbstractCommand;
import com.welvera.android.domovea.services.status.automation.HouseStatusEnum;

/**
 * Static proxy for house status automations. It holds no state, and each call sends one
 * HOMESTATUS_SETVALUE command for the given target.
 */
public class CommandHouseStatus extends AbstractCommand {
	/**
	 * Set house state<br>
	 * <br>
	 * <b>Prerequisites: </b>the automation must be a house status, otherwise
	 * the command will be ignored.
	 * 
	 * @param commandService
	 *            Command service
	 * @param target
	 *            identifier of the automation
	 * @param param
	 *            specifies the state for "house status" automation
	 */
	public static void setHouseStatus(CommandService commandService,
			BaseIdentifier target, HouseStatusEnum param) {
		// The requested state is the command parameter; neither target nor param is checked here.
		sendCommand(commandService, target,
				CommandEnum.HOMESTATUS_SETVALUE, param);
	}
}
