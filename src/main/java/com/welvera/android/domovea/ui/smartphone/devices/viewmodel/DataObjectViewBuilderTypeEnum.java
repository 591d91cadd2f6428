package com.welvera.android.domovea.ui.smartphone.devices.viewmodel;

/**
 * Holds the integer codes for each view model type. The codes run without gaps from
 * GROUP_VIEWMODEL_TYPE = 0 to NOT_IMPLEMENTED_DEVICE_VIEWMODEL_TYPE = 42, and MAX_VIEWMODEL_TYPE
 * is one past the highest code. With 43 types (0 through 42), MAX_VIEWMODEL_TYPE is 43, so it
 * equals the number of types. A new type takes the next free code, 43, and MAX_VIEWMODEL_TYPE then
 * moves to 44. Because these are plain ints, the compiler does not check that each value is unique
 * or that the sequence has no gaps. Two constants with the same value could not be told apart, and
 * a skipped or reused code would break the rule that MAX_VIEWMODEL_TYPE equals the count. Every
 * field is a static final int set to a literal, which makes it a compile-time constant that Java
 * copies into the code that reads it. Changing a value therefore only reaches classes that are
 * recompiled afterwards.
 */
public class DataObjectViewBuilderTypeEnum {

    /*
     * <p><b>ALWAYS UPDATE {@link com.welvera.android.domovea.ui.smartphone.devices.viewmodel.DataObjectViewBuilderTypeEnum#MAX_VIEWMODEL_TYPE}
     * when you add a new View Model type</b></p>
     */

    /**
     * View Model associated to a group
     * */
    public static final int GROUP_VIEWMODEL_TYPE = 0;

    /**
     * View Model for Adjustable Light
     * */
    public static final int LIGHT_VIEWMODEL_TYPE = 1;

    /**
     * View Model for Shutter
     * */
    public static final int SHUTTER_VIEWMODEL_TYPE = 2;

    /**
     * View Model for text sensor
     * */
    public static final int TEXT_SENSOR_VIEWMODEL_TYPE = 3;

    /**
     * View Model for text and image sensor
     * */
    public static final int TEXT_AND_IMAGE_SENSOR_VIEWMODEL_TYPE = 4;

    /**
     * View Model for Scene
     * */
    public static final int SCENE_VIEWMODEL_TYPE = 5;

    /**
     * View Model for Weather Station
     * */
    public static final int WEATHERSTATION_VIEWMODEL_TYPE = 6;

    /**
     * View Model for Audio Zone
     * */
    public static final int AUDIOZONE_VIEWMODEL_TYPE = 7;

    /**
     * View Model for Output
     * */
    public static final int OUTPUT_VIEWMODEL_TYPE = 8;

    /**
     * View Model for Priority
     * */
    public static final int PRIORITY_VIEWMODEL_TYPE = 9;

    /**
     * View Model for Camera
     * */
    public static final int CAMERA_VIEWMODEL_TYPE = 10;

    /**
     * View Model for two buttons command
     * */
    public static final int TWO_BUTTONS_COMMAND_VIEWMODEL_TYPE = 11;

    /**
     * View Model for one text energy
     * */
    public static final int ONE_TEXT_ENERGY_VIEWMODEL_TYPE = 12;

    /**
     * View Model for two text energy
     * */
    public static final int TWO_TEXT_ENERGY_VIEWMODEL_TYPE = 13;

    /**
     * View Model for Thermostat
     * */
    public static final int THERMOSTAT_VIEWMODEL_TYPE = 14;


    /**
     * View Model for Sequence
     * */
    public static final int SEQUENCE_VIEWMODEL_TYPE = 15;

    /**
     * View Model for Global Mode Selector
     * */
    public static final int GLOBAL_MODE_SELECTOR_VIEWMODEL_TYPE = 16;

    /**
     * View Model for ECS Mode Selector
     * */
    public static final int ECS_MODE_SELECTOR_VIEWMODEL_TYPE = 17;

