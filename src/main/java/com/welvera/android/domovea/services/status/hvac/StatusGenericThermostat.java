package com.welvera.android.domovea.services.status.hvac;

import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.proxy.hvac.HeatingCoolingModeParamEnum;

/**
 * Status object for {@link Service} Generic Thermostat
 */
public class StatusGenericThermostat extends AbstractStatusThermostat {

    /** Heating/Cooling Mode */
    public HeatingCoolingModeParamEnum heatingCoolingMode;

    /** Heating/Cooling Status */
    public HeatingCoolingStatusEnum heatingCoolingStatus;

    /**
     * Public constructor of StatusObject
     *
     * @see {@link Service}
     *
     * @param identifier
     */
    public StatusGenericThermostat(BaseIdentifier identifier) {
        // This class declares both heating/cooling mode and status directly on the base
        // thermostat. Both start null.
        super(identifier);
    }
}
