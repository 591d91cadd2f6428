package com.welvera.android.domovea.ui.tablet.energy;

/**
 * Screen hosting an energy synthesis content, told when the user switches it between the usage
 * and the gathering display.
 */
public interface IEnergySynthesisDelegate {

	/**
	 * @param position position of the energy shown
	 * @param isUsage  true for the usage display, false for the gathering display
	 */
	void setUsageDisplay(int position, boolean isUsage);
}
