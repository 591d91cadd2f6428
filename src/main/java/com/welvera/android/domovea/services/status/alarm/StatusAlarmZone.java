package com.welvera.android.domovea.services.status.alarm;

import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.status.AbstractStatusObject;

/**
 * Status snapshot for one alarm zone. Both flags start false until the status is filled in.
 */
public class StatusAlarmZone extends AbstractStatusObject {	
	
	/** 
	 * Is the alarm currently in state ON ?
	 */
	public boolean alarmState;
	
	/** 
	 * Is this alarm device currently blocked?
	 */
	public boolean isBlocked;
	
	public StatusAlarmZone(BaseIdentifier identifier) {
        super(identifier);
    }

}
