/*
 * Production meter status that adds no fields or logic and only passes the base identifier upward.
 */
package com.welvera.android.domovea.services.status.energy;

import com.welvera.android.domovea.connector.data.BaseIdentifier;

public class StatusElectricMeterProduction extends AbstractElectricStatus {

    public StatusElectricMeterProduction(BaseIdentifier baseIdentifier) {
        super(baseIdentifier);
    }
}
