/*
 * Base for tablet activities. It returns no side buttons for the action bar and decides where a
 * notification click leads. The click first scans the security notifications. If they are all
 * weather notifications, it opens a notifications popup. Otherwise it shows them on the security
 * screen: it calls that screen directly when already there, or launches it with CLEAR_TOP and a
 * "showNotification" extra. showNotification opens the default global alarm control's detail popup
 * under the tag "showNotification", and closeShowNotificationFragment uses that tag to find the
 * popup and dismiss it.
 */
package com.welvera.android.domovea.ui.tablet.support.activity;

import android.content.Intent;

import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.services.items.ItemsService;
import com.welvera.android.domovea.services.notifications.Notification;
import com.welvera.android.domovea.services.notifications.NotificationService;
import com.welvera.android.domovea.ui.common.devices.DomoveaTabletActionBarModalPopupFragmentController;
import com.welvera.android.domovea.ui.common.support.activity.DomoveaActionBarActivity;
import com.welvera.android.domovea.ui.common.support.activity.actionbar.AbstractButtonData;
import com.welvera.android.domovea.ui.common.support.activity.actionbar.ButtonData;
import com.welvera.android.domovea.ui.common.support.tools.IntentHelper;
import com.welvera.android.domovea.ui.tablet.devices.DeviceDetailFragment;
import com.welvera.android.domovea.ui.tablet.notifications.NotificationsWrapperFragment;
import com.welvera.android.domovea.ui.tablet.security.SecurityActivity;

public abstract class DomoveaTabletActionBarActivity extends DomoveaActionBarActivity {

	@Override
	public ButtonData getActionBarLeftButton() {
		// Both side buttons are null for every subclass that does not override them.
		return null;
	}

	@Override
	public AbstractButtonData getActionBarRightButton() {
		return null;
	}

	@Override
	protected Runnable notificationClickAction() {
		return new Runnable() {

			@Override
			public void run() {
				// check notifications
				NotificationService service = manager.getBusinessService(NotificationService.class);
				// securityOnly is set by any weather notification, and general by any other kind.
				boolean securityOnly = false;
				boolean general = false;
				for (Notification notification : service.getSecurityNotifications()) {
					if (notification.isWeather()) {
						securityOnly = true;
					} else {
						general = true;
					}
				}
				// if only weather notification display popup
				if (securityOnly && !general) {
					// Only a list that holds weather notifications and nothing else reaches the
					// popup. An empty list leaves both flags false and goes to the security
					// screen.
					NotificationsWrapperFragment fragment = NotificationsWrapperFragment.newInstance(false);
					// The controller's callbacks are empty, so opening and closing the popup
					// triggers nothing here.
					fragment.setController(new DomoveaTabletActionBarModalPopupFragmentController() {

						@Override
						public void onPopupShown() {
						}

						@Override
						public void onPopupClosed() {
						}
					});
					fragment.show(getSupportFragmentManager(), "notificationsPopup");
				} else {
					// otherwise show the notification in the security screen
					if (DomoveaTabletActionBarActivity.this.getClass() == SecurityActivity.class) {
						((SecurityActivity) DomoveaTabletActionBarActivity.this).showNotification();
					} else {
						// The check above compares exact classes, so only a SecurityActivity
						// instance itself is called directly. Any other activity launches it with
						// CLEAR_TOP, which brings back an existing instance from the back stack.
						intentHelper.goToActivity(SecurityActivity.class, new IntentHelper.IntentPutExtra() {

							@Override
							public void putExtra(Intent intent) {
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.putExtra("showNotification", true);
							}
						});
					}
				}
			}
		};
	}

	protected void showNotificationDetailIfNeeded() {
		ItemsService itemsService = manager.getBusinessService(ItemsService.class);
		// With no default global alarm control, nothing is shown.
		Device globalAlarm = itemsService.getDefaultGlobalAlarmControl();
		if (globalAlarm != null) {
			DeviceDetailFragment fragment = DeviceDetailFragment.newInstance(globalAlarm);
			// The close runnable finds the popup by the same tag it is shown with here.
			fragment.setCloseDetailRunnable(closeShowNotificationFragment);
			fragment.show(getSupportFragmentManager(), "showNotification");
		}
	}

	protected final Runnable closeShowNotificationFragment = new Runnable() {

		@Override
		public void run() {
			DeviceDetailFragment fragment = (DeviceDetailFragment) getSupportFragmentManager().findFragmentByTag(
					"showNotification");
			// The popup may never have been shown or may already be gone, so a missing fragment is
			// ignored.
			if (fragment != null) {
				fragment.dismiss();
			}
		}
	};

	public void showNotification() {
		// Before the manager is ready the call is dropped and nothing is queued.
		if (isManagerReady()) {
			showNotificationDetailIfNeeded();
		}
	}
}
