/*
 * Base for tablet screens that have a menu bar. onCreate sets the shared layout, marks the bar as
 * remote for non-local connections, inflates the subclass layout into a view stub and lets the
 * subclass select its menu item. onManagerReady wires the navigation runnables, registers a status
 * listener for the default global alarm control and applies the menu settings. The settings are
 * applied again after a restart and after each notification event. applyMenuSettings reads
 * services first, then changes button visibility on the UI thread, and binds the security button
 * to the alarm status. The activity keeps one status listener in statusListener/statusService and
 * unsubscribes it in onDestroy.
 */
package com.welvera.android.domovea.ui.tablet.support.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ViewStub;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.bo.Group;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.energy.EnergyService;
import com.welvera.android.domovea.services.items.ItemsService;
import com.welvera.android.domovea.services.notifications.NotificationService;
import com.welvera.android.domovea.services.settings.SettingsService;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.services.status.alarm.GlobalAlarmControlStateEnum;
import com.welvera.android.domovea.services.status.alarm.StatusGlobalAlarmControl;
import com.welvera.android.domovea.services.timeprogram.TimeProgramService;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.ui.common.support.tools.IntentHelper;
import com.welvera.android.domovea.ui.tablet.automation.AutomationActivity;
import com.welvera.android.domovea.ui.tablet.cameras.CameraActivity;
import com.welvera.android.domovea.ui.tablet.dashboard.DashboardActivity;
import com.welvera.android.domovea.ui.tablet.devices.DevicesActivity;
import com.welvera.android.domovea.ui.tablet.energy.EnergyDevicesListActivity;
import com.welvera.android.domovea.ui.tablet.energy.EnergyTabActivity;
import com.welvera.android.domovea.ui.tablet.favorites.FavoritesActivity;
import com.welvera.android.domovea.ui.tablet.favorites.ModifyFavoritesActivity;
import com.welvera.android.domovea.ui.tablet.security.SecurityActivity;
import com.welvera.android.domovea.ui.tablet.sequences.SequencesActivity;
import com.welvera.android.domovea.ui.tablet.support.view.MenuBar;

import java.util.ArrayList;
import java.util.List;

public abstract class MenuActivity extends DomoveaTabletActionBarActivity {
	private static final String TAG = MenuActivity.class.getSimpleName();

	/**
	 * Set only together with statusListener, and used to unsubscribe that listener.
	 */
	private StatusService statusService;

