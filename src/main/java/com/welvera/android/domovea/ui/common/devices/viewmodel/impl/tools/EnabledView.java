package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools;

/**
 * Both flags are passed so an implementation can ignore isEnabled when hasRight is false.
 */
public interface EnabledView {

	/**
	 * Allow to update the View so as to display if the enabled status
	 * @param isEnabled
	 * @param hasRight
	 */
	public void setEnabled(boolean isEnabled, boolean hasRight);
}
