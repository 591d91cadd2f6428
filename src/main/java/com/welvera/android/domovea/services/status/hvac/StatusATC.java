package com.welvera.android.domovea.services.status.hvac;

import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.status.DeviceProperties;
import com.welvera.android.domovea.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.utils.UnitEnum;

/**
 * Adds four default setpoints to the mixed-command thermostat status. Each is null until assigned
 * and is turned into display text by the getters below.
 */
public class StatusATC extends StatusMixedCommandThermostat {

    /**
     * <p>DeviceProperties Enum is a set of all specific API properties such as Hardware ones for example : firmware information</p>
     * <p>The {@link DeviceProperties} interface can by surcharged for each {@link Service}</p>
     */
    public enum ATCDeviceProperties implements DeviceProperties {

        /**
         * Device Property to get the comfort setpoint
         */
        DEFAULT_COMFORT_SETPOINT("DefaultComfortSetpoint", "ComfortSetpointValue", Integer.class),

        /**
         * Device Property to get the standby setpoint
         */
        DEFAULT_STANDBY_SETPOINT("DefaultStandbySetpoint", "StandbySetpointValue", Integer.class),

        /**
         * Device Property to get the eco setpoint
         */
        DEFAULT_ECO_SETPOINT("DefaultEcoSetpoint", "EcoSetpointValue", Integer.class),

        /**
         * Device Property to get the building protection setpoint
         */
        DEFAULT_BUILDINGPROTECTION_SETPOINT("DefaultProtectionSetpoint", "ProtectionSetpointValue", Integer.class);

        /**
         * Local Property Key
         */
        private final String localPropertyKey;

        /**
         * <p>Remote Property Key</p>
         * <p>Key of remote value sent by remote device</p>
         */
        private final String remotePropertyKey;

        /**
         * Property class (type)
         */
        private final Class propertyType;

        /**
         * Constructor of ATC Device Property Enum
         * @param localPropertyKey
         * @param remotePropertyKey
         * @param propertyType
         */
        ATCDeviceProperties(String localPropertyKey, String remotePropertyKey, Class propertyType){
            // Keys are kept exactly as given. For building protection they read
            // "DefaultProtectionSetpoint" and "ProtectionSetpointValue" rather than echoing the
            // constant's name.
            this.localPropertyKey = localPropertyKey;
            this.remotePropertyKey = remotePropertyKey;
            this.propertyType = propertyType;
        }

        /**
         * Method of {@link DeviceProperties} interface
         * @return local property Key
         */
        @Override
        public String getLocalPropertyKey() {
            return localPropertyKey;
        }

        /**
         * Method of {@link DeviceProperties} interface
         * @return remote property key
         */
        @Override
        public String getRemotePropertyKey() {
            return remotePropertyKey;
        }

        /**
         * Method of {@link DeviceProperties} interface
         * @return property type
         */
        @Override
        public Class getPropertyType() {
            return propertyType;
        }

    }

    /** ATC default comfort setpoint */
    public Double defaultComfortSetpoint;

    /** ATC default standby setpoint */
    public Double defaultStandbySetpoint;

    /** ATC default eco setpoint */
    public Double defaultEcoSetpoint;

    /** ATC default building protection setpoint */
    public Double defaultBuildingProtectionSetpoint;

    /**
     * Get default comfort temperature in fahrenheit and celsius unit
     *
     * @param unitTag unit string, celsius if equal to the celsius unit, otherwise fahrenheit
     * @return
     */
    public String getDefaultComfortSetpoint(String unitTag){
        // Only an exact, case-sensitive match with UnitEnum.CELSIUS.unit selects Celsius; null or
        // any other tag falls back to Fahrenheit. A null setpoint returns "---" without calling
        // formatUnit.
        return defaultComfortSetpoint != null ? UnitUtils.formatUnit(defaultComfortSetpoint,unitTag != null && unitTag.equals(UnitEnum.CELSIUS.unit) ? UnitEnum.CELSIUS : UnitEnum.FAHRENHEIT) : "---";
    }

    /**
     * Get default eco temperature in fahrenheit and celsius unit
     *
     * @param unitTag unit string, celsius if equal to the celsius unit, otherwise fahrenheit
     * @return
     */
    public String getDefaultEcoSetPoint(String unitTag){
        // Same rules as the comfort getter: "---" when unset, and Celsius only on an exact tag
        // match.
        return defaultEcoSetpoint != null  ? UnitUtils.formatUnit(defaultEcoSetpoint,unitTag != null && unitTag.equals(UnitEnum.CELSIUS.unit) ? UnitEnum.CELSIUS : UnitEnum.FAHRENHEIT) : "---";
    }

    /**
     * Get default standby temperature in fahrenheit and celsius unit
     *
     * @param unitTag unit string, celsius if equal to the celsius unit, otherwise fahrenheit
     * @return
     */
    public String getDefaultStandbySetpoint(String unitTag){
        // Same rules as the comfort getter: "---" when unset, and Celsius only on an exact tag
        // match.
        return defaultStandbySetpoint != null  ? UnitUtils.formatUnit(defaultStandbySetpoint,unitTag != null && unitTag.equals(UnitEnum.CELSIUS.unit) ? UnitEnum.CELSIUS : UnitEnum.FAHRENHEIT) : "---";
    }

    /**
     * Get default building protection temperature in fahrenheit and celsius unit
     *
     * @param unitTag unit string, celsius if equal to the celsius unit, otherwise fahrenheit
     * @return
     */
    public String getDefaultBuildingProtectionSetpoint(String unitTag){
        // Same rules as the comfort getter: "---" when unset, and Celsius only on an exact tag
        // match.
        return defaultBuildingProtectionSetpoint != null  ? UnitUtils.formatUnit(defaultBuildingProtectionSetpoint,unitTag != null && unitTag.equals(UnitEnum.CELSIUS.unit) ? UnitEnum.CELSIUS : UnitEnum.FAHRENHEIT) : "---";
    }

    /**
     * Public constructor of StatusObject
     *
     * @see {@link Service}
     *
     * @param identifier
     */
    public StatusATC(BaseIdentifier identifier) {
        super(identifier);
    }
}
