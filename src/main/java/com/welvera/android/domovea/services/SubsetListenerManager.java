/*
 * Contract for registering StatusSubsetListener instances and querying device statuses by
 * identifier: the list query returns nothing, while the single-identifier query returns the base
 * AbstractPropertyObject rather than StatusType.
 */
package com.welvera.android.domovea.services;

import com.welvera.android.domovea.services.status.AbstractPropertyObject;
import com.welvera.android.domovea.services.status.StatusSubsetListener;

import java.util.List;

public interface SubsetListenerManager<IdentifierType, StatusType extends AbstractPropertyObject> {

	public void subcribeToDeviceStatus(StatusSubsetListener<IdentifierType, StatusType> listener);
	
	public void unsubscribeToDeviceStatus(StatusSubsetListener<IdentifierType, StatusType> listener);

	public void getAsyncDevicesStatus(List<IdentifierType> identifiers);

	public AbstractPropertyObject getSyncDeviceStatus(IdentifierType identifier);	
}
