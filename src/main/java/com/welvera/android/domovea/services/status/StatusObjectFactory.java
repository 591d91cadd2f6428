/*
 * Turns the text values of one status event into a typed status object for a single item. build
 * picks the concrete status class from the item type and hands it, with a Values reader, to build
 * and fill helpers that stack on one another: a helper for a subclass first runs its parent's fill
 * and then reads its own keys (light, dimmable, RGB; temperature, thermostat, heating-cooling,
 * mixed-command, ATC; energy, electric). Values decides between local and remote keys and turns
 * text into Boolean, Integer, Double or JSON arrays, while the small converters turn text into
 * enum constants. All members are static and keep no state between calls, and metadata is attached
 * only after the status is complete.
 */
package com.welvera.android.domovea.services.status;

import android.util.Base64;
import android.util.Log;

import com.welvera.android.domovea.connector.common.BooleanUtils;
import com.welvera.android.domovea.connector.common.ISO8601Util;
import com.welvera.android.domovea.connector.common.ServerType;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.proxy.hvac.HVACModeParamEnum;
import com.welvera.android.domovea.services.command.proxy.hvac.HeatingCoolingModeParamEnum;
import com.welvera.android.domovea.services.status.alarm.GlobalAlarmControlStateEnum;
import com.welvera.android.domovea.services.status.alarm.StatusAlarmControl;
import com.welvera.android.domovea.services.status.alarm.StatusAlarmZone;
import com.welvera.android.domovea.services.status.alarm.StatusGlobalAlarmControl;
import com.welvera.android.domovea.services.status.alarm.StatusSecurity;
import com.welvera.android.domovea.services.status.automation.HouseStatusEnum;
import com.welvera.android.domovea.services.status.automation.SequenceModeEnum;
import com.welvera.android.domovea.services.status.automation.SequenceOccurence;
import com.welvera.android.domovea.services.status.automation.SequenceStatusEnum;
import com.welvera.android.domovea.services.status.automation.StatusHouse;
import com.welvera.android.domovea.services.status.automation.StatusSequence;
import com.welvera.android.domovea.services.status.camera.DtmfModeEnum;
import com.welvera.android.domovea.services.status.camera.StatusCamera;
import com.welvera.android.domovea.services.status.energy.AbstractElectricStatus;
import com.welvera.android.domovea.services.status.energy.AbstractEnergyStatus;
import com.welvera.android.domovea.services.status.energy.AbstractEnergyStatus.EnergyMeterProperties;
import com.welvera.android.domovea.services.status.energy.StatusElectricMeterConsumption;
import com.welvera.android.domovea.services.status.energy.StatusElectricMeterProduction;
import com.welvera.android.domovea.services.status.energy.StatusElectricTariff;
import com.welvera.android.domovea.services.status.energy.StatusElectricalDeviceTariff;
import com.welvera.android.domovea.services.status.energy.StatusElectricalEnergy;
import com.welvera.android.domovea.services.status.energy.StatusElectricalPower;
import com.welvera.android.domovea.services.status.energy.StatusEnergyHistory;
import com.welvera.android.domovea.services.status.energy.StatusMixedElectricMeter;
import com.welvera.android.domovea.services.status.energy.StatusMixedElectricMeter.MixedElectricMeterProperties;
import com.welvera.android.domovea.services.status.energy.StatusPulseElectricMeter;
import com.welvera.android.domovea.services.status.energy.StatusVolumeMeterDevice;
import com.welvera.android.domovea.services.status.hvac.AbstractStatusThermostat;
import com.welvera.android.domovea.services.status.hvac.ECSSystemStateEnum;
import com.welvera.android.domovea.services.status.hvac.HeatingCoolingStatusEnum;
import com.welvera.android.domovea.services.status.hvac.StatusATC;
import com.welvera.android.domovea.services.status.hvac.StatusATC.ATCDeviceProperties;
import com.welvera.android.domovea.services.status.hvac.StatusECSModeSelector;
import com.welvera.android.domovea.services.status.hvac.StatusGenericThermostat;
import com.welvera.android.domovea.services.status.hvac.StatusGlobalModeSelector;
import com.welvera.android.domovea.services.status.hvac.StatusHeatingCoolingThermostat;
import com.welvera.android.domovea.services.status.hvac.StatusMixedCommandThermostat;
import com.welvera.android.domovea.services.status.hvac.StatusThermostat;
import com.welvera.android.domovea.services.status.hvac.StatusVentilation;
import com.welvera.android.domovea.services.status.hvac.SystemStateEnum;
import com.welvera.android.domovea.services.status.hvac.ZoneStateEnum;
import com.welvera.android.domovea.services.status.lights.StatusDimmableLight;
import com.welvera.android.domovea.services.status.lights.StatusLight;
import com.welvera.android.domovea.services.status.lights.StatusRGBLight;
import com.welvera.android.domovea.services.status.lights.TimerStateEnum;
import com.welvera.android.domovea.services.status.other.PriorityStateEnum;
import com.welvera.android.domovea.services.status.other.StatusAudioZone;
import com.welvera.android.domovea.services.status.other.StatusGenericDevice;
import com.welvera.android.domovea.services.status.other.StatusGroup;
import com.welvera.android.domovea.services.status.other.StatusPriority;
import com.welvera.android.domovea.services.status.output.StatusBinaryOutput;
import com.welvera.android.domovea.services.status.sensor.CO2ThresholdEnum;
import com.welvera.android.domovea.services.status.sensor.LuminosityThresholdEnum;
import com.welvera.android.domovea.services.status.sensor.StatusAlarmSensor;
import com.welvera.android.domovea.services.status.sensor.StatusBinarySensor;
import com.welvera.android.domovea.services.status.sensor.StatusCO2Sensor;
import com.welvera.android.domovea.services.status.sensor.StatusHumiditySensor;
import com.welvera.android.domovea.services.status.sensor.StatusLuminositySensor;
import com.welvera.android.domovea.services.status.sensor.StatusRainSensor;
import com.welvera.android.domovea.services.status.sensor.StatusTemperatureSensor;
import com.welvera.android.domovea.services.status.sensor.StatusWeatherStation;
import com.welvera.android.domovea.services.status.sensor.StatusWindSpeedSensor;
import com.welvera.android.domovea.services.status.sensor.WeatherStationStateEnum;
import com.welvera.android.domovea.services.status.shutter.ShutterStateEnum;
import com.welvera.android.domovea.services.status.shutter.StatusShutter;
import com.welvera.android.domovea.services.status.shutter.StatusShutter.ShutterDeviceProperties;
import com.welvera.android.domovea.services.status.shutter.StatusShutterBlind;
import com.welvera.android.domovea.services.status.weathercomfort.StatusWeatherComfort;
import com.welvera.android.domovea.services.status.weathercomfort.StatusWeatherComfort.WeatherComfortDeviceProperties;
import com.welvera.android.domovea.services.status.weathercomfort.StatusWeatherComfort531;
import com.welvera.android.domovea.utils.UnitEnum;
import com.welvera.open.client.utils.ISOParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Builds the status object of an item from the status values a server sent (by name, as strings).
 * The item type picks the class. Keys are the same for both server types, except for the
 * properties described by a {@link DeviceProperties} enum: a LOCAL_ICE server sends their local
 * key, a WEB server their remote key. Enum values are read by name or by numeric id. A missing or
 * unreadable value leaves its field unset. The keys are the ones the methods below read.
 */
