// Stand-in for the house server and the remote portal (the box that commands the devices): not the
// real thing. Test-side code only; it carries out the commands on the stored statuses.
package com.welvera.standin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Carries out sendCommand entries on the house, as the app's command classes send them: a
 * command changes the stored statuses (WEB keys, enum values by name) and the change raises the
 * status events the app reads back. Both command names (web and local) and both parameter forms
 * (remote names and numeric ids) are accepted.
 */
final class Commands {

	/** One command of a sendCommand request, for one item. */
	static final class Request {
		String commandName;
		String localCommandName;
		String parameterValue = "";
		String metadata;
		String metadataValue;
		JSONObject occurrence;
		String[] params = new String[0];

		boolean is(String... names) {
			for (String name : names) {
				if (name.equalsIgnoreCase(commandName == null ? "" : commandName)
						|| name.equalsIgnoreCase(localCommandName == null ? "" : localCommandName)) {
					return true;
				}
			}
			return false;
		}

		String param(int index) {
			return index < params.length ? params[index].trim() : null;
		}

		String name() {
			return commandName != null ? commandName : localCommandName;
		}
	}

	/** What a command gives back. */
	static final class Result {
		boolean executed = true;
		Boolean codeValid;
		Integer changeCodeResult;
	}

	private final House house;
	private final Map<String, ScheduledFuture<?>> pending = new HashMap<String, ScheduledFuture<?>>();

	Commands(House house) {
		this.house = house;
	}

	// ---------------------------------------------------------------------------------------------
	// Entry

	/** Carries out one command on one item; the change is committed by the caller. */
	Result execute(House.Change change, House.Item item, Request request) {
		Result result = new Result();
		if (item == null) {
			result.executed = false;
			return result;
		}
		if (request.is("SetMetadata")) {
			if (request.metadata == null || request.metadata.isEmpty()) {
				result.executed = false;
			} else {
				change.setMetadata(item, request.metadata, request.metadataValue == null ? "" : request.metadataValue);
			}
			return result;
		}
		int type = item.type;
		boolean done;
		if (type == House.GROUP) {
			done = group(change, item, request);
		} else if (House.isLight(type)) {
			done = light(change, item, request);
		} else if (House.isShutter(type)) {
			done = shutter(change, item, request);
		} else if (type == 27 || type == 28) {
			done = weatherComfort(change, item, request);
		} else if (House.isThermostat(type)) {
			done = thermostat(change, item, request);
		} else if (type == 35) {
			done = globalModeSelector(change, item, request);
		} else if (type == 36) {
			done = ecs(change, item, request);
		} else if (type == 37) {
			done = ventilation(change, item, request);
		} else if (type == 40 || type == 41 || type == 43) {
			done = alarm(change, item, request, result);
		} else if (type == House.SEQUENCE) {
			done = sequence(change, item, request);
		} else if (type == House.SCENE) {
			done = scene(change, item, request);
		} else if (type == House.HOUSE_STATUS) {
			done = houseStatus(change, item, request);
		} else if (type == House.IP_CAMERA || type == House.PTZ_CAMERA) {
			done = camera(change, item, request);
		} else if (type == 70) {
			done = output(change, item, request);
		} else if (type == 71) {
			done = audio(change, item, request);
		} else if (type >= 80 && type <= 82) {
			done = request.is("SetTarget", "Pulse", "Open", "Close", "Stop");
		} else if (type == 83) {
			done = priority(change, item, request);
		} else if (type == 84) {
			done = generic(change, item, request);
		} else if (IceNames.isEnergy(type)) {
			done = request.is("DynamicBoost");
		} else {
			done = false;
		}
		result.executed = done;
		return result;
	}

	// ---------------------------------------------------------------------------------------------
	// Groups

	private boolean group(House.Change change, House.Item group, Request request) {
		List<House.Item> devices = house.devicesIn(group.id);
		boolean done = false;
		if (request.is("SetTarget")) {
			boolean on = bool(request.param(0));
			for (House.Item device : devices) {
				if (House.isLight(device.type)) {
					lightTarget(change, device, on);
					done = true;
				}
			}
		} else if (request.is("Open", "Close", "Stop")) {
			for (House.Item device : devices) {
				if (House.isShutter(device.type)) {
					shutter(change, device, request);
					done = true;
				}
			}
		} else if (request.is("SetTargetMode")) {
			for (House.Item device : devices) {
				if (House.isThermostat(device.type)) {
					thermostat(change, device, request);
					done = true;
				}
			}
		}
		return done;
	}

	// ---------------------------------------------------------------------------------------------
	// Lights

	private boolean light(House.Change change, House.Item light, Request request) {
		boolean dimmable = light.type != 10;
		if (request.is("SetTarget")) {
			lightTarget(change, light, bool(request.param(0)));
		} else if (request.is("SetTimerState")) {
			timerState(change, light, request);
		} else if (request.is("SetTimerConfiguration")) {
			timerConfiguration(change, light, request);
		} else if (dimmable && request.is("SetLoadLevelTarget", "SetLoadLevel")) {
			setLevel(change, light, integer(request.param(0), 0));
		} else if (dimmable && request.is("StepUp", "StepDown")) {
			int step = integer(light.get("StepDelta"), 0);
			step = step > 0 ? step : 10;
			int level = integer(light.get("LoadLevel"), 0);
			setLevel(change, light, request.is("StepUp") ? level + step : level - step);
		} else if (light.type == 12 && request.is("Stop")) {
			// Relative dimming stops where it is: moves are instant here
		} else if (light.type == 13) {
			return rgb(change, light, request);
		} else {
			return false;
		}
		return true;
	}

