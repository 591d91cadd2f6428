/*
 * Holds a priority object's state as a single PriorityStateEnum value, which stays null until set.
 */
package com.welvera.android.domovea.services.status.other;

import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.status.AbstractStatusObject;

public class StatusPriority extends AbstractStatusObject {

    public PriorityStateEnum priorityState;

    public StatusPriority(BaseIdentifier id) {
        super(id);
    }
}
