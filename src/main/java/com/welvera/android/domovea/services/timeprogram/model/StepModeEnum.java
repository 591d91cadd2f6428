package com.welvera.android.domovea.services.timeprogram.model;

/**
 * How the time of a step is given: a fixed hour of the day, or an offset from the sunrise or the
 * sunset of the day the step runs.
 */
public enum StepModeEnum {

	TIME(0),
	SUNRISE(1),
	SUNSET(2);

	public int id;

	StepModeEnum(int id) {
		this.id = id;
	}

	/**
	 * Linear scan; returns null when no constant has this id.
	 */
	public static StepModeEnum getById(int id) {
		for (StepModeEnum mode : values()) {
			if (mode.id == id) {
				return mode;
			}
		}
		return null;
	}
}
