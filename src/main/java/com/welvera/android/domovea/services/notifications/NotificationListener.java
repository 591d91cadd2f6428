package com.welvera.android.domovea.services.notifications;

import java.util.List;

/**
 * Notification events. The connector calls them on the NotificationService; the service calls
 * them on the listeners registered with addNotificationListener.
 */
public interface NotificationListener {

	/**
	 * New notifications other than security ones (the service never passes a security one here).
	 */
	void fireNotificationRaised(List<Notification> notifications);

	/**
	 * The security notifications changed; from the service, the list holds all the current ones.
	 */
	void fireSecurityNotificationRaised(List<Notification> securityNotifications);

	/**
	 * A notification was acknowledged or answered and is no longer pending.
	 */
	void fireNotificationDone(String notificationId);
}
