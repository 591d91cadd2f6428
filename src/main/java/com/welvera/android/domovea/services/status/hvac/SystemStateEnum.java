package com.welvera.android.domovea.services.status.hvac;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

/**
 * Ids run from 0x00 to 0x06 in declaration order. Any other id, or a name in different case, looks
 * up to null.
 */
public enum SystemStateEnum {

    /** Automatic */
    AUTOMATIC(0x00, "Automatic"),

    /** Short Absence */
    SHORT_ABSENCE(0x01, "ShortAbsence"),

    /** Long Absence */
    LONG_ABSENCE(0x02, "LongAbsence"),

    /** Standby Holidays */
    STANDBY_HOLIDAYS(0x03, "StandbyHolidays"),

    /** Buildling Protection Holidays */
    BUILDING_PROTECTION_HOLIDAYS(0x04, "BuildingProtectionHolidays"),

    /** Building Protection Priority */
    BUILDING_PROTECTION_PRIORITY(0x05, "BuildingProtectionPriority"),

    /** System Stopped */
    STOPPED(0x06, "Stopped");

    /* Internal Maps */
    private static SparseArray<SystemStateEnum> byIdMap =
            new SparseArray<SystemStateEnum>();
    private static Map<String, SystemStateEnum> byNameMap =
            new HashMap<String, SystemStateEnum>();

    /* Internal Maps filling */
    static {
        // This must stay after both map declarations, since static fields initialise in textual
        // order.
        for( SystemStateEnum sse : SystemStateEnum.values()) {
            SystemStateEnum.byIdMap.put(sse.id, sse);
            SystemStateEnum.byNameMap.put(sse.name, sse);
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
    SystemStateEnum(int id, String name){
        this.id = id;
        this.name = name;
    }

    /**
     * Get Enum by Key (Integer)
     * @param id
     * @return
     */
    public static SystemStateEnum getById(Integer id) {
        // A null Integer throws NullPointerException when unboxed. An unknown id returns null.
        return SystemStateEnum.byIdMap.get(id);
    }

    /**
     * Get Enum by Key (String)
     * @param id
     * @return
     */
    public static SystemStateEnum getById(String id) {
        // "6" gives STOPPED. Non-numeric text throws NumberFormatException.
        return SystemStateEnum.byIdMap.get(Integer.parseInt(id));
    }

    /**
     * Get Enum by Name
     * @param name
     * @return
     */
    public static SystemStateEnum getByName(String name) {
        return SystemStateEnum.byNameMap.get(name);
    }
}
