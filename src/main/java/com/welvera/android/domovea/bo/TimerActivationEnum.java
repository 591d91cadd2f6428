package com.welvera.android.domovea.bo;

import java.util.HashMap;
import java.util.Map;

/**
 * Whether a device offers its timer, from its TIMER_ACTIVATION metadata.
 */
public enum TimerActivationEnum {

	DISABLED("Disabled"),
	ENABLED("Enabled");

	private static Map<String, TimerActivationEnum> byName = new HashMap<String, TimerActivationEnum>();

	static {
		for (TimerActivationEnum value : values()) {
			byName.put(value.name, value);
		}
	}

	/** Metadata value. */
	public final String name;

	TimerActivationEnum(String name) {
		this.name = name;
	}

	/**
	 * Returns null for a null or unrecognised name.
	 */
	public static TimerActivationEnum getByName(String name) {
		return byName.get(name);
	}
}