	/** Switches a light (or a binary output) on or off; dimmers keep their last level. */
	private void lightTarget(House.Change change, House.Item light, boolean on) {
		change.set(light, "PowerState", Boolean.toString(on));
		if (light.type >= 11 && light.type <= 13) {
			int level = integer(light.get("LoadLevel"), 0);
			if (on) {
				if (level <= 0) {
					change.set(light, "LoadLevel", Integer.toString(integer(light.internal.get("LastLevel"), 100)));
				}
			} else {
				if (level > 0) {
					light.internal.put("LastLevel", Integer.toString(level));
				}
				change.set(light, "LoadLevel", "0");
			}
		}
	}

	private void setLevel(House.Change change, House.Item light, int level) {
		level = clamp(level, 0, 100);
		if (level > 0) {
			light.internal.put("LastLevel", Integer.toString(level));
		}
		change.set(light, "LoadLevel", Integer.toString(level));
		change.set(light, "PowerState", Boolean.toString(level > 0));
	}

	private boolean rgb(House.Change change, House.Item light, Request request) {
		if (request.is("SetRGBTarget")) {
			// The app sends -1 for a component it leaves as it is.
			setRgb(change, light, orCurrent(request.param(0), light, "RedValue"), orCurrent(request.param(1), light, "GreenValue"),
					orCurrent(request.param(2), light, "BlueValue"));
			powerOn(change, light);
		} else if (request.is("SetHSVTarget")) {
			// Here too a negative component (-1) leaves that component as it is.
			int hue = floorMod(orCurrent(request.param(0), light, "HueValue"), 360);
			int saturation = clamp(orCurrent(request.param(1), light, "SaturationValue"), 0, 100);
			change.set(light, "HueValue", Integer.toString(hue));
			change.set(light, "SaturationValue", Integer.toString(saturation));
			setRgbFromHsv(change, light, hue, saturation);
			int value = integer(request.param(2), 100);
			if (value < 0) {
				powerOn(change, light);
			} else {
				setLevel(change, light, value);
			}
		} else if (request.is("SetRedValueTarget", "SetGreenValueTarget", "SetBlueValueTarget")) {
			int r = integer(light.get("RedValue"), 0);
			int g = integer(light.get("GreenValue"), 0);
			int b = integer(light.get("BlueValue"), 0);
			int value = integer(request.param(0), 0);
			if (request.is("SetRedValueTarget")) {
				r = value;
			} else if (request.is("SetGreenValueTarget")) {
				g = value;
			} else {
				b = value;
			}
			setRgb(change, light, r, g, b);
		} else if (request.is("SetHueValueTarget")) {
			int hue = floorMod(integer(request.param(0), 0), 360);
			change.set(light, "HueValue", Integer.toString(hue));
			setRgbFromHsv(change, light, hue, integer(light.get("SaturationValue"), 100));
		} else if (request.is("SetSaturationValue")) {
			int saturation = clamp(integer(request.param(0), 0), 0, 100);
			change.set(light, "SaturationValue", Integer.toString(saturation));
			setRgbFromHsv(change, light, integer(light.get("HueValue"), 0), saturation);
		} else if (request.is("SetPreset")) {
			int preset = integer(request.param(0), 0);
			if (preset < 1 || preset > 6) {
				return false;
			}
			String colour;
			if (request.params.length >= 4) {
				colour = clamp(integer(request.param(1), 0), 0, 100) + ";" + clamp(integer(request.param(2), 0), 0, 100) + ";"
						+ clamp(integer(request.param(3), 0), 0, 100);
			} else {
				colour = presetFromText(request.param(1));
				if (colour == null) {
					return false;
				}
			}
			change.setMetadata(light, "RGBPreset" + preset, colour);
		} else if (request.is("PlayPreset")) {
			int preset = integer(request.param(0), 0);
			String colour = light.metadatas().optString("RGBPreset" + preset, null);
			if (colour == null) {
				return false;
			}
			String[] parts = colour.split(";");
			if (parts.length != 3) {
				return false;
			}
			setRgb(change, light, (int) parseDouble(parts[0], 0), (int) parseDouble(parts[1], 0), (int) parseDouble(parts[2], 0));
			powerOn(change, light);
		} else {
			return false;
		}
		return true;
	}

	/** The parameter as a number, or the light's current value of key when it is negative or missing. */
	private static int orCurrent(String param, House.Item light, String key) {
		int value = integer(param, -1);
		return value < 0 ? integer(light.get(key), 0) : value;
	}

	private void powerOn(House.Change change, House.Item light) {
		if (!"true".equals(light.get("PowerState")) || integer(light.get("LoadLevel"), 0) <= 0) {
			lightTarget(change, light, true);
		}
	}

