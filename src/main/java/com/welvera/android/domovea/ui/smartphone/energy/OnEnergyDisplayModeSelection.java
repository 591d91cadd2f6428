/*
 * Callbacks for display-mode selection, details clicks and enabling or disabling the action bar.
 */
package com.welvera.android.domovea.ui.smartphone.energy;

public interface OnEnergyDisplayModeSelection {
    void displayModeButtonSelected();

    void  	onDetailsButtonClicked();

    void enableActionBar();

    void disableActionBar();
}
