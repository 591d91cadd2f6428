/*
 * Holds at most one SecurityNotificationsWorker per fragment: registering creates it from the
 * given notification service and returns it, a second registration throws until unregister calls
 * cleanUp and clears the slot, and onDestroy does that cleanup before the status listeners are
 * removed.
 */
package com.welvera.android.domovea.ui.common.support.fragment;

import com.welvera.android.domovea.services.notifications.NotificationService;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.SecurityNotificationsWorker;

public abstract class SecurityNotificationListenerDomoveaFragment extends StatusListenerDomoveaFragment {

	private SecurityNotificationsWorker securityNotificationsWorker;

	protected SecurityNotificationsWorker registerSecurityNotificationWorker(NotificationService notificationService) {
		if (securityNotificationsWorker != null) {
			throw new IllegalStateException("Auto handled notification worker already registered.");
		} else {
			securityNotificationsWorker = new SecurityNotificationsWorker(notificationService);
		}
		return securityNotificationsWorker;
	}

	protected void unregisterSecurityNotificationWorker() {
		if (securityNotificationsWorker != null) {
			securityNotificationsWorker.cleanUp();
			securityNotificationsWorker = null;
		}
	}

	@Override
	public void onDestroy() {
		unregisterSecurityNotificationWorker();
		super.onDestroy();
	}

}