public final class StatusObjectFactory {

	/**
	 * Log tag for the warnings written when a snapshot, a date or a JSON array cannot be read;
	 * none of these failures is thrown to the caller.
	 */
	private static final String TAG = StatusObjectFactory.class.getName();

	/** Number of zones of a global mode selector (StatusGlobalModeSelector.zones). */
	private static final int GLOBAL_MODE_SELECTOR_ZONES = 9;

	/** WeatherStationStateEnum ids of the raining states follow the dry ones by this offset. */
	private static final int WEATHER_STATION_RAIN_OFFSET = 9;

	/**
	 * The factory is used only through its static methods, so nothing creates an instance.
	 */
	private StatusObjectFactory() {
	}

	/**
	 * Returns the status of the item, or null for an item type that has no status (scenes and
	 * buttons) or a missing identifier. newMetadata, when not null, is the merged metadata of the
	 * item: the status then carries it with metadatasChanged set.
	 */
	public static AbstractStatusObject build(BaseIdentifier identifier, Map<String, String> datas,
			ServerType serverType, Map<Integer, String> newMetadata) {
		// This check runs before any value is read, so a status is never built without an item
		// type to switch on; a null datas map is allowed and is read as an empty one by Values.
		if (identifier == null || identifier.teItemType == null) {
			return null;
		}
		// One Values per call wraps the map and fixes the key naming for the server type; every
		// helper below reads through it, so the local-or-remote choice is made in a single place.
		Values values = new Values(datas, serverType);
		AbstractStatusObject status;
		// Each case creates the concrete status class and fills only the fields that type reports;
		// a field whose key is absent keeps the null, false or 0 its reader returns for missing
		// text.
		switch (identifier.teItemType) {
			case GROUP:
				status = buildGroup(identifier, values);
				break;
			case SEQUENCE:
				status = buildSequence(identifier, values);
				break;
			case HOUSE_STATUS:
				StatusHouse house = new StatusHouse(identifier);
				// The house status is looked up by local id only, unlike the sequence status,
				// which tries the remote name first.
				house.status = houseStatus(values.get("Status"));
				status = house;
				break;
			case IP_CAMERA:
			case PTZ_CAMERA:
				status = buildCamera(identifier, values);
				break;
			case BINARY_LIGHT:
				StatusLight light = new StatusLight(identifier);
				fillLight(light, values);
				status = light;
				break;
			case DIMMABLE_LIGHT:
			case RELATIVE_DIMMABLE_LIGHT:
				StatusDimmableLight dimmableLight = new StatusDimmableLight(identifier);
				fillDimmableLight(dimmableLight, values);
				status = dimmableLight;
				break;
			case RGB_LIGHT:
				status = buildRGBLight(identifier, values);
				break;
			case SHUTTER:
			case EXTENDED_SHUTTER:
			case MIXED_SHUTTER:
			case OTHER_SHUTTER:
				StatusShutter shutter = new StatusShutter(identifier);
				fillShutter(shutter, values);
				status = shutter;
				break;
			case SHUTTER_BLIND:
			case EXTENDED_SHUTTER_BLIND:
			case MIXED_SHUTTER_BLIND:
				StatusShutterBlind shutterBlind = new StatusShutterBlind(identifier);
				fillShutter(shutterBlind, values);
				// The blind inclination is read after the shared shutter fields, through the
				// property key, so the local and remote servers may name it differently.
				shutterBlind.currentInclinaison = values.getInteger(ShutterDeviceProperties.CURRENT_INCLINATION);
				status = shutterBlind;
				break;
			case WEATHER_COMFORT:
				StatusWeatherComfort weatherComfort = new StatusWeatherComfort(identifier);
				fillWeatherComfort(weatherComfort, values);
				status = weatherComfort;
				break;
			case WEATHER_COMFORT_531:
				status = buildWeatherComfort531(identifier, values);
				break;
			case THERMOSTAT:
				StatusThermostat thermostat = new StatusThermostat(identifier);
				fillThermostat(thermostat, values);
				// Only the plain thermostat reads a separate unit for its setpoint; the other
				// thermostat cases get just the temperature unit from fillTemperature.
				thermostat.setpointTemperatureUnit = unit(values.get("SetpointTemperatureUnit"));
				status = thermostat;
				break;
			case HEATING_COOLING_THERMOSTAT:
				StatusHeatingCoolingThermostat heatingCoolingThermostat = new StatusHeatingCoolingThermostat(identifier);
				fillHeatingCoolingThermostat(heatingCoolingThermostat, values);
				status = heatingCoolingThermostat;
				break;
			case MIXED_COMMAND_THERMOSTAT:
				StatusMixedCommandThermostat mixedThermostat = new StatusMixedCommandThermostat(identifier);
				fillMixedCommandThermostat(mixedThermostat, values);
				status = mixedThermostat;
				break;
			case GENERIC_THERMOSTAT_DEVICE:
				StatusGenericThermostat genericThermostat = new StatusGenericThermostat(identifier);
				fillThermostat(genericThermostat, values);
				// The generic thermostat reads the same heating-cooling mode and status as the
				// mixed-command thermostat, but sets them here because its class is filled through
				// fillThermostat and not through the heating-cooling chain.
				genericThermostat.heatingCoolingMode = heatingCoolingMode(values.get("HeatingCoolingMode"));
				genericThermostat.heatingCoolingStatus = heatingCoolingStatus(values.get("HeatingCoolingStatus"));
				status = genericThermostat;
				break;
			case ATC_THERMOSTAT:
				status = buildATC(identifier, values);
				break;
			case GLOBAL_MODE_SELECTOR:
				status = buildGlobalModeSelector(identifier, values);
				break;
			case ECS_MODE_SELECTOR:
				StatusECSModeSelector ecsModeSelector = new StatusECSModeSelector(identifier);
				// getBoolean keeps null when the key is missing, so an unreported state stays
				// distinguishable from false; getBool, used for most flags, always yields a
				// primitive.
				ecsModeSelector.state = values.getBoolean("State");
				ecsModeSelector.priorityState = priorityState(values.get("PriorityState"));
				ecsModeSelector.ecsSystemState = ecsSystemState(values.get("ECSSystemState"));
				status = ecsModeSelector;
				break;
			case VENTILATION:
				StatusVentilation ventilation = new StatusVentilation(identifier);
				// getInt reads whole numbers through toInteger and falls back to the given
				// default: "3" gives 3, "2.6" gives 3 and a missing or unreadable speed gives 0.
				ventilation.speed = values.getInt("Speed", 0);
				ventilation.timerState = timerState(values.get("TimerState"));
				status = ventilation;
				break;
			case ALARM_CONTROL:
				StatusAlarmControl alarmControl = new StatusAlarmControl(identifier);
				alarmControl.alarmStatus = values.getBool("AlarmStatus");
				// The default cause is kept as the raw text the server sent.
				alarmControl.defaultCause = values.get("DefaultCause");
				status = alarmControl;
				break;
			case ALARM_ZONE:
				StatusAlarmZone alarmZone = new StatusAlarmZone(identifier);
				alarmZone.alarmState = values.getBool("AlarmState");
				alarmZone.isBlocked = values.getBool("IsBlocked");
				status = alarmZone;
				break;
			case ALARM_SENSOR:
				StatusAlarmSensor alarmSensor = new StatusAlarmSensor(identifier);
				alarmSensor.alarmStatus = values.getBool("AlarmStatus");
				status = alarmSensor;
				break;
			case GLOBAL_ALARM_CONTROL:
				status = buildGlobalAlarmControl(identifier, values);
				break;
			case BINARY_SENSOR:
				StatusBinarySensor binarySensor = new StatusBinarySensor(identifier);
				binarySensor.binaryState = values.getBool("BinaryState");
				// A missing or unreadable behaviour reads as 0, the same value as an explicit "0".
				binarySensor.currentBehavior = values.getInt("CurrentBehavior", 0);
				status = binarySensor;
				break;
			case TEMPERATURE_SENSOR:
				StatusTemperatureSensor temperatureSensor = new StatusTemperatureSensor(identifier);
				fillTemperature(temperatureSensor, values);
				status = temperatureSensor;
				break;
			case HUMIDITY_SENSOR:
				StatusHumiditySensor humiditySensor = new StatusHumiditySensor(identifier);
				humiditySensor.humidity = values.getDouble("Humidity");
				status = humiditySensor;
				break;
			case CO2_SENSOR:
				StatusCO2Sensor co2Sensor = new StatusCO2Sensor(identifier);
				co2Sensor.co2Concentration = values.getDouble("CO2Concentration");
				// Both concentration values are read independently; neither is computed from the
				// other here.
				co2Sensor.co2ConcentrationPPM = values.getDouble("CO2ConcentrationPPM");
				co2Sensor.co2Threshold = co2Threshold(values.get("CO2Threshold"));
				status = co2Sensor;
				break;
			case LUMINOSITY_SENSOR:
				StatusLuminositySensor luminositySensor = new StatusLuminositySensor(identifier);
				luminositySensor.luminosity = values.getDouble("Luminosity");
				luminositySensor.luminosityThresholdState = luminosityThreshold(values.get("LuminosityThreshold"));
				status = luminositySensor;
				break;
			case WIND_SPEED_SENSOR:
				StatusWindSpeedSensor windSpeedSensor = new StatusWindSpeedSensor(identifier);
				windSpeedSensor.speed = values.getDouble("Speed");
				status = windSpeedSensor;
				break;
			case RAIN_SENSOR:
				StatusRainSensor rainSensor = new StatusRainSensor(identifier);
				rainSensor.isRaining = values.getBool("IsRaining");
				status = rainSensor;
				break;
			case WEATHER_STATION:
				status = buildWeatherStation(identifier, values);
				break;
			case ELECTRIC_METER:
			case SUB_ELECTRIC_METER:
				// fillElectric returns the object it was given, so each electric case can create,
				// fill and assign its status in a single expression.
				status = fillElectric(new StatusElectricMeterConsumption(identifier), values);
				break;
			case ELECTRICAL_ENERGY:
				status = fillElectric(new StatusElectricalEnergy(identifier), values);
				break;
			case ELECTRICAL_POWER:
				status = fillElectric(new StatusElectricalPower(identifier), values);
				break;
			case ELECTRICAL_TARIFF:
				status = fillElectric(new StatusElectricTariff(identifier), values);
				break;
			case MIXED_ELECTRIC_METER:
				status = fillElectric(new StatusMixedElectricMeter(identifier), values);
				break;
			case PRODUCTION_ELECTRIC_METER:
				status = fillElectric(new StatusElectricMeterProduction(identifier), values);
				break;
			case PULSE_ELECTRIC_METER:
				status = fillElectric(new StatusPulseElectricMeter(identifier), values);
				break;
			case WATER_METER:
			case GAS_METER:
				StatusVolumeMeterDevice volumeMeter = new StatusVolumeMeterDevice(identifier);
				// Water and gas meters take only the shared energy fields; the power and energy
				// fields of fillElectric are not read for them.
				fillEnergy(volumeMeter, values);
				volumeMeter.count = values.getDouble("Count");
				volumeMeter.volumeCount = values.getDouble("VolumeCount");
				volumeMeter.flow = values.getDouble("Flow");
				status = volumeMeter;
				break;
			case BINARY_OUTPUT:
				StatusBinaryOutput binaryOutput = new StatusBinaryOutput(identifier);
				binaryOutput.powerState = values.getBool("PowerState");
				binaryOutput.timerState = timerState(values.get("TimerState"));
				status = binaryOutput;
				break;
			case AUDIO_ZONE:
				StatusAudioZone audioZone = new StatusAudioZone(identifier);
				audioZone.powerState = values.getBool("PowerState");
				// Mute and loudness stay null when not reported, while the power state always ends
				// up as a primitive boolean.
				audioZone.mute = values.getBoolean("Mute");
				audioZone.volume = values.getInt("Volume", 0);
				audioZone.loudness = values.getBoolean("Loudness");
				status = audioZone;
				break;
			case PRIORITY:
				StatusPriority priority = new StatusPriority(identifier);
				priority.priorityState = priorityState(values.get("PriorityState"));
				status = priority;
				break;
			case GENERIC_DEVICE:
				StatusGenericDevice genericDevice = new StatusGenericDevice(identifier);
				// A generic device keeps its value as plain text with no parsing.
				genericDevice.state = values.get("Value");
				status = genericDevice;
				break;
			case OTHER:
				// Among OTHER items only the one equal to the security status identifier gets a
				// security status; every other OTHER item falls back to a generic device holding
				// the raw Value text.
				if (BaseIdentifier.SECURITY_STATUS_IDENTIFIER.equals(identifier)) {
					StatusSecurity security = new StatusSecurity(identifier);
					security.isBlocked = values.getBool("IsBlocked");
					security.numberOfLeftAttempts = values.getInt("NumberOfLeftAttempts", 0);
					status = security;
				} else {
					StatusGenericDevice other = new StatusGenericDevice(identifier);
					other.state = values.get("Value");
					status = other;
				}
				break;
			case SCENE:
			case PUSH_BUTTON:
			case PULSE_BUTTON:
			case DEAD_MAN_BUTTON:
			// Item types that no case lists also land here, so an unknown type yields null instead
			// of an exception.
			default:
				// These items have no status of their own.
				status = null;
				break;
		}
		// New metadata is attached only when a status was built; for a null status it is dropped
		// with it.
		if (status != null && newMetadata != null) {
			status.metadatasChanged = true;
			status.newMetadata = newMetadata;
		}
		return status;
	}

