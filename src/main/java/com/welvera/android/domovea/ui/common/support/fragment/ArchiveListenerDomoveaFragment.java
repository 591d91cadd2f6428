package com.welvera.android.domovea.ui.common.support.fragment;

import com.welvera.android.domovea.services.resource.ResourceService;
import com.welvera.android.domovea.services.resource.UIArchiveListener;

/**
 * Advanced fragment supporting an auto-cleared archive listener, removed from
 * the resource service when the fragment is destroyed.
 * 
 */
public abstract class ArchiveListenerDomoveaFragment extends
		StatusListenerDomoveaFragment {

	private UIArchiveListener archiveListener;
	// save a reference to the resourceService for cleaning.
	private ResourceService resourceService;

	/**
	 * Only one listener can be registered per fragment; a second call throws until
	 * unregisterArchiveListener runs. If either argument is null, nothing is stored or added.
	 */
	protected void registerArchiveListener(ResourceService resourceService,
			UIArchiveListener archiveListener) {
		if (this.archiveListener != null) {
			throw new IllegalStateException(
					"Auto handled archive listener already registered.");
		}
		if (resourceService != null && archiveListener != null) {
			this.resourceService = resourceService;
			this.archiveListener = archiveListener;
			resourceService.addArchiveListener(archiveListener);
		}
	}

	/**
	 * Does nothing when no listener is registered, so calling it before onDestroy has no further
	 * effect.
	 */
	protected void unregisterArchiveListener() {
		if (archiveListener != null) {
			resourceService.removeArchiveListener(archiveListener);
			archiveListener = null;
		}
	}

	@Override
	public void onDestroy() {
		// The listener is removed before the superclass teardown runs.
		this.unregisterArchiveListener();
		super.onDestroy();
	}
}
