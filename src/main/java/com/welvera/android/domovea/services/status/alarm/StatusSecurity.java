package com.welvera.android.domovea.services.status.alarm;

import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.status.AbstractStatusObject;

/**
 * Status snapshot of the security lock. isBlocked starts false and numberOfLeftAttempts starts at
 * 0 until filled in.
 */
public class StatusSecurity extends AbstractStatusObject {	
	
	/** 
	 * Is the security state currently blocked ?
	 */
	public boolean isBlocked;
	
	/** 
	 * Number of attempts left before security gets blocked
	 */
	public int numberOfLeftAttempts;
	
	public StatusSecurity(BaseIdentifier identifier) {
        super(identifier);
    }

}