	// Builders by family

	private static StatusGroup buildGroup(BaseIdentifier identifier, Values values) {
		StatusGroup group = new StatusGroup(identifier);
		// Group values use fixed names, except the current state, which goes through the shutter
		// property key and so depends on the server type.
		group.powerState = values.getBoolean("PowerState");
		group.currentState = shutterState(values.get(ShutterDeviceProperties.CURRENT_STATE));
		group.electricalConsumptionSinceMidnight = values.getDouble("ElectricalConsumptionSinceMidnight");
		group.electricalCostSinceMidnight = values.getDouble("ElectricalCostSinceMidnight");
		group.waterConsumptionSinceMidnight = values.getDouble("WaterConsumptionSinceMidnight");
		group.waterCostSinceMidnight = values.getDouble("WaterCostSinceMidnight");
		group.gasConsumptionSinceMidnight = values.getDouble("GasConsumptionSinceMidnight");
		group.gasCostSinceMidnight = values.getDouble("GasCostSinceMidnight");
		return group;
	}

	private static StatusSequence buildSequence(BaseIdentifier identifier, Values values) {
		StatusSequence sequence = new StatusSequence(identifier);
		sequence.status = sequenceStatus(values.get("Status"));
		sequence.mode = sequenceMode(values.get("Mode"));
		sequence.hideOffset = values.getBool("HideOffset");
		// The occurrences arrive as a JSON array sent as text; when it is missing, blank or
		// unreadable, no occurrence is added.
		JSONArray occurences = values.getJSONArray("Occurences");
		if (occurences != null) {
			for (int i = 0; i < occurences.length(); i++) {
				// optJSONObject gives null for an entry that is not an object, and such entries
				// are skipped rather than failing the whole list.
				JSONObject item = occurences.optJSONObject(i);
				if (item != null) {
					SequenceOccurence occurence = new SequenceOccurence();
					// The has check leaves the identifier null when the entry carries no Id key at
					// all.
					occurence.identifier = item.has("Id") ? item.optString("Id") : null;
					occurence.skipped = item.optBoolean("Skipped", false);
					occurence.changed = item.optBoolean("Changed", false);
					// Both dates go through date(), so a missing, empty or unparsable date becomes
					// null instead of throwing.
					occurence.originalDate = date(item.optString("OriginalDate", null));
					occurence.scheduledDate = date(item.optString("ScheduledDate", null));
					// An occurrence sent with only OriginalDate is scheduled on that date; both
					// fields then point to the same Calendar object.
					if (occurence.scheduledDate == null) {
						occurence.scheduledDate = occurence.originalDate;
					}
					sequence.occurenceList.add(occurence);
				}
			}
		}
		return sequence;
	}

