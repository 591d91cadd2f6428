// Stand-in for the house server and the remote portal (the box that commands the devices): not the
// real thing. Test-side code only; the status names that differ on the Ice transport.
package com.welvera.standin;

import java.util.HashMap;
import java.util.Map;

/**
 * The house keeps statuses under the WEB keys (the keys the app's StatusObjectFactory reads from a
 * WEB server), enum values by name. The local
 * (Ice) server names some keys differently, has keys the portal lacks and the other way round, and
 * sends enum values by their numeric id: this class maps them.
 */
final class IceNames {

	private static final String[] SHUTTER_STATES = { "Intermediate", "Opened", "Closed", "Unknown" };
	private static final String[] SEQUENCE_STATES = { "Running", "Finished", "Paused", "Waiting", "Idle", "OnTransition" };
	private static final String[] SEQUENCE_MODES = { "Auto", "Manu", "NoTrigger" };
	private static final String[] HVAC_MODES = { null, "Comfort", "Standby", "Economy", "BuildingProtection" };
	private static final String[] HEATING_COOLING_MODES = { "Cooling", "Heating" };
	private static final String[] HEATING_COOLING_STATUSES = { "None", "Cooling", "Heating" };
	private static final String[] SYSTEM_STATES = { "Automatic", "ShortAbsence", "LongAbsence", "StandbyHolidays",
			"BuildingProtectionHolidays", "BuildingProtectionPriority", "Stopped" };
	private static final String[] ZONE_STATES = { "Automatic", "Skipped", "ScheduledSkipped", "PIRAbsence", "TariffDown",
			"Priority", "OpenedWindow" };
	private static final String[] PRIORITY_STATES = { "EndPriority", "BeginPriorityOnOrDown", "BeginPriorityOffOrUp" };
	private static final String[] ECS_STATES = { "Automatic", "SkippedOn", "SkippedOff" };
	private static final String[] ALARM_STATES = { "Disabled", "Enabled", "Partial" };
	private static final String[] CO2_THRESHOLDS = { "Green1", "Green2", "Orange", "Red1", "Red2" };
	private static final String[] LUMINOSITY_THRESHOLDS = { "Dark", "LightBulb", "ChandelierLighting", "NeonLighting",
			"SunlightRoom", "Rain", "Cloudy", "PartiallyCloudy", "FullSun" };

	private static final Map<String, String> SHUTTER_KEYS = new HashMap<String, String>();
	private static final Map<String, String> WEATHER_COMFORT_KEYS = new HashMap<String, String>();
	private static final Map<String, String> ATC_KEYS = new HashMap<String, String>();
	private static final Map<String, String> ELECTRIC_KEYS = new HashMap<String, String>();

	static {
		SHUTTER_KEYS.put("Position", "CurrentPosition");
		SHUTTER_KEYS.put("Status", "CurrentState");
		SHUTTER_KEYS.put("Inclination", "CurrentInclination");
		SHUTTER_KEYS.put("AutomationActivation", "ShutterAutomationActivation");
		SHUTTER_KEYS.put("WindAlarmIndication", "IsWindAlarm");
		SHUTTER_KEYS.put("FrostAlarmIndication", "IsFrostAlarm");
		WEATHER_COMFORT_KEYS.put("WindAlarmIndication", "IsWindAlarm");
		WEATHER_COMFORT_KEYS.put("FrostAlarmIndication", "IsFrostAlarm");
		ATC_KEYS.put("ComfortSetpointValue", "DefaultComfortSetpoint");
		ATC_KEYS.put("StandbySetpointValue", "DefaultStandbySetpoint");
		ATC_KEYS.put("EcoSetpointValue", "DefaultEcoSetpoint");
		ATC_KEYS.put("ProtectionSetpointValue", "DefaultProtectionSetpoint");
		ELECTRIC_KEYS.put("Energy", "ElectricalEnergy");
		ELECTRIC_KEYS.put("TotalEnergy", "Energy");
	}

	private IceNames() {
	}

	static boolean isEnergy(int type) {
		return type >= 60 && type <= 69;
	}

	/** True for a stored key that only the Ice transport sends. */
	static boolean iceOnly(int type, String key) {
		return isEnergy(type) && ("Tariff".equals(key) || "InstantCost".equals(key));
	}

	/** The Ice key of a stored key, null when the Ice transport does not send it. */
	static String key(int type, String key) {
		if (House.isShutter(type)) {
			return SHUTTER_KEYS.getOrDefault(key, key);
		}
		if (type == House.GROUP) {
			return "Status".equals(key) ? "CurrentState" : key;
		}
		if (type == 27 || type == 28) {
			return WEATHER_COMFORT_KEYS.getOrDefault(key, key);
		}
		if (type == 34) {
			return ATC_KEYS.getOrDefault(key, key);
		}
		if (isEnergy(type)) {
			if ("CostFromMidnight".equals(key) || "ConsumptionByTariffs".equals(key)) {
				return null;
			}
			return type <= 67 ? ELECTRIC_KEYS.getOrDefault(key, key) : key;
		}
		return key;
	}

	/** The Ice form of a stored value: enum names become their ids, other values stay. */
	static String value(int type, String key, String value) {
		String[] names = names(type, key);
		if (names != null && value != null) {
			for (int i = 0; i < names.length; i++) {
				if (value.equals(names[i])) {
					return Integer.toString(i);
				}
			}
		}
		return value;
	}

	/** The enum names of a stored key, indexed by id; null for keys that hold no enum. */
	static String[] names(int type, String key) {
		if ((House.isShutter(type) || type == House.GROUP) && "Status".equals(key)) {
			return SHUTTER_STATES;
		}
		if (type == House.SEQUENCE) {
			return "Status".equals(key) ? SEQUENCE_STATES : "Mode".equals(key) ? SEQUENCE_MODES : null;
		}
		if (House.isThermostat(type) || type == 35) {
			if ("HVACMode".equals(key) || (key.startsWith("Zone") && key.endsWith("HVACMode"))) {
				return HVAC_MODES;
			}
			if ("HeatingCoolingMode".equals(key)) {
				return HEATING_COOLING_MODES;
			}
			if ("HeatingCoolingStatus".equals(key)) {
				return HEATING_COOLING_STATUSES;
			}
			if ("SystemState".equals(key)) {
				return SYSTEM_STATES;
			}
			if (key.startsWith("Zone") && key.endsWith("State")) {
				return ZONE_STATES;
			}
		}
		if ((type == 36 || type == 83) && "PriorityState".equals(key)) {
			return PRIORITY_STATES;
		}
		if (type == 36 && "ECSSystemState".equals(key)) {
			return ECS_STATES;
		}
		if (type == 43 && "State".equals(key)) {
			return ALARM_STATES;
		}
		if ("CO2Threshold".equals(key)) {
			return CO2_THRESHOLDS;
		}
		if ("LuminosityThreshold".equals(key)) {
			return LUMINOSITY_THRESHOLDS;
		}
		return null;
	}
}
