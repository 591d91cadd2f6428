/*
 * Callbacks a host implements to open or close a notification's detail and receive loaded
 * notifications.
 */
package com.welvera.android.domovea.ui.common.notifications;

import com.welvera.android.domovea.services.notifications.Notification;

import java.util.List;

public interface NotificationDetailHandler {
	
	void gotoDetail(Notification notification);
	
	void closeDetail();
	
	void notificationListLoaded(List<Notification> notifications);

}
