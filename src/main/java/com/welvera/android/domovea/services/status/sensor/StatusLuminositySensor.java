/*
 * Holds a luminosity sensor's state: a boxed reading plus its LuminosityThresholdEnum band, both
 * null until assigned.
 */
package com.welvera.android.domovea.services.status.sensor;

import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.status.AbstractStatusObject;

public class StatusLuminositySensor extends AbstractStatusObject {

    public Double luminosity;
    public LuminosityThresholdEnum luminosityThresholdState;

    public StatusLuminositySensor(BaseIdentifier id) {
        super(id);
    }
}
