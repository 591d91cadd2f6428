/*
 * Holds a wind speed sensor's state as one boxed speed reading, null until assigned.
 */
package com.welvera.android.domovea.services.status.sensor;

import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.status.AbstractStatusObject;

public class StatusWindSpeedSensor extends AbstractStatusObject {

    public Double speed;

    public StatusWindSpeedSensor(BaseIdentifier id) {
        super(id);
    }
}
