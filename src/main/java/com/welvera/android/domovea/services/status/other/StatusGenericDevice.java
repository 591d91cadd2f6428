/*
 * Holds a generic device's state as one free-form string, null until set, with no enum limiting
 * its values.
 */
package com.welvera.android.domovea.services.status.other;

import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.status.AbstractStatusObject;

public class StatusGenericDevice extends AbstractStatusObject {

    public String state;

    public StatusGenericDevice(BaseIdentifier id) {
        super(id);
    }
}
