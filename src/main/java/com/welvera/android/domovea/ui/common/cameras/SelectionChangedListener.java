package com.welvera.android.domovea.ui.common.cameras;

/**
 * Interface implemented by a listener of some object whose selection state can change.
 * Objects triggering selection events will use {@link #onSelectionChanged()} 
 * to send them to the registered listeners.
 *
 */
public interface SelectionChangedListener {

	/**
	 * Called by objects when their selection state changes.
	 */
	void onSelectionChanged();
}
