package com.welvera.android.domovea.services.status.alarm;

import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.status.AbstractStatusObject;

/**
 * Status snapshot of the global alarm control. state starts null, so code that reads it must
 * handle a status that was never filled in.
 */
public class StatusGlobalAlarmControl extends AbstractStatusObject {

	/**
	 * Possible values :
	 * DISABLED, ENABLED or PARTIAL
	 */
	public GlobalAlarmControlStateEnum state;

	/**
	 * Is global alarm device currently blocked?
	 */
	public boolean isBlocked;

	/**
	 * Tells if the preAlarm is confirmed i.e. is a discrete preAlarm...
	 */
	public boolean isDiscretePreAlarm;
	
	/**
	 * There is a door opened and it is not excepted
	 */
	public boolean isDoorOpened;
	
	/**
	 * There is an intrusion preAlarm
	 */
	public boolean isFullPreAlarm;
	
	/**
	 * There is an intrusion but not confirmed
	 */
	public boolean isIntrusion;
	
	/**
	 * Intrusion confirmed
	 */
	public boolean isIntrusionConfirmed;
	
	/**
	 * there is an anomaly.
	 */
	public boolean isAnomaly;
	
	/**
	 * Technical Alarm is on !
	 */
	public boolean isTechnicalAlarm;
	
	/**
	 * Fire alarm is on !
	 */
	public boolean isFireAlarm;
	
	/**
	 * Indoor beep activity caused by the detectors..
	 */
	public boolean isSilentAlert;
	
	/**
	 * These are boxed Booleans, so null stays distinct from false. Unboxing one while it is null
	 * throws a NullPointerException.
	 */
	public Boolean stateG1;
	public Boolean stateG2;
	public Boolean stateG3;
	public Boolean stateG4;

	public StatusGlobalAlarmControl(BaseIdentifier identifier) {
		super(identifier);
	}

	/** 
	 * Is the alarm partially activated?
	 */
	public final boolean isPartialActivated (Device dev)
	{
		// True only when state is PARTIAL. A null state gives false.
		boolean result = false;
		if (state == GlobalAlarmControlStateEnum.PARTIAL)
			result = true;
		return result;
	}

}
