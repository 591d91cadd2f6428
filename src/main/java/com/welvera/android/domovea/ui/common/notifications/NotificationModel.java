package com.welvera.android.domovea.ui.common.notifications;

import com.welvera.android.domovea.services.notifications.Notification;

/**
 * A notification row of the notification list, with the action that opens its detail.
 */
public class NotificationModel {

	/** The notification shown by the row. */
	public Notification notification;

	/** Opens the notification's detail; the list runs it on a new thread. */
	public Runnable goToDetail;

	public NotificationModel(Notification notification, Runnable goToDetail) {
		this.notification = notification;
		this.goToDetail = goToDetail;
	}
}