    /**
     * View Model for Alarm
     * */
    public static final int ALARM_VIEWMODEL_TYPE = 18;

    /**
     * View Model for Dashboard Light
     * */
    public static final int DASHBOARD_LIGHT_VIEWMODEL_TYPE = 19;

    /**
     * View Model for Dashboard Shutter
     * */
    public static final int DASHBOARD_SHUTTER_VIEWMODEL_TYPE = 20;

    /**
     * View Model for Dashboard Thermostat
     * */
    public static final int DASHBOARD_THERMOSTAT_VIEWMODEL_TYPE = 21;

    /**
     * View Model for Dashboard HomeStatus
     * */
    public static final int DASHBOARD_HOMESTATUS_VIEWMODEL_TYPE = 22;

    /**
     * View Model for Dashboard Temperature
     * */
    public static final int DASHBOARD_TEMPERATURE_VIEWMODEL_TYPE = 23;

    /**
     * View Model for Dashboard Notification
     * */
    public static final int DASHBOARD_NOTIFICATION_VIEWMODEL_TYPE = 24;

    /**
     * View Model for LuminositySensor
     * */
    public static final int LUMINOSITYSENSOR_VIEWMODEL_TYPE = 25;

    /**
     * View Model for RainSensor
     * */
    public static final int RAINSENSOR_VIEWMODEL_TYPE = 26;

    /**
     * View Model for Alarm Zone
     * */
    public static final int ALARM_ZONE_VIEWMODEL_TYPE = 27;

    /**
     * View Model for Global Alarm Control
     * */
    public static final int GLOBAL_ALARM_CONTROL_VIEWMODEL_TYPE = 28;

    /**
     * View Model for Global Alarm Zone
     * */
    public static final int GLOBAL_ALARM_ZONE_VIEWMODEL_TYPE = 29;

    /**
     * View Model for Dashboard Security
     * */
    public static final int DASHBOARD_SECURITY_VIEWMODEL_TYPE = 30;

    /**
     * View Model for Generic Device
     * */
    public static final int GENERIC_DEVICE_VIEWMODEL_TYPE = 31;

    /**
     * View Model for RGB Light Device
     * */
    public static final int RGB_LIGHT_DEVICE_VIEWMODEL_TYPE = 32;

    /**
     * View Model for Generic thermostat
     * */
    public static final int GENERIC_THERMOSTAT_VIEWMODEL_TYPE = 33;

    /**
     * View Model for Ventilation
     * */
    public static final int VENTILATION_VIEWMODEL_TYPE = 34;

    /**
     * View Model for Energy
     * */
    public static final int ENERGY_VIEWMODEL_TYPE = 35;

    /**
     * View Model for Power
     * */
    public static final int POWER_VIEWMODEL_TYPE = 36;

    /**
     * View Model for Mixed Energy
     * */
    public static final int MIXED_ENERGY_VIEWMODEL_TYPE = 37;

    /**
     * View Model for Gas Meter
     * */
    public static final int GAS_METER_VIEWMODEL_TYPE = 38;

    /**
     * View Model for Water Meter
     * */
    public static final int WATER_METER_VIEWMODEL_TYPE = 39;

    /**
     * View Model for Weather Comfort
     * */
    public static final int WEATHER_COMFORT_VIEWMODEL_TYPE = 40;

    /**
     * View Model for Weather Comfort 531
     * */
    public static final int WEATHER_COMFORT_531_VIEWMODEL_TYPE = 41;

    /**
     * View Model for Device that is not implemented yet
     * */
    public static final int NOT_IMPLEMENTED_DEVICE_VIEWMODEL_TYPE = 42;

    /**
     * Add a constant for new ViewModel before this one and update this value
     * ********ALWAYS UPDATE THIS VALUE*************
     * */
    public static final int MAX_VIEWMODEL_TYPE = 43;

}