	private static StatusCamera buildCamera(BaseIdentifier identifier, Values values) {
		StatusCamera camera = new StatusCamera(identifier);
		String snapshot = values.get("Snapshot");
		// An empty snapshot is skipped without decoding; a snapshot that Base64.decode rejects is
		// logged and leaves the snapshot field unset.
		if (snapshot != null && snapshot.length() > 0) {
			try {
				camera.snapshot = Base64.decode(snapshot, Base64.DEFAULT);
			} catch (IllegalArgumentException e) {
				Log.w(TAG, "Unreadable snapshot of " + identifier.objectIdentifier, e);
			}
		}
		camera.mjpegStream = values.get("MjpegStream");
		camera.stillImageStream = values.get("StillImageStream");
		camera.sipConfigurationVersion = values.get("SipConfigurationVersion");
		camera.sipCallList = values.get("SipCallList");
		camera.sipPeerNumber = values.get("SipPeerNumber");
		camera.cameraLogin = values.get("CameraLogin");
		camera.cameraPassword = values.get("CameraPassword");
		camera.isDoorPhone = values.getBool("IsDoorPhone");
		camera.isSipDoophone = values.getBool("IsSipDoorphone");
		// A missing or unreadable port reads as 0.
		camera.port = values.getInt("Port", 0);
		camera.ip = values.get("Ip");
		// The DTMF codes stay null when not sent, since getInteger has no default.
		camera.dtmfDoorCode = values.getInteger("DtmfDoorCode");
		camera.dtmfLightCode = values.getInteger("DtmfLightCode");
		// The DTMF mode is looked up by its numeric id, as read by getInteger.
		camera.dtmfModeEnum = DtmfModeEnum.getById(values.getInteger("DtmfMode"));
		camera.lightUrn = values.get("LightUrn");
		camera.bellUrn = values.get("BellUrn");
		camera.jumpDelay = values.get("JumpDelay");
		camera.mediaType = values.get("MediaType");
		camera.doorOpened = values.getBool("DoorOpened");
		camera.pulseButtonUrn = values.get("PulseButtonUrn");
		camera.displayPulseButton = values.getBool("DisplayPulseButton");
		camera.displayLightButton = values.getBool("DisplayLightButton");
		return camera;
	}

