/*
 * Maps the text values of a volume device's display setting to constants through a map filled once
 * when the enum loads; getByName returns null for unknown text.
 */
package com.welvera.android.domovea.ui.common.multienergy.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Possible configuration values for Volume device meta data.
 */
public enum VolumeDisplayTypeEnum {
    ONLY_COUNT("OnlyCountValue"), ONLY_FLOW("OnlyFlowValue"), COUNT_AND_FLOW("CountAndFlowValue");

    private static Map<String, VolumeDisplayTypeEnum> byNameMap = new HashMap<String, VolumeDisplayTypeEnum>();

    static {
        final VolumeDisplayTypeEnum[] values = values();
        for (final VolumeDisplayTypeEnum value : values) {
            // Keys are the display strings, such as "OnlyFlowValue", not the constant names.
            byNameMap.put(value.name, value);
        }
    }

    public String name;

    VolumeDisplayTypeEnum(final String name) {
        this.name = name;
    }

    public static VolumeDisplayTypeEnum getByName(String name) {
        return byNameMap.get(name);
    }
}
