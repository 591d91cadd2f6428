/*
 * Tracks notification handlers bound to views and forwards security notifications from the
 * notification service to them. The constructor registers an anonymous listener with the service,
 * and bind adds a handler, clears its recycled state, then pushes it the current security
 * notifications. On each event, handlers whose view now carries another identifier are dropped and
 * the rest get the list on the UI thread. cleanUp unregisters the listener.
 */
package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools;

import android.os.Handler;
import android.os.Looper;

import com.welvera.android.domovea.services.notifications.Notification;
import com.welvera.android.domovea.services.notifications.NotificationListener;
import com.welvera.android.domovea.services.notifications.NotificationService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Instances of this class allow convenient management of security sensor notifications
 *
 */

public class SecurityNotificationsWorker {
	
	private final NotificationService notificationService;
	private final NotificationListener notificationListener;
	/**
	 * Handlers leave this list only when an event finds their view retagged; bind does not check
	 * for duplicates, so a handler bound twice is served twice.
	 */
	private final List<NotificationsHandler<?>> handlers = new ArrayList<NotificationsHandler<?>>();

	/**
	 * Constructor
	 * @param notificationService
	 */
	public SecurityNotificationsWorker(NotificationService notificationService) {
		this.notificationService = notificationService;
		this.notificationListener = new NotificationListener() {
			
			@Override
			public void fireNotificationRaised(List<Notification> notifications) {
			}
			
			@Override
			public void fireNotificationDone(String notificationId) {
				// A done event carries only an id, so each live handler is re-served the service's
				// full current security list.
				Iterator<NotificationsHandler<?>> iterator = handlers.iterator();
				while(iterator.hasNext()) {
					final NotificationsHandler<?> handler = iterator.next();
					if(handler.shouldPropagateToView()) {
						refreshNotifications(handler);
					}
					else {
						// Removing through the iterator avoids a ConcurrentModificationException
						// while pruning recycled handlers mid-loop.
						iterator.remove();
					}
				}
			}
			
			@Override
			public void fireSecurityNotificationRaised(List<Notification> securityNotifications) {
				Iterator<NotificationsHandler<?>> iterator = handlers.iterator();
				while(iterator.hasNext()) {
					final NotificationsHandler<?> handler = iterator.next();
					if(handler.shouldPropagateToView()) {
						handleNotifications(handler, securityNotifications);
					}
					else {
						iterator.remove();
					}
				}
			}
		};
		this.notificationService.addNotificationListener(this.notificationListener);
	}

	/**
	 * Bind the security management to the current view, and initialize the view
	 * @param holder
	 */
	public void bind(NotificationsHandler<?> holder) {
		this.handlers.add(holder);
		// Recycling runs synchronously on the caller's thread, while the refresh below is only
		// posted, so old content is cleared first.
		holder.handleHolderRecycling();
		refreshNotifications(holder);
	}

	private void refreshNotifications(NotificationsHandler<?> holder) {
		List<Notification> notifications = this.notificationService.getSecurityNotifications();
		handleNotifications(holder, notifications);
	}

	private static void handleNotifications(final NotificationsHandler<?> handler, final List<Notification> notifications) {
		// Runs later on the UI thread through the view's queue, or through the main looper when
		// the handler has no view.
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				handler.handleNotification(notifications);
			}
		};
		if(handler.view != null) {
			handler.view.post(runnable);
		}
		else {
			new Handler(Looper.getMainLooper()).post(runnable);
		}
	}

	public void cleanUp() {
		// The handler list is left as is; only the listener is unregistered.
		notificationService.removeNotificationListener(notificationListener);
	}
}
