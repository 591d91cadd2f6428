package com.welvera.android.domovea.services.status.hvac;

import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.utils.UnitEnum;

/**
 * Status object for {@link Service} Thermostat
 */
public class StatusThermostat extends AbstractStatusThermostat {

	/** Setpoint temperature unit */
	public UnitEnum setpointTemperatureUnit;

    /**
     * Public constructor of StatusObject
     *
     * @see {@link Service}
     *
     * @param identifier
     */
	public StatusThermostat(BaseIdentifier identifier) {
        // setpointTemperatureUnit starts null. Nothing here defaults it to Celsius or Fahrenheit.
        super(identifier);
	}
}
