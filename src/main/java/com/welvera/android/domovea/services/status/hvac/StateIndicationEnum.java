package com.welvera.android.domovea.services.status.hvac;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

/**
 * Registered names differ from constant names, so getByName needs the exact strings below, not
 * "NORMAL" or "AVANCED_BERKER".
 */
public enum StateIndicationEnum {

    /** none  */
    NONE(0x00, "None"),

    /** Normal */
    NORMAL(0x01, "NormalWelvera"),

    /** Advanced */
    AVANCED_BERKER(0x02, "AdvancedBerker");

    /* Internal Maps */
    private static SparseArray<StateIndicationEnum> byIdMap =
            new SparseArray<StateIndicationEnum>();
    private static Map<String, StateIndicationEnum> byNameMap =
            new HashMap<String, StateIndicationEnum>();

    /* Internal Maps filling */
    static {
        // This must stay after both map declarations, or it runs against null maps.
        for( StateIndicationEnum value : StateIndicationEnum.values()) {
            StateIndicationEnum.byIdMap.put(value.id, value);
            StateIndicationEnum.byNameMap.put(value.name, value);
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
    StateIndicationEnum(int id, String name){
        this.id = id;
        this.name = name;
    }

    /**
     * Get Enum by Key (Integer)
     * @param id
     * @return
     */
    public static StateIndicationEnum getById(Integer id) {
        return StateIndicationEnum.byIdMap.get(id);
    }

    /**
     * Get Enum by Key (String)
     * @param id
     * @return
     */
    public static StateIndicationEnum getById(String id) {
        // Null or non-numeric text throws NumberFormatException. An unknown number returns null.
        return StateIndicationEnum.byIdMap.get(Integer.parseInt(id));
    }

    /**
     * Get Enum by Name
     * @param name
     * @return
     */
    public static StateIndicationEnum getByName(String name) {
        return StateIndicationEnum.byNameMap.get(name);
    }

    /**
     * Test the state of the enum
     * @return true if we are 'none' otherwise false
     */
    public static boolean isNone(StateIndicationEnum state) {
        // A null state gives false rather than throwing.
        return NONE.equals(state);
    }
}
