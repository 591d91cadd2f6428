/*
 * Smartphone base for action-bar activities: a back button labelled with the parent's name, no
 * right button by default, a home-menu button subclasses can use, and the routing run when the
 * notification bar is tapped. That routing sorts the security notifications into weather and other
 * alerts, then picks a target screen from the tablet-devices setting, the current activity's class
 * and whether a default global alarm control exists.
 */
package com.welvera.android.domovea.ui.smartphone.support.activity;

import android.content.Intent;
import android.view.View;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.services.items.ItemsService;
import com.welvera.android.domovea.services.notifications.Notification;
import com.welvera.android.domovea.services.notifications.NotificationService;
import com.welvera.android.domovea.ui.common.support.activity.DomoveaActionBarActivity;
import com.welvera.android.domovea.ui.common.support.activity.actionbar.AbstractButtonData;
import com.welvera.android.domovea.ui.common.support.activity.actionbar.ButtonData;
import com.welvera.android.domovea.ui.common.support.activity.actionbar.ImageButtonData;
import com.welvera.android.domovea.ui.common.support.tools.IntentHelper;
import com.welvera.android.domovea.ui.smartphone.devices.DevicesActivity;
import com.welvera.android.domovea.ui.smartphone.notifications.NotificationListActivity;
import com.welvera.android.domovea.ui.smartphone.security.SecurityActivity;

import java.util.List;

public abstract class DomoveaSmartphoneActionBarActivity extends
		DomoveaActionBarActivity {

	@Override
	protected Runnable notificationClickAction() {
		return new Runnable() {

			@Override
			public void run() {
				final Device globalAlarmControl = manager.getBusinessService(
						ItemsService.class).getDefaultGlobalAlarmControl();
				boolean hasWeatherAlert = false;
				boolean hasOtherAlert = false;
				List<Notification> notificationList = manager
						.getBusinessService(NotificationService.class)
						.getSecurityNotifications();
				// Each notification sets one flag. For example, one weather and one other alert
				// set both, so the weather-only route is skipped; an empty list sets neither.
				for (Notification notification : notificationList) {
					if (notification.isWeather()) {
						hasWeatherAlert = true;
					} else {
						hasOtherAlert = true;
					}
				}
				// With tablet devices on, non-weather cases always lead to the security screen.
				// Without it, the global alarm control is preferred, and SecurityActivity is
				// opened only when no such control exists.
				if (isTabletDevicesActivated()) {
					if (hasWeatherAlert && !hasOtherAlert) {
						intentHelper.goToActivity(NotificationListActivity.class);
					} else if (DomoveaSmartphoneActionBarActivity.this.getClass() == SecurityActivity.class) {
						((SecurityActivity) DomoveaSmartphoneActionBarActivity.this)
								.showNotification();
					} else {
						intentHelper.goToActivity(SecurityActivity.class,
								new IntentHelper.IntentPutExtra() {
									@Override
									public void putExtra(Intent intent) {
										intent
												.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										intent.putExtra("showNotification",
												true);
									}
								});
					}
				} else {
					if (hasWeatherAlert && !hasOtherAlert) {
						intentHelper.goToActivity(NotificationListActivity.class);
					} else if (globalAlarmControl != null) {
						// Navigation is skipped only when this is exactly DevicesActivity and it
						// already relates to the alarm control; the class test is exact, so
						// subclasses always navigate.
						if (DomoveaSmartphoneActionBarActivity.this.getClass() != DevicesActivity.class
								|| !((DevicesActivity) DomoveaSmartphoneActionBarActivity.this)
										.isRelatedTo(globalAlarmControl)) {
							intentHelper.goToActivity(DevicesActivity.class, new IntentHelper.IntentPutExtra() {
								@Override
								public void putExtra(Intent intent) {
									intent.putExtra("DataObject",
											globalAlarmControl);
								}
							});
						}
					} else if (DomoveaSmartphoneActionBarActivity.this.getClass() != SecurityActivity.class) {
						intentHelper.goToActivity(SecurityActivity.class);
					}
				}
			}
		};
	}

	@Override
	public ButtonData getActionBarLeftButton() {
		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		};
		// The label is the parent's name when one was set, otherwise the generic back string.
		return new ButtonData(clickListener,
				parentName != null ? parentName : getString(R.string.back_key),
				true);
	}

	@Override
	public AbstractButtonData getActionBarRightButton() {
		return null;
	}

	/**
	 * Builds an image button that returns to the home activity, for subclasses to use as a right
	 * button.
	 */
	protected AbstractButtonData getGoToMenuImageButton() {
		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					gotoHomeActivity();
			}
		};
		return new ImageButtonData(R.drawable.buttons_nav_menu, clickListener,
				getString(R.string.menu_key));
	}
}
