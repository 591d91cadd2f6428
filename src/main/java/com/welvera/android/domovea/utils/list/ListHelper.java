package com.welvera.android.domovea.utils.list;

import java.util.ArrayList;
import java.util.List;

/**
 * Conversions of lists into the forms Bundle and Intent extras take.
 */
public final class ListHelper {

	private ListHelper() {
	}

	/**
	 * An ArrayList with the same elements in the same order (a new list, so later changes to one
	 * do not reach the other). A null list gives null.
	 */
	public static <T> ArrayList<T> toArrayList(List<T> list) {
		return list == null ? null : new ArrayList<T>(list);
	}

	/**
	 * The values as an int array, in the same order. A null list gives null; a null element
	 * throws NullPointerException.
	 */
	public static int[] toIntArray(ArrayList<Integer> list) {
		if (list == null) {
			return null;
		}
		int[] array = new int[list.size()];
		for (int i = 0; i < array.length; i++) {
			array[i] = list.get(i);
		}
		return array;
	}
}
