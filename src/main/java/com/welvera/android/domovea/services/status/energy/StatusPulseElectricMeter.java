/*
 * Pulse electric meter status; everything, including today's energy sum, is inherited from
 * AbstractElectricStatus.
 */
package com.welvera.android.domovea.services.status.energy;

import com.welvera.android.domovea.connector.data.BaseIdentifier;

public class StatusPulseElectricMeter extends AbstractElectricStatus {

    public StatusPulseElectricMeter(BaseIdentifier baseIdentifier) {
        super(baseIdentifier);
    }
}
