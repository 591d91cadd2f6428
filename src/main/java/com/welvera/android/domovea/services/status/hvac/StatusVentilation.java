package com.welvera.android.domovea.services.status.hvac;

import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.status.AbstractStatusObject;
import com.welvera.android.domovea.services.status.lights.TimerStateEnum;

/**
 * Implementation of {@link StatusObject} for {@link Service} 'Ventilation'
 *
 */
public class StatusVentilation extends AbstractStatusObject {

    /**
     * Ventilation Speed
     */
    public int speed;

    /**
     * State of the timer
     */
    public TimerStateEnum timerState;

    /**
     * Public constructor of StatusObject
     *
     * @see {@link Service}
     *
     * @param identifier
     */
    public StatusVentilation(BaseIdentifier identifier) {
        // speed is a primitive int, so an unset status reads as speed 0 rather than null.
        // timerState starts null.
        super(identifier);
    }
}
