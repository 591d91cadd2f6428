/*
 * Keeps three independent subscription slots, for status, resource and history listeners, each
 * storing the listener with the service it was subscribed on so the matching unsubscribe goes to
 * that same service. Registering into a filled slot throws IllegalStateException, so a caller must
 * unregister first to swap listeners; unregistering an empty slot does nothing, so repeated calls
 * do nothing more.
 */
package com.welvera.android.domovea.ui.common.support.fragment;

import com.welvera.android.domovea.services.history.HistoryService;
import com.welvera.android.domovea.services.resource.ResourceService;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.ui.common.devices.tools.HistorySubsetListener;
import com.welvera.android.domovea.ui.common.devices.tools.ResourceSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;

/**
 * Advanced fragment supporting auto-cleared listeners: one handles item status
 * modifications, one the properties of the resource and one the history.
 * 
 */
public abstract class StatusListenerDomoveaFragment extends AsyncTaskCleanerDomoveaFragment {

	private StatusSubsetListenerImpl statusListener;
	// save a reference to the services for cleaning.
	private StatusService statusService;
	private HistorySubsetListener historyListener;
	private HistoryService historyService;
	private ResourceSubsetListenerImpl resourceListener;
	private ResourceService resourceService;

	protected void registerStatusListener(StatusSubsetListenerImpl statusListener, StatusService statusService) {
		// The check comes before any field is set, so a rejected call leaves the registered
		// listener and its service untouched.
		if (this.statusListener != null) {
			throw new IllegalStateException("Auto handled status listener already registered.");
		} else {
			this.statusListener = statusListener;
			this.statusService = statusService;
			statusService.subcribeToDeviceStatus(statusListener);
		}
	}

	protected void registerResourceStatusListener(ResourceSubsetListenerImpl resourceStatusListener,
			ResourceService resourceService) {
		if (this.resourceListener != null) {
			throw new IllegalStateException("Auto handled resource status listener already registered.");
		} else {
			this.resourceListener = resourceStatusListener;
			this.resourceService = resourceService;
			resourceService.subcribeToDeviceStatus(resourceStatusListener);
		}
	}

	protected void registerHistoryStatusListener(HistorySubsetListener historySubsetListener,
			HistoryService historyService) {
		if (this.historyListener != null) {
			throw new IllegalStateException("Auto handled resource status listener already registered.");
		} else {
			this.historyListener = historySubsetListener;
			this.historyService = historyService;
			historyService.subcribeToDeviceStatus(historySubsetListener);
		}
	}

	protected void unregisterStatusListener() {
		// The stored service is used rather than a new lookup, and the slot is cleared afterwards
		// so a later register call is accepted.
		if (statusListener != null) {
			statusService.unsubscribeToDeviceStatus(statusListener);
			statusListener = null;
		}
	}

	protected void unregisterHistoryStatusListener() {
		if (historyListener != null) {
			historyService.unsubscribeToDeviceStatus(historyListener);
			historyListener = null;
		}
	}

	protected void unregisterResourceStatusListener() {
		if (resourceListener != null) {
			resourceService.unsubscribeToDeviceStatus(resourceListener);
			resourceListener = null;
		}
	}

	@Override
	public void onDestroy() {
		// The status, resource and history listeners are all removed here.
		this.unregisterStatusListener();
		this.unregisterResourceStatusListener();
		this.unregisterHistoryStatusListener();
		// Cleanup runs before super.onDestroy, so listeners are removed before the image workers
		// and executors are shut down and the manager is unbound.
		super.onDestroy();
	}
}