	private static void fillLight(StatusLight light, Values values) {
		// Shared by the binary, dimmable and RGB lights, so these two fields mean the same on all
		// three.
		light.powerState = values.getBool("PowerState");
		light.timerState = timerState(values.get("TimerState"));
	}

	private static void fillDimmableLight(StatusDimmableLight light, Values values) {
		// The base light fields are filled first; the load level stays null when absent, while the
		// step delta falls back to 0.
		fillLight(light, values);
		light.loadLevel = values.getInteger("LoadLevel");
		light.stepDelta = values.getInt("StepDelta", 0);
	}

	private static StatusRGBLight buildRGBLight(BaseIdentifier identifier, Values values) {
		StatusRGBLight light = new StatusRGBLight(identifier);
		// The RGB light runs the whole dimmable chain, which in turn runs fillLight, before it
		// reads its colour channels.
		fillDimmableLight(light, values);
		light.redValue = values.getInteger("RedValue");
		light.greenValue = values.getInteger("GreenValue");
		light.blueValue = values.getInteger("BlueValue");
		light.hueValue = values.getInteger("HueValue");
		light.saturationValue = values.getInteger("SaturationValue");
		return light;
	}

	private static void fillShutter(StatusShutter shutter, Values values) {
		// Every shutter field goes through a ShutterDeviceProperties key, so the same code serves
		// the local and the remote naming; the blind and the group reuse these keys.
		shutter.currentPosition = values.getInteger(ShutterDeviceProperties.CURRENT_POSITION);
		shutter.currentState = shutterState(values.get(ShutterDeviceProperties.CURRENT_STATE));
		shutter.weatherComfort = values.getBool(ShutterDeviceProperties.WEATHER_COMFORT);
		shutter.weatherComfortRunning = values.getBool(ShutterDeviceProperties.WEATHER_COMFORT_RUNNING);
		// The sun tracking state is kept as raw text here; only the weather comfort item splits it
		// into fronts.
		shutter.sunTrackingState = values.get(ShutterDeviceProperties.SUN_TRACKING_STATE);
		shutter.shutterAutomationActivation = values.getBool(ShutterDeviceProperties.SHUTTER_AUTOMATION_ACTIVATION);
		shutter.isWindAlarm = values.getBool(ShutterDeviceProperties.IS_WIND_ALARM);
		shutter.isFrostAlarm = values.getBool(ShutterDeviceProperties.IS_FROST_ALARM);
	}

	private static void fillWeatherComfort(StatusWeatherComfort weatherComfort, Values values) {
		weatherComfort.weatherComfort = values.getBool(WeatherComfortDeviceProperties.WEATHER_COMFORT);
		weatherComfort.weatherComfortRunning = values.getBool(WeatherComfortDeviceProperties.WEATHER_COMFORT_RUNNING);
		weatherComfort.isWindAlarm = values.getBool(WeatherComfortDeviceProperties.IS_WIND_ALARM);
		weatherComfort.isFrostAlarm = values.getBool(WeatherComfortDeviceProperties.IS_FROST_ALARM);
		weatherComfort.sunStrackingState = values.get(WeatherComfortDeviceProperties.SUN_TRACKING_STATE);
		// One letter per front: 'T' tracking, 'F' not tracking; any other letter is no front.
		if (weatherComfort.sunStrackingState != null) {
			// The position in the text is the front index: "TFxT" gives fronts 0 true, 1 false and
			// 3 true, and leaves index 2 out of STFronts.
			for (int i = 0; i < weatherComfort.sunStrackingState.length(); i++) {
				char letter = weatherComfort.sunStrackingState.charAt(i);
				if (letter == 'T') {
					weatherComfort.STFronts.put(i, Boolean.TRUE);
				} else if (letter == 'F') {
					weatherComfort.STFronts.put(i, Boolean.FALSE);
				}
			}
		}
	}

	private static StatusWeatherComfort531 buildWeatherComfort531(BaseIdentifier identifier, Values values) {
		StatusWeatherComfort531 weatherComfort = new StatusWeatherComfort531(identifier);
		// The 531 variant runs the base fill first, so its front map is built the same way before
		// the three extra flags are read.
		fillWeatherComfort(weatherComfort, values);
		weatherComfort.isHeatingProtection = values.getBool(WeatherComfortDeviceProperties.IS_HEATING_PROTECTION);
		weatherComfort.isHeatingRecovery = values.getBool(WeatherComfortDeviceProperties.IS_HEATING_RECOVERY);
		weatherComfort.presenceAbsence = values.getBool(WeatherComfortDeviceProperties.ABSENCE_PRESENCE);
		return weatherComfort;
	}

	private static void fillTemperature(StatusTemperatureSensor sensor, Values values) {
		// Used by the temperature sensor, by every thermostat through fillThermostat and by the
		// weather station, so these keys must stay the same for all of them.
		sensor.temperature = values.getDouble("Temperature");
		sensor.temperatureUnit = unit(values.get("TemperatureUnit"));
	}

	private static void fillThermostat(AbstractStatusThermostat thermostat, Values values) {
		// The temperature and unit come first, then the setpoint, HVAC mode and power state common
		// to every thermostat class.
		fillTemperature(thermostat, values);
		thermostat.statusSetpoint = values.getDouble("Setpoint");
		thermostat.hvacMode = hvacMode(values.get("HVACMode"));
		thermostat.powerState = values.getBoolean("PowerState");
	}

