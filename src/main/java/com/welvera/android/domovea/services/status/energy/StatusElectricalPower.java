/*
 * Electrical power status with no members of its own; its data and daily sums all come from
 * AbstractElectricStatus.
 */
package com.welvera.android.domovea.services.status.energy;

import com.welvera.android.domovea.connector.data.BaseIdentifier;

public class StatusElectricalPower extends AbstractElectricStatus {

    public StatusElectricalPower(BaseIdentifier baseIdentifier) {
        super(baseIdentifier);
    }
}
