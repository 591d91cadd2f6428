package com.welvera.android.domovea.ui.common.devices.viewmodel;

/**
 * An interface for a ModelViewBuilder that wants to receive onStart/onStop callbacks
 * of its related fragment.
 */
public interface FragmentLifeCycleListener {

	/**
	 * Mirrors the fragment's onStart; onFragmentStop below mirrors its onStop.
	 */
	public void onFragmentStart();

	public void onFragmentStop();

}
