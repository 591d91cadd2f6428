/*
 * Builds the smartphone dashboard as a list of cells for notifications, home status, energy,
 * security, lights, shutters, thermostats and temperature. onViewCreated keeps the ListView, and
 * onManagerReady then sets up the shortcut buttons, the adapter and the action helper before the
 * first refreshData. refreshData reloads the devices, notifications and defaults into the
 * fragment's fields through ItemsService, then calls resetModel. resetModel re-registers the
 * listeners and turns those fields into cell view builders, which it hands to the adapter. A
 * refresh runs again on restart and on notification events while connected.
 */
package com.welvera.android.domovea.ui.smartphone.dashboard;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.bo.Group;
import com.welvera.android.domovea.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.connector.common.MetadataEnum;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.persistence.dao.DeviceOrderType;
import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.connection.ConnectionService;
import com.welvera.android.domovea.services.energy.EnergyService;
import com.welvera.android.domovea.services.history.HistoryService;
import com.welvera.android.domovea.services.items.ItemsService;
import com.welvera.android.domovea.services.notifications.Notification;
import com.welvera.android.domovea.services.notifications.NotificationService;
import com.welvera.android.domovea.services.notifications.NotificationTypeEnum;
import com.welvera.android.domovea.services.resource.ResourceService;
import com.welvera.android.domovea.services.settings.SettingsService;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.services.status.hvac.EncodingHVACModeEnum;
import com.welvera.android.domovea.services.time.ServerTimeService;
import com.welvera.android.domovea.ui.common.dashboard.model.DashboardEnergyModel;
import com.welvera.android.domovea.ui.common.dashboard.model.DashboardGroupModel;
import com.welvera.android.domovea.ui.common.dashboard.model.DashboardHomeStatusModel;
import com.welvera.android.domovea.ui.common.dashboard.model.DashboardNotificationModel;
import com.welvera.android.domovea.ui.common.dashboard.model.DashboardSecurityModel;
import com.welvera.android.domovea.ui.common.dashboard.model.DashboardTemperatureModel;
import com.welvera.android.domovea.ui.common.dashboard.model.DashboardThermostatModel;
import com.welvera.android.domovea.ui.common.devices.tools.HistorySubsetListener;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ModelViewBuilder;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.SecurityNotificationsWorker;
import com.welvera.android.domovea.ui.common.measure.MeasureZoomMode;
import com.welvera.android.domovea.ui.common.measure.Period;
import com.welvera.android.domovea.ui.common.multienergy.utils.ZoomModeUtils;
import com.welvera.android.domovea.ui.common.support.fragment.SecurityNotificationListenerDomoveaFragment;
import com.welvera.android.domovea.ui.common.support.tools.DataObjectAction;
import com.welvera.android.domovea.ui.common.support.view.CommandButtons;
import com.welvera.android.domovea.ui.smartphone.dashboard.helper.DashboardActionHelper;
import com.welvera.android.domovea.ui.smartphone.dashboard.viewbuilder.CellViewBuilderFactory;
import com.welvera.android.domovea.ui.smartphone.notifications.NotificationListActivity;
import com.welvera.android.domovea.ui.smartphone.others.OthersMenuFragment;
import com.welvera.android.domovea.ui.smartphone.status.StatusActivity;
import com.welvera.android.domovea.ui.smartphone.support.activity.DomoveaSmartphoneActionBarActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The category lists are final and reused: each refresh clears and refills them, and models built
 * in resetModel hold references to these same list objects.
 */
public class DashboardFragment extends SecurityNotificationListenerDomoveaFragment {
	private static final String TAG = DashboardFragment.class.getSimpleName();

	private DashboardAdapter adapter;
	private DashboardActionHelper dashboardActionHelper;
	private ListView dataObjectListView;

