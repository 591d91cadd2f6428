/*
 * Holds a rain sensor's state as one primitive flag, which reads false until a value is set.
 */
package com.welvera.android.domovea.services.status.sensor;

import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.status.AbstractStatusObject;

public class StatusRainSensor extends AbstractStatusObject {

    public boolean isRaining;

    public StatusRainSensor(BaseIdentifier id) {
        super(id);
    }
}