	/**
	 * the menu bar
	 */
	protected MenuBar menuBar;
	protected Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tablet_menu_menuactivity);
		menuBar = (MenuBar) findViewById(R.id.menu_bar);
		// The remote mark is applied once, when the activity is created.
		if (!isCurrentConnectionLocal()) {
			menuBar.showRemote();
		}

		// inflate view stub
		ViewStub viewStub = (ViewStub) findViewById(R.id.menu_activity_viewstub);

		// The subclass layout must be set before inflate().
		viewStub.setLayoutResource(getFragmentLayoutResource());
		viewStub.inflate();

		// Runs after menuBar is assigned and the content is inflated, so implementations can use
		// both.
		selectMenuItem();
	}

	/**
	 * must be implemented by subclass to get layout to inflate in the menu
	 * 
	 * @return the layout resource id
	 */
	protected abstract int getFragmentLayoutResource();

	/**
	 * must be implemented by subclass to select button in the menu bar
	 */
	protected abstract void selectMenuItem();

	@Override
	protected void onManagerReady() {
		// The parent's setup runs before the menu is wired.
		super.onManagerReady();

		// assign various actions
		menuBar.setDashboardAction(goToDashboardAction);
		menuBar.setDevicesAction(goToDevicesAction);
		menuBar.setFavoriteAction(goToFavoriteAction);
		menuBar.setSequenceAction(goToSequenceAction);
		menuBar.setCameraAction(goToCameraAction);
		menuBar.setSecurityButton(goToSecurityAction);
		menuBar.setEnergyAction(goToEnergyAction);

		// register status of security
		registerStatus();

		// apply settings
		applyMenuSettings();
	}

	protected void applyMenuSettings() {
		// get dashboard badge
		final int notificationCount = manager.getBusinessService(NotificationService.class).getNotications().size();

		// Services are resolved before the runnable is posted, and the runnable captures them
		// along with the count.
		final SettingsService settingsService = manager.getBusinessService(SettingsService.class);
		final EnergyService energyService = manager.getBusinessService(EnergyService.class);

		// Menu views change only on the UI thread; runOnUiThread runs at once when called from
		// that thread and posts otherwise.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// show / hide menu buttons
				menuBar.setDashboardVisible(true, notificationCount);
				menuBar.setDevicesVisible(settingsService.showDevicesShortcut());
				menuBar.setFavoritedVisible(settingsService.showFavoritesShortcut());
				menuBar.setSequenceVisible(settingsService.showAutomationsShortcut());
				menuBar.setCamerasVisible(settingsService.showCamerasShortcut());
				// Energy needs both a compatible server and the user setting.
				menuBar.setEnergyVisible(energyService.isServerEnergySynthesisCompatible() && settingsService.showEnergyMenu());

				// Each call binds a new alarm status handler to the shared listener.
				prepareSecurityButton();
				checkSecurityNotification();

			}
		});
	}

	@Override
	public void onRestartAndManagerReady() {
		// Settings and the notification count are read again on every restart.
		super.onRestartAndManagerReady();

		// and finally apply menu settings to active the good buttons
		applyMenuSettings();
	}

	@Override
	protected void afterNotificationEvent() {
		super.afterNotificationEvent();
		// The badge count and the buttons are refreshed after every notification event.
		applyMenuSettings();
	}

	// ////////////////////////////////////////////////////
	// STATUS MANAGEMENT
	// ////////////////////////////////////////////////////

	private StatusSubsetListenerImpl statusListener;

	/**
	 * The first listener wins. While one is registered, later calls are ignored and their listener
	 * is never subscribed.
	 */
	protected void registerStatusListener(StatusSubsetListenerImpl statusListener, StatusService statusService) {
		if (this.statusListener == null) {
			this.statusListener = statusListener;
			this.statusService = statusService;
			statusService.subcribeToDeviceStatus(statusListener);
		}
	}

	/**
	 * Clearing the field lets a later register call subscribe again, and a second unregister does
	 * nothing.
	 */
	protected void unregisterStatusListener() {
		if (statusListener != null) {
			statusService.unsubscribeToDeviceStatus(statusListener);
			statusListener = null;
		}
	}

	@Override
	public void onDestroy() {
		// Unsubscribes before the parent tears down.
		unregisterStatusListener();
		super.onDestroy();
	}

	private void registerStatus() {
		StatusService statusService = manager.getBusinessService(StatusService.class);
		ItemsService itemsService = manager.getBusinessService(ItemsService.class);

		// With no default global alarm control the list stays empty, and an empty-subset listener
		// is still registered.
		List<BaseIdentifier> identifierList = new ArrayList<>();
		Device globalAlarmControl = itemsService.getDefaultGlobalAlarmControl();
		if (globalAlarmControl != null) {
			identifierList.add(BaseIdentifier.parse(globalAlarmControl));
		}

		StatusSubsetListenerImpl statusListener = new StatusSubsetListenerImpl(identifierList, statusService);
		registerStatusListener(statusListener, statusService);
	}

	// ////////////////////////////////////////////////////
	// MANAGEMENT OF BUTTONS
	// ////////////////////////////////////////////////////

	private void prepareSecurityButton() {
		// check if there is security devices
		ItemsService itemsService = manager.getBusinessService(ItemsService.class);
		StatusService statusService = manager.getBusinessService(StatusService.class);
		SettingsService settingsService = manager.getBusinessService(SettingsService.class);

		// display or hide button based on presence of security device and user settings
		if (!itemsService.getSecurityDeviceList().isEmpty() && settingsService.showSecurityShortcut()) {
			// The button is shown only when security devices exist and the shortcut setting is on.
			menuBar.setSecurityVisible(true);
			// listen to the security device associated states to modify button in SECURITY ON MODE
			Device globalAlarmControl = itemsService.getDefaultGlobalAlarmControl();
			if (globalAlarmControl != null) {
				// The holder type is Void because no view holder is involved.
				StatusHandlerPattern<StatusGlobalAlarmControl, Void, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusGlobalAlarmControl, Void, BaseIdentifier>() {
					@Override
					protected void handleHolderRecycling(Void holder) {
					}

					@Override
					protected void handleStatus(Void holder, StatusGlobalAlarmControl status) {
						// set statusimage in or out
						if (status.state != GlobalAlarmControlStateEnum.DISABLED) {
							// Every state other than DISABLED shows the button as active.
							menuBar.setSecurityActive(true);
						} else {
							menuBar.setSecurityActive(false);
						}
					}

					// With no known status, the button shows as inactive.
					@Override
					protected void handleDefaultStatus(Void holder) {
						// set statusimage in or out
						menuBar.setSecurityActive(false);
					}

				};
				// Bound to the alarm control identifier through the shared listener, which
				// registerStatus limited to that same control.
				statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(globalAlarmControl));
			}

		} else {
			// While hidden, the active state is left as it was.
			menuBar.setSecurityVisible(false);
		}

	}

	// ////////////////////////////////////////////////////
	// ACTIONS SECTION
	// ////////////////////////////////////////////////////
	private Runnable goToDashboardAction = new Runnable() {

		@Override
		public void run() {
			// CLEAR_TOP brings back an existing dashboard from the back stack instead of stacking
			// a new one.
			intentHelper.goToActivity(DashboardActivity.class, new IntentHelper.IntentPutExtra() {
				@Override
				public void putExtra(Intent intent) {
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
			});
		}
	};

	private Runnable goToDevicesAction = new Runnable() {
		@Override
		public void run() {
			// The default group from settings goes in the "Group" extra. If the lookup throws
			// NotConnectedException, no activity is started.
			Intent intent = new Intent();
			intent.setClass(MenuActivity.this, DevicesActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			ItemsService groupManager = manager.getBusinessService(ItemsService.class);
			SettingsService settingsService = manager.getBusinessService(SettingsService.class);
			try {
				Group defaultGroup = (Group) groupManager.getDataObjectById(settingsService.getDefaultGroupId());
				intent.putExtra("Group", defaultGroup);
				MenuActivity.this.startActivity(intent);
			} catch (NotConnectedException e) {
				// remote service not connected to server do nothing
				Log.w(TAG, "NotConnected exception ignored", e);
			}

		}
	};

	private Runnable goToFavoriteAction = new Runnable() {

		@Override
		public void run() {
			ItemsService itemService = manager.getBusinessService(ItemsService.class);
			try {
				// An empty favorites list opens the screen for editing favorites instead of the
				// list.
				if (itemService.isFavoriteListEmpty()) {
					intentHelper.goToActivity(ModifyFavoritesActivity.class);
				} else {
					intentHelper.goToActivity(FavoritesActivity.class);
				}
			} catch (NotConnectedException e) {
				// remote service not connected to server do nothing
				Log.w(TAG, "NotConnected exception ignored", e);
			}
		}
	};

	private Runnable goToSequenceAction = new Runnable() {

		@Override
		public void run() {
			TimeProgramService timeProgramService = manager.getBusinessService(TimeProgramService.class);

			// Time programs lead to AutomationActivity, and without them to SequencesActivity;
			// both use CLEAR_TOP.
			if (timeProgramService.hasTimePrograms()) {
				intentHelper.goToActivity(AutomationActivity.class, new IntentHelper.IntentPutExtra() {

					@Override
					public void putExtra(Intent intent) {
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					}
				});
			} else {
				intentHelper.goToActivity(SequencesActivity.class, new IntentHelper.IntentPutExtra() {

					@Override
					public void putExtra(Intent intent) {
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					}
				});
			}
		}
	};
	private Runnable goToCameraAction = new Runnable() {

		@Override
		public void run() {
			intentHelper.goToActivity(CameraActivity.class, new IntentHelper.IntentPutExtra() {

				@Override
				public void putExtra(Intent intent) {
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
			});
		}
	};
	private Runnable goToSecurityAction = new Runnable() {

		@Override
		public void run() {
			intentHelper.goToActivity(SecurityActivity.class, new IntentHelper.IntentPutExtra() {

				@Override
				public void putExtra(Intent intent) {
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
			});
		}
	};

	private Runnable goToEnergyAction = new Runnable() {

		@Override
		public void run() {
			// Starts true, so a null manager or a NotConnectedException leaves it true and the
			// synthesis screen opens.
			boolean showEnergySynthesis = true;
			Group defaultGroup = null;

			try {
				if (manager != null) {
					defaultGroup = (Group) manager.getBusinessService(ItemsService.class).getDataObjectById(
							manager.getBusinessService(SettingsService.class).getDefaultGroupId());

					// For example, a group with electric measures, hasEnergy true and a compatible
					// server opens the synthesis. A group with only water measures but hasEnergy
					// false goes to the device list.
					boolean hasSubMeterDevices = defaultGroup != null
							&& (defaultGroup.hasElectricDevicesWithMeasure() || defaultGroup.hasWaterDevicesWithMeasure() || defaultGroup
									.hasGasDevicesWithMeasure());

					// A null default group makes this false, so the device list path runs with a
					// null group.
					boolean serverEnergyCompatible = defaultGroup != null && hasSubMeterDevices && defaultGroup.hasEnergy()
							&& manager.getBusinessService(EnergyService.class).isServerEnergySynthesisCompatible();

					showEnergySynthesis = serverEnergyCompatible;
				}
			} catch (NotConnectedException e) {
				Log.w(TAG, "Not connected");
			}

			if (showEnergySynthesis) {
				intentHelper.goToActivity(EnergyTabActivity.class, new IntentHelper.IntentPutExtra() {

					@Override
					public void putExtra(Intent intent) {
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					}
				});
			} else {
				// display list of energy device
				ItemsService itemsService = manager.getBusinessService(ItemsService.class);
				// The group here is the one from the lookup above, which may be null.
				final List<Device> energyDevices = itemsService.getEnergyDeviceListForGroup(defaultGroup);
				intentHelper.goToActivity(EnergyDevicesListActivity.class, new IntentHelper.IntentPutExtra() {

					@Override
					public void putExtra(Intent intent) {
						// Copied into an ArrayList because putParcelableArrayListExtra takes an
						// ArrayList.
						intent.putParcelableArrayListExtra("DataObjectList", new ArrayList<>(energyDevices));
						intent.putExtra("title", getResources().getString(R.string.energy_key));
						// Unlike the synthesis path, this intent is started without CLEAR_TOP.
						intent.putExtra("hideEnergySynthesis", true);
					}
				});
			}
		}
	};

}
