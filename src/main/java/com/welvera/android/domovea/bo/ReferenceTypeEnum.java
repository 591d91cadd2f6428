package com.welvera.android.domovea.bo;

/**
 * Kinds of reference period a measure is compared with.
 */
public enum ReferenceTypeEnum {
	/** No reference period. */
	NONE,
	/** The reference starts at a fixed date. */
	FIXED,
	/** The reference is the same period shifted back by a number of days. */
	SLIDING
}