	private final List<DataObject> houseStatuses = new ArrayList<DataObject>();
	private final List<DataObject> lights = new ArrayList<DataObject>();
	private final List<DataObject> shutters = new ArrayList<DataObject>();
	private final List<DataObject> thermostats = new ArrayList<DataObject>();
	/**
	 * Holds every HVAC device found, while thermostats keeps only those whose encoding HVAC mode
	 * is not NONE; the dashboard cell shows thermostats but navigates with allThermostats.
	 */
	private final List<DataObject> allThermostats = new ArrayList<DataObject>();
	private final List<DataObject> energyDevices = new ArrayList<DataObject>();
	private final List<Notification> notifications = new ArrayList<Notification>();
	/**
	 * Each of these three fields is reassigned on every refresh; the alarm control and temperature
	 * sensor stay null when none exists, and their cells are then left out.
	 */
	private Device globalAlarmControl = null;
	private Device temperatureSensor = null;
	private Group group = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.smartphone_dashboard_fragment, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// onManagerReady relies on this field being set here first, because it attaches the
		// adapter to it.
		dataObjectListView = (ListView) getView().findViewById(
				R.id.dashboard_list);
	}

	@Override
	protected void onManagerReady() {
		SettingsService settingsService = manager
				.getBusinessService(SettingsService.class);
		CommandButtons commandButtons = (CommandButtons) getView()
				.findViewById(R.id.command_buttons);
		// The favorites button gets an action only when that shortcut is enabled in settings.
		if (settingsService.showFavoritesShortcut()) {
			commandButtons.setFavoriteAction(goToFavoritesAction);
		}

		// The "others" menu is offered when either the devices or the favorites shortcut is
		// enabled.
		if (settingsService.showDevicesShortcut()
				|| settingsService.showFavoritesShortcut()) {

			commandButtons.setOthersAction(new Runnable() {

				@Override
				public void run() {
					// group is read when the button is clicked, so the menu uses the group loaded
					// by the most recent refresh.
					OthersMenuFragment newFragment = OthersMenuFragment
							.newInstance(false, group, null);
					// The menu fragment is added over the dashboard container and the action bar
					// is disabled while it is shown.
					getActivity()
							.getSupportFragmentManager()
							.beginTransaction()
							.add(R.id.dashboard_fragment, newFragment)
							.show(newFragment).commit();
					((DomoveaSmartphoneActionBarActivity) getActivity())
							.disableActionBar();
				}
			});
		}

		// The adapter also serves as the item click listener; with setItemsCanFocus(false), row
		// clicks go to the list rather than to focusable children.
		this.adapter = new DashboardAdapter(ctx);
		dataObjectListView.setAdapter(adapter);
		dataObjectListView.setOnItemClickListener(adapter);
		dataObjectListView.setItemsCanFocus(false);
		// The adapter and the action helper must exist before refreshData, since resetModel uses
		// both.
		dashboardActionHelper = new DashboardActionHelper(getActivity(),
				manager);
		refreshData();
	}

	@Override
	public void onRestartAndManagerReady() {
		refreshData();
	}

	/**
	 * When we have a notification event, we refresh the dashboard data if
	 * connected
	 */
	public void onNotificationEvent() {
		if (isConnected()) {
			refreshData();
		}

	}

	public void refreshData() {
		ItemsService itemsService = manager
				.getBusinessService(ItemsService.class);
		SettingsService settingsService = manager
				.getBusinessService(SettingsService.class);
		// A NotConnectedException from any call below ends the refresh and skips resetModel, so
		// the adapter keeps its previous model even if some lists were already cleared.
		try {
			this.temperatureSensor = (Device) itemsService
					.getDataObjectById(manager
							.getBusinessService(SettingsService.class)
							.getDefaultTemperatureSensorId());

			group = (Group) itemsService
					.getDataObjectById(settingsService.getDefaultGroupId());
			// get All devices
			List<DataObject> dataObjectList = itemsService.getAllChildrenByType(
					group, ItemTypeEnum.BINARY_LIGHT,
					ItemTypeEnum.DIMMABLE_LIGHT,
					ItemTypeEnum.RELATIVE_DIMMABLE_LIGHT,
					ItemTypeEnum.RGB_LIGHT, ItemTypeEnum.SHUTTER,
					ItemTypeEnum.EXTENDED_SHUTTER,
					ItemTypeEnum.EXTENDED_SHUTTER_BLIND,
					ItemTypeEnum.SHUTTER_BLIND, ItemTypeEnum.MIXED_SHUTTER,
					ItemTypeEnum.MIXED_SHUTTER_BLIND, ItemTypeEnum.OTHER_SHUTTER,
					ItemTypeEnum.THERMOSTAT, ItemTypeEnum.HEATING_COOLING_THERMOSTAT,
					ItemTypeEnum.MIXED_COMMAND_THERMOSTAT, ItemTypeEnum.GENERIC_THERMOSTAT_DEVICE,
					ItemTypeEnum.ATC_THERMOSTAT);

			// get specific cat of List<DataObject>.
			this.lights.clear();
			this.shutters.clear();
			this.allThermostats.clear();
			this.thermostats.clear();
			this.energyDevices.clear();
			// Called for its effect on dataObjectList before the devices are sorted into
			// categories.
			DataObject.filterGroupAggregationExclusion(dataObjectList);
			for (DataObject dataObject : dataObjectList) {

				// Every requested type must map to the lighting, shutter or HVAC category; any
				// other category throws IllegalStateException, which the catch below does not
				// handle.
				switch (ItemTypeEnum.getById(dataObject.objectType).category) {
					case LIGHTNINGS:
						lights.add(dataObject);
						break;
					case SHUTTER:
						this.shutters.add(dataObject);
						break;
					case HVAC:
							// add in thermostat list only if the encoding HVAC mode is not NONE (only for the dashboard list)
							if (!((Device) (dataObject)).metadata.containsKey(MetadataEnum.ENCODING_HVACMODE.id) ||
									EncodingHVACModeEnum.getByName((((Device) (dataObject)).metadata.get(MetadataEnum.ENCODING_HVACMODE.id))) != EncodingHVACModeEnum.NONE){
								// For example, a thermostat whose metadata gives the encoding mode
								// NONE is skipped here but still added to allThermostats just
								// below.
								this.thermostats.add(dataObject);
							}
							allThermostats.add(dataObject);
						break;
					default:
						throw new IllegalStateException("Unhandled category : "
								+ ItemTypeEnum.getById(dataObject.objectType).category);
				}
			}
			// House statuses are fetched without ordering, replacing the previous contents.
			houseStatuses.clear();
			houseStatuses.addAll(itemsService.getListByType(
					DeviceOrderType.NONE, ItemTypeEnum.HOUSE_STATUS));

			// energyDevices was cleared with the other lists above, so this call does not
			// duplicate entries from earlier refreshes.
			energyDevices.addAll(itemsService.getEnergyDeviceList());
			globalAlarmControl = itemsService
					.getDefaultGlobalAlarmControl();

			// get notifications
			notifications.clear();
			notifications.addAll(manager.getBusinessService(
					NotificationService.class).getNotications());

			// Rebuilt only after every list and field has been reloaded, because the models read
			// them all.
			resetModel();
		} catch (NotConnectedException e) {
			Log.w(TAG, "NotConnected exception ignored", e);
		}
	}

	/**
	 * Registers fresh status, security notification and history listeners, then builds the ordered
	 * list of cell builders from the data loaded by refreshData.
	 */
	private void resetModel() {
		ConnectionService connectionService = manager
				.getBusinessService(ConnectionService.class);
		CommandService commandService = manager
				.getBusinessService(CommandService.class);
		StatusService statusService = manager
				.getBusinessService(StatusService.class);
		ItemsService itemsService = manager
				.getBusinessService(ItemsService.class);
		NotificationService notificationService = manager
				.getBusinessService(NotificationService.class);
		ResourceService resourceService = manager
				.getBusinessService(ResourceService.class);
		SettingsService settingsService = manager
				.getBusinessService(SettingsService.class);
		HistoryService historyService = manager
                .getBusinessService(HistoryService.class);
        EnergyService energyService = manager.getBusinessService(EnergyService.class);
		ServerTimeService serverTimeService = manager.getBusinessService(ServerTimeService.class);

		// Identifiers that the status listener subscribes to; any default item that is missing,
		// such as a null sensor, is simply left out.
		List<BaseIdentifier> identifiers = new ArrayList<BaseIdentifier>();
		if (group != null) {
			identifiers.add(BaseIdentifier.parse(group));
		}
		if (connectionService.getCurrentServerIdentifier() != null) {
			identifiers.add(connectionService.getCurrentServerIdentifier());
		}
		if (temperatureSensor != null) {
			identifiers.add(BaseIdentifier.parse(temperatureSensor));
		}
		if (globalAlarmControl != null) {
			identifiers.add(BaseIdentifier.parse(globalAlarmControl));
		}

		StatusSubsetListenerImpl statusListener = new StatusSubsetListenerImpl(
				identifiers, statusService);

		// Each listener kind is unregistered before a new one is registered, so repeated refreshes
		// keep one listener of each kind instead of adding more.
		unregisterStatusListener();
		registerStatusListener(statusListener, statusService);

		unregisterSecurityNotificationWorker();
		SecurityNotificationsWorker notifWorker = registerSecurityNotificationWorker(notificationService);

		unregisterHistoryStatusListener();
		HistorySubsetListener historyStatusListener = new HistorySubsetListener();
		registerHistoryStatusListener(historyStatusListener, historyService);

		// The factory receives the new listeners and services so that every cell it builds shares
		// them.
		CellViewBuilderFactory viewBuilderFactory = new CellViewBuilderFactory(
				this.ctx.getApplicationContext().getResources(),
				commandService, statusService, resourceService,
				settingsService, statusListener, null, imageWorker,
				this.resourceWorker, cameraWorker, this.resourceIdByNameResolver, getActivity()
						.getSupportFragmentManager(), itemsService,
				notifWorker, this.intentHelper,
				connectionService, historyService, energyService, serverTimeService, historyStatusListener, asyncTaskCleaner, ctx);

		List<ModelViewBuilder> dataObjectViewModelList = new ArrayList<ModelViewBuilder>();

		// showDevice decides whether the lights, shutters and thermostats cells navigate anywhere;
		// the security cell navigates when either its own shortcut or the devices shortcut is
		// enabled.
		boolean showDevice = settingsService.showDevicesShortcut();
		boolean showSecurity = settingsService.showSecurityShortcut()
				|| settingsService.showDevicesShortcut();

		// build notification list view model
		if (this.notifications.size() > 0) {

			DashboardNotificationModel notificationModel = new DashboardNotificationModel();

			// Counts security notifications to pick the description. For example, 3 notifications
			// with 1 security one give notifications_one_of_security; 2 notifications that are
			// both security give notifications_number_of_security_iphone; with no security ones,
			// no description is set.
			int currentSecurityNotificationNb = 0;
			for (Notification notif : this.notifications) {
				if (notif.notificationType == NotificationTypeEnum.SECURITY_NOTIFICATION) {
					++currentSecurityNotificationNb;
				}
			}
			if (currentSecurityNotificationNb > 0) {
				if (this.notifications.size() > currentSecurityNotificationNb) {
					// notification != security

					if (currentSecurityNotificationNb == 1) {
						notificationModel.description = getString(
								R.string.notifications_one_of_security,
								currentSecurityNotificationNb);
					} else {
						notificationModel.description = getString(
								R.string.notifications_number_of_security,
								currentSecurityNotificationNb);
					}
				} else {
					// only security notifications

					if (currentSecurityNotificationNb == 1) {
						notificationModel.description = getString(
								R.string.notifications_one_of_security_iphone,
								currentSecurityNotificationNb);
					} else {
						notificationModel.description = getString(
								R.string.notifications_number_of_security_iphone,
								currentSecurityNotificationNb);
					}
				}
			}
			// The badge count is the total number of notifications, not just the security ones.
			notificationModel.currentNotificationNb = notifications.size();
			notificationModel.objectName = getString(R.string.notifications_title_key);
			dataObjectViewModelList
					.add(viewBuilderFactory
							.createNotificationCellViewBuilder(notificationModel,
									new Runnable() {

										@Override
										public void run() {
											intentHelper
													.goToActivity(NotificationListActivity.class);
										}
									}));
		}

		if (houseStatuses.size() > 0) {
			DashboardHomeStatusModel homeStatusModel = new DashboardHomeStatusModel();
			homeStatusModel.currentServerIdentifier = connectionService
					.getCurrentServerIdentifier();
			// Shares the houseStatuses list object with this model rather than copying it.
			homeStatusModel.houseStatuses = houseStatuses;
			homeStatusModel.objectName = getString(R.string.dashboard_uppercase_homestatus_key);
			dataObjectViewModelList
					.add(viewBuilderFactory
							.createHomeStatusCellViewBuilder(homeStatusModel,
									new Runnable() {

										@Override
										public void run() {
											intentHelper
													.goToActivity(StatusActivity.class);
										}
									}));
		}
		// If the current server cannot be read, the connection is treated as local, so the energy
		// cell still depends only on the setting.
		boolean isLocalConnection = true;
		try {
			isLocalConnection = connectionService.getCurrentServer().localServer;
		} catch (NotConnectedException e) {
			Log.e(TAG, "Not Connected");
		}
		if (settingsService.showMultienergyOnDashboard() && isLocalConnection) {

			DashboardEnergyModel model = new DashboardEnergyModel();

			// The zoom mode is looked up by the default group's id, and the period is built from
			// the server's current time, not the device clock.
			MeasureZoomMode zoomMode = ZoomModeUtils.getMeasureZoomMode(ctx, group.id);
            Calendar calendar = serverTimeService.getCurrentServerTime();
			model.period = new Period(calendar, zoomMode);

			model.group = group;

			model.objectName = ctx.getString(R.string.energy_synthesis_maj);

			// Uses the day number, the full standalone month name and the year in the default
			// locale; the description reads as the since_key text followed by the first day of the
			// period.
			SimpleDateFormat sdf = new SimpleDateFormat("dd LLLL yyyy");
			String dateString = sdf.format(model.period.getFromDay()
					.getTime());
			model.objectDescription = String.format("%s %s",
					ctx.getString(R.string.since_key), dateString);

			// Tapping the energy cell opens the energy devices loaded in refreshData.
			dataObjectViewModelList.add(viewBuilderFactory
					.createDashBoardEnergyModel(
							model,
							dashboardActionHelper
									.goToEnergyDevicesAction(energyDevices), manager));
		}
		// build security model if security device is present
		if (globalAlarmControl != null) {
			// Shown only when a default global alarm control exists; without showSecurity the cell
			// gets a null action and does not navigate.
			DashboardSecurityModel securityModel = new DashboardSecurityModel();
			securityModel.dataObject = globalAlarmControl;
			securityModel.objectName = getString(R.string.cat_security_key);
			DataObjectAction dataObjectAction = new DataObjectAction(
					getActivity());
			dataObjectViewModelList.add(viewBuilderFactory
					.createSecurityViewBuilder(securityModel,
							showSecurity ? dataObjectAction
									.getRunnable(globalAlarmControl) : null));
		}

		// build show lights model if some show lights available
		if (lights.size() > 0) {
			// The lights cell represents the default group; the navigation action receives the
			// filtered light list together with that group.
			DashboardGroupModel lightGroupModel = new DashboardGroupModel();
			lightGroupModel.objectName = getString(R.string.group_lights_title_key);
			lightGroupModel.dataObject = group;
			dataObjectViewModelList.add(viewBuilderFactory
					.createLightViewBuilder(lightGroupModel, showDevice ?
							dashboardActionHelper
									.goToLightsAction(lights, group) : null));
		}

		// build show shutters model if some show shutters available
		if (shutters.size() > 0) {
			// Unlike the lights cell, the shutter builder also receives the shutter list itself,
			// in addition to the group model.
			DashboardGroupModel shutterGroupModel = new DashboardGroupModel();
			shutterGroupModel.objectName = getString(R.string.group_shutters_title_key);
			shutterGroupModel.dataObject = group;
			dataObjectViewModelList
					.add(viewBuilderFactory
							.createShutterViewBuilder(
									shutters,
									shutterGroupModel,
									showDevice ? dashboardActionHelper
											.goToShuttersAction(shutters, group)
											: null));
		}

		if (thermostats.size() > 0) {
			DashboardThermostatModel thermostatGroupModel = new DashboardThermostatModel();
			// One displayed thermostat selects the singular label, and two or more select the
			// plural label.
			thermostatGroupModel.objectName = getString(thermostats.size() == 1 ? R.string.label_dashboard_list_thermostat
							: R.string.label_dashboard_list_thermostats);
			thermostatGroupModel.dataObject = group;
			// The model shows only thermostats with a non-NONE encoding mode, while the action
			// opens allThermostats.
			thermostatGroupModel.thermostats = thermostats;
			dataObjectViewModelList.add(viewBuilderFactory
					.createThermostatViewBuilder(
							thermostatGroupModel,
							showDevice ? dashboardActionHelper
									.goToThermostatsAction(allThermostats) : null));
		}

		// build temperature model if a temperature sensor is set
		if (temperatureSensor != null) {
			// The temperature cell is built without any click action.
			DashboardTemperatureModel temperatureModel = new DashboardTemperatureModel();
			temperatureModel.objectName = getString(R.string.dashboard_uppercase_temperature_key);
			temperatureModel.temperatureDevice = temperatureSensor;
			dataObjectViewModelList.add(viewBuilderFactory
					.createTemperatureCellViewBuilder(temperatureModel));
		}

		// The order of the additions above fixes the row order: notifications, home status,
		// energy, security, lights, shutters, thermostats, temperature.
		adapter.setModel(dataObjectViewModelList);
	}
}
