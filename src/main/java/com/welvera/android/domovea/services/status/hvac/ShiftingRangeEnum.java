package com.welvera.android.domovea.services.status.hvac;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

/**
 * The id is an index, not the shift. Id 0 means 0.5 degrees, while ids 1 to 10 equal their degree
 * value; for example, getById(4).temperature is 4.0.
 */
public enum ShiftingRangeEnum {

    /** 0,5°  */
    RANGE05(0x00, "Range05", 0.5),

    /** 1°  */
    RANGE1(0x01, "Range1", 1),

    /** 2°  */
    RANGE2(0x02, "Range2", 2),

    /** 3°  */
    RANGE3(0x03, "Range3", 3),

    /** 4°  */
    RANGE4(0x04, "Range4", 4),

    /** 5°  */
    RANGE5(0x05, "Range5", 5),

    /** 6°  */
    RANGE6(0x06, "Range6", 6),

    /** 7°  */
    RANGE7(0x07, "Range7", 7),

    /** 8°  */
    RANGE8(0x08, "Range8", 8),

    /** 9°  */
    RANGE9(0x09, "Range9", 9),

    /** 10°  */
    RANGE10(0x0A, "Range10", 10);

    /* Internal Maps */
    private static SparseArray<ShiftingRangeEnum> byIdMap =
            new SparseArray<ShiftingRangeEnum>();
    private static Map<String, ShiftingRangeEnum> byNameMap =
            new HashMap<String, ShiftingRangeEnum>();

    /* Internal Maps filling */
    static {
        // Ids run from 0x00 to 0x0A and only these eleven keys are mapped, so getById(11) returns
        // null.
        for( ShiftingRangeEnum value : ShiftingRangeEnum.values()) {
            ShiftingRangeEnum.byIdMap.put(value.id, value);
            ShiftingRangeEnum.byNameMap.put(value.name, value);
        }
    }

    /** Identifier Value of Enum */
    public int id;

    /** Name Value of Enum */
    public String name;

    /** Temperature Value of Enum */
    public double temperature;

    /**
     * Constructor
     * @param id            Identifier Value of Enum
     * @param name          Name Value of Enum
     * @param temperature   Temperature Value of Enum
     */
    ShiftingRangeEnum(int id, String name, double temperature){
        this.id = id;
        this.name = name;
        // Whole-number arguments such as 3 are widened to double, so every constant carries a
        // value like 3.0.
        this.temperature = temperature;
    }

    /**
     * Get Enum by Key (Integer)
     * @param id
     * @return
     */
    public static ShiftingRangeEnum getById(Integer id) {
        return ShiftingRangeEnum.byIdMap.get(id);
    }

    /**
     * Get Enum by Key (String)
     * @param id
     * @return
     */
    public static ShiftingRangeEnum getById(String id) {
        // "10" gives RANGE10. Hexadecimal text such as "0A" throws NumberFormatException, because
        // parseInt reads base 10.
        return ShiftingRangeEnum.byIdMap.get(Integer.parseInt(id));
    }

    /**
     * Get Enum by Name
     * @param name
     * @return
     */
    public static ShiftingRangeEnum getByName(String name) {
        return ShiftingRangeEnum.byNameMap.get(name);
    }
}
