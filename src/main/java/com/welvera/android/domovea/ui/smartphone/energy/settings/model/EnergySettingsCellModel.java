/*
 * Describes one row of the energy settings list: a label, up to two value lines and a click
 * action.
 */
package com.welvera.android.domovea.ui.smartphone.energy.settings.model;

import android.view.View;

/**
 * Energy settings cell model
 */
public interface EnergySettingsCellModel {

    public String getPropertyName();

    public String getValueFirstLine();

    public String getValueSecondLine();

    public View.OnClickListener getOnClickListener();
}
