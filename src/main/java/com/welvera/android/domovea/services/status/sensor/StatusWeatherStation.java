/*
 * Holds a weather station's state. It inherits temperature and unit from StatusTemperatureSensor
 * and adds rain, luminosity, wind speed, wind and frost alarms.
 */
package com.welvera.android.domovea.services.status.sensor;

import com.welvera.android.domovea.connector.data.BaseIdentifier;

public class StatusWeatherStation extends StatusTemperatureSensor {

    // rain sensor
    public boolean isRaining;

    // luminosity sensor
    public Double luminosity;
    public LuminosityThresholdEnum luminosityThreshold;

    // wind speed sensor and alarms
    public Double speed;
    public boolean isWindAlarm;
    public boolean isFrostAlarm;

    /**
     * A single condition that combines luminosity and rain, and for several constants its drawable
     * ids are null.
     */
    public WeatherStationStateEnum weatherStationState;

    public StatusWeatherStation(BaseIdentifier id) {
        super(id);
    }
}
