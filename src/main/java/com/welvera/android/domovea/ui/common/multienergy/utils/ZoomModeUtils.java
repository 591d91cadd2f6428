/*
 * Reads and saves the energy chart zoom mode for each group, scoped to the current house, through
 * EnergyTabPrefHolder with the group id as a string key and the house id. Reads fall back to the
 * seven-day mode when the group id is null or there is no current house. Writes log an error for a
 * null group id and do nothing when there is no current house.
 */
package com.welvera.android.domovea.ui.common.multienergy.utils;

import android.content.Context;
import android.util.Log;

import com.welvera.android.domovea.bo.Server;
import com.welvera.android.domovea.services.ServicesContext;
import com.welvera.android.domovea.ui.common.measure.MeasureZoomMode;
import com.welvera.android.domovea.ui.tablet.energy.EnergyTabPrefHolder;

/**
 * Utilities for handling save of zoom mode configuration.
 */
public class ZoomModeUtils {

    private static final String PREFS = "ENERGY_ZOOM_MODE";

    private static final MeasureZoomMode DEFAULT = MeasureZoomMode.MEASURE_ZOOM_MODE_7DAYS;


    // ===== GET ===== //

    public static MeasureZoomMode getMeasureZoomMode(final Context context, final Integer groupId) {
        // A null group id returns the default without looking at stored preferences.
        return groupId == null ? DEFAULT : getMeasureZoomMode(context, groupId.intValue());
    }

    public static MeasureZoomMode getMeasureZoomMode(final Context context, final int groupId) {
        final MeasureZoomMode result;
        final Server currentServer = ServicesContext.getInstance().currentHouse;
        if (currentServer != null) {
            // DEFAULT's id is passed as the third argument, and the stored id that comes back is
            // turned into a mode by getById.
            int measureZoomModePosition = EnergyTabPrefHolder.getZoomMode(Integer.toString(groupId), currentServer.id, DEFAULT.id);
            result = MeasureZoomMode.getById(measureZoomModePosition);
        } else {
            result = DEFAULT;
        }
        return result;
    }

    // ===== SET ===== //

    public static void setMeasureZoomMode(final Context context, final Integer groupId, final MeasureZoomMode measureZoomMode) {
        if (groupId == null) {
            Log.e(ZoomModeUtils.class.getSimpleName(), "Null group id");
        } else {
            setMeasureZoomMode(context, groupId.intValue(), measureZoomMode);
        }
    }

    public static void setMeasureZoomMode(final Context context, final int groupId, final MeasureZoomMode measureZoomMode) {
        final Server currentServer = ServicesContext.getInstance().currentHouse;

        if (currentServer != null) {
            // Only the mode's id is stored, under the same group key and house id that the getter
            // reads.
            EnergyTabPrefHolder.setZoomMode(Integer.toString(groupId), currentServer.id, measureZoomMode.id);
        }
    }
}
