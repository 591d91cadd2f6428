/*
 * Holds the last known status of a shutter device: its state, its position, a sun tracking string,
 * and weather comfort, automation and alarm flags. The nested property enum pairs each field's
 * local key with the key used remotely and with the value class expected, for whatever code fills
 * the public fields. weatherComfortDisplay turns the sun tracking string and the automation flag
 * into one of three button states.
 */
package com.welvera.android.domovea.services.status.shutter;

import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.status.AbstractStatusObject;
import com.welvera.android.domovea.services.status.DeviceProperties;

public class StatusShutter extends AbstractStatusObject {

    public enum WeatherComfortDisplay {
        DISPLAY_ENABLED,
        DISPLAY_DISABLED,
        DISPLAY_MISSING;
    }

    /**
     * Each constant carries a local key, a remote key and a value class. Position, state and
     * inclination are typed Integer, the tracking state String, and the rest Boolean.
     */
    public enum ShutterDeviceProperties implements DeviceProperties {

        CURRENT_POSITION("CurrentPosition", "Position", Integer.class),
        CURRENT_STATE("CurrentState", "Status", Integer.class),
        CURRENT_INCLINATION("CurrentInclination", "Inclination", Integer.class),
        WEATHER_COMFORT("WeatherComfort", "WeatherComfort", Boolean.class),
        WEATHER_COMFORT_RUNNING("WeatherComfortRunning", "WeatherComfortRunning", Boolean.class),
        SUN_TRACKING_STATE("SunTrackingState", "SunTrackingState", String.class),
        SHUTTER_AUTOMATION_ACTIVATION("ShutterAutomationActivation", "AutomationActivation", Boolean.class),
        IS_WIND_ALARM("IsWindAlarm", "WindAlarmIndication", Boolean.class),
        IS_FROST_ALARM("IsFrostAlarm", "FrostAlarmIndication", Boolean.class);

        private final String localPropertyKey;
        private final String remotePropertyKey;
        private final Class propertyType;

        private ShutterDeviceProperties(String localPropertyKey,
                                        String remotePropertyKey,
                                        Class propertyType) {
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

    public ShutterStateEnum currentState;

    public Integer currentPosition;

    public boolean weatherComfort;

    public boolean weatherComfortRunning;

    public String sunTrackingState;

    public boolean shutterAutomationActivation;

    public boolean isWindAlarm;

    public boolean isFrostAlarm;

    /**
     * Starts from DISPLAY_MISSING and changes it only when some front is tracking; in that case
     * the automation flag picks ENABLED or DISABLED. For example, a null tracking string gives
     * MISSING whatever the flag holds.
     */
    public WeatherComfortDisplay weatherComfortDisplay() {

        WeatherComfortDisplay displayShieldButton = WeatherComfortDisplay.DISPLAY_MISSING;
        if (sunTrackingIsTrackingAnyFront()) {
            displayShieldButton = shutterAutomationActivation ? WeatherComfortDisplay.DISPLAY_ENABLED : WeatherComfortDisplay.DISPLAY_DISABLED;
        }

        return displayShieldButton;

    }

    // "XXXX" means no sun tracking state for any front
    public boolean sunTrackingIsTrackingAnyFront() {
        // Null and the exact string XXXX both count as not tracking; any other value counts as
        // tracking.
        return sunTrackingState != null && !sunTrackingState.equals("XXXX");
    }


    public StatusShutter(BaseIdentifier identifier) {
        super(identifier);

    }


}
