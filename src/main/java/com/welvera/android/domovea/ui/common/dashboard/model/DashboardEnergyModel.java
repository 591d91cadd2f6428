package com.welvera.android.domovea.ui.common.dashboard.model;

import com.welvera.android.domovea.bo.Group;
import com.welvera.android.domovea.ui.common.measure.Period;

/**
 * A dedicated model for the energy group.
 */
public class DashboardEnergyModel extends DashboardModel {

    /**
     * The energy group and the measurement period its data covers.
     */
    public Group group;

    public Period period;
}
