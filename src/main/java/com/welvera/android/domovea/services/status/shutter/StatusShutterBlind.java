/*
 * Shutter status that also records a blind's inclination, on top of every shutter field.
 */
package com.welvera.android.domovea.services.status.shutter;

import com.welvera.android.domovea.connector.data.BaseIdentifier;

public class StatusShutterBlind extends StatusShutter {


    public Integer currentInclinaison;

    public StatusShutterBlind(BaseIdentifier identifier) {
        super(identifier);
    }
}
