/*
 * Picks the axis builder for a unit and maps a measure onto its vertical chart position. makeScale
 * builds the unit's scale from the series minimum and maximum, which may be null. The scale's own
 * graph getters later call back into getGraphValue with that unit. Only lux is reshaped onto a
 * different position; every other handled unit is plotted at its raw value.
 */
package com.welvera.android.domovea.ui.common.measure.scale;

import com.welvera.android.domovea.ui.common.measure.scale.impl.AbstractScaleImpl;
import com.welvera.android.domovea.ui.common.measure.scale.impl.LinearScaleImpl;
import com.welvera.android.domovea.ui.common.measure.scale.impl.LuxScaleImpl;
import com.welvera.android.domovea.ui.common.measure.scale.impl.energy.ElectricityScaleImpl;
import com.welvera.android.domovea.ui.common.measure.scale.impl.energy.GasScaleImpl;
import com.welvera.android.domovea.ui.common.measure.scale.impl.energy.WaterScaleImpl;
import com.welvera.android.domovea.utils.UnitEnum;

public class ScaleUtils {

    public static Scale makeScale(Double minSeries, Double maxSeries, UnitEnum unit) {
        AbstractScaleImpl result = null;

        // A null unit fails here with a NullPointerException from the switch, and a unit missing
        // from the cases reaches the default and throws, so the method never returns null.
        switch (unit) {
            case LUX:
                result = new LuxScaleImpl(minSeries, maxSeries, unit);
                break;

            case CELSIUS:
            case FAHRENHEIT:
            case PART_PER_MILLION:
            case PERCENTAGE:
            case METER_PER_SECOND:
            case KILOMETER_PER_HOUR:
                result = new LinearScaleImpl(minSeries, maxSeries, unit);
                break;

            case LITER:
                result = new WaterScaleImpl(minSeries, maxSeries, unit);
                break;
            case GAS_CUBIC_METER:
                result = new GasScaleImpl(minSeries, maxSeries, unit);
                break;

            case WATT:
            case WATT_HOUR:
                result = new ElectricityScaleImpl(minSeries, maxSeries, unit);
                break;

            default:
                throw new IllegalStateException("Unhandled unit type : " + unit);

        }

        return result;
    }

    /**
     * Any unit added to makeScale must also be listed here; otherwise every scale of that unit
     * throws as soon as its min, max or reference graph value is read.
     */
    public static Double getGraphValue(UnitEnum unit,Double measureValue) {

        Double result = measureValue;

        switch (unit) {
            case LUX:
                result = LuxScaleImpl.convertLuxToGraphValue(measureValue);
                break;

            // Linear and energy units keep the measure unchanged, null included.
            case CELSIUS:
            case FAHRENHEIT:
            case PART_PER_MILLION:
            case PERCENTAGE:
            case METER_PER_SECOND:
            case KILOMETER_PER_HOUR:
            case LITER:
            case GAS_CUBIC_METER:
            case WATT:
            case WATT_HOUR:
                break;

            default:
                throw new IllegalStateException("Unhandled unit type : " + unit);

        }

        return result;
    }
}
