/*
 * Drives a tablet home-automation dashboard: once the manager is ready it shows the current server
 * name, loads the default group, temperature sensor, alarm control, weather station, cameras,
 * notifications and house statuses from the services, and sorts the group's children into lights,
 * shutters and thermostats. resetModel then replaces the status, history and security-notification
 * listeners and hands a ComponentViewBuilder to the subclass, which builds the item views. Status
 * handlers bound to one shared StatusSubsetListenerImpl push temperature, weather icon and camera
 * updates into the views. Sequence occurrences, ephemeris data and automatism updates are posted
 * to the UI through the handler. onStop releases the camera, sequence listener and status
 * listener, and onRestartAndManagerReady reloads everything and registers the sequence listener
 * again.
 */
package com.welvera.android.domovea.ui.common.dashboard;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Camera;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.bo.Group;
import com.welvera.android.domovea.bo.Server;
import com.welvera.android.domovea.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.connector.common.MetadataEnum;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.persistence.dao.DeviceOrderType;
import com.welvera.android.domovea.services.Manager;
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
import com.welvera.android.domovea.services.server.ServerService;
import com.welvera.android.domovea.services.settings.SettingsService;
import com.welvera.android.domovea.services.status.NextSequenceOccurenceListener;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.services.status.automation.SequenceOccurence;
import com.welvera.android.domovea.services.status.camera.StatusCamera;
import com.welvera.android.domovea.services.status.hvac.EncodingHVACModeEnum;
import com.welvera.android.domovea.services.status.sensor.StatusTemperatureSensor;
import com.welvera.android.domovea.services.status.sensor.StatusWeatherStation;
import com.welvera.android.domovea.services.status.sensor.WeatherStationStateEnum;
import com.welvera.android.domovea.services.time.ServerTimeService;
import com.welvera.android.domovea.services.timeprogram.TimeProgramService;
import com.welvera.android.domovea.services.timeprogram.model.EphemerideInfoData;
import com.welvera.android.domovea.ui.common.dashboard.helper.AbstractDashboardActionHelper;
import com.welvera.android.domovea.ui.common.dashboard.model.DashboardAutomatismModel;
import com.welvera.android.domovea.ui.common.dashboard.model.DashboardNotificationsModel;
import com.welvera.android.domovea.ui.common.dashboard.model.DashboardSequenceModel;
import com.welvera.android.domovea.ui.common.dashboard.view.DashboardClockView;
import com.welvera.android.domovea.ui.common.dashboard.view.DashboardGradientItemView;
import com.welvera.android.domovea.ui.common.dashboard.viewBuilder.ComponentViewBuilder;
import com.welvera.android.domovea.ui.common.dashboard.viewmodel.impl.automatism.AutomatismDashBoardComponentViewBuilder;
import com.welvera.android.domovea.ui.common.dashboard.viewmodel.impl.camera.CameraDashboardComponentViewBuilder;
import com.welvera.android.domovea.ui.common.dashboard.viewmodel.impl.notification.NotificationDashboardComponentViewBuilder;
import com.welvera.android.domovea.ui.common.dashboard.viewmodel.impl.sequence.SequenceDashboardComponentViewBuilder;
import com.welvera.android.domovea.ui.common.devices.tools.HistorySubsetListener;
import com.welvera.android.domovea.ui.common.devices.tools.MeasureUtils;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.SecurityNotificationsWorker;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.ui.common.support.fragment.SecurityNotificationListenerDomoveaFragment;
import com.welvera.android.domovea.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.ui.tablet.devices.DeviceDetailFragment;
import com.welvera.android.domovea.utils.UnitEnum;
import com.welvera.android.domovea.utils.async.AsyncThreadHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class AbstractTabletDashboardFragment extends SecurityNotificationListenerDomoveaFragment implements NextSequenceOccurenceListener {

	protected final static String TAG = AbstractTabletDashboardFragment.class.getSimpleName();

	/**
	 * Created with the fragment; background callbacks (ephemeris task, sequence occurrences,
	 * automatism refresh) post their view updates through it.
	 */
	protected final Handler handler = new Handler();

	/**
	 * Released and set to null in onStop, so pause, resume and camera status callbacks all check
	 * it for null before use.
	 */
	protected CameraDashboardComponentViewBuilder cameraDashboardComponentViewBuilder;
	/**
	 * Only updated by refreshAutomatism, and only while non-null and while time programs exist.
	 */
	protected AutomatismDashBoardComponentViewBuilder automatismComponent;

	protected DashboardGradientItemView notificationsItemView;
	protected SequenceDashboardComponentViewBuilder sequenceDashboardComponentViewBuilder;
	protected NotificationDashboardComponentViewBuilder notificationViewBuilder;

	protected TextView houseName;
	protected TextView notificationCountTextView;
	/**
	 * Dereferenced without a null check by the notification, ephemeris and weather code, so it
	 * must be assigned before any of those run.
	 */
	protected DashboardClockView dashboardClockView;
	protected TextView temperatureStatus;
	protected ImageView temperatureStatusIcon;
	/**
	 * Unit suffix appended to the sensor temperature; seeded from the device metadata and
	 * overwritten whenever a status carries its own unit.
	 */
	protected String temperatureSensorUnit;
	/**
	 * Same role as temperatureSensorUnit, but for the clock view temperature taken from the
	 * default weather station.
	 */
	protected String weatherStationUnit;

	/**
	 * These four are resolved again by every refreshData call and may be null; resetModel only
	 * adds identifiers for the non-null ones.
	 */
	protected Device temperatureSensor = null;
	protected Device globalAlarmControl = null;
	protected Group group = null;
	protected Device defaultWeatherStationDevice = null;

	/**
	 * Reset to false at the start of each refresh and only set when a default group is found.
	 */
	protected boolean hasLights = false;
	protected boolean hasShutters = false;
	
	protected View notificationView;
	/**
	 * Cleared and refilled in place, never replaced, so every model that holds this same list
	 * instance sees the latest notifications.
	 */
	protected final List<Notification> notifications = new ArrayList<Notification>();
	/**
	 * Passed by reference into the sequence model, so a later refresh also changes what that model
	 * sees.
	 */
	protected final List<DataObject> houseStatuses = new ArrayList<DataObject>();

	/**
	 * Holds HVAC children whose HVAC-mode encoding is missing or not NONE, while allThermostats
	 * holds every HVAC child.
	 */
	protected final List<DataObject> thermostats = new ArrayList<DataObject>();
	protected final List<DataObject> allThermostats = new ArrayList<DataObject>();
	/**
	 * Filled according to the dashboard camera setting, and also used to add camera identifiers to
	 * the status listener.
	 */
	protected final List<DataObject> cameras = new ArrayList<DataObject>();
	protected final List<DataObject> lights = new ArrayList<DataObject>();
	protected final List<DataObject> shutters = new ArrayList<DataObject>();

	/**
	 * Pixel sizes read once in onViewCreated for subclasses to lay out their items.
	 */
	protected int smallItemviewHeight;
	protected int mediumItemviewHeight;
	protected int camerasItemviewHeight;
 	protected int notificationsItemviewHeight;
	protected int spaceBetweenItemsPx;

	/**
	 * Created in onManagerReady before the first refreshData, so subclasses can use it while
	 * preparing item views.
	 */
	protected AbstractDashboardActionHelper dashboardActionHelper;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// Inflating with a null parent means the layout params of the layout's root element are
		// not applied.
		return inflater.inflate(getLayoutResourceId(), null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// onManagerReady writes the server name into houseName, so these lookups have to happen
		// before it runs.
		houseName = (TextView) view.findViewById(R.id.dashboard_house_name);
		temperatureStatus = (TextView) view.findViewById(R.id.dashboard_temperature_text);
		temperatureStatusIcon = (ImageView) view.findViewById(R.id.dashboard_temperature_icon);

		mediumItemviewHeight = getResources().getDimensionPixelSize(R.dimen.dashboard_medium_item_height);
		smallItemviewHeight = getResources().getDimensionPixelSize(R.dimen.dashboard_small_item_height);
		camerasItemviewHeight = getResources().getDimensionPixelSize(R.dimen.dashboard_camera_item_height2);
		notificationsItemviewHeight = getResources().getDimensionPixelSize(R.dimen.dashboard_notification_item_height);

		spaceBetweenItemsPx = getResources().getDimensionPixelSize(R.dimen.dasboard_space_between_items);
	}

	@Override
	protected void onManagerReady() {
		// If no server is connected, the house name keeps its previous text and only an error is
		// logged.
		ConnectionService connectionService = manager.getBusinessService(ConnectionService.class);
		try {
			Server currentServer = connectionService.getCurrentServer();
			houseName.setText(currentServer.friendlyName);
		} catch (NotConnectedException e1) {
			Log.e(TAG, "Not Connected");
		}

		dashboardActionHelper = getDashboardActionHelperInstance(getActivity(), manager);

		// Runs on the calling thread; only the sequence listener registration below is moved to a
		// background thread through AsyncThreadHelper.
		refreshData();

		AsyncThreadHelper.launch(new Runnable() {
			@Override
			public void run() {
				// After registration the status service calls nextSequenceOccurenceChanged, which
				// fills the sequence item.
				manager.getBusinessService(StatusService.class).addNextSequenceOccurenceListener(AbstractTabletDashboardFragment.this);
			}
		});
	}

	@Override
	public void onRestartAndManagerReady() {
		// The restart path reloads the data and registers the sequence listener again, but does
		// not reset the house name or the action helper.
		refreshData();
		AsyncThreadHelper.launch(new Runnable() {
			@Override
			public void run() {
				manager.getBusinessService(StatusService.class).addNextSequenceOccurenceListener(AbstractTabletDashboardFragment.this);
			}
		});
	}

    @Override
    public void onStop(){
        // Services are only touched when the manager is ready; otherwise only the superclass stop
        // runs.
        if (isManagerReady()){
			if (cameraDashboardComponentViewBuilder != null){
				// Destroyed and set to null so that later pause, resume or status callbacks skip
				// the released camera.
				cameraDashboardComponentViewBuilder.destroyCamera();
				cameraDashboardComponentViewBuilder = null;
			}
            // Undoes the registrations made in onManagerReady and resetModel, so no sequence or
            // status callbacks reach a stopped fragment.
            manager.getBusinessService(StatusService.class).removeNextSequenceOccurenceListener(AbstractTabletDashboardFragment.this);
            unregisterStatusListener();
        }
        super.onStop();
    }
    
    /**
     * Does nothing while disconnected; otherwise reloads the whole notification list, then
     * refreshes the badge from it.
     */
    public void onNotificationEvent() {
    	if (isConnected()){
			// refresh notification data
			refreshNotificationsData();
			// update the notification view
			updateNotificationsItemView();
    	}
    }

    /**
     * Subclass hooks: resetModel calls cleanOldItemViews first and prepareItemViews after the
     * builder is created; the sequences item opens the activity named by
     * getSequencesActivityClass.
     */
    protected abstract int getLayoutResourceId();
	protected abstract AbstractDashboardActionHelper getDashboardActionHelperInstance(Activity activity, Manager manager);
	protected abstract void cleanOldItemViews();
	protected abstract void prepareItemViews(ComponentViewBuilder componentViewBuilder);
	protected abstract Class getSequencesActivityClass();

	/**
	 * Forwards pause and resume to the camera builder when one exists.
	 */
	public void onPauseComponent() {
		if (cameraDashboardComponentViewBuilder != null){
			cameraDashboardComponentViewBuilder.pauseCamera();
		}
	}

	public void onResumeComponent() {
		if (cameraDashboardComponentViewBuilder != null){
			cameraDashboardComponentViewBuilder.resumeCamera();
		}
	}

	/**
	 * With a notification view present: for a non-empty list it shows the view, turns the badge
	 * red and writes the count, so three notifications show "3"; for an empty list it hides the
	 * view but keeps its space.
	 */
	protected void updateNotificationsItemView() {
		View notificationsView = dashboardClockView.getNotificationView();
		if (notificationsView != null){
			if (notifications.size()>0){
				notificationsView.setVisibility(View.VISIBLE);

				dashboardClockView.displayRedNotificationView();

				DashboardNotificationsModel dashboardNotificationsModel = new DashboardNotificationsModel();
				dashboardNotificationsModel.notifications = notifications;
				dashboardNotificationsModel.objectName = getString(R.string.notifications_title_key);

                if (dashboardNotificationsModel.notifications.size() > 0) {
                    notificationCountTextView.setVisibility(View.VISIBLE);
                    notificationCountTextView.setText(Integer.toString(dashboardNotificationsModel.notifications.size()));
                } else {
                    notificationCountTextView.setVisibility(View.INVISIBLE);
                }
			} else {
				notificationsView.setVisibility(View.INVISIBLE);
			}
		}
	}
	/**
	 * Reload whole notification array cause needed informations contains in the notification array (update)
	 */
	private void refreshNotificationsData() {
		// clear the notifications array
		notifications.clear();
		// Replaces the whole content with the service list rather than merging, so notifications
		// removed on the server disappear here too.
		NotificationService notificationService = manager.getBusinessService(NotificationService.class);
		notifications.addAll(notificationService.getNotications());
	}

	/**
	 * Order matters: the default objects are resolved first, then the category lists are cleared
	 * and rebuilt, and only then does resetModel rebuild listeners and views from them.
	 */
	private void refreshData() {
		Log.d(TAG, "Refresh data");

		ItemsService itemsService = manager.getBusinessService(ItemsService.class);
		SettingsService settingsService = manager.getBusinessService(SettingsService.class);

		try {
			hasLights = false;
			hasShutters = false;
			// The default group id comes from the settings; when it resolves to nothing, group
			// stays null and no lights, shutters or thermostats are loaded.
			group = (Group) itemsService.getDataObjectById(settingsService.getDefaultGroupId());
			if (group != null) {
				hasLights = group.hasLight();
				hasShutters= group.hasShutter();
			}
			temperatureSensor = (Device) itemsService.getDataObjectById(manager.getBusinessService(SettingsService.class).getDefaultTemperatureSensorId());
			globalAlarmControl = itemsService.getDefaultGlobalAlarmControl();
			defaultWeatherStationDevice = (Device) itemsService.getDataObjectById(settingsService.getDefaultWeatherStationId());


			refreshNotificationsData();

			lights.clear();
			shutters.clear();
			thermostats.clear();
			allThermostats.clear();
			cameras.clear();

			// Stays null without a default group, which skips the category loop below.
			List<DataObject> dataObjects = null;
			if (group != null) {
				dataObjects = itemsService.getAllChildrenByType(group, ItemTypeEnum.BINARY_LIGHT, ItemTypeEnum.DIMMABLE_LIGHT,
						ItemTypeEnum.RELATIVE_DIMMABLE_LIGHT,ItemTypeEnum.RGB_LIGHT,
						ItemTypeEnum.SHUTTER, ItemTypeEnum.EXTENDED_SHUTTER, ItemTypeEnum.EXTENDED_SHUTTER_BLIND,ItemTypeEnum.SHUTTER_BLIND,
						ItemTypeEnum.MIXED_SHUTTER, ItemTypeEnum.MIXED_SHUTTER_BLIND,ItemTypeEnum.OTHER_SHUTTER,
						ItemTypeEnum.THERMOSTAT,ItemTypeEnum.HEATING_COOLING_THERMOSTAT,
						ItemTypeEnum.MIXED_COMMAND_THERMOSTAT,ItemTypeEnum.GENERIC_THERMOSTAT_DEVICE,
						ItemTypeEnum.ATC_THERMOSTAT);
			}

			// null means nothing was saved, so every camera is shown; an empty list means no
			// camera is shown; otherwise a camera is kept when its objectId or uniqueId is in the
			// list, e.g. a list holding only "cam1" keeps just the camera with that id.
			List<String> authorizedCameraURNList = settingsService.getDashboardCameraList();
			if (authorizedCameraURNList == null){
				// no settings saved, all cameras are available
				cameras.addAll(itemsService.getCameraList());
			} else if (authorizedCameraURNList.size()>0){
				// at least one camera is selected
				List<DataObject> cameraList = itemsService.getCameraList();
				for (DataObject camera : cameraList) {
					if (authorizedCameraURNList.contains(camera.objectId) || authorizedCameraURNList.contains(camera.uniqueId)){
						cameras.add(camera);
					}
				}
			} // else : no camera selected 

			if (dataObjects != null) {
				// Applied to the list before it is sorted into categories.
				DataObject.filterGroupAggregationExclusion(dataObjects);
				for (DataObject dataObject : dataObjects) {
					ItemTypeEnum itemTypeEnum = ItemTypeEnum.getById(dataObject.objectType);
					// A child whose category is none of the three below throws
					// IllegalStateException, which the NotConnectedException handler does not
					// catch.
					switch (itemTypeEnum.category) {
						case LIGHTNINGS :
							lights.add(dataObject);
							break;
						case SHUTTER:
							shutters.add(dataObject);
							break;
						case HVAC:
							// Kept as a thermostat when the HVAC-mode encoding key is missing or
							// maps to something other than NONE; a device whose encoding resolves
							// to NONE only goes into allThermostats.
							if (!((Device) dataObject).metadata.containsKey(MetadataEnum.ENCODING_HVACMODE.id) ||
									EncodingHVACModeEnum.getByName(((Device) dataObject).metadata.get(MetadataEnum.ENCODING_HVACMODE.id)) != EncodingHVACModeEnum.NONE) {
								thermostats.add(dataObject);
							}
							allThermostats.add(dataObject);
							break;
						default:
							throw new IllegalStateException("Unhandled category : " + ItemTypeEnum.getById(dataObject.objectType).category);
					}
				}
			}

			houseStatuses.clear();
			// DeviceOrderType.NONE is passed as the ordering for the house status list.
			houseStatuses.addAll(itemsService.getListByType(DeviceOrderType.NONE, ItemTypeEnum.HOUSE_STATUS));

			// Reached only if nothing above threw; after a NotConnectedException the lists may be
			// left partly cleared and the views are not rebuilt.
			resetModel();
		} catch (NotConnectedException e) {
			Log.w(TAG, "NotConnected exception ignored", e);
		}
	}
	/**
	 * Rebuilds everything that depends on the loaded data: the old item views are removed,
	 * listeners are replaced, the builder is handed to the subclass, and then the ephemeris,
	 * temperature, weather and camera parts are bound.
	 */
	private void resetModel() {
		cleanOldItemViews();
		ConnectionService connectionService = manager.getBusinessService(ConnectionService.class);
		StatusService statusService = manager.getBusinessService(StatusService.class);
		NotificationService notificationService = manager.getBusinessService(NotificationService.class);
		CommandService commandService = manager.getBusinessService(CommandService.class);
		ItemsService itemsService = manager.getBusinessService(ItemsService.class);
		ResourceService resourceService = manager.getBusinessService(ResourceService.class);
		SettingsService settingsService = manager.getBusinessService(SettingsService.class);
		HistoryService historyService =  manager.getBusinessService(HistoryService.class);
		ServerTimeService serverTimeService=manager.getBusinessService(ServerTimeService.class);
		EnergyService energyService = manager.getBusinessService(EnergyService.class);

		// The status listener is scoped to these identifiers: group, current server, temperature
		// sensor, alarm control, weather station and the selected cameras.
		List<BaseIdentifier> identifiers = new ArrayList<BaseIdentifier>();
		if (group != null){
			identifiers.add(BaseIdentifier.parse(group));
		}
		if (connectionService.getCurrentServerIdentifier() != null){
			identifiers.add(connectionService.getCurrentServerIdentifier());
		}
		if (temperatureSensor != null){
			identifiers.add(BaseIdentifier.parse(temperatureSensor));
		}
		if (globalAlarmControl != null){
			identifiers.add(BaseIdentifier.parse(globalAlarmControl));
		}
		if (defaultWeatherStationDevice != null) {
			identifiers.add(BaseIdentifier.parse(defaultWeatherStationDevice));
		}

		if (cameras != null){
			identifiers.addAll(BaseIdentifier.extractBaseIdentiferList(cameras));
		}
		StatusSubsetListenerImpl statusListener = new StatusSubsetListenerImpl(identifiers, statusService);
		// Unregistering first keeps a single status listener active across repeated refreshes.
		this.unregisterStatusListener();
		this.registerStatusListener(statusListener, statusService);

		this.unregisterSecurityNotificationWorker();
		// The returned worker is passed into the component builder below, so item views share it.
		SecurityNotificationsWorker notifWorker = registerSecurityNotificationWorker(notificationService);

		// Bound before the builder is created, on the same status listener the builder receives.
		prepareTemperatureSensorPart(statusListener);
		this.unregisterHistoryStatusListener();
		HistorySubsetListener historyListener = new HistorySubsetListener();
		this.registerHistoryStatusListener(historyListener, historyService);

		ComponentViewBuilder componentViewBuilder = new ComponentViewBuilder(
										ctx.getApplicationContext ().getResources (),
										commandService,
										statusService,
										resourceService,
										statusListener,
										null,
										imageWorker,
										resourceWorker,
										cameraWorker,
										resourceIdByNameResolver,
										getActivity ().getSupportFragmentManager (),
										itemsService,
										notifWorker,
										intentHelper,
										connectionService,
										settingsService,
										historyService,
										energyService,
										serverTimeService,
                                        historyListener,
										asyncTaskCleaner,
										ctx);

		prepareItemViews(componentViewBuilder);
		// A new task runs on each reset; its result reaches the clock view through a handler post
		// rather than onPostExecute.
		LoadEphemerideInfoTask task = new LoadEphemerideInfoTask();
		task.execute();
		// These handlers are bound after prepareItemViews, so the camera builder and clock view
		// set up by the subclass are already there.
		refreshTemperatureStatus(statusListener);
		refreshWeatherStationStatus(statusListener);
		prepareCameraPart(statusListener);
	}

	/**
	 * One handler is bound once per camera, and any camera status refreshes all cameras: with
	 * three cameras, each status update calls refereshViewIfNecessary three times.
	 */
	protected void prepareCameraPart(StatusSubsetListenerImpl statusListener) {
		final StatusService statusService = manager.getBusinessService(StatusService.class);
		StatusHandlerPattern<StatusCamera, Void, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusCamera, Void, BaseIdentifier>() {
			
			@Override
			protected void handleHolderRecycling(Void holder) {
				// No recycling of the same holder
			}

			@Override
			protected void handleStatus(Void holder, StatusCamera statusCamera) {
				// Skipped when there are no cameras or the camera builder was released in onStop.
				if (cameras.size() > 0 && cameraDashboardComponentViewBuilder != null) {
					for(int i=0; i<cameras.size(); i++){
						DataObject camera = cameras.get(i);
						cameraDashboardComponentViewBuilder.refereshViewIfNecessary(camera);
					}
				}
			}

			@Override
			protected void handleDefaultStatus(Void holder) {
			}
		};

		for(DataObject dataObject : cameras){
			Camera camera = (Camera) dataObject;
			statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(camera));
		}
	}
	
	/**
	 * With a temperature sensor the status text and icon are shown and bound to the sensor's
	 * status; without one they are hidden but keep their layout space.
	 */
	protected void prepareTemperatureSensorPart(StatusSubsetListenerImpl statusListener) {
		if (temperatureSensor != null) {
			final StatusService statusService = manager.getBusinessService(StatusService.class);
			temperatureStatus.setVisibility(View.VISIBLE);
			temperatureStatusIcon.setVisibility(View.VISIBLE);

			// The unit comes from the sensor metadata when present, otherwise it stays null and no
			// suffix is appended.
			temperatureSensorUnit = temperatureSensor.metadata.containsKey(MetadataEnum.TEMPERATURE_UNIT.id) ? UnitEnum.getByKey(temperatureSensor.metadata.get(MetadataEnum.TEMPERATURE_UNIT.id)).unit : null;

			StatusHandlerPattern<StatusTemperatureSensor, Void, BaseIdentifier> statusHandler =
					new StatusHandlerPattern<StatusTemperatureSensor, Void, BaseIdentifier>() {
						
						@Override
						protected void handleHolderRecycling(Void holder) {
							// No recycling of the same holder
						}

						@Override
						protected void handleStatus(Void holder,
								StatusTemperatureSensor statusTemperatureSensor) {
							// A missing temperature is formatted as an unknown value with the
							// cached unit suffix.
							if (statusTemperatureSensor.temperature == null) {
								// set temperature to unknown
								String temp = UnitUtils.formatValue(null, UnitEnum.CELSIUS)+((temperatureSensorUnit==null)?"":temperatureSensorUnit);
								temperatureStatus.setText(temp);
							} else {
								String temp;
								// A unit in the status wins and also replaces the cached unit used
								// by the default and unknown cases.
								if(statusTemperatureSensor.temperatureUnit != null){
									temperatureSensorUnit = statusTemperatureSensor.temperatureUnit.unit;
									temp = UnitUtils.formatUnit(statusTemperatureSensor.temperature, statusTemperatureSensor.temperatureUnit);
								} else {
									temp = UnitUtils.formatValue(statusTemperatureSensor.temperature, UnitEnum.CELSIUS)+((temperatureSensorUnit==null)?"":temperatureSensorUnit);
								}

								temperatureStatus.setText(temp);
							}
						}

						@Override
						protected void handleDefaultStatus(Void holder) {
							// Used when no status is available; shows the undefined measure for
							// the cached unit.
							temperatureStatus.setText(MeasureUtils.getUndefinedMeasure(temperatureSensorUnit));
						}
					};

			statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(temperatureSensor));

			// Tapping the temperature opens the sensor detail dialog under the tag "deviceDetail";
			// its close runnable dismisses that same dialog.
			temperatureStatus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final DeviceDetailFragment fragment = DeviceDetailFragment
							.newInstance(temperatureSensor);
					fragment.setCloseDetailRunnable(new Runnable() {
						public void run() {
							fragment.dismiss();
						}
					});
					fragment.show(getActivity().getSupportFragmentManager(),
							"deviceDetail");
				}
			});
		} else {
			temperatureStatus.setVisibility(View.INVISIBLE);
			temperatureStatusIcon.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The model is built on the calling thread and the view update is posted to the handler; it is
	 * dropped when there is no automatism component or no time program.
	 */
	public void refreshAutomatism() {

		final TimeProgramService timeProgramService = manager.getBusinessService(TimeProgramService.class);

		DashboardAutomatismModel model = new DashboardAutomatismModel();
		model.objectName = getString(R.string.sequences_title_key);
		model.automatismModel = timeProgramService.getNextPrograms();
		final DashboardAutomatismModel dashboardAutomatismModel = model;

		handler.post(new Runnable() {
			@Override
			public void run() {
				if (automatismComponent!=null && timeProgramService.hasTimePrograms()) {
					automatismComponent.updateNextPrograms(dashboardAutomatismModel);
				}
		}});
	}


	/**
	 * Counts security notifications and treats all others as classic: five notifications with two
	 * security ones give security 2, classic 3 and a total of 5.
	 */
	protected NotificationCountByType prepareNotificationCountByCategory(DashboardNotificationsModel dashboardNotificationsModel) {
		NotificationCountByType notificationCountByType = new NotificationCountByType();
		int currentSecurityNotificationNb = 0;
		for(Notification notif : dashboardNotificationsModel.notifications){
			if (notif.notificationType==NotificationTypeEnum.SECURITY_NOTIFICATION)  {
				currentSecurityNotificationNb++;
			}
		}
		notificationCountByType.securityNotificationsCount = currentSecurityNotificationNb;
		notificationCountByType.classicNotificationsCount = dashboardNotificationsModel.notifications.size() - currentSecurityNotificationNb;
		return notificationCountByType;
	}

	/**
	 * Fetches ephemeris data off the UI thread and posts refreshEphemeridInfo through the handler;
	 * when not connected nothing is posted and null is returned.
	 */
	private class LoadEphemerideInfoTask extends AsyncTask<Void, Void, EphemerideInfoData> {

		@Override
		protected EphemerideInfoData doInBackground(Void... params) {
			ServerService serverService = manager.getBusinessService(ServerService.class);
			EphemerideInfoData ephInfoData = null;
			try {
				ephInfoData = serverService.getEphemeridInfoData();
				final EphemerideInfoData ephFinalInfo = ephInfoData;
				Runnable refreshEphemeridRunnable = new Runnable() {
					@Override
					public void run() {
						refreshEphemeridInfo(ephFinalInfo);
					}
				};
				handler.post(refreshEphemeridRunnable);

			} catch (NotConnectedException e) {
				e.printStackTrace();
			}
			return ephInfoData;
		}
	}

	/**
	 * Starts with empty sequence lists; real occurrences only arrive later through
	 * nextSequenceOccurenceChanged, which updates the builder created here.
	 */
	protected void prepareSequencesItemView(ComponentViewBuilder componentViewBuilder, DashboardGradientItemView sequencesItem) {
		ConnectionService connectionService = manager.getBusinessService(ConnectionService.class);
		DashboardSequenceModel dashboardSequenceModel;
		dashboardSequenceModel = new DashboardSequenceModel();
		dashboardSequenceModel.objectName = getString(R.string.sequences_title_key);
		dashboardSequenceModel.sequenceOccurences = Collections.emptyList();
		dashboardSequenceModel.sequences = Collections.emptyList();
		dashboardSequenceModel.houseStatuses = houseStatuses;
		dashboardSequenceModel.currentServerIdentifier = connectionService.getCurrentServerIdentifier();
		sequenceDashboardComponentViewBuilder = (SequenceDashboardComponentViewBuilder) componentViewBuilder.createSequenceComponentViewBuilder(dashboardSequenceModel,new Runnable() {
			@Override
			public void run() {
				// Clicking the sequences item opens the activity class supplied by the subclass.
				intentHelper.goToActivity(getSequencesActivityClass());
			}
		});
		sequenceDashboardComponentViewBuilder.prepareDashboardComponentView((LayoutInflater) ctx.getSystemService (Context.LAYOUT_INFLATER_SERVICE),sequencesItem);
	}

	@Override
	public void nextSequenceOccurenceChanged(List<SequenceOccurence> sequences) {
		if (sequenceDashboardComponentViewBuilder != null) {
			try {
				DashboardSequenceModel model;
				model = new DashboardSequenceModel();
				model.objectName = getString(R.string.sequences_title_key);
				model.sequenceOccurences = sequences;
				model.sequences = manager.getBusinessService(ItemsService.class).getSequencesForOccurences(model.sequenceOccurences);

				final DashboardSequenceModel dashboardSequenceModel = model;
				handler.post(new Runnable() {
					@Override
					public void run() {
						sequenceDashboardComponentViewBuilder.updateModel(dashboardSequenceModel);
					}
				});
			} catch (NotConnectedException e) {
				// When not connected the sequence item keeps its previous model and only an error
				// is logged.
				Log.e(TAG, "Error updating sequence occurences on dashboard", e);
			}
		}
	}

	/**
	 * Called on the handler thread with possibly null data when the server returned none.
	 */
	protected void refreshEphemeridInfo(EphemerideInfoData ephemerideInfoData) {
		dashboardClockView.updateEphemerideInfo(ephemerideInfoData);
	}
	
	/**
	 * Shows the default weather station's temperature on the clock view; when there is no weather
	 * station, reading its metadata throws and the catch blanks the clock temperature.
	 */
	private void refreshTemperatureStatus(StatusSubsetListenerImpl statusListener) {
		try {
			final StatusService statusService = manager.getBusinessService(StatusService.class);

			weatherStationUnit = defaultWeatherStationDevice.metadata.containsKey(MetadataEnum.TEMPERATURE_UNIT.id) ?
					UnitEnum.getByKey(defaultWeatherStationDevice.metadata.get(MetadataEnum.TEMPERATURE_UNIT.id)).unit : null;

			StatusHandlerPattern<StatusTemperatureSensor, Void, BaseIdentifier> statusHandler =
					new StatusHandlerPattern<StatusTemperatureSensor, Void, BaseIdentifier>() {

						@Override
						protected void handleHolderRecycling(Void holder) {
							// No recycling of the same holder
						}

						@Override
						protected void handleStatus(Void holder,
													StatusTemperatureSensor statusTemperatureSensor) {
							// Same formatting rules as the sensor handler, but it reads and
							// updates weatherStationUnit and writes to the clock view.
							if (statusTemperatureSensor.temperature == null) {
								// set temperature to unknown
								String temp = UnitUtils.formatValue(null, UnitEnum.CELSIUS)+((weatherStationUnit ==null)?"": weatherStationUnit);
								dashboardClockView.setTemperatureText(temp);
							} else {
								String temp;
								if(statusTemperatureSensor.temperatureUnit != null){
									weatherStationUnit = statusTemperatureSensor.temperatureUnit.unit;
									temp = UnitUtils.formatUnit(statusTemperatureSensor.temperature, statusTemperatureSensor.temperatureUnit);
								} else {
									temp = UnitUtils.formatValue(statusTemperatureSensor.temperature, UnitEnum.CELSIUS)+((weatherStationUnit ==null)?"": weatherStationUnit);
								}

								dashboardClockView.setTemperatureText(temp);
							}
						}

						@Override
						protected void handleDefaultStatus(Void holder) {
							// Without a status the clock shows "---" followed by the cached unit,
							// or nothing after it when no unit is known.
							dashboardClockView.setTemperatureText("---"+((weatherStationUnit ==null)?"": weatherStationUnit));
						}
					};

			statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(defaultWeatherStationDevice), null, null);

		} catch (Exception e) {
			dashboardClockView.setTemperatureText("");
		}
	}

	/**
	 * Sets the clock weather icon from the weather station state; any exception, including a
	 * missing weather station, clears the icon.
	 */
	private void refreshWeatherStationStatus(StatusSubsetListenerImpl statusListener) {
		try {
			final StatusService statusService = manager.getBusinessService(StatusService.class);

			StatusHandlerPattern<StatusWeatherStation, Void, BaseIdentifier> statusHandler =
					new StatusHandlerPattern<StatusWeatherStation, Void, BaseIdentifier>() {

						@Override
						protected void handleHolderRecycling(Void holder) {
							// No recycling of the same holder
						}

						@Override
						protected void handleStatus(Void holder,
													StatusWeatherStation statusWeatherStation) {

							// The icon is shown only for a state other than NONE that has an
							// imageResourceId, and the dashboardResourceId of that state is what
							// gets displayed.
							if (statusWeatherStation.weatherStationState!=WeatherStationStateEnum.NONE && statusWeatherStation.weatherStationState.imageResourceId != null) {
								dashboardClockView.setWeatherIconResourceID(statusWeatherStation.weatherStationState.dashboardResourceId);
							} else {
								dashboardClockView.setWeatherIconResourceID(null);
							}
						}

						@Override
						protected void handleDefaultStatus(Void holder) {
							dashboardClockView.setWeatherIconResourceID(null);
						}
					};

			statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(defaultWeatherStationDevice), null, null);

		} catch (Exception e) {
			dashboardClockView.setWeatherIconResourceID(null);
		}
	}

	/**
	 * Holds per-type notification counts built by prepareNotificationCountByCategory; the total is
	 * the sum of both counts.
	 */
	protected static class NotificationCountByType {
		public int classicNotificationsCount = 0;
		public int securityNotificationsCount = 0;
		public int totalCountNotification(){
			return classicNotificationsCount+securityNotificationsCount;
		}
	}

}
