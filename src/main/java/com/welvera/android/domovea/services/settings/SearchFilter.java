/*
 * Maps search filter choices to int ids; a SparseArray filled from values() when the enum loads
 * lets getById resolve an id, returning null for unknown ids.
 */
package com.welvera.android.domovea.services.settings;

import android.util.SparseArray;

public enum SearchFilter {
	ALL(1),
	GROUPS(2),
	DEVICES(3);

	private static final SparseArray<SearchFilter> byIdMap = new SparseArray<SearchFilter>();
	static {
		SearchFilter[] values = values();
		for (SearchFilter value : values) {
			byIdMap.put(value.id, value);
		}
	}

	SearchFilter(int id) {
		this.id = id;
	}

	public static SearchFilter getById(int id) {
		return byIdMap.get(id);
	}

	public int	id;

}
