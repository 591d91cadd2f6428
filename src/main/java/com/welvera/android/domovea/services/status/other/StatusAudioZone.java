/*
 * Holds an audio zone's state: power and volume are primitives that start as false and 0, while
 * mute and loudness are boxed and start null.
 */
package com.welvera.android.domovea.services.status.other;

import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.status.AbstractStatusObject;

public class StatusAudioZone extends AbstractStatusObject {

    public boolean powerState;
    public Boolean mute;
    public int volume;
    public Boolean loudness;

    public StatusAudioZone(BaseIdentifier id) {
        super(id);
    }
}
