package com.welvera.android.domovea.ui.common.notifications;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.services.notifications.Notification;
import com.welvera.android.domovea.services.notifications.NotificationService;
import com.welvera.android.domovea.ui.common.support.fragment.BindedDomoveaFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The pending notifications of the house (or only the security ones), newest first, under headers
 * telling their age (today, yesterday, a day of this week, last weeks, last months). A tap on a
 * row hands the notification to the NotificationDetailHandler.
 */
public class NotificationListFragment extends BindedDomoveaFragment {

	private final Handler uiHandler = new Handler(Looper.getMainLooper());

	private boolean securityFilter = false;
	private NotificationDetailHandler notificationDetailHandler;
	private NotificationListAdapter adapter;
	private ListView listView;

	public static NotificationListFragment newInstance() {
		return new NotificationListFragment();
	}

	/**
	 * @param securityFilter true to list only the security notifications
	 */
	public void setSecurityFilter(boolean securityFilter) {
		this.securityFilter = securityFilter;
		if (adapter != null) {
			onNotificationEvent();
		}
	}

	public void setNotificationDetailHandler(NotificationDetailHandler notificationDetailHandler) {
		this.notificationDetailHandler = notificationDetailHandler;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.common_notification_listfragment, container, false);
		listView = (ListView) view.findViewById(R.id.notification_list);
		listView.setEmptyView(view.findViewById(R.id.notification_empty));
		return view;
	}

	@Override
	protected void onManagerReady() {
		adapter = new NotificationListAdapter(ctx);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);
		refreshList();
	}

	@Override
	protected void onRestartAndManagerReady() {
		refreshList();
	}

	/**
	 * Reloads the list from the service; may be called from any thread.
	 */
	public void onNotificationEvent() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			refreshList();
		} else {
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					refreshList();
				}
			});
		}
	}

	private void refreshList() {
		// The adapter is set once the manager is ready.
		if (adapter == null || !isAdded()) {
			return;
		}
		NotificationService notificationService = manager.getBusinessService(NotificationService.class);
		List<Notification> notifications = securityFilter ? notificationService.getSecurityNotifications() : notificationService.getNotications();

		// The service gives them newest first, so each age header is followed by all its rows.
		List<Object> model = new ArrayList<Object>();
		Calendar now = Calendar.getInstance();
		CategoryEnum currentCategory = null;
		for (final Notification notification : notifications) {
			CategoryEnum category = getCategory(now, notification.date);
			if (category != currentCategory) {
				model.add(category);
				currentCategory = category;
			}
			model.add(new NotificationModel(notification, new Runnable() {
				@Override
				public void run() {
					if (notificationDetailHandler != null) {
						notificationDetailHandler.gotoDetail(notification);
					}
				}
			}));
		}
		adapter.setModel(model);

		if (notificationDetailHandler != null) {
			notificationDetailHandler.notificationListLoaded(notifications);
		}
	}

	/**
	 * The age group of a date: today, yesterday, a day of the current week (weeks start on
	 * Monday), one to three weeks ago, then last month, two months ago, and older.
	 */
	static CategoryEnum getCategory(Calendar now, Date date) {
		if (date == null) {
			return CategoryEnum.OLD_EVENTS_AGO;
		}
		Calendar today = startOfDay(now.getTime());
		Calendar day = startOfDay(date);
		long days = Math.round((today.getTimeInMillis() - day.getTimeInMillis()) / (24d * 60 * 60 * 1000));
		if (days <= 0) {
			return CategoryEnum.TODAY;
		}
		if (days == 1) {
			return CategoryEnum.YESTERDAY;
		}
		// Days since the Monday of the current week (0 on Monday).
		int daysIntoWeek = (today.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		if (days <= daysIntoWeek) {
			switch (day.get(Calendar.DAY_OF_WEEK)) {
			case Calendar.MONDAY:
				return CategoryEnum.MONDAY;
			case Calendar.TUESDAY:
				return CategoryEnum.TUESDAY;
			case Calendar.WEDNESDAY:
				return CategoryEnum.WEDNESDAY;
			case Calendar.THURSDAY:
				return CategoryEnum.THURSDAY;
			case Calendar.FRIDAY:
				return CategoryEnum.FRIDAY;
			case Calendar.SATURDAY:
				return CategoryEnum.SATURDAY;
			default:
				return CategoryEnum.SUNDAY;
			}
		}
		long weeksAgo = (days - daysIntoWeek - 1) / 7 + 1;
		if (weeksAgo == 1) {
			return CategoryEnum.LAST_WEEK;
		}
		if (weeksAgo == 2) {
			return CategoryEnum.TWO_WEEKS_AGO;
		}
		if (weeksAgo == 3) {
			return CategoryEnum.THREE_WEEKS_AGO;
		}
		int monthsAgo = (today.get(Calendar.YEAR) * 12 + today.get(Calendar.MONTH)) - (day.get(Calendar.YEAR) * 12 + day.get(Calendar.MONTH));
		if (monthsAgo <= 1) {
			return CategoryEnum.LAST_MONTH;
		}
		if (monthsAgo == 2) {
			return CategoryEnum.TWO_MONTHS_AGO;
		}
		return CategoryEnum.OLD_EVENTS_AGO;
	}

	private static Calendar startOfDay(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}
}
