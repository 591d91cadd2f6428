package com.welvera.android.domovea.services.command.proxy.light;

import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.Command;
import com.welvera.android.domovea.services.command.CommandEnum;
import com.welvera.android.domovea.services.command.CommandParameterType;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.command.proxy.AbstractCommand;

/**
 * Static helpers for an RGB light. On, off and level work like the binary and dimmable light
 * commands but use the RGBLIGHT_ command types.
 */
public class CommandRGBLight extends AbstractCommand {

	public static void switchOn(CommandService service, BaseIdentifier id) {
		sendCommand(service, id, CommandEnum.RGBLIGHT_SETTARGET, true);
	}

	public static void switchOff(CommandService service, BaseIdentifier id) {
		sendCommand(service, id, CommandEnum.RGBLIGHT_SETTARGET, false);
	}

	public static void setLevel(CommandService service, BaseIdentifier id, int level) {
		sendCommand(service, id, CommandEnum.RGBLIGHT_SETLOADLEVELTARGET, level);
	}

	@Deprecated
	public static void setPreset(CommandService service, BaseIdentifier id, int presetId, String color) {
		// Parameters are added one per call in this order: preset id, then the color string.
		Command command = Command.commandOfType(CommandEnum.RGBLIGHT_SET_PRESET, id);
		command.addParamaterValue(CommandParameterType.teCommandParameterType_INT, presetId);
		command.addParamaterValue(CommandParameterType.teCommandParameterType_STRING, color);
		// The command is built by hand so that each parameter carries its own type tag.
		service.sendCommand(command);
	}

	public static void setPreset(CommandService service, BaseIdentifier id, int presetId, int red, int green, int blue) {
		// Uses the same RGBLIGHT_SET_PRESET type as the deprecated overload, but sends the color
		// as three INT parameters after the preset id instead of one string. Only the parameter
		// count and types tell the two forms apart.
		Command command = Command.commandOfType(CommandEnum.RGBLIGHT_SET_PRESET, id);
		command.addParamaterValue(CommandParameterType.teCommandParameterType_INT, presetId);
		command.addParamaterValue(CommandParameterType.teCommandParameterType_INT, red);
		command.addParamaterValue(CommandParameterType.teCommandParameterType_INT, green);
		command.addParamaterValue(CommandParameterType.teCommandParameterType_INT, blue);
		service.sendCommand(command);
	}

	public static void playPreset(CommandService service, BaseIdentifier id, int preset) {
		sendCommand(service, id, CommandEnum.RGBLIGHT_PLAY_PRESET, preset);
	}

	/**
	 * @param service
	 * @param id
	 * @param red
	 *            light value of the red leds
	 * @deprecated use {@link #setHSVTarget(CommandService, BaseIdentifier, int, int, int)} instead
	 */
	@SuppressWarnings("javadoc")
	@Deprecated
	public static void setRedValueTarget(CommandService service, BaseIdentifier id, int red) {
		sendCommand(service, id, CommandEnum.RGBLIGHT_SET_RED_VALUE_TARGET, red);
	}

	/**
	 * @param service
	 * @param id
	 * @param green
	 *            light value of the green leds
	 * @deprecated use {@link #setHSVTarget(CommandService, BaseIdentifier, int, int, int)} instead
	 */
	@SuppressWarnings("javadoc")
	@Deprecated
	public static void setGreenValueTarget(CommandService service, BaseIdentifier id, int green) {
		sendCommand(service, id, CommandEnum.RGBLIGHT_SET_GREEN_VALUE_TARGET, green);
	}

	/**
	 * @param service
	 * @param id
	 * @param blue
	 *            light value of the blue leds
	 * @deprecated use {@link #setHSVTarget(CommandService, BaseIdentifier, int, int, int)} instead
	 */
	@SuppressWarnings("javadoc")
	@Deprecated
	public static void setBlueValueTarget(CommandService service, BaseIdentifier id, int blue) {
		sendCommand(service, id, CommandEnum.RGBLIGHT_SET_BLUE_VALUE_TARGET, blue);
	}

	/**
	 * @param service
	 * @param id
	 * @param hue
	 *            hue value
	 * @deprecated use {@link #setHSVTarget(CommandService, BaseIdentifier, int, int, int)} instead
	 */
	@SuppressWarnings("javadoc")
	@Deprecated
	public static void setHueValueTarget(CommandService service, BaseIdentifier id, int hue) {
		sendCommand(service, id, CommandEnum.RGBLIGHT_SET_HUE_VALUE_TARGET, hue);
	}

	public static void setHSVTarget(CommandService service, BaseIdentifier id, int h, int s, int v) {
		// One command carries all three components as INT parameters in h, s, v order, which
		// replaces the separate per-channel setters. Nothing here checks their ranges.
		Command command = Command.commandOfType(CommandEnum.RGBLIGHT_SET_HSV_VALUE, id);
		command.addParamaterValue(CommandParameterType.teCommandParameterType_INT, h);
		command.addParamaterValue(CommandParameterType.teCommandParameterType_INT, s);
		command.addParamaterValue(CommandParameterType.teCommandParameterType_INT, v);
		service.sendCommand(command);
	}

	/**
	 * @param service
	 * @param id
	 * @param red
	 *            value of the color RED
	 * @param green
	 *            value of the color GREEN
	 * @param blue
	 *            value of the color BLUE
	 */
	public static void setRGBTarget(CommandService service, BaseIdentifier id, int red, int green, int blue) {
		// Same shape as setHSVTarget: one RGBLIGHT_SET_RGB_VALUE command carrying red, green and
		// blue as INT parameters, in that order.
		Command command = Command.commandOfType(CommandEnum.RGBLIGHT_SET_RGB_VALUE, id);
		command.addParamaterValue(CommandParameterType.teCommandParameterType_INT, red);
		command.addParamaterValue(CommandParameterType.teCommandParameterType_INT, green);
		command.addParamaterValue(CommandParameterType.teCommandParameterType_INT, blue);
		service.sendCommand(command);
	}

	public static void stepUp(CommandService service, BaseIdentifier id) {
		// Step commands carry no value, so the step size is not chosen here.
		sendCommand(service, id, CommandEnum.RGBLIGHT_STEPUP);
	}

	public static void stepDown(CommandService service, BaseIdentifier id) {
		sendCommand(service, id, CommandEnum.RGBLIGHT_STEPDOWN);
	}

}