	private static void fillHeatingCoolingThermostat(StatusHeatingCoolingThermostat thermostat, Values values) {
		// Each thermostat level calls the level below it first, so an ATC fills temperature,
		// thermostat, heating-cooling mode and status, and then its default setpoints.
		fillThermostat(thermostat, values);
		thermostat.heatingCoolingMode = heatingCoolingMode(values.get("HeatingCoolingMode"));
	}

	private static void fillMixedCommandThermostat(StatusMixedCommandThermostat thermostat, Values values) {
		fillHeatingCoolingThermostat(thermostat, values);
		thermostat.heatingCoolingStatus = heatingCoolingStatus(values.get("HeatingCoolingStatus"));
	}

	private static StatusATC buildATC(BaseIdentifier identifier, Values values) {
		StatusATC atc = new StatusATC(identifier);
		fillMixedCommandThermostat(atc, values);
		// The four default setpoints use property keys, so their names depend on the server type;
		// each stays null when absent.
		atc.defaultComfortSetpoint = values.getDouble(ATCDeviceProperties.DEFAULT_COMFORT_SETPOINT);
		atc.defaultStandbySetpoint = values.getDouble(ATCDeviceProperties.DEFAULT_STANDBY_SETPOINT);
		atc.defaultEcoSetpoint = values.getDouble(ATCDeviceProperties.DEFAULT_ECO_SETPOINT);
		atc.defaultBuildingProtectionSetpoint = values.getDouble(ATCDeviceProperties.DEFAULT_BUILDINGPROTECTION_SETPOINT);
		return atc;
	}

	private static StatusGlobalModeSelector buildGlobalModeSelector(BaseIdentifier identifier, Values values) {
		StatusGlobalModeSelector selector = new StatusGlobalModeSelector(identifier);
		selector.powerState = values.getBoolean("PowerState");
		selector.powerCutState = values.getBoolean("PowerCutState");
		selector.temperatureUnit = unit(values.get("TemperatureUnit"));
		selector.systemState = systemState(values.get("SystemState"));
		// Every zone exists, so the UI can read all of them; a zone's fields stay null when the
		// server sent nothing for it.
		for (int i = 0; i < GLOBAL_MODE_SELECTOR_ZONES && i < selector.zones.length; i++) {
			// Zone keys count from 1: for i = 0 the prefix is "Zone1", giving Zone1State,
			// Zone1HVACMode, Zone1Temperature and Zone1Active.
			String prefix = "Zone" + (i + 1);
			StatusGlobalModeSelector.Zone zone = new StatusGlobalModeSelector.Zone();
			zone.zoneState = zoneState(values.get(prefix + "State"));
			zone.hvacMode = hvacMode(values.get(prefix + "HVACMode"));
			zone.temperature = values.getDouble(prefix + "Temperature");
			zone.active = values.getBoolean(prefix + "Active");
			selector.zones[i] = zone;
		}
		return selector;
	}

	private static StatusGlobalAlarmControl buildGlobalAlarmControl(BaseIdentifier identifier, Values values) {
		StatusGlobalAlarmControl alarm = new StatusGlobalAlarmControl(identifier);
		// The global alarm state is tried as a remote name first and then as a local id.
		alarm.state = globalAlarmState(values.get("State"));
		alarm.isBlocked = values.getBool("IsBlocked");
		alarm.isDiscretePreAlarm = values.getBool("IsDiscretePreAlarm");
		alarm.isDoorOpened = values.getBool("IsDoorOpened");
		alarm.isFullPreAlarm = values.getBool("IsFullPreAlarm");
		alarm.isIntrusion = values.getBool("IsIntrusion");
		alarm.isIntrusionConfirmed = values.getBool("IsIntrusionConfirmed");
		alarm.isAnomaly = values.getBool("IsAnomaly");
		alarm.isTechnicalAlarm = values.getBool("IsTechnicalAlarm");
		alarm.isFireAlarm = values.getBool("IsFireAlarm");
		alarm.isSilentAlert = values.getBool("IsSilentAlert");
		// Left null for a group the server does not report.
		alarm.stateG1 = values.getBoolean("StateG1");
		alarm.stateG2 = values.getBoolean("StateG2");
		alarm.stateG3 = values.getBoolean("StateG3");
		alarm.stateG4 = values.getBoolean("StateG4");
		return alarm;
	}

	private static StatusWeatherStation buildWeatherStation(BaseIdentifier identifier, Values values) {
		StatusWeatherStation station = new StatusWeatherStation(identifier);
		fillTemperature(station, values);
		station.isRaining = values.getBool("IsRaining");
		station.luminosity = values.getDouble("Luminosity");
		station.luminosityThreshold = luminosityThreshold(values.get("LuminosityThreshold"));
		station.speed = values.getDouble("Speed");
		station.isWindAlarm = values.getBool("IsWindAlarm");
		station.isFrostAlarm = values.getBool("IsFrostAlarm");
		station.weatherStationState = weatherStationState(values.get("WeatherStationState"));
		// The station state is derived only when the server sent none or sent text that matches no
		// state.
		if (station.weatherStationState == null) {
			// Combined from the luminosity threshold and the rain, as the enum's ids are laid out.
			if (station.luminosityThreshold != null) {
				// With a luminosity threshold of id 2 the state id is 2 when dry and 2 + 9 = 11
				// when raining; an id with no matching state leaves the field null for the next
				// check.
				station.weatherStationState = WeatherStationStateEnum.getById(station.luminosityThreshold.id
						+ (station.isRaining ? WEATHER_STATION_RAIN_OFFSET : 0));
			}
			// After this point the station state is never null: without a threshold, or without a
			// matching id, it is NONE.
			if (station.weatherStationState == null) {
				station.weatherStationState = WeatherStationStateEnum.NONE;
			}
		}
		return station;
	}

