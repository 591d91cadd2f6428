package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.shutter;

import java.util.HashMap;
import java.util.Map;

/**
 * An enum to encapsulate inclinaison mode support in shutter definition.
 */
public enum PositionInclinaisonMode {
    NONE("None"), 
    POSITION_INCLINATION_PERCENT("PositionInclinationPerCent"), 
    POSITION_PERCENT_INCLINATION_DEGREE("PositionPerCentInclinationDegree");

    /**
     * Keyed by the string value passed to the constructor, not the constant name, so "None"
     * resolves to NONE but "NONE" does not.
     */
    private static Map<String, PositionInclinaisonMode> byName = new HashMap<String, PositionInclinaisonMode>();
    static {
        PositionInclinaisonMode[] values = PositionInclinaisonMode.values();
        for (PositionInclinaisonMode item : values) {
            byName.put(item.name, item);
        }
    }

    /**
     * Get enum instance according to its string value.
     * @param name the string value
     * @return the enum instance according to its string value
     */
    public static PositionInclinaisonMode getByName(String name) {
        // Case-sensitive lookup; returns null for an unknown or null name.
        return byName.get(name);
    }

    private PositionInclinaisonMode(String name) {
        this.name = name;
    }

    /**
     * Holds the string value, which is distinct from the built-in name() that returns the constant
     * identifier.
     */
    public String name;
}
