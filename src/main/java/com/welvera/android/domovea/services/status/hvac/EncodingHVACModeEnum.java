package com.welvera.android.domovea.services.status.hvac;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

/**
 * Enumeration of Encoding HVAC Mode.
 *
 */
public enum EncodingHVACModeEnum {

    /** none  */
    NONE(0x00, "None"),

    /** One byte */
    ONE_BYTE(0x01, "OneByte"),

    /** Four bits */
    FOUR_BYTE(0x02, "FourBits");

    /* Internal Maps */
    private static SparseArray<EncodingHVACModeEnum> byIdMap =
            new SparseArray<EncodingHVACModeEnum>();
    /**
     * FOUR_BYTE is registered under "FourBits", so getByName("FourBits") returns it and "FourByte"
     * returns null.
     */
    private static Map<String, EncodingHVACModeEnum> byNameMap =
            new HashMap<String, EncodingHVACModeEnum>();

    /* Internal Maps filling */
    static {
        // This must run after both maps are created. Placed above their declarations, it would put
        // into null maps.
        for( EncodingHVACModeEnum value : EncodingHVACModeEnum.values()) {
            EncodingHVACModeEnum.byIdMap.put(value.id, value);
            EncodingHVACModeEnum.byNameMap.put(value.name, value);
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
    EncodingHVACModeEnum(int id, String name){
        this.id = id;
        this.name = name;
    }

    /**
     * Get Enum by Id (Integer)
     * @param id
     * @return
     */
    public static EncodingHVACModeEnum getById(Integer id) {
        return EncodingHVACModeEnum.byIdMap.get(id);
    }

    /**
     * Get Enum by Id (String)
     * @param id
     * @return
     */
    public static EncodingHVACModeEnum getById(String id) {
        // Null or non-numeric text throws NumberFormatException. An unknown number returns null.
        return EncodingHVACModeEnum.byIdMap.get(Integer.parseInt(id));
    }

    /**
     * Get Enum by Name
     * @param name
     * @return
     */
    public static EncodingHVACModeEnum getByName(String name) {
        return EncodingHVACModeEnum.byNameMap.get(name);
    }

    /**
     * Test the state of the enum
     * @return true if we are 'none' otherwise false
     */
    public static boolean isNone(EncodingHVACModeEnum state) {
        // A null state gives false because equals is called on the constant.
        return NONE.equals(state);
    }

}
