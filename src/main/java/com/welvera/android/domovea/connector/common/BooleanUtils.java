package com.welvera.android.domovea.connector.common;

/**
 * Reads the boolean texts found in metadata and server data.
 */
public final class BooleanUtils {

	private BooleanUtils() {
	}

	/**
	 * True for "true" (any case, surrounding blanks ignored) and "1"; false for anything else,
	 * null included.
	 */
	public static boolean parseBoolean(String value) {
		if (value == null) {
			return false;
		}
		String v = value.trim();
		return "true".equalsIgnoreCase(v) || "1".equals(v);
	}
}
