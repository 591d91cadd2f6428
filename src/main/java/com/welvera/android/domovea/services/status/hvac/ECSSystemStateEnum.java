package com.welvera.android.domovea.services.status.hvac;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

/**
 * Ids and names must stay unique, because each lookup map keeps only the last constant put under a
 * duplicate key.
 */
public enum ECSSystemStateEnum {

    /** Automatic */
    AUTOMATIC(0x00, "Automatic"),

    /** Skipped On  */
    SKIPPED_ON(0x01, "SkippedOn"),

    /** Skipped Off */
    SKIPPED_OFF(0x02, "SkippedOff");

    /* Internal Maps */
    private static SparseArray<ECSSystemStateEnum> byIdMap =
            new SparseArray<ECSSystemStateEnum>();
    private static Map<String, ECSSystemStateEnum> byNameMap =
            new HashMap<String, ECSSystemStateEnum>();

    /* Internal Maps filling */
    static {
        // This block must stay below both map declarations, since static fields initialise in
        // textual order. An enum constructor cannot use these static maps, so registration happens
        // here.
        for( ECSSystemStateEnum value : ECSSystemStateEnum.values()) {
            ECSSystemStateEnum.byIdMap.put(value.id, value);
            ECSSystemStateEnum.byNameMap.put(value.name, value);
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
    ECSSystemStateEnum(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Get Enum by Id (Integer)
     * @param id
     * @return
     */
    public static ECSSystemStateEnum getById(Integer id) {
        // Returns null for an unknown id. A null Integer is unboxed for SparseArray.get and throws
        // NullPointerException.
        return ECSSystemStateEnum.byIdMap.get(id);
    }

    /**
     * Get Enum by Id (String)
     * @param id
     * @return
     */
    public static ECSSystemStateEnum getById(String id) {
        // "2" gives SKIPPED_OFF. Null or non-numeric text throws NumberFormatException instead of
        // returning null.
        return ECSSystemStateEnum.byIdMap.get(Integer.parseInt(id));
    }

    /**
     * Get Enum by Name
     * @param name
     * @return
     */
    public static ECSSystemStateEnum getByName(String name) {
        return ECSSystemStateEnum.byNameMap.get(name);
    }
}
