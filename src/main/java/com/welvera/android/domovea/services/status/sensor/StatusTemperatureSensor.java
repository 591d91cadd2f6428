/*
 * Holds a temperature sensor's state: a boxed reading paired with the UnitEnum it is expressed in.
 * StatusWeatherStation extends this class.
 */
package com.welvera.android.domovea.services.status.sensor;

import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.status.AbstractStatusObject;
import com.welvera.android.domovea.utils.UnitEnum;

public class StatusTemperatureSensor extends AbstractStatusObject {

    public Double temperature;
    public UnitEnum temperatureUnit;

    public StatusTemperatureSensor(BaseIdentifier id) {
        super(id);
    }
}
