/*
 * Chooses how an electric meter device is shown: power, energy, or both. Most electric meter types
 * map to a fixed mode. A mixed meter's mode comes from its metadata text, which is looked up
 * through a name map filled once when the enum class loads.
 */
package com.welvera.android.domovea.ui.common.multienergy.utils;

import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.connector.common.MetadataEnum;

import java.util.HashMap;
import java.util.Map;

/**
 * Possible values for electric meter extract type for MixedElectricMeter.
 */
public enum ElectricDisplayTypeEnum {
    ENERGY("Energy"), POWER("Power"), POWER_AND_ENERGY("PowerAndEnergy");

    /**
     * Keys are the display strings such as "PowerAndEnergy", not the constant names, so
     * getByName("POWER") returns null.
     */
    private static Map<String, ElectricDisplayTypeEnum> byName = new HashMap<String, ElectricDisplayTypeEnum>(
            3);

    static {
        final ElectricDisplayTypeEnum[] values = values();
        for (final ElectricDisplayTypeEnum item : values) {
            if (item.name != null) {
                byName.put(item.name, item);
            }
        }
    }

    private String name;

    private ElectricDisplayTypeEnum(String name) {
        this.name = name;
    }

    public static ElectricDisplayTypeEnum getByName(String name) {
        return byName.get(name);
    }

    public static ElectricDisplayTypeEnum getDisplayType(final Device device) {

        ElectricDisplayTypeEnum result;
        // Any object type not listed below reaches the default branch and throws.
        switch (ItemTypeEnum.getById(device.objectType)) {
            case ELECTRIC_METER:
            case SUB_ELECTRIC_METER:
            case PRODUCTION_ELECTRIC_METER:
                result = POWER_AND_ENERGY;
                break;
            case ELECTRICAL_POWER:
                result = POWER;
                break;
            case ELECTRICAL_ENERGY:
                result = ENERGY;
                break;
            case PULSE_ELECTRIC_METER:
                result = ENERGY;
                break;
            case MIXED_ELECTRIC_METER:
                // A metadata value matching none of the three display strings makes getByName
                // return null, so this method can return null for mixed meters.
                result = getByName(device.metadata.get(MetadataEnum.MIXED_ELECTRIC_METER_DISPLAY.id));
                break;
            default:
                throw new IllegalStateException("Device no handled.");
        }

        return result;
    }
}
