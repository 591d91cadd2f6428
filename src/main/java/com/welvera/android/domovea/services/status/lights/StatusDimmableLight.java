/*
 * Holds a dimmable light's state, adding a load level and a step size to StatusLight's power and
 * timer fields.
 */
package com.welvera.android.domovea.services.status.lights;

import com.welvera.android.domovea.connector.data.BaseIdentifier;

public class StatusDimmableLight extends StatusLight {

    /**
     * Boxed, so it stays null until set, unlike stepDelta, which starts at 0.
     */
    public Integer loadLevel;
    public int stepDelta;

    public StatusDimmableLight(BaseIdentifier id) {
        super(id);
    }
}
