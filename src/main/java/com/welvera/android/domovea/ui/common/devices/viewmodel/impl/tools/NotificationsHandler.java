package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools;

import android.view.View;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.notifications.Notification;

import java.util.List;

/**
 * Base for per-view notification handlers. The view tag records which identifier currently owns a
 * recycled view.
 */
public abstract class NotificationsHandler<HolderType> {
	
	protected final View view;
	protected final HolderType holder;
	protected final BaseIdentifier baseIdentifier;

	/**
	 * Constructor
	 * @param view view to check recycling. If null, then no check will be operated
	 * @param holder
	 * @param baseIdentifier
	 */
	public NotificationsHandler(View view, HolderType holder, BaseIdentifier baseIdentifier) {
		this.view = view;
		this.holder = holder;
		this.baseIdentifier = baseIdentifier;
		if(view != null) {
			// Tagging claims the view. A later handler built on the same recycled view overwrites
			// the tag, which makes this one stale.
			this.view.setTag(R.id.status_check_recycling, this.baseIdentifier);
		}
	}

	/**
	 * Allow to check if a notification handler should be propagated to the corresponding view or not
	 * @return
	 */
	public boolean shouldPropagateToView() {
		// With no view there is nothing to check, so the handler always propagates.
		boolean result = true;
		if(view != null) {
			BaseIdentifier refBaseIdentifier = (BaseIdentifier) view.getTag(R.id.status_check_recycling);
			// baseIdentifier must not be null when a view is given.
			result = baseIdentifier.equals(refBaseIdentifier);
		}
		return result;
	}
	
	protected abstract void handleNotification(List<Notification> notifications);
	
	protected abstract void handleHolderRecycling();
}
