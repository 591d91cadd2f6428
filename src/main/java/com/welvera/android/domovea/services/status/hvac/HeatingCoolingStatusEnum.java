package com.welvera.android.domovea.services.status.hvac;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

/**
 * Id 0 is NONE, 1 is COOLING and 2 is HEATING. Any other id looks up to null.
 */
public enum HeatingCoolingStatusEnum {

    /** none  */
    NONE(0x00, "None"),

    /** Cooling */
    COOLING(0x01, "Cooling"),

    /** Heating */
    HEATING(0x02, "Heating");

    /* Internal Maps */
    private static SparseArray<HeatingCoolingStatusEnum> byIdMap =
            new SparseArray<HeatingCoolingStatusEnum>();
    private static Map<String, HeatingCoolingStatusEnum> byNameMap =
            new HashMap<String, HeatingCoolingStatusEnum>();

    /* Internal Maps filling */
    static {
        // This runs after both maps exist. An enum constructor cannot reach static fields, so
        // registration happens here.
        for( HeatingCoolingStatusEnum value : HeatingCoolingStatusEnum.values()) {
            HeatingCoolingStatusEnum.byIdMap.put(value.id, value);
            HeatingCoolingStatusEnum.byNameMap.put(value.name, value);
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
    HeatingCoolingStatusEnum(int id, String name){
        this.id = id;
        this.name = name;
    }

    /**
     * Get Enum by Id (Integer)
     * @param id
     * @return
     */
    public static HeatingCoolingStatusEnum getById(Integer id) {
        // A null Integer throws NullPointerException when unboxed for SparseArray.get.
        return HeatingCoolingStatusEnum.byIdMap.get(id);
    }

    /**
     * Get Enum by Id (String)
     * @param id
     * @return
     */
    public static HeatingCoolingStatusEnum getById(String id) {
        // "1" maps to COOLING. Non-numeric text throws NumberFormatException.
        return HeatingCoolingStatusEnum.byIdMap.get(Integer.parseInt(id));
    }

    /**
     * Get Enum by Name
     * @param name
     * @return
     */
    public static HeatingCoolingStatusEnum getByName(String name) {
        return HeatingCoolingStatusEnum.byNameMap.get(name);
    }

    /**
     * Test if we are cooling
     * @return true if enum cooling value choosen, otherwise false
     */
    public static boolean isCooling(HeatingCoolingStatusEnum state) {
        // All three tests call equals on the constant, so a null state gives false from each and
        // never throws.
        return COOLING.equals(state);
    }

    /**
     * Test if we are heating
     * @return true if enum heating value choosen, otherwise false
     */
    public static boolean isHeating(HeatingCoolingStatusEnum state) {
        return HEATING.equals(state);
    }

    /**
     * Test if we are none
     * @return true if enum none value choosen, otherwise false
     */
    public static boolean isNone(HeatingCoolingStatusEnum state) {
        return NONE.equals(state);
    }

}