	/** "#rrggbb" or "r;g;b" (percent) as the "r;g;b" preset text, null when neither. */
	private static String presetFromText(String text) {
		if (text == null) {
			return null;
		}
		String t = text.trim();
		if (t.startsWith("#") && t.length() == 7) {
			try {
				int rgb = Integer.parseInt(t.substring(1), 16);
				return percent((rgb >> 16) & 0xFF) + ";" + percent((rgb >> 8) & 0xFF) + ";" + percent(rgb & 0xFF);
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return t.split("[;,]").length == 3 ? t.replace(',', ';') : null;
	}

	private static int percent(int byteValue) {
		return Math.round(byteValue * 100f / 255f);
	}

	private void setRgb(House.Change change, House.Item light, int r, int g, int b) {
		r = clamp(r, 0, 100);
		g = clamp(g, 0, 100);
		b = clamp(b, 0, 100);
		change.set(light, "RedValue", Integer.toString(r));
		change.set(light, "GreenValue", Integer.toString(g));
		change.set(light, "BlueValue", Integer.toString(b));
		int max = Math.max(r, Math.max(g, b));
		int min = Math.min(r, Math.min(g, b));
		double delta = max - min;
		double hue = 0;
		if (delta > 0) {
			if (max == r) {
				hue = 60 * (((g - b) / delta) % 6);
			} else if (max == g) {
				hue = 60 * (((b - r) / delta) + 2);
			} else {
				hue = 60 * (((r - g) / delta) + 4);
			}
		}
		int saturation = max == 0 ? 0 : (int) Math.round(delta * 100.0 / max);
		change.set(light, "HueValue", Integer.toString(floorMod((int) Math.round(hue), 360)));
		change.set(light, "SaturationValue", Integer.toString(saturation));
	}

	private void setRgbFromHsv(House.Change change, House.Item light, int hue, int saturation) {
		double s = saturation / 100.0;
		double c = s;
		double x = c * (1 - Math.abs((hue / 60.0) % 2 - 1));
		double m = 1 - c;
		double r;
		double g;
		double b;
		if (hue < 60) {
			r = c; g = x; b = 0;
		} else if (hue < 120) {
			r = x; g = c; b = 0;
		} else if (hue < 180) {
			r = 0; g = c; b = x;
		} else if (hue < 240) {
			r = 0; g = x; b = c;
		} else if (hue < 300) {
			r = x; g = 0; b = c;
		} else {
			r = c; g = 0; b = x;
		}
		change.set(light, "RedValue", Integer.toString((int) Math.round((r + m) * 100)));
		change.set(light, "GreenValue", Integer.toString((int) Math.round((g + m) * 100)));
		change.set(light, "BlueValue", Integer.toString((int) Math.round((b + m) * 100)));
	}

	// ---------------------------------------------------------------------------------------------
	// Timers (lights, outputs, ventilation)

	private void timerState(House.Change change, House.Item device, Request request) {
		int state = integer(request.param(0), 1);
		change.set(device, "TimerState", Integer.toString(state));
		cancel(device.key());
		if (state != 1) {
			return;
		}
		if (device.type == 37) {
			if (integer(device.get("Speed"), 0) <= 0) {
				change.set(device, "Speed", Integer.toString(integer(device.internal.get("LastSpeed"), 1)));
			}
		} else {
			lightTarget(change, device, true);
		}
		long seconds = durationSeconds(device.metadatas().optString("TimerDuration", ""));
		final House.Item target = device;
		schedule(device.key(), seconds, () -> {
			House.Change end = house.change();
			end.set(target, "TimerState", "2");
			if (target.type == 37) {
				rememberSpeed(target);
				end.set(target, "Speed", "0");
			} else {
				lightTarget(end, target, false);
			}
			end.commit();
		});
	}

	private void timerConfiguration(House.Change change, House.Item device, Request request) {
		String time = request.param(0);
		if (time != null && !time.isEmpty()) {
			change.setMetadata(device, "TimerDuration", time);
		}
		change.setMetadata(device, "TimerActivation", "Enabled");
	}

	/** Seconds of "HH:mm:ss", "HH:mm" or a plain number of seconds; 600 when unreadable. */
	static long durationSeconds(String text) {
		try {
			String[] parts = text.trim().split(":");
			if (parts.length == 1) {
				return Math.max(1, Long.parseLong(parts[0]));
			}
			long seconds = Long.parseLong(parts[0]) * 3600 + Long.parseLong(parts[1]) * 60;
			if (parts.length > 2) {
				seconds += (long) Double.parseDouble(parts[2]);
			}
			return Math.max(1, seconds);
		} catch (RuntimeException e) {
			return 600;
		}
	}

	/** Runs the work under the house lock after the delay, replacing pending work of that key. */
	void schedule(String key, long seconds, Runnable work) {
		cancel(key);
		ScheduledFuture<?> future = house.timers.schedule(() -> {
			synchronized (house) {
				pending.remove(key);
				work.run();
			}
		}, seconds, TimeUnit.SECONDS);
		pending.put(key, future);
	}

	private void cancel(String key) {
		ScheduledFuture<?> future = pending.remove(key);
		if (future != null) {
			future.cancel(false);
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Shutters and weather comfort

	private boolean shutter(House.Change change, House.Item shutter, Request request) {
		int position = integer(shutter.get("Position"), 0);
		boolean blind = House.isBlind(shutter.type);
		if (request.is("Open")) {
			setPosition(change, shutter, 0);
		} else if (request.is("Close")) {
			setPosition(change, shutter, 100);
		} else if (request.is("Stop")) {
			// moves are instant: nothing moves any more
		} else if (request.is("SetPositionTarget")) {
			setPosition(change, shutter, integer(request.param(0), position));
		} else if (request.is("PositionStepUp")) {
			setPosition(change, shutter, position - 10);
		} else if (request.is("PositionStepDown")) {
			setPosition(change, shutter, position + 10);
		} else if (request.is("SetPositionStepDelta")) {
			setPosition(change, shutter, position + integer(request.param(0), 0));
		} else if (request.is("StepUp", "StepDown")) {
			int delta = request.is("StepUp") ? -10 : 10;
			if (blind) {
				change.set(shutter, "Inclination", Integer.toString(clamp(integer(shutter.get("Inclination"), 0) + delta, 0, 100)));
			} else {
				setPosition(change, shutter, position + delta);
			}
		} else if (blind && request.is("SetInclinationTarget")) {
			change.set(shutter, "Inclination", Integer.toString(clamp(integer(request.param(0), 0), 0, 100)));
		} else if (request.is("SetShutterAutomationActivation")) {
			change.set(shutter, "AutomationActivation", Boolean.toString(bool(request.param(0))));
		} else {
			return false;
		}
		return true;
	}

	static void setPosition(House.Change change, House.Item shutter, int position) {
		position = clamp(position, 0, 100);
		change.set(shutter, "Position", Integer.toString(position));
		change.set(shutter, "Status", position == 0 ? "Opened" : position == 100 ? "Closed" : "Intermediate");
	}

	private boolean weatherComfort(House.Change change, House.Item comfort, Request request) {
		String letters = comfort.get("SunTrackingState");
		if (letters == null || letters.length() != 4) {
			letters = "XXXX";
		}
		int fronts = comfort.metadatas().optInt("WeatherComfortNumberOfFronts", 4);
		if (request.is("SetWeatherComfort")) {
			String on = Boolean.toString(bool(request.param(0)));
			change.set(comfort, "WeatherComfort", on);
			for (House.Item shutter : driven(comfort)) {
				change.set(shutter, "WeatherComfort", on);
			}
			return true;
		}
		if (request.is("SetPresenceAbsence") && comfort.type == 28) {
			change.set(comfort, "PresenceAbsence", Boolean.toString(bool(request.param(0))));
			return true;
		}
		char[] state = letters.toCharArray();
		if (request.is("SetSunTracking")) {
			char letter = bool(request.param(0)) ? 'T' : 'F';
			for (int i = 0; i < 4; i++) {
				if (state[i] != 'X') {
					state[i] = letter;
				}
			}
		} else if (request.is("SetSunTrackingOnSpecificFront")) {
			int front = integer(request.param(0), -1);
			if (front < 0 || front >= 4 || front >= fronts) {
				return false;
			}
			state[front] = bool(request.param(1)) ? 'T' : 'F';
		} else if (request.is("SetSunTrackingAllFronts")) {
			String wanted = request.param(0) == null ? "" : request.param(0).toUpperCase(Locale.ROOT);
			for (int i = 0; i < 4; i++) {
				char letter = i < wanted.length() ? wanted.charAt(i) : 'X';
				state[i] = i >= fronts ? 'X' : (letter == 'T' || letter == 'F' ? letter : state[i]);
			}
		} else if (request.is("SetSunTrackingOnFront1", "SetSunTrackingOnFront2", "SetSunTrackingOnFront3", "SetSunTrackingOnFront4")) {
			String name = request.is("SetSunTrackingOnFront1") ? "1" : request.is("SetSunTrackingOnFront2") ? "2"
					: request.is("SetSunTrackingOnFront3") ? "3" : "4";
			int front = Integer.parseInt(name) - 1;
			if (front >= fronts) {
				return false;
			}
			state[front] = bool(request.param(0)) ? 'T' : 'F';
		} else {
			return false;
		}
		String result = new String(state);
		change.set(comfort, "SunTrackingState", result);
		for (House.Item shutter : driven(comfort)) {
			change.set(shutter, "SunTrackingState", result);
		}
		return true;
	}

	private List<House.Item> driven(House.Item comfort) {
		List<House.Item> result = new ArrayList<House.Item>();
		JSONArray ids = comfort.config == null ? null : comfort.config.optJSONArray("drives");
		for (int i = 0; ids != null && i < ids.length(); i++) {
			House.Item shutter = house.itemById(ids.optString(i));
			if (shutter != null) {
				result.add(shutter);
			}
		}
		return result;
	}

	// ---------------------------------------------------------------------------------------------
	// HVAC

	/** The HVACMode status name a mode parameter (SetTargetMode, default set-point steps) means. */
	static String hvacMode(String param) {
		if (param == null) {
			return null;
		}
		switch (param.trim()) {
			case "Comfort":
			case "1":
				return "Comfort";
			case "Standby":
			case "2":
				return "Standby";
			case "Economy":
			case "3":
				return "Economy";
			case "BuildingProtection":
			case "4":
				return "BuildingProtection";
			default:
				return null;
		}
	}

	private static String atcKey(String mode) {
		switch (mode) {
			case "Comfort":
				return "ComfortSetpointValue";
			case "Standby":
				return "StandbySetpointValue";
			case "Economy":
				return "EcoSetpointValue";
			default:
				return "ProtectionSetpointValue";
		}
	}

	private boolean thermostat(House.Change change, House.Item thermostat, Request request) {
		boolean atc = thermostat.type == 34;
		if (request.is("SetTargetMode")) {
			String mode = hvacMode(request.param(0));
			if (mode == null) {
				return false;
			}
			change.set(thermostat, "HVACMode", mode);
			String setpoint = atc ? thermostat.get(atcKey(mode)) : thermostat.internal.get("Setpoint" + mode);
			if (setpoint != null) {
				change.set(thermostat, "Setpoint", setpoint);
			}
		} else if (request.is("SetPointStepUp", "SetPointStepDown")) {
			double setpoint = parseDouble(thermostat.get("Setpoint"), 20) + (request.is("SetPointStepUp") ? 0.5 : -0.5);
			String value = number(setpoint);
			change.set(thermostat, "Setpoint", value);
			String mode = thermostat.get("HVACMode");
			if (mode != null && !atc) {
				thermostat.internal.put("Setpoint" + mode, value);
			}
		} else if (thermostat.type != 30 && request.is("SetHeatingCoolingMode")) {
			String mode = heatingCooling(request.param(0));
			if (mode == null) {
				return false;
			}
			change.set(thermostat, "HeatingCoolingMode", mode);
			if (thermostat.type != 31) {
				change.set(thermostat, "HeatingCoolingStatus", mode);
			}
		} else if (atc && request.is("DefaultSetPointStepUp", "DefaultSetPointStepDown")) {
			String mode = hvacMode(request.param(0));
			if (mode == null) {
				return false;
			}
			String key = atcKey(mode);
			String value = number(parseDouble(thermostat.get(key), 20) + (request.is("DefaultSetPointStepUp") ? 0.5 : -0.5));
			change.set(thermostat, key, value);
			if (mode.equals(thermostat.get("HVACMode"))) {
				change.set(thermostat, "Setpoint", value);
			}
		} else {
			return false;
		}
		return true;
	}

	static String heatingCooling(String param) {
		if (param == null) {
			return null;
		}
		String p = param.trim();
		if ("Cooling".equalsIgnoreCase(p) || "0".equals(p)) {
			return "Cooling";
		}
		if ("Heating".equalsIgnoreCase(p) || "1".equals(p)) {
			return "Heating";
		}
		return null;
	}

	static String priorityState(String param) {
		return enumName(param, "EndPriority", "BeginPriorityOnOrDown", "BeginPriorityOffOrUp");
	}

	private boolean globalModeSelector(House.Change change, House.Item selector, Request request) {
		if (request.is("SetTarget")) {
			boolean on = bool(request.param(0));
			change.set(selector, "PowerState", Boolean.toString(on));
			change.set(selector, "SystemState", on ? "Automatic" : "Stopped");
			return true;
		}
		return request.is("SelectZone") && integer(request.param(0), -1) >= 0;
	}

	private boolean ecs(House.Change change, House.Item ecs, Request request) {
		if (request.is("SetPriorityStateTarget")) {
			String state = priorityState(request.param(0));
			if (state == null) {
				return false;
			}
			change.set(ecs, "PriorityState", state);
			if ("EndPriority".equals(state)) {
				change.set(ecs, "ECSSystemState", "Automatic");
			} else if ("BeginPriorityOffOrUp".equals(state)) {
				change.set(ecs, "ECSSystemState", "SkippedOn");
				change.set(ecs, "State", "true");
			} else {
				change.set(ecs, "ECSSystemState", "SkippedOff");
				change.set(ecs, "State", "false");
			}
			return true;
		}
		if (request.is("Derogate")) {
			change.set(ecs, "State", "true");
			return true;
		}
		return false;
	}

	private void rememberSpeed(House.Item ventilation) {
		int speed = integer(ventilation.get("Speed"), 0);
		if (speed > 0) {
			ventilation.internal.put("LastSpeed", Integer.toString(speed));
		}
	}

	private boolean ventilation(House.Change change, House.Item ventilation, Request request) {
		int max = ventilation.metadatas().optInt("VentilationMaximumSpeed", 3);
		if (request.is("SetVentilationSpeed")) {
			rememberSpeed(ventilation);
			change.set(ventilation, "Speed", Integer.toString(clamp(integer(request.param(0), 0), 0, max)));
		} else if (request.is("SetTarget")) {
			rememberSpeed(ventilation);
			boolean on = bool(request.param(0));
			change.set(ventilation, "Speed", on ? Integer.toString(clamp(integer(ventilation.internal.get("LastSpeed"), 1), 1, max)) : "0");
		} else if (request.is("StartBoost")) {
			rememberSpeed(ventilation);
			int boost = ventilation.metadatas().optInt("VentilationBoostSpeed", max);
			change.set(ventilation, "Speed", Integer.toString(clamp(boost, 0, max)));
		} else if (request.is("SetBoostSpeed")) {
			int boost = integer(request.param(0), -1);
			if (boost < 0 || boost > max) {
				return false;
			}
			change.setMetadata(ventilation, "VentilationBoostSpeed", Integer.toString(boost));
		} else if (request.is("SetTimerState")) {
			timerState(change, ventilation, request);
		} else if (request.is("SetTimerConfiguration")) {
			timerConfiguration(change, ventilation, request);
		} else {
			return false;
		}
		return true;
	}

	// ---------------------------------------------------------------------------------------------
	// Alarm

	private boolean alarm(House.Change change, House.Item alarm, Request request, Result result) {
		if (alarm.type == 40) {
			if (request.is("TurnOnOff", "SetAlarmTarget")) {
				change.set(alarm, "AlarmStatus", Boolean.toString(bool(request.param(0))));
				return true;
			}
			return false;
		}
		if (request.is("ChangeCode")) {
			if (!checkCode(change, request.param(0))) {
				result.changeCodeResult = 1;
				result.codeValid = false;
			} else if (request.param(1) == null || !request.param(1).matches("\\d{4,8}")) {
				result.changeCodeResult = 2;
				result.codeValid = true;
			} else {
				house.alarmCode = request.param(1);
				result.changeCodeResult = 0;
				result.codeValid = true;
			}
			return true;
		}
		if (request.is("CheckCode")) {
			result.codeValid = checkCode(change, request.param(0));
			return true;
		}
		if (alarm.type == 41) {
			if (!request.is("SetAlarmTarget")) {
				return false;
			}
			result.codeValid = checkCode(change, request.param(0));
			if (result.codeValid) {
				change.set(alarm, "AlarmState", Boolean.toString(bool(request.param(1))));
			}
			return true;
		}
		// Global alarm control
		if (request.is("command_general", "SetAlarmTarget")) {
			result.codeValid = checkCode(change, request.param(0));
			if (result.codeValid) {
				boolean on = bool(request.param(1));
				for (int g = 1; g <= 4; g++) {
					if (alarm.datas.containsKey("StateG" + g)) {
						change.set(alarm, "StateG" + g, Boolean.toString(on));
					}
				}
				change.set(alarm, "State", on ? "Enabled" : "Disabled");
			}
			return true;
		}
		if (request.is("SetAlarmGroupTarget")) {
			result.codeValid = checkCode(change, request.param(0));
			if (result.codeValid) {
				for (int g = 1; g <= 4; g++) {
					String value = request.param(g);
					if (value != null && !value.isEmpty() && !"null".equals(value) && alarm.datas.containsKey("StateG" + g)) {
						change.set(alarm, "StateG" + g, Boolean.toString(bool(value)));
					}
				}
				alarmState(change, alarm);
			}
			return true;
		}
		for (int g = 1; g <= 4; g++) {
			if (request.is("command_group" + g)) {
				result.codeValid = checkCode(change, request.param(0));
				if (result.codeValid && alarm.datas.containsKey("StateG" + g)) {
					change.set(alarm, "StateG" + g, Boolean.toString(bool(request.param(1))));
					alarmState(change, alarm);
				}
				return true;
			}
		}
		return false;
	}

	private static void alarmState(House.Change change, House.Item alarm) {
		int present = 0;
		int on = 0;
		for (int g = 1; g <= 4; g++) {
			String value = alarm.get("StateG" + g);
			if (value != null) {
				present++;
				if (bool(value)) {
					on++;
				}
			}
		}
		change.set(alarm, "State", on == 0 ? "Disabled" : on == present ? "Enabled" : "Partial");
	}

	/**
	 * Checks the alarm code. A wrong code costs an attempt; when none is left the keypad is blocked
	 * for a while, and every code is refused until then.
	 */
	boolean checkCode(House.Change change, String code) {
		House.Item security = house.item(House.OTHER, "SecurityStatus");
		long now = System.currentTimeMillis();
		if (now < house.alarmBlockedUntil) {
			return false;
		}
		if (code != null && code.equals(house.alarmCode)) {
			if (security != null) {
				change.set(security, "NumberOfLeftAttempts", Integer.toString(house.alarmAttempts));
			}
			setBlocked(change, false);
			return true;
		}
		int left = security == null ? house.alarmAttempts : integer(security.get("NumberOfLeftAttempts"), house.alarmAttempts);
		left = Math.max(0, left - 1);
		if (security != null) {
			change.set(security, "NumberOfLeftAttempts", Integer.toString(left));
		}
		if (left == 0) {
			setBlocked(change, true);
			house.alarmBlockedUntil = now + house.alarmBlockSeconds * 1000L;
			schedule("alarm-block", house.alarmBlockSeconds, () -> {
				House.Change end = house.change();
				unblock(end);
				end.commit();
			});
		}
		return false;
	}

	/** Lifts a code block and gives the attempts back. */
	void unblock(House.Change change) {
		house.alarmBlockedUntil = 0;
		cancel("alarm-block");
		House.Item security = house.item(House.OTHER, "SecurityStatus");
		if (security != null) {
			change.set(security, "NumberOfLeftAttempts", Integer.toString(house.alarmAttempts));
		}
		setBlocked(change, false);
	}

	private void setBlocked(House.Change change, boolean blocked) {
		String value = Boolean.toString(blocked);
		for (House.Item item : house.items.values()) {
			if ((item.type == 43 || item.type == 41 || (item.type == House.OTHER && "SecurityStatus".equals(item.id)))
					&& item.datas.containsKey("IsBlocked")) {
				change.set(item, "IsBlocked", value);
			}
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Sequences, scenes, house status

	private boolean sequence(House.Change change, House.Item sequence, Request request) {
		if (request.is("ExecuteSequenceAction")) {
			String action = enumName(request.param(0), "Play", "Pause", "Stop", "Record", "Skipnext");
			if (action == null) {
				return false;
			}
			switch (action) {
				case "Play":
					change.set(sequence, "Status", "Running");
					final House.Item target = sequence;
					schedule(sequence.key(), Math.max(1, sequence.config.optLong("durationSeconds", 3)), () -> {
						if (!"Running".equals(target.get("Status"))) {
							return;
						}
						House.Change end = house.change();
						applyValues(end, target.config.optJSONArray("values"));
						end.set(target, "Status", "Finished");
						end.commit();
					});
					break;
				case "Pause":
					if ("Running".equals(sequence.get("Status"))) {
						cancel(sequence.key());
					}
					change.set(sequence, "Status", "Paused");
					break;
				case "Stop":
					cancel(sequence.key());
					change.set(sequence, "Status", "Finished");
					break;
				case "Skipnext":
					for (JSONObject occurrence : house.occurrences(sequence)) {
						if (!occurrence.optBoolean("skipped")) {
							JSONObject override = overrideOf(occurrence);
							House.put(override, "skipped", true);
							change.touch(sequence);
							change.occurrencesChanged();
							return true;
						}
					}
					return false;
				default:
					break;
			}
			return true;
		}
		if (request.is("SetSequenceMode", "SetMode")) {
			String mode = enumName(request.param(0), "Auto", "Manu", "NoTrigger");
			if (mode == null) {
				return false;
			}
			change.set(sequence, "Mode", mode);
			change.occurrencesChanged();
			return true;
		}
		if (request.is("SetScheduledInstanceState")) {
			JSONObject sent = request.occurrence;
			if (sent == null) {
				return false;
			}
			String id = field(sent, "Id", "identifier", "id");
			if (id == null) {
				return false;
			}
			for (JSONObject occurrence : allOccurrences(sequence)) {
				if (id.equals(occurrence.optString("identifier"))) {
					JSONObject override = overrideOf(occurrence);
					House.put(override, "skipped", bool(field(sent, "Skipped", "skipped")));
					House.put(override, "changed", bool(field(sent, "Changed", "changed")));
					String scheduled = field(sent, "ScheduledDate", "scheduledDate");
					if (scheduled != null && Dates.parse(scheduled) != null) {
						House.put(override, "scheduledDate", Dates.iso(Dates.parse(scheduled)));
					}
					change.touch(sequence);
					change.occurrencesChanged();
					return true;
				}
			}
			return false;
		}
		return false;
	}

	/** Occurrences including the skipped ones: the same list the app was given. */
	private List<JSONObject> allOccurrences(House.Item sequence) {
		return house.occurrences(sequence);
	}

	private JSONObject overrideOf(JSONObject occurrence) {
		String id = occurrence.optString("identifier");
		JSONObject override = house.occurrenceOverrides.get(id);
		if (override == null) {
			override = new JSONObject();
			House.put(override, "skipped", occurrence.optBoolean("skipped"));
			House.put(override, "changed", occurrence.optBoolean("changed"));
			House.put(override, "scheduledDate", occurrence.optString("scheduledDate"));
			house.occurrenceOverrides.put(id, override);
		}
		return override;
	}

	private static String field(JSONObject object, String... names) {
		for (String name : names) {
			if (object.has(name) && !object.isNull(name)) {
				return object.optString(name);
			}
		}
		return null;
	}

	private boolean scene(House.Change change, House.Item scene, Request request) {
		if (request.is("Launch")) {
			applyValues(change, scene.config.optJSONArray("values"));
			return true;
		}
		if (request.is("Learn")) {
			if (!scene.metadatas().optBoolean("SceneKNXAllowLearning", false)) {
				return false;
			}
			for (JSONObject value : House.objects(scene.config.optJSONArray("values"))) {
				House.Item device = house.item(value.optInt("type"), value.optString("id"));
				JSONObject datas = value.optJSONObject("datas");
				if (device == null || datas == null) {
					continue;
				}
				List<String> keys = new ArrayList<String>();
				for (Iterator<String> it = datas.keys(); it.hasNext();) {
					keys.add(it.next());
				}
				for (String key : keys) {
					if (device.get(key) != null) {
						House.put(datas, key, device.get(key));
					}
				}
			}
			return true;
		}
		return false;
	}

	/** Sets the listed device values (scene or sequence actions). */
	void applyValues(House.Change change, JSONArray values) {
		for (JSONObject value : House.objects(values)) {
			House.Item device = house.item(value.optInt("type"), value.optString("id"));
			JSONObject datas = value.optJSONObject("datas");
			if (device == null || datas == null) {
				continue;
			}
			for (Iterator<String> it = datas.keys(); it.hasNext();) {
				String key = it.next();
				String text = datas.optString(key);
				if ("LoadLevel".equals(key) && integer(text, 0) > 0) {
					device.internal.put("LastLevel", text);
				}
				change.set(device, key, text);
			}
		}
	}

	private boolean houseStatus(House.Change change, House.Item item, Request request) {
		if (!request.is("SetHouseStatus", "SetValue")) {
			return false;
		}
		House.Item target = house.item(House.HOUSE_STATUS, house.guid);
		String value = request.param(0);
		if ((value == null || value.isEmpty()) && item != target) {
			value = item.id;
		}
		int code = integer(value, -1);
		if (code < 0 || code > 7) {
			return false;
		}
		change.set(target, "Status", Integer.toString(code));
		return true;
	}

	// ---------------------------------------------------------------------------------------------
	// Cameras, outputs, audio, other

	private boolean camera(House.Change change, House.Item camera, Request request) {
		int[] view = house.cameraViews.get(camera.id);
		if (request.is("Refresh")) {
			change.touch(camera);
		} else if (request.is("TakeCameraSnapshot", "TakeSnapshot")) {
			house.takeArchive(camera.id, null);
		} else if (request.is("Move") && camera.type == House.PTZ_CAMERA) {
			String direction = enumName(request.param(0), "Up", "Down", "Left", "Right");
			if (direction == null || view == null) {
				return false;
			}
			switch (direction) {
				case "Up":
					view[1] = Math.min(view[1] + 1, 10);
					break;
				case "Down":
					view[1] = Math.max(view[1] - 1, -10);
					break;
				case "Left":
					view[0] = Math.max(view[0] - 1, -10);
					break;
				default:
					view[0] = Math.min(view[0] + 1, 10);
					break;
			}
			view[3] = 0;
		} else if (request.is("Zoom") && camera.type == House.PTZ_CAMERA) {
			String zoom = enumName(request.param(0), "ZoomIn", "ZoomOut");
			if (zoom == null || view == null) {
				return false;
			}
			view[2] = clamp(view[2] + ("ZoomIn".equals(zoom) ? 1 : -1), 1, 4);
		} else if (request.is("GotoPreset")) {
			int preset = integer(request.param(0), -1);
			boolean known = false;
			for (JSONObject p : House.objects(camera.config.optJSONArray("presets"))) {
				known |= p.optInt("presetId") == preset;
			}
			if (!known || view == null) {
				return false;
			}
			view[0] = preset * 3 - 6;
			view[1] = 0;
			view[2] = 1;
			view[3] = preset;
		} else {
			return false;
		}
		return true;
	}

	private boolean output(House.Change change, House.Item output, Request request) {
		if (request.is("SetTarget")) {
			change.set(output, "PowerState", Boolean.toString(bool(request.param(0))));
		} else if (request.is("SetTimerState")) {
			timerState(change, output, request);
		} else if (request.is("SetTimerConfiguration")) {
			timerConfiguration(change, output, request);
		} else {
			return false;
		}
		return true;
	}

	private boolean audio(House.Change change, House.Item zone, Request request) {
		int volume = integer(zone.get("Volume"), 0);
		if (request.is("SetTarget")) {
			change.set(zone, "PowerState", Boolean.toString(bool(request.param(0))));
		} else if (request.is("SetMute")) {
			change.set(zone, "Mute", Boolean.toString(bool(request.param(0))));
		} else if (request.is("StepUp")) {
			change.set(zone, "Volume", Integer.toString(clamp(volume + 5, 0, 100)));
		} else if (request.is("StepDown")) {
			change.set(zone, "Volume", Integer.toString(clamp(volume - 5, 0, 100)));
		} else if (request.is("SetVolumeTarget")) {
			change.set(zone, "Volume", Integer.toString(clamp(integer(request.param(0), volume), 0, 100)));
		} else if (request.is("NextSource", "PreviousSource")) {
			int source = integer(zone.internal.get("Source"), 0) + (request.is("NextSource") ? 1 : -1);
			zone.internal.put("Source", Integer.toString(floorMod(source, 4)));
		} else {
			return false;
		}
		return true;
	}

	private boolean priority(House.Change change, House.Item item, Request request) {
		if (!request.is("SetPriorityStateTarget")) {
			return false;
		}
		String state = priorityState(request.param(0));
		if (state == null) {
			return false;
		}
		change.set(item, "PriorityState", state);
		return true;
	}

	private boolean generic(House.Change change, House.Item item, Request request) {
		if (!request.is("WriteValue", "SetValue")) {
			return false;
		}
		// The string parameter is the whole value, separators included
		String value = request.parameterValue == null ? "" : request.parameterValue.trim();
		String format = item.metadatas().optString("DataFormat", "");
		if ("Read".equals(item.metadatas().optString("ReadWriteMode", ""))) {
			return false;
		}
		if (!format.isEmpty() && !"14BytesText".equals(format)) {
			double number;
			try {
				number = Double.parseDouble(value.replace(',', '.'));
			} catch (NumberFormatException e) {
				return false;
			}
			double[] range = range(format);
			if (range != null && (number < range[0] || number > range[1])) {
				return false;
			}
		} else if ("14BytesText".equals(format) && value.length() > 14) {
			return false;
		}
		change.set(item, "Value", value);
		return true;
	}

	private static double[] range(String format) {
		switch (format) {
			case "1ByteUnsigned":
				return new double[] { 0, 255 };
			case "1ByteSigned":
				return new double[] { -128, 127 };
			case "Percentage":
				return new double[] { 0, 100 };
			case "2BytesUnsigned":
				return new double[] { 0, 65535 };
			case "2BytesSigned":
				return new double[] { -32768, 32767 };
			case "2BytesFloat":
				return new double[] { -671088.64, 670760.96 };
			case "4BytesUnsigned":
				return new double[] { 0, 4294967295.0 };
			case "4BytesSigned":
				return new double[] { -2147483648.0, 2147483647.0 };
			default:
				return null;
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Value helpers

	/** The name of an enum parameter given by name (any case) or by its id (index in names). */
	static String enumName(String param, String... names) {
		if (param == null) {
			return null;
		}
		String p = param.trim();
		for (String name : names) {
			if (name.equalsIgnoreCase(p)) {
				return name;
			}
		}
		try {
			int index = Integer.parseInt(p);
			return index >= 0 && index < names.length ? names[index] : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	static boolean bool(String text) {
		return text != null && ("true".equalsIgnoreCase(text.trim()) || "1".equals(text.trim()));
	}

	static int integer(String text, int fallback) {
		if (text == null) {
			return fallback;
		}
		try {
			return (int) Math.round(Double.parseDouble(text.trim().replace(',', '.')));
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	static double parseDouble(String text, double fallback) {
		if (text == null) {
			return fallback;
		}
		try {
			return Double.parseDouble(text.trim().replace(',', '.'));
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	/** A decimal text with at most two decimals and at least one ("21.0", "0.25"). */
	static String number(double value) {
		BigDecimal decimal = BigDecimal.valueOf(Math.round(value * 100) / 100.0).stripTrailingZeros();
		if (decimal.scale() < 1) {
			decimal = decimal.setScale(1);
		}
		return decimal.toPlainString();
	}

	static int clamp(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}

	private static int floorMod(int value, int modulus) {
		return ((value % modulus) + modulus) % modulus;
	}
}
