package com.welvera.android.domovea.services.notifications;

import com.welvera.android.domovea.services.NotConnectedException;

import java.util.List;

/**
 * Pending notifications of the current house. As a NotificationListener it receives the
 * connector's notification events; the UI registers its own listeners.
 */
public interface NotificationService extends NotificationListener {

	/**
	 * Reads the pending notifications of the house; fails when not connected.
	 */
	void init() throws NotConnectedException;

	void clear();

	/**
	 * Pending notifications the settings let through, newest first.
	 */
	List<Notification> getNotications();

	/**
	 * Pending security notifications, when the settings handle them, newest first.
	 */
	List<Notification> getSecurityNotifications();

	/**
	 * Acknowledges the notification on the server; listeners are told it is done.
	 */
	void setValidated(Notification notification);

	/**
	 * Sends the answer chosen on an extended notification; listeners are told it is done.
	 */
	void sendResponse(Notification notification, NotificationButtonEnum button) throws NotConnectedException;

	void addNotificationListener(NotificationListener listener);

	void removeNotificationListener(NotificationListener listener);
}
