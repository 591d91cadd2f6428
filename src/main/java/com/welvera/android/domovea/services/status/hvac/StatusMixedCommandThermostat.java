package com.welvera.android.domovea.services.status.hvac;

import com.welvera.android.domovea.connector.data.BaseIdentifier;

/**
 * Status object for {@link Service} Mixed Command Thermostat (Heating Only or Heating/Cooling)
 *
 */
public class StatusMixedCommandThermostat extends StatusHeatingCoolingThermostat {

    /** Heating/Cooling Status */
    public HeatingCoolingStatusEnum heatingCoolingStatus;

    /**
     * Public constructor of StatusObject
     *
     * @see {@link Service}
     *
     * @param identifier
     */
    public StatusMixedCommandThermostat(BaseIdentifier identifier) {
        // heatingCoolingStatus starts null. HeatingCoolingStatusEnum's isNone, isCooling and
        // isHeating all return false for it.
        super(identifier);
    }
}
