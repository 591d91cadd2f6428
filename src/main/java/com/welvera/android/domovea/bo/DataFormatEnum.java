package com.welvera.android.domovea.bo;

import java.util.HashMap;
import java.util.Map;

/**
 * Formats of a value entered by the user: the range a number must stay in, or the length of a
 * text. The device formats come from the DATA_FORMAT metadata of generic devices (localId); the
 * last three are the app's own formats for energy settings and have no localId.
 * <p>
 * Screens pass a format between them by ordinal, so new constants go at the end.
 */
public enum DataFormatEnum {

	UNSIGNED_1_BYTE("1ByteUnsigned", 0, 255, 0),
	SIGNED_1_BYTE("1ByteSigned", -128, 127, 0),
	PERCENTAGE("Percentage", 0, 100, 0),
	UNSIGNED_2_BYTES("2BytesUnsigned", 0, 65535, 0),
	SIGNED_2_BYTES("2BytesSigned", -32768, 32767, 0),
	FLOAT_2_BYTES("2BytesFloat", -671088.64, 670760.96, 0),
	UNSIGNED_4_BYTES("4BytesUnsigned", 0, 4294967295.0, 0),
	SIGNED_4_BYTES("4BytesSigned", -2147483648.0, 2147483647.0, 0),
	FLOAT_4_BYTES("4BytesFloat", -Float.MAX_VALUE, Float.MAX_VALUE, 0),
	/** Free text of at most 14 characters. */
	TEXT_14_BYTES("14BytesText", 0, 0, 14),
	/** Maximum power of an electric meter, in watts. */
	MAX_POWER(null, 0, 99999, 0),
	/** Maximum flow of a water or gas meter. */
	MAX_FLOW(null, 0, 99999, 0),
	/** Any positive number (costs, ...). */
	POSITIVE(null, 0, 999999999, 0);

	private static Map<String, DataFormatEnum> byLocalId = new HashMap<String, DataFormatEnum>();

	static {
		for (DataFormatEnum value : values()) {
			if (value.localId != null) {
				byLocalId.put(value.localId, value);
			}
		}
	}

	/** Metadata value of the format, null for the app's own formats. */
	public final String localId;
	/** Lowest number allowed. */
	public final double min;
	/** Highest number allowed. */
	public final double max;
	/** Maximum length of a text format; 0 for a number format. */
	public final int textLimit;

	DataFormatEnum(String localId, double min, double max, int textLimit) {
		this.localId = localId;
		this.min = min;
		this.max = max;
		this.textLimit = textLimit;
	}

	/**
	 * Returns null for a null or unrecognised metadata value.
	 */
	public static DataFormatEnum getByLocalId(String localId) {
		return byLocalId.get(localId);
	}
}
