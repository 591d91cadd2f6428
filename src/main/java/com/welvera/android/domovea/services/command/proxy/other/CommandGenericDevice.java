package com.welvera.android.domovea.services.command.proxy.other;

import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.CommandEnum;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.command.proxy.AbstractCommand;

public class CommandGenericDevice extends AbstractCommand {

	/**
	 * Send a request to a generic device to write a new value
	 */
	public final static void writeValue(CommandService service, BaseIdentifier id, String newValue) {
		// The value is forwarded unchecked, so whatever format the device expects must already be
		// in newValue.
		sendCommand(service, id, CommandEnum.GENERIC_DEVICE_SEND, newValue);
	}

}
