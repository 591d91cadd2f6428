package com.welvera.android.domovea.services.status.alarm;

import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.status.AbstractStatusObject;

/**
 * Status snapshot for one alarm control. defaultCause stays null and alarmStatus stays false until
 * filled in.
 */
public class StatusAlarmControl extends AbstractStatusObject {	
	
	/** 
	 * Name of the cause that was set as default for alarm state changes
	 * Set to null if undefined
	 */
	public String defaultCause;
	
	/** 
	 * Is Alarm currently ON ?
	 */
	public boolean alarmStatus;
	
	public StatusAlarmControl(BaseIdentifier identifier) {
        super(identifier);
    }

}
