package com.welvera.android.domovea.services.status.energy;

import com.welvera.android.domovea.connector.data.BaseIdentifier;

/**
 * Class which represents the status of an energy index device.
 * 
 */
public class StatusElectricalEnergy extends AbstractElectricStatus {

    /**
     * Adds no fields; its values come from AbstractElectricStatus.
     */
    public StatusElectricalEnergy(BaseIdentifier baseIdentifier) {
        super(baseIdentifier);
    }
}
