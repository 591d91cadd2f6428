package com.welvera.android.domovea.ui.common.automation.listener;

/**
 * Told when the user picks another day in the day selector.
 */
public interface DateListener {
	void dateDidChanged();
}
