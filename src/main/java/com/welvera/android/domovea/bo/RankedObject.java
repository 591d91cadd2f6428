package com.welvera.android.domovea.bo;

/**
 * An object with its rank (depth) in a hierarchy: 1 for the first level under the root, 2 for its
 * children, and so on.
 */
public class RankedObject<T> {

	public T object;
	public int rank;

	public RankedObject() {
	}

	public RankedObject(T object, int rank) {
		this.object = object;
		this.rank = rank;
	}
}
