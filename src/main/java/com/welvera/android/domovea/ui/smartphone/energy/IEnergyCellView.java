/*
 * Contract for a cell view that renders a given energy synthesis.
 */
package com.welvera.android.domovea.ui.smartphone.energy;

import com.welvera.android.domovea.ui.common.multienergy.data.dto.EnergySynthesis;

public interface IEnergyCellView {

    void displayEnergySynthesis(EnergySynthesis _energySynthesis);

}
