package com.welvera.android.domovea.services.status.hvac;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

/**
 * OPENED_WINDOWS is registered as "OpenedWindow" and PIR_ABSENCE as "PIRAbsence". getByName is
 * case-sensitive and needs these exact strings.
 */
public enum ZoneStateEnum {

    /** Automatic */
    AUTOMATIC(0x00, "Automatic"),

    /** Skipped */
    SKIPPED(0x01, "Skipped"),

    /** Scheduled Skipped */
    SCHEDULED_SKIPPED(0x02, "ScheduledSkipped"),

    /** Pir Absence */
    PIR_ABSENCE(0x03, "PIRAbsence"),

    /** Tariff Down */
    TARIFF_DOWN(0x04, "TariffDown"),

    /** Priority */
    PRIORITY(0x05, "Priority"),

    /** Opened Window */
    OPENED_WINDOWS(0x06, "OpenedWindow");

    /* Internal Maps */
    private static SparseArray<ZoneStateEnum> byIdMap =
            new SparseArray<ZoneStateEnum>();
    private static Map<String, ZoneStateEnum> byNameMap =
            new HashMap<String, ZoneStateEnum>();

    /* Internal Maps filling */
    static {
        // This must stay after both map declarations, since static fields initialise in textual
        // order.
        for( ZoneStateEnum value : ZoneStateEnum.values()) {
            ZoneStateEnum.byIdMap.put(value.id, value);
            ZoneStateEnum.byNameMap.put(value.name, value);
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
    ZoneStateEnum(int id, String name){
        this.id = id;
        this.name = name;
    }

    /**
     * Get Enum by Key (Integer)
     * @param id
     * @return
     */
    public static ZoneStateEnum getById(Integer id) {
        return ZoneStateEnum.byIdMap.get(id);
    }

    /**
     * Get Enum by Key (String)
     * @param id
     * @return
     */
    public static ZoneStateEnum getById(String id) {
        // "6" gives OPENED_WINDOWS. Null or non-numeric text throws NumberFormatException.
        return ZoneStateEnum.byIdMap.get(Integer.parseInt(id));
    }

    /**
     * Get Enum by Name
     * @param name
     * @return
     */
    public static ZoneStateEnum getByName(String name) {
        return ZoneStateEnum.byNameMap.get(name);
    }

}
