package com.welvera.android.domovea.connector.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Metadata of the configuration items. Servers send metadata under {@link #localName}; the device
 * stores it under {@link #id} (Device.metadata, Group.metadata, the dev_metadata column), so an id
 * must never change for a constant.
 */
public enum MetadataEnum {
	// Units and value format
	TEMPERATURE_UNIT(1, "TemperatureUnit"),
	SPEED_UNIT(2, "SpeedUnit"),
	UNIT(3, "Unit"),
	DATA_FORMAT(4, "DataFormat"),
	ROUND_MODE(5, "RoundMode"),
	READ_WRITE_MODE(6, "ReadWriteMode"),
	// Thermostats
	ENCODING_HVACMODE(10, "EncodingHVACMode"),
	INDICATION(11, "Indication"),
	STATE_INDICATION(12, "StateIndication"),
	SETPOINT_MODE(13, "SetpointMode"),
	SETPOINT_TEMPERATURE(14, "SetpointTemperature"),
	THERMOSTAT_TYPE(15, "ThermostatType"),
	THERMOSTAT_SET_POINT_TEMPERATURE_TYPE(16, "ThermostatSetPointTemperatureType"),
	// Shutters and weather comfort
	SHUTTER_STATE_MODE(20, "ShutterStateMode"),
	POSITION_ENABLED(21, "PositionEnabled"),
	POSITION_INCLINATION_MODE(22, "PositionInclinationMode"),
	USE_SUN_TRACKING(23, "UseSunTracking"),
	USE_WEATHER_COMFORT(24, "UseWeatherComfort"),
	WEATHER_COMFORT_NUMBER_OF_FRONTS(25, "WeatherComfortNumberOfFronts"),
	// Front names of a weather comfort, read by local name "FrontName" + (index + 1)
	FRONT_NAME_1(26, "FrontName1"),
	FRONT_NAME_2(27, "FrontName2"),
	FRONT_NAME_3(28, "FrontName3"),
	FRONT_NAME_4(29, "FrontName4"),
	// Timers and ventilation
	TIMER_ACTIVATION(30, "TimerActivation"),
	TIMER_DURATION(31, "TimerDuration"),
	VENTILATION_MAXIMUM_SPEED(32, "VentilationMaximumSpeed"),
	VENTILATION_BOOST_SPEED(33, "VentilationBoostSpeed"),
	VENTILATION_CUSTOM_BOOST_TIMER_LABEL(34, "VentilationCustomBoostTimerLabel"),
	// RGB light presets
	RGB_PRESET1(40, "RGBPreset1"),
	RGB_PRESET2(41, "RGBPreset2"),
	RGB_PRESET3(42, "RGBPreset3"),
	RGB_PRESET4(43, "RGBPreset4"),
	RGB_PRESET5(44, "RGBPreset5"),
	RGB_PRESET6(45, "RGBPreset6"),
	// Custom labels
	CUSTOM_LABEL_ON(50, "CustomLabelOn"),
	CUSTOM_LABEL_OFF(51, "CustomLabelOff"),
	CUSTOM_BUTTON_LABEL_ON(52, "CustomButtonLabelOn"),
	CUSTOM_BUTTON_LABEL_OFF(53, "CustomButtonLabelOff"),
	CUSTOM_BUTTON_LABEL_UP(54, "CustomButtonLabelUp"),
	CUSTOM_BUTTON_LABEL_DOWN(55, "CustomButtonLabelDown"),
	CUSTOM_BEGINPRIORITY_LABEL(56, "CustomBeginPriorityLabel"),
	CUSTOM_ENDPRIORITY_LABEL(57, "CustomEndPriorityLabel"),
	SCENE_KNX_ALLOW_LEARNING(58, "SceneKNXAllowLearning"),
	// Security. A zone or group name equal to its local name was never renamed: the UI shows the
	// string resource named after the local name in lower case (e.g. "alarmnameg1", "zonename1")
	SECURITY_CODE_SCOPE(60, "SecurityCodeScope"),
	ALARM_NAME_G1(61, "AlarmNameG1"),
	ALARM_NAME_G2(62, "AlarmNameG2"),
	ALARM_NAME_G3(63, "AlarmNameG3"),
	ALARM_NAME_G4(64, "AlarmNameG4"),
	ALARM_STATE_G1(65, "AlarmStateG1"),
	ALARM_STATE_G2(66, "AlarmStateG2"),
	ALARM_STATE_G3(67, "AlarmStateG3"),
	ALARM_STATE_G4(68, "AlarmStateG4"),
	// Global mode selector zones: the ids of each series follow one another (ZONE_NAME_1.id + i)
	ZONE_NAME_1(70, "ZoneName1"),
	ZONE_NAME_2(71, "ZoneName2"),
	ZONE_NAME_3(72, "ZoneName3"),
	ZONE_NAME_4(73, "ZoneName4"),
	ZONE_NAME_5(74, "ZoneName5"),
	ZONE_NAME_6(75, "ZoneName6"),
	ZONE_NAME_7(76, "ZoneName7"),
	ZONE_NAME_8(77, "ZoneName8"),
	ZONE_NAME_9(78, "ZoneName9"),
	ZONE_STATE_1(80, "ZoneState1"),
	ZONE_STATE_2(81, "ZoneState2"),
	ZONE_STATE_3(82, "ZoneState3"),
	ZONE_STATE_4(83, "ZoneState4"),
	ZONE_STATE_5(84, "ZoneState5"),
	ZONE_STATE_6(85, "ZoneState6"),
	ZONE_STATE_7(86, "ZoneState7"),
	ZONE_STATE_8(87, "ZoneState8"),
	ZONE_STATE_9(88, "ZoneState9"),
	// Energy
	SUBSCRIPTION_ID(90, "SubscriptionId"),
	DATAOBJECT_IS_DEVICE_TARIFF(91, "DataObjectIsDeviceTariff"),
	DISABLE_METER_SETTINGS(92, "DisableMeterSettings"),
	DISABLE_METER_CONSUMPTIONS(93, "DisableMeterConsumptions"),
	VOLUME_METER_DISPLAY(94, "VolumeMeterDisplay"),
	MAXIMUM_FLOW_VALUE(95, "MaximumFlowValue"),
	ALERT_THRESHOLD_LEAKAGE(96, "AlertThresholdLeakage"),
	MIXED_ELECTRIC_METER_DISPLAY(97, "MixedElectricMeterDisplay"),
	MIXED_ELECTRIC_METER_MAXIMUM_POWER(98, "MixedElectricMeterMaximumPower"),
	MIXED_ELECTRIC_METER_MAXIMUM_DEVISE_PER_DAY(99, "MixedElectricMeterMaximumDevisePerDay"),
	// Measure history identifiers of a device, one per MeasureHistoryType
	MEASURE_ELECTRICAL_CONSUMPTION_ID(101, "MeasureElectricalConsumptionId"),
	MEASURE_ELECTRICAL_PRODUCTION_ID(102, "MeasureElectricalProductionId"),
	MEASURE_TEMPERATURE_ID(103, "MeasureTemperatureId"),
	MEASURE_HUMIDITY_ID(104, "MeasureHumidityId"),
	MEASURE_LUMINOSITY_ID(105, "MeasureLuminosityId"),
	MEASURE_CO2_ID(106, "MeasureCO2Id"),
	MEASURE_WIND_SPEED_ID(107, "MeasureWindSpeedId"),
	MEASURE_WATER_ID(108, "MeasureWaterId"),
	MEASURE_GAS_ID(109, "MeasureGasId"),
	// Computed on the device when the configuration is loaded (ConfigurationServiceImpl), never sent
	// by a server
	GROUP_CHILDREN_CATEGORIES(200, "GroupChildrenCategories"),
	GROUP_HAS_LIGHT(201, "GroupHasLight"),
	GROUP_HAS_SHUTTER(202, "GroupHasShutter"),
	GROUP_HAS_ENERGY(203, "GroupHasEnergy"),
	GROUP_HAS_ELECTRIC_DEVICE(204, "GroupHasElectricDevice"),
	GROUP_HAS_ELECTRIC_DEVICE_WITH_ENERGY(205, "GroupHasElectricDeviceWithEnergy"),
	GROUP_HAS_WATER_DEVICE(206, "GroupHasWaterDevice"),
	GROUP_HAS_WATER_DEVICE_WITH_ENERGY(207, "GroupHasWaterDeviceWithEnergy"),
	GROUP_HAS_GAS_DEVICE(208, "GroupHasGasDevice"),
	GROUP_HAS_GAS_DEVICE_WITH_ENERGY(209, "GroupHasGasDeviceWithEnergy");

	private static final Map<Integer, MetadataEnum> byId = new HashMap<Integer, MetadataEnum>();
	private static final Map<String, MetadataEnum> byLocalName = new HashMap<String, MetadataEnum>();

	static {
		for (MetadataEnum metadata : values()) {
			byId.put(metadata.id, metadata);
			byLocalName.put(metadata.localName, metadata);
		}
	}

	/** Stored identifier. */
	public final int id;
	/** Name used by the servers. */
	public final String localName;

	MetadataEnum(int id, String localName) {
		this.id = id;
		this.localName = localName;
	}

	/**
	 * The metadata with this id, or null when none has it.
	 */
	public static MetadataEnum getById(int id) {
		return byId.get(id);
	}

	/**
	 * The metadata with this server name (exact, case-sensitive match), or null when none has it.
	 */
	public static MetadataEnum getByLocalName(String localName) {
		return localName == null ? null : byLocalName.get(localName);
	}
}
