package com.welvera.android.domovea.ui.common.devices;

/**
 * For tablet only
 * Interface to the ActionBarModalPopupFragment
 */
public interface DomoveaTabletActionBarModalPopupFragmentController {
	/**
	 * when the popup is displayed : ui update here
	 */
	public void onPopupShown();

	/**
	 * when the popup is closed : ui update here
	 */
	public void onPopupClosed();
}
