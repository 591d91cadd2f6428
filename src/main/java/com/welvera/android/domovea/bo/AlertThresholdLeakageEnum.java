package com.welvera.android.domovea.bo;

import com.welvera.android.domovea.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Leakage alert of a water meter: how long water must flow without a break before the meter
 * reports a leak. The name is the value of the ALERT_THRESHOLD_LEAKAGE metadata.
 */
public enum AlertThresholdLeakageEnum {

	ALERT_NOT_USED("AlertNotUsed", R.string.alert_threshold_leakage_not_used),
	ALERT_1_HOUR("Alert1Hour", R.string.alert_threshold_leakage_1_hour),
	ALERT_2_HOURS("Alert2Hours", R.string.alert_threshold_leakage_2_hours),
	ALERT_4_HOURS("Alert4Hours", R.string.alert_threshold_leakage_4_hours),
	ALERT_8_HOURS("Alert8Hours", R.string.alert_threshold_leakage_8_hours),
	ALERT_24_HOURS("Alert24Hours", R.string.alert_threshold_leakage_24_hours);

	private static Map<String, AlertThresholdLeakageEnum> byName = new HashMap<String, AlertThresholdLeakageEnum>();

	static {
		for (AlertThresholdLeakageEnum value : values()) {
			byName.put(value.name, value);
		}
	}

	/** Metadata value of the threshold. */
	public final String name;
	/** String resource of the threshold's label. */
	public final int labelId;

	AlertThresholdLeakageEnum(String name, int labelId) {
		this.name = name;
		this.labelId = labelId;
	}

	/**
	 * Returns null for a null or unrecognised name.
	 */
	public static AlertThresholdLeakageEnum getByName(String name) {
		return byName.get(name);
	}
}
