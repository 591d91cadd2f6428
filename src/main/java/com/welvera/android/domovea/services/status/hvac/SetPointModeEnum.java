package com.welvera.android.domovea.services.status.hvac;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

/**
 * Two constants count as no setpoint, NONE and DONOTADJUST; see isNone.
 */
public enum SetPointModeEnum {

    /** None  */
    NONE(0x00, "None"),

    /** Normal */
    NORMAL(0x01, "Normal"),

    /** Shifting */
    SHIFTING(0x02, "Shifting"),

    /** Do Not Adjust (None)  */
    DONOTADJUST(0x03, "DoNotAdjust");

    /* Internal Maps */
    private static SparseArray<SetPointModeEnum> byIdMap =
            new SparseArray<SetPointModeEnum>();
    private static Map<String, SetPointModeEnum> byNameMap =
            new HashMap<String, SetPointModeEnum>();

    /* Internal Maps filling */
    static {
        // Registration must follow the map declarations, since enum constructors cannot use static
        // fields.
        for( SetPointModeEnum value : SetPointModeEnum.values()) {
            SetPointModeEnum.byIdMap.put(value.id, value);
            SetPointModeEnum.byNameMap.put(value.name, value);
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
    SetPointModeEnum(int id, String name){
        this.id = id;
        this.name = name;
    }

    /**
     * Get Enum by Key (Integer)
     * @param id
     * @return
     */
    public static SetPointModeEnum getById(Integer id) {
        return SetPointModeEnum.byIdMap.get(id);
    }

    /**
     * Get Enum by Key (String)
     * @param id
     * @return
     */
    public static SetPointModeEnum getById(String id) {
        // "3" gives DONOTADJUST. A non-numeric string throws NumberFormatException.
        return SetPointModeEnum.byIdMap.get(Integer.parseInt(id));
    }

    /**
     * Get Enum by Name
     * @param name
     * @return
     */
    public static SetPointModeEnum getByName(String name) {
        return SetPointModeEnum.byNameMap.get(name);
    }

    /**
     * Test if we are shifting
     * @return true if enum shifting value choosen, otherwise false
     */
    public static boolean isShifting(SetPointModeEnum setPointModeEnum) {
        return SHIFTING.equals(setPointModeEnum);
    }

    /**
     * Test if we are none
     * @return true if enum none or donotadjust value choosen, otherwise false
     */
    public static boolean isNone(SetPointModeEnum setPointModeEnumFromMetadata) {
        // True for both NONE and DONOTADJUST. A null argument gives false, so a missing mode is
        // not reported as none.
        return NONE.equals(setPointModeEnumFromMetadata) || DONOTADJUST.equals(setPointModeEnumFromMetadata);
    }

}
