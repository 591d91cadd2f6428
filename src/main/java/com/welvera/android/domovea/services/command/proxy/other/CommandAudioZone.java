package com.welvera.android.domovea.services.command.proxy.other;

import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.CommandEnum;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.command.proxy.AbstractCommand;

/**
 * All methods are final and static. On and off share one command type, as do mute and unmute, and
 * each pair differs only in the boolean.
 */
public class CommandAudioZone extends AbstractCommand {

	/**
	 * Send a request to an AudioZone to switch it on
	 * 
	 * @param service
	 * @param id
	 */
	public final static void switchOn(CommandService service, BaseIdentifier id) {
		sendCommand(service, id, CommandEnum.AUDIOZONE_SETTARGET, true);
	}

	/**
	 * Send a request to an AudioZone to switch it off
	 * 
	 * @param service
	 * @param id
	 */
	public final static void switchOff(CommandService service, BaseIdentifier id) {
		sendCommand(service, id, CommandEnum.AUDIOZONE_SETTARGET, false);
	}

	/**
	 * go to the next source
	 * @param service
	 * @param id
	 */
	public final static void sourceUp(CommandService service, BaseIdentifier id) {
		// Source and volume changes are relative steps sent without a value, so the current source
		// or level is never needed here.
		sendCommand(service, id, CommandEnum.AUDIOZONE_NEXTSOURCE);
	}

	/**
	 * go to the previous source
	 * @param service
	 * @param id
	 */
	public final static void sourceDown(CommandService service, BaseIdentifier id) {
		sendCommand(service, id, CommandEnum.AUDIOZONE_PREVIOUSSOURCE);
	}

	/**
	 * Mute the audio zone
	 * 
	 * @param service
	 * @param id
	 */
	public final static void mute(CommandService service, BaseIdentifier id) {
		// Mute is a separate command type from switching the zone on and off.
		sendCommand(service, id, CommandEnum.AUDIOZONE_SETMUTE, true);
	}

	/**
	 * Unmute the audio zone
	 * 
	 * @param service
	 * @param id
	 */
	public final static void unmute(CommandService service, BaseIdentifier id) {
		sendCommand(service, id, CommandEnum.AUDIOZONE_SETMUTE, false);
	}

	/**
	 * increase the volume level
	 * @param service
	 * @param id
	 */
	public final static void volumeUp(CommandService service, BaseIdentifier id) {
		sendCommand(service, id, CommandEnum.AUDIOZONE_STEPUP);
	}

	/**
	 * decrease the volume level
	 * @param service
	 * @param id
	 */
	public final static void volumeDown(CommandService service, BaseIdentifier id) {
		sendCommand(service, id, CommandEnum.AUDIOZONE_STEPDOWN);
	}
}
