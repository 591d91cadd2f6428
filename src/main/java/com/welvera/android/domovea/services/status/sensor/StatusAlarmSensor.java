/*
 * Holds an alarm sensor's state as one primitive alarm flag, which reads false until set.
 */
package com.welvera.android.domovea.services.status.sensor;

import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.status.AbstractStatusObject;

public class StatusAlarmSensor extends AbstractStatusObject {

    public boolean alarmStatus;

    public StatusAlarmSensor(BaseIdentifier id) {
        super(id);
    }

}
