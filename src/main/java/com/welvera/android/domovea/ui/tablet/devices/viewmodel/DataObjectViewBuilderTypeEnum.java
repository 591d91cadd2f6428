/*
 * Defines integer ids for the kinds of device view models. They run without gaps from 0 to 33 and
 * are capped by a maximum constant. The ids are plain int constants, not a Java enum, so any int
 * can be passed where one is expected.
 */
package com.welvera.android.domovea.ui.tablet.devices.viewmodel;

public class DataObjectViewBuilderTypeEnum {
	public static final int LIGHT_VIEWMODEL_TYPE = 0;
	public static final int SHUTTER_VIEWMODEL_TYPE = 1;
	public static final int AUDIOZONE_VIEWMODEL_TYPE = 2;
	public static final int PRIORITY_VIEWMODEL_TYPE = 3;
	public static final int TEXT_SENSOR_VIEWMODEL_TYPE = 4;
	public static final int DEADMANBUTTON_VIEWMODEL_TYPE = 5;
	public static final int PULSEBUTTON_VIEWMODEL_TYPE = 6;
	public static final int PUSHBUTTON_VIEWMODEL_TYPE = 7;
	/**
	 * This name lacks the _TYPE suffix but belongs to the same series.
	 */
	public static final int IMAGE_AND_TEXT_SENSOR_VIEWMODEL = 8;
	public static final int OUTPUT_VIEWMODEL_TYPE = 9;
	public static final int SCENE_VIEWMODEL_TYPE = 10;

	/**
	 * The numbering continues from 10 without gaps.
	 */
	public static final int WEATHERSTATION_VIEWMODEL_TYPE = 11;	
	public static final int ECS_MODE_SELECTOR_VIEWMODEL_TYPE = 12;
	public static final int GLOBAL_MODE_SELECTOR_VIEWMODEL_TYPE = 13;
	public static final int THERMOSTAT_VIEWMODEL_TYPE = 14;
	public static final int GROUP_VIEWMODEL_TYPE = 15;
	public static final int ENERGY_VIEWMODEL_TYPE = 16;
	public static final int ALARM_VIEWMODEL_TYPE = 17; // TODO siren, etat
														// alarme
	public static final int SEQUENCE_VIEWMODEL_TYPE = 18;
	public static final int ALARM_ZONE_VIEWMODEL_TYPE =  19;
	public static final int GLOBAL_ALARM_CONTROL_VIEWMODEL_TYPE = 20;
	
	public static final int GLOBAL_ALARM_ZONE_VIEWMODEL_TYPE = 21;
	public static final int CAMERA_VIEWMODEL_TYPE = 22;
	public static final int GENERIC_DEVICE_VIEWMODEL_TYPE = 23;
	
	public static final int GENERIC_THERMOSTAT_VIEWMODEL_TYPE = 24;
	public static final int RGB_LIGHT_DEVICE_VIEWMODEL_TYPE = 25;
	public static final int VENTILATION_DEVICE_VIEWMODEL_TYPE = 26;
	public static final int POWER_VIEWMODEL_TYPE = 27;
	public static final int MIXED_ENERGY_VIEWMODEL_TYPE = 28;
	public static final int WATER_METER_DEVICE_VIEW_MODEL_TYPE = 29;
	public static final int GAS_METER_DEVICE_VIEW_MODEL_TYPE = 30;
	public static final int WEATHER_COMFORT_VIEWMODEL_TYPE = 31;
	/**
	 * Placed before the last id, so the last id keeps the highest value.
	 */
	public static final int NOT_IMPLEMENTED_DEVICE_VIEWMODEL_TYPE = 32;
	public static final int WEATHER_COMFORT_531_VIEWMODEL_TYPE = 33;
	/**
	 * The maximum is inclusive and equals the last id, so ids span 0 to 33, which is 34 values.
	 * Adding a type means raising this value too.
	 */
	public static final int MAX_VIEWMODEL_TYPE = 33;
}
