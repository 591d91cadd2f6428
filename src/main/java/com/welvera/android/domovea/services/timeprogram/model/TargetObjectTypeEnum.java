/*
 * Enumerates the kinds of object a time-program action can target, each carrying three separate
 * numberings: an id, a step sort order and the code returned by getCorrespondingDataObjectType.
 * For example, GROUP has id 4, step order 1 and data type 1.
 */
package com.welvera.android.domovea.services.timeprogram.model;

public enum TargetObjectTypeEnum {

	NONE(0, 0),
	DEVICE(1, 2),
	SEQUENCE(2, 4),
	CAMERA(3, 3),
	GROUP(4, 1),
	;

	public int id;
	public Integer stepOrder;

    TargetObjectTypeEnum(int id, Integer stepOrder ) {
        this.id = id;
        this.stepOrder = stepOrder;
    }

    /**
     * Scans values() in turn and returns null when no constant has this id, such as 9.
     */
    public static TargetObjectTypeEnum getById(int mode){
        for (TargetObjectTypeEnum value : values()) {
            if (value.id == mode) {
            	return value;
            }
        }
        return null;
    }

	public Integer getStepOrder() {
		return stepOrder;
	}
	
	public static Integer getCorrespondingDataObjectType(TargetObjectTypeEnum targetType) {
		Integer result = null;
		// A null targetType throws NullPointerException here, because switching on an enum reads
		// its ordinal. NONE falls through to default and yields null.
		switch (targetType)
		{
			case GROUP:
				result = 1;
				break;
			case SEQUENCE:
				result = 2;
				break;
			case CAMERA:
				result = 5;
				break;
			case DEVICE:
				result = 4;
				break;
			default:
				break;
		}
		return result;
	}
}
