/*
 * Subscriber for a set of identifiers: the service delivers a status only when its identifier is
 * in getListenedBaseIdentifierList, and uses that list to start and stop connector listening.
 */
package com.welvera.android.domovea.services.status;

import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.StatusChangedBinder;

import java.util.List;

public interface StatusSubsetListener<IdentifierType, StatusType extends AbstractPropertyObject> {
	void statusChanged(StatusType status);
	List<IdentifierType> getListenedBaseIdentifierList();

	void addStatusChangedBinder(StatusChangedBinder<IdentifierType, ? extends StatusType> statusChangedBinder, boolean notifyIfExists);
}
