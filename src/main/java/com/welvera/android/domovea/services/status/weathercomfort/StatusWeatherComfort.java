/*
 * Holds the weather comfort status of a device: comfort and alarm flags, a per-front map and a sun
 * tracking string. The nested property enum pairs local and remote keys with their value types for
 * the code that fills the fields. trackingStateForFrontIndex reads the tracking string one letter
 * per front, so the string must be set before that method is called.
 */
package com.welvera.android.domovea.services.status.weathercomfort;

import android.util.SparseArray;

import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.status.AbstractStatusObject;
import com.welvera.android.domovea.services.status.DeviceProperties;

public class StatusWeatherComfort extends AbstractStatusObject {

    /**
     * Besides the weather and alarm keys shared with shutters, this enum lists heating protection,
     * heating recovery and presence keys, whose fields are declared in StatusWeatherComfort531.
     */
    public enum WeatherComfortDeviceProperties implements DeviceProperties {

        WEATHER_COMFORT("WeatherComfort", "WeatherComfort", Boolean.class),
        WEATHER_COMFORT_RUNNING("WeatherComfortRunning", "WeatherComfortRunning", Boolean.class),
        SUN_TRACKING_STATE("SunTrackingState", "SunTrackingState", String.class),
        IS_WIND_ALARM("IsWindAlarm", "WindAlarmIndication", Boolean.class),
        IS_FROST_ALARM("IsFrostAlarm", "FrostAlarmIndication", Boolean.class),
        IS_HEATING_PROTECTION("HeatProtection", "HeatProtection", Boolean.class),
        IS_HEATING_RECOVERY("HeatRecovery", "HeatRecovery", Boolean.class),
        ABSENCE_PRESENCE("PresenceAbsence", "PresenceAbsence", Boolean.class);
        private final String localPropertyKey;
        private final String remotePropertyKey;
        private final Class propertyType;

        private WeatherComfortDeviceProperties(String localPropertyKey, String remotePropertyKey, Class propertyType) {
            this.localPropertyKey = localPropertyKey;
            this.remotePropertyKey = remotePropertyKey;
            this.propertyType = propertyType;
        }

        @Override
        public String getLocalPropertyKey() {
            return localPropertyKey;
        }

        @Override
        public String getRemotePropertyKey() {
            return remotePropertyKey;
        }

        @Override
        public Class getPropertyType() {
            return propertyType;
        }
    }

    public enum TrackingState {
        TRACKING,
        NOT_TRACKING,
        NOT_IN_FRONT_COUNT;
    }


    public boolean weatherComfort;

    public boolean weatherComfortRunning;
    /**
     * Sparse map keyed by front index, created with an initial capacity of four entries.
     */
    public SparseArray<Boolean> STFronts = new SparseArray<Boolean>(4);
    public boolean isWindAlarm;
    public boolean isFrostAlarm;
    public String sunStrackingState;

    public StatusWeatherComfort(BaseIdentifier identifier) {
        super(identifier);

    }


    /**
     * One letter per front in the sun tracking state: 'T' tracking, 'F' not tracking.
     */
    public TrackingState trackingStateForFrontIndex(int frontIndex) {
        // An index past the end of the string means the front does not exist; for example, index 3
        // of TFT gives NOT_IN_FRONT_COUNT. Any letter other than T or F gives the same result.
        if (frontIndex >= sunStrackingState.length()) {
            return TrackingState.NOT_IN_FRONT_COUNT;
        }
        char letter = sunStrackingState.charAt(frontIndex);
        switch (letter) {
            case 'F':
                return TrackingState.NOT_TRACKING;
            case 'T':
                return TrackingState.TRACKING;
            default:
                return TrackingState.NOT_IN_FRONT_COUNT;
        }
    }

}
