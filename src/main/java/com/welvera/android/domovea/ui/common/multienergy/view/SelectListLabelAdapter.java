package com.welvera.android.domovea.ui.common.multienergy.view;

/**
 * Gives the label shown for an item of a {@link SelectListTextView}.
 */
public interface SelectListLabelAdapter<T> {

	String getName(T value);
}
