/*
 * Status object holding the current house mode for an identifier; status stays null until it is
 * assigned.
 */
package com.welvera.android.domovea.services.status.automation;

import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.status.AbstractStatusObject;

public class StatusHouse extends AbstractStatusObject {
	
	public HouseStatusEnum status;
	
  	public StatusHouse(BaseIdentifier identifier) {
        super(identifier);
    }

}
