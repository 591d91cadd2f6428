package com.welvera.android.domovea.services.status.hvac;

import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.proxy.hvac.HeatingCoolingModeParamEnum;

/**
 * Status object for {@link Service} Heating/Cooling Thermostat
 *
 */
public class StatusHeatingCoolingThermostat extends AbstractStatusThermostat {

    /** Heating/Cooling Mode */
    public HeatingCoolingModeParamEnum heatingCoolingMode;

    /**
     * Public constructor of StatusObject
     *
     * @see {@link Service}
     *
     * @param identifier
     */
    public StatusHeatingCoolingThermostat(BaseIdentifier identifier) {
        // Adds only the heating/cooling mode. StatusMixedCommandThermostat extends this class to
        // add the current heating/cooling status.
        super(identifier);
    }
}
