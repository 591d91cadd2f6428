package com.welvera.android.domovea.ui.common.devices.tools;

/**
 * Utils aimed at parsing the measures.
 * 
 * 
 */
public class MeasureUtils {

    /** String used for undefined measures. */
    protected static final String UNDEFINED_MEASURE = "---";

    /**
     * Retrieve the undefined measures string for the given unit.
     * 
     * @param unit The unit.
     * @return The formated string.
     */
    public static String getUndefinedMeasure(final String unit) {
        // A null unit gives "---"; "kWh" gives "--- kWh", with one separating space.
        return UNDEFINED_MEASURE + (unit == null ? "" : (" " + unit));
    }

}
