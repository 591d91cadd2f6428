package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.shutter;

import java.util.HashMap;
import java.util.Map;

/**
 * An enum to define state mode for shutters.
 */
public enum ShutterStateModeEnum {
    //--- Instance.
    NONE(0, "None"), 
    ONE_BYTE(1, "OneByte"), 
    TWO_BITS(2, "TwoBits");

    /**
     * Map to retrieve an instance from its name.
     */
    private static Map<String, ShutterStateModeEnum> byName = new HashMap<String, ShutterStateModeEnum>();
    static {
        ShutterStateModeEnum[] values = ShutterStateModeEnum.values();
        for (ShutterStateModeEnum item : values) {
            // The key is the string value, so "OneByte" maps to ONE_BYTE while "ONE_BYTE" finds
            // nothing.
            byName.put(item.name, item);
        }
    }

    /**
     * Get enum instance according to its state name.
     * @param name The state name
     * @return the enum instance according to its state name
     */
    public static ShutterStateModeEnum getByName(String name) {
        // Returns null rather than NONE for an unknown or null name, so callers must handle both
        // cases.
        return byName.get(name);
    }

    //--- Members.
    private int id;
    private String name;

    //--- Constructor.
    /**
     * Constructor to instantiate enum values.
     * @param id the internal id of the state
     * @param name the String equivalent of the state
     */
    private ShutterStateModeEnum(int id, String name) {
        this.id = id;
        this.name = name;
    }

    //--- Methods.
    /**
     * Flag to know if the state mode is equal to none.
     * @return true if the state is equal to none
     */
    public boolean isNone() {
        // Enum constants are singletons, so this equality check is an identity test.
        return ShutterStateModeEnum.NONE.equals(this);
    }
}
