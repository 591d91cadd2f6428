package com.welvera.android.domovea.bo;

import java.util.HashMap;
import java.util.Map;

/**
 * Number of decimals a number may have when the user enters it. localId is the value of the
 * ROUND_MODE metadata of generic devices.
 */
public enum RoundModeEnum {

	/** Any number of decimals. */
	NO_ROUNDING("NoRounding", -1),
	/** Whole numbers only. */
	UNIT("Unit", 0),
	TENTH("Tenth", 1),
	HUNDREDTH("Hundredth", 2),
	THOUSANDTH("Thousandth", 3);

	private static Map<String, RoundModeEnum> byLocalId = new HashMap<String, RoundModeEnum>();

	static {
		for (RoundModeEnum value : values()) {
			byLocalId.put(value.localId, value);
		}
	}

	/** Metadata value of the mode. */
	public final String localId;
	/** Maximum number of decimals, -1 for no limit. */
	public final int digits;

	RoundModeEnum(String localId, int digits) {
		this.localId = localId;
		this.digits = digits;
	}

	/**
	 * Returns null for a null or unrecognised metadata value.
	 */
	public static RoundModeEnum getByLocalId(String localId) {
		return byLocalId.get(localId);
	}

	/**
	 * The mode allowing exactly that many decimals. A count no mode has (more decimals than
	 * THOUSANDTH, or -1) gives NO_ROUNDING, so the decimals are not limited.
	 */
	public static RoundModeEnum getByDigits(int digits) {
		for (RoundModeEnum value : values()) {
			if (value.digits == digits) {
				return value;
			}
		}
		return NO_ROUNDING;
	}
}
