/*
 * Holds pending notifications in a map keyed by notificationId. init fills the map from the
 * current connector, and the connector's raised and done events then keep it up to date. Every
 * notification received is stored whatever the settings; the profile settings are applied only
 * when lists are read or events forwarded, so a change of setting takes effect on the next read.
 * Reads copy the map under the lock and sort outside it, and listeners are called outside the
 * lock. Acknowledging or answering a notification and the server's done event all go through
 * notificationDone, which removes the entry and tells the listeners at most once.
 */
package com.welvera.android.domovea.services.notifications;

import android.util.Log;

import com.welvera.android.domovea.bo.Server;
import com.welvera.android.domovea.connector.ServerConnector;
import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.ServicesContext;
import com.welvera.android.domovea.services.settings.SettingsService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the pending notifications of the house in memory: read at init, then kept up to date by
 * the connector's events. Every notification is kept, and the profile settings decide on each read
 * and event which types are shown: security ones, door-phone ones, and the basic and extended ones
 * sequences send.
 */
public class NotificationServiceImpl implements NotificationService {

	private static final String TAG = NotificationServiceImpl.class.getSimpleName();

	/** Newest first; notifications without a date last. */
	private static final Comparator<Notification> NEWEST_FIRST = new Comparator<Notification>() {
		@Override
		public int compare(Notification lhs, Notification rhs) {
			// A null date sorts after any dated one: lhs null and rhs dated returns 1, lhs dated
			// and rhs null returns -1, and both null returns 0.
			if (lhs.date == null || rhs.date == null) {
				return lhs.date == null ? (rhs.date == null ? 0 : 1) : -1;
			}
			// The operands are swapped to reverse the natural order, so a notification from 10:05
			// comes before one from 09:40.
			return rhs.date.compareTo(lhs.date);
		}
	};

	private final SettingsService settingsService;
	/**
	 * Guards only the notifications map. The listeners need no lock: a CopyOnWriteArrayList
	 * iterates over a snapshot, so a listener may add or remove listeners while it is being
	 * called.
	 */
	private final Object lock = new Object();
	/** Pending notifications by id. */
	private final Map<String, Notification> notifications = new LinkedHashMap<String, Notification>();
	private final List<NotificationListener> listeners = new CopyOnWriteArrayList<NotificationListener>();

	public NotificationServiceImpl(SettingsService settingsService) {
		this.settingsService = settingsService;
	}

	@Override
	public void init() throws NotConnectedException {
		ServerConnector connector = ServicesContext.getInstance().currentConnector;
		Server house = ServicesContext.getInstance().currentHouse;
		if (connector == null || house == null) {
			throw new NotConnectedException();
		}
		// A null list counts as a lost connection, like a missing connector, while an empty list
		// is a valid answer and empties the map.
		List<Notification> pending = connector.getNotifications(house.serverGUID);
		if (pending == null) {
			throw new NotConnectedException();
		}
		synchronized (lock) {
			// The whole map is replaced, so notifications finished on the server while
			// disconnected disappear here without a done event.
			notifications.clear();
			for (Notification notification : pending) {
				// Entries without an id are skipped, because the id is both the map key and the
				// basis of equality.
				if (notification != null && notification.notificationId != null) {
					notifications.put(notification.notificationId, notification);
				}
			}
		}
		// Pending notifications open no popup; only the security indicators are refreshed.
		fireSecurityNotificationsToListeners();
	}

	@Override
	public void clear() {
		synchronized (lock) {
			// Listeners are not told that the map was emptied.
			notifications.clear();
		}
	}

	@Override
	public List<Notification> getNotications() {
		List<Notification> result = new ArrayList<Notification>();
		// The filter runs on each call, so a notification stored while its type was turned off
		// appears once the setting is turned on.
		for (Notification notification : getAll()) {
			if (isHandled(notification)) {
				result.add(notification);
			}
		}
		return result;
	}

	@Override
	public List<Notification> getSecurityNotifications() {
		List<Notification> result = new ArrayList<Notification>();
		// With the setting off, this returns an empty list, and
		// fireSecurityNotificationsToListeners sends listeners that empty list.
		if (!settingsService.handleSecurityNotification()) {
			return result;
		}
		for (Notification notification : getAll()) {
			if (notification.notificationType == NotificationTypeEnum.SECURITY_NOTIFICATION) {
				result.add(notification);
			}
		}
		return result;
	}

	private List<Notification> getAll() {
		List<Notification> all;
		synchronized (lock) {
			all = new ArrayList<Notification>(notifications.values());
		}
		// Sorts the copy outside the lock; Collections.sort is stable, so notifications with equal
		// dates keep the map's insertion order.
		Collections.sort(all, NEWEST_FIRST);
		return all;
	}

