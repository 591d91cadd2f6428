package com.welvera.android.domovea.bo;

import java.util.HashMap;
import java.util.Map;

/**
 * Access mode of a generic device, from its READ_WRITE_MODE metadata.
 */
public enum ReadWriteModeEnum {

	/** The value can only be read. */
	READ("Read"),
	/** The value can only be written. */
	WRITE("Write"),
	READ_WRITE("ReadWrite"),
	/** A variable of the server: written from the client, not shown as a state. */
	VARIABLE("Variable");

	private static Map<String, ReadWriteModeEnum> byName = new HashMap<String, ReadWriteModeEnum>();

	static {
		for (ReadWriteModeEnum value : values()) {
			byName.put(value.name, value);
		}
	}

	/** Metadata value of the mode. */
	public final String name;

	ReadWriteModeEnum(String name) {
		this.name = name;
	}

	/**
	 * Returns null for a null or unrecognised name.
	 */
	public static ReadWriteModeEnum getByName(String name) {
		return byName.get(name);
	}
}
