package com.welvera.android.domovea.ui.common.dashboard.model;

import com.welvera.android.domovea.bo.Device;

/**
 * A dedicated model for the temperature group.
 */
public class DashboardTemperatureModel extends DashboardModel {

    /**
     * The single device backing the temperature group view.
     */
    public Device temperatureDevice;
}
