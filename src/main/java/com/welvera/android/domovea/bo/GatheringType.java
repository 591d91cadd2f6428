package com.welvera.android.domovea.bo;

/**
 * The two ways the house groups its energy devices.
 */
public enum GatheringType {
	/** Groups by use (heating, hot water, ...). */
	USAGE,
	/** Groups made by the installer (rooms, floors, ...). */
	REGROUP
}
