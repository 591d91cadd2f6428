package com.welvera.android.domovea.services.timeprogram.model;

/**
 * State of a time program on the server: only the steps of an enabled program run.
 */
public enum StateEnum {

	DISABLED(0),
	ENABLED(1);

	public int id;

	StateEnum(int id) {
		this.id = id;
	}

	/**
	 * Linear scan; returns null when no constant has this id.
	 */
	public static StateEnum getById(int id) {
		for (StateEnum state : values()) {
			if (state.id == id) {
				return state;
			}
		}
		return null;
	}
}
