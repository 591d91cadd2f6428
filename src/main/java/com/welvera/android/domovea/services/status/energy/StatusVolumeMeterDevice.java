package com.welvera.android.domovea.services.status.energy;

import com.welvera.android.domovea.connector.data.BaseIdentifier;

/**
 * Inherits histories and cost from AbstractEnergyStatus, but has no power or energy fields.
 */
public class StatusVolumeMeterDevice extends AbstractEnergyStatus {

    /** On flow period between consecutive messages. */
    public Double count;

    /** total count. */
    public Double volumeCount;

    /** Energy meter flow. */
    public Double flow;

    public StatusVolumeMeterDevice(BaseIdentifier baseIdentifier) {
        super(baseIdentifier);
    }
}
