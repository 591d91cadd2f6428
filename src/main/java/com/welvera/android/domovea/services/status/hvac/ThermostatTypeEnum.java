package com.welvera.android.domovea.services.status.hvac;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

/**
 * There are only two types, ids 0 and 1. A null type makes both isHeating and isHeatingCooling
 * return false, so callers need a third branch.
 */
public enum ThermostatTypeEnum {

    /** Heating */
    HEATING(0x00, "Heating"),

    /** Heating/Cooling */
    HEATING_COOLING(0x01, "HeatingCooling");

    /* Internal Maps */
    private static SparseArray<ThermostatTypeEnum> byIdMap =
            new SparseArray<ThermostatTypeEnum>();
    private static Map<String, ThermostatTypeEnum> byNameMap =
            new HashMap<String, ThermostatTypeEnum>();

    /* Internal Maps filling */
    static {
        // This must stay after both map declarations, or it runs against null maps.
        for( ThermostatTypeEnum value : ThermostatTypeEnum.values()) {
            ThermostatTypeEnum.byIdMap.put(value.id, value);
            ThermostatTypeEnum.byNameMap.put(value.name, value);
        }
    }

    /** Identifier Value of Enum */
    public int id;

    /** Name Value of Enum */
    public String name;

    /**
     * Constructor
     * @param id        Identifier Value of Enum
     * @param name      Name Value of Enum
     */
    ThermostatTypeEnum(int id, String name){
        this.id = id;
        this.name = name;
    }

    /**
     * Get Enum by Key (Integer)
     * @param id
     * @return
     */
    public static ThermostatTypeEnum getById(Integer id) {
        return ThermostatTypeEnum.byIdMap.get(id);
    }

    /**
     * Get Enum by Key (String)
     * @param id
     * @return
     */
    public static ThermostatTypeEnum getById(String id) {
        // "1" gives HEATING_COOLING. Non-numeric text throws NumberFormatException.
        return ThermostatTypeEnum.byIdMap.get(Integer.parseInt(id));
    }

    /**
     * Test if the thermostat type is heating
     * @param type  Thermostat Type
     * @return true if heating, otherwise false
     */
    public static boolean isHeating(ThermostatTypeEnum type) {
        // HEATING and HEATING_COOLING are distinct, so a heating/cooling thermostat returns false
        // here.
        return HEATING.equals(type);
    }

    /**
     * Test if the thermostat type is heating/cooling
     * @param type  Thermostat Type
     * @return true if heating/cooling, otherwise false
     */
    public static boolean isHeatingCooling(ThermostatTypeEnum type) {
        return HEATING_COOLING.equals(type);
    }

    /**
     * Get Enum by Name
     * @param name
     * @return
     */
    public static ThermostatTypeEnum getByName(String name) {
        return ThermostatTypeEnum.byNameMap.get(name);
    }
}
