package com.welvera.android.domovea.ui.tablet.energy;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the energy screens' display choices (zoom mode per group, usage or gathering display) per
 * house, for as long as the application runs.
 */
public class EnergyTabPrefHolder {

	private static final Map<String, Integer> ZOOM_MODES = new HashMap<String, Integer>();
	private static final Map<String, Boolean> DISPLAY_MODES = new HashMap<String, Boolean>();

	private EnergyTabPrefHolder() {
	}

	private static String key(String key, Integer houseId) {
		return houseId + "/" + key;
	}

	/** The zoom mode id stored under the key for the house, defaultValue when none is. */
	public static synchronized int getZoomMode(String key, Integer houseId, int defaultValue) {
		Integer value = ZOOM_MODES.get(key(key, houseId));
		return value != null ? value : defaultValue;
	}

	public static synchronized void setZoomMode(String key, Integer houseId, int zoomModeId) {
		ZOOM_MODES.put(key(key, houseId), zoomModeId);
	}

	/** The display choice stored under the key for the house, defaultValue when none is. */
	public static synchronized boolean getDisplayMode(String key, Integer houseId, boolean defaultValue) {
		Boolean value = DISPLAY_MODES.get(key(key, houseId));
		return value != null ? value : defaultValue;
	}

	public static synchronized void setDisplayMode(String key, Integer houseId, boolean value) {
		DISPLAY_MODES.put(key(key, houseId), value);
	}
}