	private static void fillEnergy(AbstractEnergyStatus energy, Values values) {
		// The threshold status stays null when not reported, unlike the primitive flags.
		energy.thresholdStatus = values.getBoolean(EnergyMeterProperties.THRESHOLD_STATUS);
		Integer tariff = values.getInteger(EnergyMeterProperties.TARIFF);
		// The tariff is stored as a byte; the cast keeps the low eight bits, so 3 stays 3 and 300
		// becomes 44.
		energy.tariff = tariff == null ? null : Byte.valueOf(tariff.byteValue());
		energy.costSinceMidnight = values.getDouble(EnergyMeterProperties.COST_SINCE_MIDNIGHT);
		// getJSONArray takes a plain key, so the property key is resolved here; when this server
		// type has no key, get returns null and no tariff list is created.
		JSONArray tariffs = values.getJSONArray(values.key(EnergyMeterProperties.CONSUMPTION_BY_TARIFFS));
		if (tariffs != null) {
			energy.tariffs = new ArrayList<StatusElectricalDeviceTariff>();
			for (int i = 0; i < tariffs.length(); i++) {
				JSONObject item = tariffs.optJSONObject(i);
				if (item != null) {
					StatusElectricalDeviceTariff deviceTariff = new StatusElectricalDeviceTariff();
					// A missing tariff id or Domovea tariff id reads as 0 and a missing flag as
					// false.
					deviceTariff.tariffId = item.optInt("TariffId", 0);
					deviceTariff.domoveaTariffId = item.optInt("DomoveaTariffId", 0);
					deviceTariff.isDomoveaTariff = item.optBoolean("IsDomoveaTariff", false);
					// Energy stays null when the key is absent or holds JSON null, so an unknown
					// consumption is told apart from a consumption of 0.
					deviceTariff.energy = item.has("Energy") && !item.isNull("Energy") ? item.optDouble("Energy") : null;
					energy.tariffs.add(deviceTariff);
				}
			}
		}
		// The history key is the same for both server types, unlike the tariff list above.
		JSONArray histories = values.getJSONArray("EnergyHistories");
		if (histories != null) {
			energy.histos = new ArrayList<StatusEnergyHistory>();
			for (int i = 0; i < histories.length(); i++) {
				JSONObject item = histories.optJSONObject(i);
				if (item != null) {
					Calendar date = date(item.optString("Date", null));
					// The daily sums need a date, an energy and a cost on every entry.
					if (date != null) {
						StatusEnergyHistory history = new StatusEnergyHistory();
						// Only the Date of the parsed Calendar is kept.
						history.date = date.getTime();
						// Missing energy or cost reads as 0, so every kept entry has numbers for
						// the daily sums.
						history.energy = item.optDouble("Energy", 0d);
						history.cost = item.optDouble("Cost", 0d);
						energy.histos.add(history);
					}
				}
			}
		}
	}

	private static AbstractElectricStatus fillElectric(AbstractElectricStatus electric, Values values) {
		// The energy fields are filled first; the four electric values then use the mixed meter's
		// property keys for every electric class.
		fillEnergy(electric, values);
		electric.power = values.getDouble(MixedElectricMeterProperties.POWER);
		electric.energy = values.getDouble(MixedElectricMeterProperties.ENERGY);
		electric.totalEnergy = values.getDouble(MixedElectricMeterProperties.TOTAL_ENERGY);
		electric.instantCost = values.getDouble(MixedElectricMeterProperties.INSTANT_COST);
		return electric;
	}

	// Enum values, read by name or by numeric id

	private static TimerStateEnum timerState(String value) {
		// The timer state is read by numeric id only, so text such as a name gives null instead of
		// a lookup by name.
		Integer id = toInteger(value);
		return id == null ? null : TimerStateEnum.getById(id);
	}

	private static ShutterStateEnum shutterState(String value) {
		if (value == null) {
			return null;
		}
		Integer id = toInteger(value);
		// The numeric id wins when the text is a number: "2" and "2.0" both look up id 2, and any
		// other text is looked up by its trimmed name.
		return id != null ? ShutterStateEnum.getById(id) : ShutterStateEnum.getByName(value.trim());
	}

	private static HouseStatusEnum houseStatus(String value) {
		// The trimmed text is passed as a local id with no numeric parsing.
		return value == null ? null : HouseStatusEnum.getByLocalId(value.trim());
	}

	private static SequenceStatusEnum sequenceStatus(String value) {
		if (value == null) {
			return null;
		}
		// The remote name is tried first and the local id second, both with the trimmed text; null
		// means neither matched.
		SequenceStatusEnum status = SequenceStatusEnum.getByRemoteName(value.trim());
		return status != null ? status : SequenceStatusEnum.getByLocalId(value.trim());
	}

	private static SequenceModeEnum sequenceMode(String value) {
		if (value == null) {
			return null;
		}
		SequenceModeEnum mode = SequenceModeEnum.getByRemoteName(value.trim());
		return mode != null ? mode : SequenceModeEnum.getByLocalId(value.trim());
	}

	private static GlobalAlarmControlStateEnum globalAlarmState(String value) {
		if (value == null) {
			return null;
		}
		GlobalAlarmControlStateEnum state = GlobalAlarmControlStateEnum.getByRemoteName(value.trim());
		return state != null ? state : GlobalAlarmControlStateEnum.getByLocalId(value.trim());
	}

	private static PriorityStateEnum priorityState(String value) {
		if (value == null) {
			return null;
		}
		Integer id = toInteger(value);
		return id != null ? PriorityStateEnum.getById(id) : PriorityStateEnum.getByName(value.trim());
	}

	private static HVACModeParamEnum hvacMode(String value) {
		if (value == null) {
			return null;
		}
		Integer id = toInteger(value);
		// HVAC modes use the status lookups of the enum, by id for numeric text and by name
		// otherwise.
		return id != null ? HVACModeParamEnum.getByStatusId(id) : HVACModeParamEnum.getByStatusName(value.trim());
	}

	private static HeatingCoolingModeParamEnum heatingCoolingMode(String value) {
		if (value == null) {
			return null;
		}
		Integer id = toInteger(value);
		return id != null ? HeatingCoolingModeParamEnum.getById(id) : HeatingCoolingModeParamEnum.getByName(value.trim());
	}

	private static HeatingCoolingStatusEnum heatingCoolingStatus(String value) {
		if (value == null) {
			return null;
		}
		Integer id = toInteger(value);
		return id != null ? HeatingCoolingStatusEnum.getById(id) : HeatingCoolingStatusEnum.getByName(value.trim());
	}

