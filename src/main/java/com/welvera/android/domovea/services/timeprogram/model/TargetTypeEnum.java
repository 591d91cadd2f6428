/*
 * Enumerates the kinds of time-program record by numeric id. getById returns the first constant
 * whose id matches, or null when none does.
 */
package com.welvera.android.domovea.services.timeprogram.model;

public enum TargetTypeEnum {

	NONE(0),
	TIME_PROGRAM(1),
	STEP(2),
	STEP_ACTION(3),
	WEEK_MODEL(4),
	WEEK_HISTORY(5),
	HOUSE_STATUS(6),
	PROGRAM_EXCEPTION(7),
    PROGRAM_CALENDAR(8);
    ;

	public int id;

	TargetTypeEnum(int id) { this.id = id; }

	public static TargetTypeEnum getById(int mode){
		for (TargetTypeEnum value : values()) {
            if (value.id == mode) {
            	return value;
            }
        }
        return null;
    }
}
