/*
 * Holds a humidity sensor's state as one boxed reading, null until a value is assigned.
 */
package com.welvera.android.domovea.services.status.sensor;

import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.status.AbstractStatusObject;

public class StatusHumiditySensor extends AbstractStatusObject {

    public Double humidity;

    public StatusHumiditySensor(BaseIdentifier id) {
        super(id);
    }
}