	private static SystemStateEnum systemState(String value) {
		if (value == null) {
			return null;
		}
		Integer id = toInteger(value);
		return id != null ? SystemStateEnum.getById(id) : SystemStateEnum.getByName(value.trim());
	}

	private static ZoneStateEnum zoneState(String value) {
		if (value == null) {
			return null;
		}
		Integer id = toInteger(value);
		return id != null ? ZoneStateEnum.getById(id) : ZoneStateEnum.getByName(value.trim());
	}

	private static ECSSystemStateEnum ecsSystemState(String value) {
		if (value == null) {
			return null;
		}
		Integer id = toInteger(value);
		return id != null ? ECSSystemStateEnum.getById(id) : ECSSystemStateEnum.getByName(value.trim());
	}

	private static CO2ThresholdEnum co2Threshold(String value) {
		if (value == null) {
			return null;
		}
		Integer id = toInteger(value);
		return id != null ? CO2ThresholdEnum.getById(id) : CO2ThresholdEnum.getByName(value.trim());
	}

	private static LuminosityThresholdEnum luminosityThreshold(String value) {
		if (value == null) {
			return null;
		}
		Integer id = toInteger(value);
		return id != null ? LuminosityThresholdEnum.getById(id) : LuminosityThresholdEnum.getByName(value.trim());
	}

	private static WeatherStationStateEnum weatherStationState(String value) {
		if (value == null) {
			return null;
		}
		Integer id = toInteger(value);
		return id != null ? WeatherStationStateEnum.getById(id) : WeatherStationStateEnum.getByName(value.trim());
	}

	/**
	 * A unit by its key ("Celsius", "Fahrenheit", ...) or by its id.
	 */
	private static UnitEnum unit(String value) {
		if (value == null) {
			return null;
		}
		// The unit key is tried before the id, so text such as "Celsius" is found by key and only
		// text that is no key is read as a number.
		UnitEnum unit = UnitEnum.getByKey(value.trim());
		if (unit == null) {
			unit = UnitEnum.getById(toInteger(value));
		}
		return unit;
	}

	// Plain values

	private static Calendar date(String text) {
		// Null or empty text returns null without calling the parser.
		if (text == null || text.length() == 0) {
			return null;
		}
		try {
			return ISO8601Util.parseDateISO8601(text);
		} catch (ISOParseException e) {
			Log.w(TAG, "Unreadable date " + text, e);
			return null;
		}
	}

	/**
	 * Whole number of a text ("12"; "12.0" reads 12), or null.
	 */
	private static Integer toInteger(String value) {
		if (value == null) {
			return null;
		}
		String text = value.trim();
		try {
			return Integer.valueOf(text);
		} catch (NumberFormatException e) {
			Double number = toDouble(text);
			// NaN and infinity, which Double.valueOf accepts, are refused; the rest is rounded
			// half up, so "12.6" gives 13, "1,5" gives 2 and "-1.5" gives -1.
			return number == null || number.isNaN() || number.isInfinite() ? null
					: Integer.valueOf((int) Math.round(number.doubleValue()));
		}
	}

	/**
	 * Number of a text, with a dot or a comma as decimal separator, or null.
	 */
	private static Double toDouble(String value) {
		if (value == null) {
			return null;
		}
		// The comma is swapped for a dot before parsing, so "21,5" reads 21.5; blank text returns
		// null without parsing.
		String text = value.trim().replace(',', '.');
		if (text.length() == 0) {
			return null;
		}
		try {
			// Double.valueOf also accepts exponent forms such as "1e3", read as 1000.0.
			return Double.valueOf(text);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * The status values of one event, read with the key naming of the server type.
	 */
	private static final class Values {
		/**
		 * Never null after construction: a null map becomes an empty one, so every lookup can run
		 * without a null check.
		 */
		private final Map<String, String> datas;
		private final boolean local;

		Values(Map<String, String> datas, ServerType serverType) {
			this.datas = datas != null ? datas : Collections.<String, String>emptyMap();
			// Only LOCAL_ICE uses local keys; every other server type, a null one included, reads
			// remote keys.
			this.local = serverType == ServerType.LOCAL_ICE;
		}

		/** The key of a property for this server type; null when this server type has none. */
		String key(DeviceProperties property) {
			// The key depends only on the server type, never on the values in the map.
			return local ? property.getLocalPropertyKey() : property.getRemotePropertyKey();
		}

		String get(String key) {
			// A null key, for a property this server type lacks, returns null without a lookup in
			// the map.
			return key == null ? null : datas.get(key);
		}

		String get(DeviceProperties property) {
			return get(key(property));
		}

		Boolean getBoolean(String key) {
			String value = get(key);
			// BooleanUtils parses only text that is present; a missing key stays null instead of
			// becoming false.
			return value == null ? null : Boolean.valueOf(BooleanUtils.parseBoolean(value));
		}

		Boolean getBoolean(DeviceProperties property) {
			return getBoolean(key(property));
		}

		boolean getBool(String key) {
			// Unlike getBoolean, the text is passed on even when the key is missing, and the
			// result is always a primitive.
			return BooleanUtils.parseBoolean(get(key));
		}

		boolean getBool(DeviceProperties property) {
			return getBool(key(property));
		}

		Integer getInteger(String key) {
			// Numeric text is read through toInteger, so decimal text is rounded and unreadable
			// text gives null.
			return toInteger(get(key));
		}

		Integer getInteger(DeviceProperties property) {
			return getInteger(key(property));
		}

		int getInt(String key, int defaultValue) {
			Integer value = getInteger(key);
			// The default is used both when the key is missing and when its text is not a number.
			return value == null ? defaultValue : value.intValue();
		}

		Double getDouble(String key) {
			return toDouble(get(key));
		}

		Double getDouble(DeviceProperties property) {
			return getDouble(key(property));
		}

		/** A JSON array sent as text, or null when missing or unreadable. */
		JSONArray getJSONArray(String key) {
			String value = get(key);
			// Blank text counts as missing and is not parsed.
			if (value == null || value.trim().length() == 0) {
				return null;
			}
			try {
				// Text that is not a JSON array is logged with its key and raw value and read as
				// null, so the caller skips the list.
				return new JSONArray(value);
			} catch (JSONException e) {
				Log.w(TAG, "Unreadable " + key + ": " + value, e);
				return null;
			}
		}
	}
}
