/*
 * Holds an on/off light's state: a public power flag and a TimerStateEnum timer state, keyed by
 * the BaseIdentifier passed to AbstractStatusObject.
 */
package com.welvera.android.domovea.services.status.lights;

import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.status.AbstractStatusObject;

public class StatusLight extends AbstractStatusObject {

    public boolean powerState;
    /**
     * Null until assigned.
     */
    public TimerStateEnum timerState;

    public StatusLight(BaseIdentifier id) {
        super(id);
    }
}
