/*
 * Holds a binary sensor's state: a boolean state and an int behavior code, which start as false
 * and 0.
 */
package com.welvera.android.domovea.services.status.sensor;

import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.status.AbstractStatusObject;

public class StatusBinarySensor extends AbstractStatusObject {

    public boolean binaryState;
    public int currentBehavior;

    public StatusBinarySensor(BaseIdentifier id) {
        super(id);
    }
}
