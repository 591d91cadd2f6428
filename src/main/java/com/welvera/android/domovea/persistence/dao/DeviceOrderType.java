package com.welvera.android.domovea.persistence.dao;

/**
 * Order in which lists of data objects are read: each value names the data_object column (or the
 * group_child column for favourites) that sorts the rows. Stored by ordinal in fragment
 * arguments, so new values go at the end.
 */
public enum DeviceOrderType {
	/** No particular order: the order the server sent the objects in. */
	NONE("data_object.id"),
	/** Device screens order. */
	DEVICE("data_object.device_order"),
	/** Camera screens order. */
	CAMERA("data_object.camera_order"),
	/** Sequence screens order. */
	SEQUENCE("data_object.sequence_order"),
	/** Order of the children in their parent group (favourites). */
	FAVORITE("group_child.child_order");

	/** ORDER BY clause, without the keyword. */
	public final String orderBy;

	DeviceOrderType(String orderBy) {
		this.orderBy = orderBy;
	}
}