	/**
	 * Whether the profile settings show this type of notification.
	 */
	private boolean isHandled(Notification notification) {
		if (notification.notificationType == null) {
			return false;
		}
		switch (notification.notificationType) {
		case SECURITY_NOTIFICATION:
			return settingsService.handleSecurityNotification();
		case DOORPHONE_NOTIFICATION:
			return settingsService.handleDoorphoneNotification();
		case BASIC_NOTIFICATION:
		case EXTENDED_NOTIFICATION:
			return settingsService.handleSequenceNotification();
		// Any other type is never shown, the same as a null type.
		default:
			return false;
		}
	}

	@Override
	public void setValidated(Notification notification) {
		ServerConnector connector = ServicesContext.getInstance().currentConnector;
		Server house = ServicesContext.getInstance().currentHouse;
		if (connector == null || house == null) {
			Log.w(TAG, "Notification " + notification.notificationId + " not acknowledged: not connected");
			return;
		}
		// The local entry is removed only when the server confirms; on refusal or with no
		// connection the notification stays pending and the caller gets no error.
		if (connector.acknowledgeNotification(house.serverGUID, notification.notificationId)) {
			notificationDone(notification.notificationId);
		} else {
			Log.w(TAG, "Notification " + notification.notificationId + " could not be acknowledged");
		}
	}

	@Override
	public void sendResponse(Notification notification, NotificationButtonEnum button) throws NotConnectedException {
		ServerConnector connector = ServicesContext.getInstance().currentConnector;
		Server house = ServicesContext.getInstance().currentHouse;
		// A refused answer is also reported as NotConnectedException, and the notification stays
		// pending.
		if (connector == null || house == null
				|| !connector.sendNotificationResponse(house.serverGUID, notification.notificationId, button)) {
			throw new NotConnectedException();
		}
		notificationDone(notification.notificationId);
	}

	@Override
	public void addNotificationListener(NotificationListener listener) {
		// Ignores null and duplicates, so a listener registered twice is still called once per
		// event.
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	@Override
	public void removeNotificationListener(NotificationListener listener) {
		listeners.remove(listener);
	}

	// Events from the connector

	@Override
	public void fireNotificationRaised(List<Notification> raisedNotifications) {
		if (raisedNotifications == null) {
			return;
		}
		List<Notification> newNotifications = new ArrayList<Notification>();
		boolean securityChanged = false;
		for (Notification notification : raisedNotifications) {
			if (notification == null || notification.notificationId == null) {
				continue;
			}
			boolean known;
			synchronized (lock) {
				// Stored before the settings check, so it stays available if the setting changes
				// later; the return value of put tells a new id from an update.
				known = notifications.put(notification.notificationId, notification) != null;
			}
			if (!isHandled(notification)) {
				continue;
			}
			// Security notifications never go to fireNotificationRaised; any handled one, new or
			// updated, leads to a single full security list after the loop.
			if (notification.notificationType == NotificationTypeEnum.SECURITY_NOTIFICATION) {
				securityChanged = true;
			} else if (!known) {
				// An update of a notification already raised opens no new popup.
				newNotifications.add(notification);
			}
		}
		// Example: a batch holding new basic A, an update of known basic B and security S gives
		// each listener fireNotificationRaised([A]), then fireSecurityNotificationRaised with all
		// current security notifications.
		if (!newNotifications.isEmpty()) {
			for (NotificationListener listener : listeners) {
				listener.fireNotificationRaised(newNotifications);
			}
		}
		if (securityChanged) {
			fireSecurityNotificationsToListeners();
		}
	}

	@Override
	public void fireSecurityNotificationRaised(List<Notification> securityNotifications) {
		// Sorted by type like any other raised notification.
		fireNotificationRaised(securityNotifications);
	}

	@Override
	public void fireNotificationDone(String notificationId) {
		notificationDone(notificationId);
	}

	/**
	 * Forgets the notification and tells the listeners, once: a done event for a notification
	 * already gone (acknowledged here, then reported by the server) is dropped.
	 */
	private void notificationDone(String notificationId) {
		if (notificationId == null) {
			return;
		}
		Notification removed;
		synchronized (lock) {
			// Removing under the lock lets only one caller get the entry back when the local
			// acknowledgement and the server's done event race.
			removed = notifications.remove(notificationId);
		}
		if (removed == null) {
			return;
		}
		for (NotificationListener listener : listeners) {
			listener.fireNotificationDone(notificationId);
		}
	}

	private void fireSecurityNotificationsToListeners() {
		List<Notification> securityNotifications = getSecurityNotifications();
		// Every listener receives the same list instance.
		for (NotificationListener listener : listeners) {
			listener.fireSecurityNotificationRaised(securityNotifications);
		}
	}
}
