package com.welvera.android.domovea.ui.common.multienergy.utils;

import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.connector.common.ItemTypeEnum;

/**
 * Represents types of energy handled by DomoVea.
 */
public enum EnergyTypeEnum {
    ELECTRIC, GAS, WATER;

    /**
     * Extracts energy type from a device.
     *
     * @param device device to handle
     * @return energy type, or null if the device is not an energy meter
     */
    public static EnergyTypeEnum getEnergyType(final Device device) {
        final EnergyTypeEnum result;
        // These seven ids are the same set ElectricDisplayTypeEnum.getDisplayType handles; keep
        // both lists in step.
        if (device.objectType == ItemTypeEnum.ELECTRIC_METER.id
                || device.objectType == ItemTypeEnum.ELECTRICAL_ENERGY.id
                || device.objectType == ItemTypeEnum.ELECTRICAL_POWER.id
                || device.objectType == ItemTypeEnum.MIXED_ELECTRIC_METER.id
                || device.objectType == ItemTypeEnum.PRODUCTION_ELECTRIC_METER.id
                || device.objectType == ItemTypeEnum.PULSE_ELECTRIC_METER.id
                || device.objectType == ItemTypeEnum.SUB_ELECTRIC_METER.id
                ) {
            result = ELECTRIC;
        } else if (device.objectType == ItemTypeEnum.WATER_METER.id) {
            result = WATER;
        } else if (device.objectType == ItemTypeEnum.GAS_METER.id) {
            result = GAS;
        } else {
            // Non-meter devices give null, which getMeasureHistoryTypeWithSubscription turns into
            // a null history type.
            result = null;
        }
        return result;
    }
}
