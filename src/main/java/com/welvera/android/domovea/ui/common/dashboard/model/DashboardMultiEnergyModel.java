/*
 * Wraps a MultiEnergySynthesis for the dashboard. The value is set through the constructor and can
 * be replaced with the setter.
 */
package com.welvera.android.domovea.ui.common.dashboard.model;

import com.welvera.android.domovea.ui.common.multienergy.data.dto.MultiEnergySynthesis;

/**
 * Multi-energy dedicated model
 */
public class DashboardMultiEnergyModel extends DashboardModel {

    private MultiEnergySynthesis multiEnergySynthesis;

    public MultiEnergySynthesis getMultiEnergySynthesis() {
        return this.multiEnergySynthesis;
    }

    public void setMultiEnergySynthesis(MultiEnergySynthesis aMultiEnergySynthesis) {
        multiEnergySynthesis = aMultiEnergySynthesis;
    }

    /**
     * Stores the synthesis as given. Null is accepted, and the getter then returns null.
     */
    public DashboardMultiEnergyModel(MultiEnergySynthesis multiEnergySynthesis) {
        super();
        this.multiEnergySynthesis = multiEnergySynthesis;
    }

}
