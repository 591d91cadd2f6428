package com.welvera.android.domovea.services.status.hvac;

import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.proxy.hvac.HVACModeParamEnum;
import com.welvera.android.domovea.services.status.sensor.StatusTemperatureSensor;

/**
 * Concrete despite its name. The boxed setpoint, mode and power fields stay null until assigned,
 * so test for null before unboxing them.
 */
public class AbstractStatusThermostat extends StatusTemperatureSensor {
    /** Consigne */
    public Double statusSetpoint;
    /** Mode HVAC */
    public HVACModeParamEnum hvacMode;
    /** Etat de marche du thermostat */
    public Boolean powerState;
    /**
     * Public constructor of StatusObject
     *
     * @see {@link Service}
     *
     * @param identifier
     */
    public AbstractStatusThermostat(BaseIdentifier identifier) {
        super(identifier);
    }
}
