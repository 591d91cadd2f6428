package com.welvera.android.domovea.ui.common.automation.listener;

/**
 * Told when the hour shown by the timeline changes while the user scrolls it.
 */
public interface TimeLineHourListener {

	/**
	 * @param increasing true when the hour went forward
	 */
	void onHourChanged(int hour, int min, boolean increasing);
}
