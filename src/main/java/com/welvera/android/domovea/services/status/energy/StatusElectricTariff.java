/*
 * Electric tariff status that inherits all fields and daily sums and only passes the identifier to
 * the superclass.
 */
package com.welvera.android.domovea.services.status.energy;

import com.welvera.android.domovea.connector.data.BaseIdentifier;

public class StatusElectricTariff extends AbstractElectricStatus {
    
    public StatusElectricTariff(BaseIdentifier baseIdentifier) {
        super(baseIdentifier);
    }
}
