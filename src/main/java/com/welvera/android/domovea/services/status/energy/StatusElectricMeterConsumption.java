/*
 * Consumption meter status that adds no fields or logic and only forwards the base identifier
 * upward.
 */
package com.welvera.android.domovea.services.status.energy;

import com.welvera.android.domovea.connector.data.BaseIdentifier;

public class StatusElectricMeterConsumption extends AbstractElectricStatus {

    public StatusElectricMeterConsumption(BaseIdentifier baseIdentifier) {
        super(baseIdentifier);
    }
}
