/*
 * Holds a binary output's state with the same power flag and TimerStateEnum timer state as
 * StatusLight, but extends AbstractStatusObject directly.
 */
package com.welvera.android.domovea.services.status.output;

import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.status.AbstractStatusObject;
import com.welvera.android.domovea.services.status.lights.TimerStateEnum;

public class StatusBinaryOutput extends AbstractStatusObject {

    public boolean powerState;
    public TimerStateEnum timerState;

    public StatusBinaryOutput(BaseIdentifier id) {
        super(id);
    }
}
