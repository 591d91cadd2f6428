/*
 * Declares the status service: it takes connector status events as a StatusListener and manages
 * subset listeners keyed by BaseIdentifier, adding clearing, full refresh, sequence-occurrence
 * listeners, preloading and a forced single-device refresh.
 */
package com.welvera.android.domovea.services.status;

import com.welvera.android.domovea.connector.StatusListener;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.SubsetListenerManager;

public interface StatusService extends StatusListener,
		SubsetListenerManager<BaseIdentifier, AbstractStatusObject> {
	void clear();

	void refreshAllStatuses();

	void addNextSequenceOccurenceListener(NextSequenceOccurenceListener listener);

	void removeNextSequenceOccurenceListener(NextSequenceOccurenceListener listener);

	boolean preload();

	void forceRefreshDeviceStatus(BaseIdentifier baseIdentifier);
}
