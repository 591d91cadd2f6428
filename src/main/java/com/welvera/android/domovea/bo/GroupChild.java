package com.welvera.android.domovea.bo;

/**
 * A link from a group to one of its children (row of the group_child table).
 */
public class GroupChild {

	/** Database id of the parent group. */
	public int parentId;
	/** Database id of the child data object. */
	public int businessObjectId;
	/** Position of the child in the parent (used for favourites). */
	public int order;

	public GroupChild() {
	}

	public GroupChild(int parentId, int businessObjectId, int order) {
		this.parentId = parentId;
		this.businessObjectId = businessObjectId;
		this.order = order;
	}
}
