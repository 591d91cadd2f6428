/*
 * Holds a CO2 sensor's state: two concentration readings, one of them in PPM, plus the
 * CO2ThresholdEnum band, all null until set.
 */
package com.welvera.android.domovea.services.status.sensor;

import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.status.AbstractStatusObject;

public class StatusCO2Sensor extends AbstractStatusObject {

    public Double co2Concentration;
    public Double co2ConcentrationPPM;
    public CO2ThresholdEnum co2Threshold;

    public StatusCO2Sensor(BaseIdentifier id) {
        super(id);
    }
}
