package com.welvera.android.domovea.connector.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Types of the items of a house configuration. {@link #id} is what the store keeps
 * (DataObject.objectType) and must never change for a constant; {@link #name} is the type name
 * the servers use (it keys the web command map, see WebCommands).
 */
public enum ItemTypeEnum {
	// Structure
	GROUP(1, "Group", CategoryEnum.GROUPS),
	SEQUENCE(2, "Sequence", CategoryEnum.SCENARIOS),
	HOUSE_STATUS(3, "HouseStatus", CategoryEnum.HOUSE_STATUS),
	SCENE(4, "Scene", CategoryEnum.SCENARIOS),

	// Cameras
	IP_CAMERA(5, "IPCamera", CategoryEnum.CAMERAS),
	PTZ_CAMERA(6, "PTZCamera", CategoryEnum.CAMERAS),

	// Lights
	BINARY_LIGHT(10, "BinaryLight", CategoryEnum.LIGHTNINGS),
	DIMMABLE_LIGHT(11, "DimmableLight", CategoryEnum.LIGHTNINGS),
	RELATIVE_DIMMABLE_LIGHT(12, "RelativeDimmableLight", CategoryEnum.LIGHTNINGS),
	RGB_LIGHT(13, "RGBLight", CategoryEnum.LIGHTNINGS),

	// Shutters
	SHUTTER(20, "Shutter", CategoryEnum.SHUTTER),
	EXTENDED_SHUTTER(21, "ExtendedShutter", CategoryEnum.SHUTTER),
	MIXED_SHUTTER(22, "MixedShutter", CategoryEnum.SHUTTER),
	OTHER_SHUTTER(23, "OtherShutter", CategoryEnum.SHUTTER),
	SHUTTER_BLIND(24, "ShutterBlind", CategoryEnum.SHUTTER),
	EXTENDED_SHUTTER_BLIND(25, "ExtendedShutterBlind", CategoryEnum.SHUTTER),
	MIXED_SHUTTER_BLIND(26, "MixedShutterBlind", CategoryEnum.SHUTTER),
	WEATHER_COMFORT(27, "WeatherComfort", CategoryEnum.SHUTTER),
	WEATHER_COMFORT_531(28, "WeatherComfort531", CategoryEnum.SHUTTER),

	// Heating, ventilation, air conditioning
	THERMOSTAT(30, "Thermostat", CategoryEnum.HVAC),
	HEATING_COOLING_THERMOSTAT(31, "HeatingCoolingThermostat", CategoryEnum.HVAC),
	MIXED_COMMAND_THERMOSTAT(32, "MixedCommandThermostat", CategoryEnum.HVAC),
	GENERIC_THERMOSTAT_DEVICE(33, "GenericThermostatDevice", CategoryEnum.HVAC),
	ATC_THERMOSTAT(34, "ATCThermostat", CategoryEnum.HVAC),
	GLOBAL_MODE_SELECTOR(35, "GlobalModeSelector", CategoryEnum.HVAC),
	ECS_MODE_SELECTOR(36, "ECSModeSelector", CategoryEnum.HVAC),
	VENTILATION(37, "Ventilation", CategoryEnum.HVAC),

	// Security
	ALARM_CONTROL(40, "AlarmControl", CategoryEnum.SECURITY),
	ALARM_ZONE(41, "AlarmZone", CategoryEnum.SECURITY),
	ALARM_SENSOR(42, "AlarmSensor", CategoryEnum.SECURITY),
	GLOBAL_ALARM_CONTROL(43, "GlobalAlarmControl", CategoryEnum.SECURITY),

	// Safety
	BINARY_SENSOR(50, "BinarySensor", CategoryEnum.SAFETY),

	// Sensors
	TEMPERATURE_SENSOR(51, "TemperatureSensor", CategoryEnum.SENSORS),
	HUMIDITY_SENSOR(52, "HumiditySensor", CategoryEnum.SENSORS),
	CO2_SENSOR(53, "CO2Sensor", CategoryEnum.SENSORS),
	LUMINOSITY_SENSOR(54, "LuminositySensor", CategoryEnum.SENSORS),
	WIND_SPEED_SENSOR(55, "WindSpeedSensor", CategoryEnum.SENSORS),
	RAIN_SENSOR(56, "RainSensor", CategoryEnum.SENSORS),
	WEATHER_STATION(57, "WeatherStation", CategoryEnum.SENSORS),

	// Energy
	ELECTRIC_METER(60, "ElectricMeter", CategoryEnum.ENERGY_MANAGEMENT),
	ELECTRICAL_ENERGY(61, "ElectricalEnergy", CategoryEnum.ENERGY_MANAGEMENT),
	ELECTRICAL_POWER(62, "ElectricalPower", CategoryEnum.ENERGY_MANAGEMENT),
	ELECTRICAL_TARIFF(63, "ElectricalTariff", CategoryEnum.ENERGY_MANAGEMENT),
	MIXED_ELECTRIC_METER(64, "MixedElectricMeter", CategoryEnum.ENERGY_MANAGEMENT),
	PRODUCTION_ELECTRIC_METER(65, "ProductionElectricMeter", CategoryEnum.ENERGY_MANAGEMENT),
	PULSE_ELECTRIC_METER(66, "PulseElectricMeter", CategoryEnum.ENERGY_MANAGEMENT),
	SUB_ELECTRIC_METER(67, "SubElectricMeter", CategoryEnum.ENERGY_MANAGEMENT),
	WATER_METER(68, "WaterMeter", CategoryEnum.ENERGY_MANAGEMENT),
	GAS_METER(69, "GasMeter", CategoryEnum.ENERGY_MANAGEMENT),

	// Appliances
	BINARY_OUTPUT(70, "BinaryOutput", CategoryEnum.APPLIANCES),
	AUDIO_ZONE(71, "AudioZone", CategoryEnum.APPLIANCES),
	/** Switched output of no more precise kind. */
	OTHER_OUTPUT(72, "OtherOutput", CategoryEnum.APPLIANCES),

	// Others
	PUSH_BUTTON(80, "PushButton", CategoryEnum.OTHERS),
	PULSE_BUTTON(81, "PulseButton", CategoryEnum.OTHERS),
	DEAD_MAN_BUTTON(82, "DeadManButton", CategoryEnum.OTHERS),
	PRIORITY(83, "Priority", CategoryEnum.OTHERS),
	GENERIC_DEVICE(84, "GenericDevice", CategoryEnum.OTHERS),
	/** Items of no listed type (e.g. the house security status). */
	OTHER(99, "Other", CategoryEnum.OTHERS);

	private static final Map<Integer, ItemTypeEnum> byId = new HashMap<Integer, ItemTypeEnum>();

	static {
		for (ItemTypeEnum type : values()) {
			byId.put(type.id, type);
		}
	}

	/** Stored identifier of the type. */
	public final int id;
	/** Type name used by the servers. */
	public final String name;
	/** Family of the type. */
	public final CategoryEnum category;

	ItemTypeEnum(int id, String name, CategoryEnum category) {
		this.id = id;
		this.name = name;
		this.category = category;
	}

	/**
	 * The type with this id, or null when none has it.
	 */
	public static ItemTypeEnum getById(int id) {
		return byId.get(id);
	}
}
