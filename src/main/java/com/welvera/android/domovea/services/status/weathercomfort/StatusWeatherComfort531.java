/*
 * Weather comfort status that adds heating protection, heating recovery and presence flags to the
 * base fields.
 */
package com.welvera.android.domovea.services.status.weathercomfort;

import com.welvera.android.domovea.connector.data.BaseIdentifier;

public class StatusWeatherComfort531 extends StatusWeatherComfort {


	
	public boolean isHeatingProtection;
	
	public boolean isHeatingRecovery;
	
	public boolean presenceAbsence;
	
	public StatusWeatherComfort531(BaseIdentifier identifier) {
		super(identifier);
	}



}
