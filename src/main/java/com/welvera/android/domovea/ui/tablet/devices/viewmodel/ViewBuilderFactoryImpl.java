/*
 * Picks a tablet view builder for a data object from its numeric object type and hands it
 * everything it needs. Each call packs the services and helpers stored at construction, together
 * with that call's callbacks and direct parents, into a new ViewBuilderArgs. Then it switches on
 * the resolved ItemTypeEnum. Some types share one builder class. Ids that do not resolve, and enum
 * constants with no case, fall back to the nested NotImplementedDeviceViewBuilder. Most cases cast
 * the object to Group, Camera or Device, so an object whose declared type does not match its
 * runtime class fails with a ClassCastException.
 */
package com.welvera.android.domovea.ui.tablet.devices.viewmodel;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.bo.Camera;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.bo.Group;
import com.welvera.android.domovea.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.connection.ConnectionService;
import com.welvera.android.domovea.services.energy.EnergyService;
import com.welvera.android.domovea.services.history.HistoryService;
import com.welvera.android.domovea.services.items.ItemsService;
import com.welvera.android.domovea.services.resource.ResourceService;
import com.welvera.android.domovea.services.settings.SettingsService;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.services.time.ServerTimeService;
import com.welvera.android.domovea.ui.common.devices.tools.HistorySubsetListener;
import com.welvera.android.domovea.ui.common.devices.tools.ResourceSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ModelViewBuilder;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderFactory;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.SecurityNotificationsWorker;
import com.welvera.android.domovea.ui.common.favorites.SwipeAction;
import com.welvera.android.domovea.ui.common.support.tools.IntentHelper;
import com.welvera.android.domovea.ui.common.support.tools.ResourceIdByNameResolver;
import com.welvera.android.domovea.ui.common.support.tools.image.CameraWorker;
import com.welvera.android.domovea.ui.common.support.tools.image.DomoveaResourceWorker;
import com.welvera.android.domovea.ui.common.support.tools.image.InAppBitmapWorker;
import com.welvera.android.domovea.ui.common.support.tools.task.AsyncTaskCleaner;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.hvac.ATCViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.alarm.AlarmControlViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.sensor.AlarmSensorViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.alarm.AlarmZoneViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.other.AudioZoneViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.sensor.BinarySensorViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.sensor.CO2SensorViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.camera.CameraViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.command.DeadManCommandViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.hvac.ECSModeSelectorViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.energy.ElectricEnergyViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.energy.ElectricPowerAndEnergyViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.energy.ElectricPowerViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.energy.GasMeterViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.other.GenericDeviceViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.hvac.GenericThermostatViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.alarm.GlobalAlarmControlViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.hvac.GlobalModeSelectorViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.group.GroupViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.hvac.HeatingCoolingThermostatViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.sensor.HumiditySensorViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.lights.LightViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.sensor.LuminositySensorViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.output.OutputViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.other.PriorityViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.command.PulseCommandViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.command.PushCommandViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.lights.RGBViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.sensor.RainSensorViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.scene.SceneViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.sequence.SequenceViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.shutters.ShutterViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.sensor.TemperatureSensorViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.hvac.ThermostatViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.hvac.VentilationViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.energy.WaterMeterViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.shutters.WeatherComfort531ViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.shutters.WeatherComfortViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.sensor.WeatherStationViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.sensor.WindSpeedSensorViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.abstr.BasicDataObjectViewBuilder;

import java.util.List;

/**
 * Picks the tablet view builder of each item type. Types without a specific view get a plain cell
 * (name, description, icon).
 */
public class ViewBuilderFactoryImpl implements ViewBuilderFactory {

	/**
	 * The factory never reads these fields itself. They are kept only so each call can pass them
	 * into ViewBuilderArgs, which means every builder made by one factory shares the same service
	 * and helper instances.
	 */
	private final Resources resources;
	private final CommandService commandService;
	private final StatusService statusService;
	private final ResourceService resourceService;
	private final SettingsService settingsService;
	private final StatusSubsetListenerImpl statusListener;
	private final ResourceSubsetListenerImpl resourceListener;
	private final InAppBitmapWorker imageWorker;
	private final DomoveaResourceWorker resourceWorker;
	private final CameraWorker cameraWorker;
	private final ResourceIdByNameResolver resourceIdByNameResolver;
	private final FragmentManager fragmentManager;
	private final ItemsService itemsService;
	private final SecurityNotificationsWorker notificationsWorker;
	private final IntentHelper intentHelper;
	private final ConnectionService connectionService;
	private final HistoryService historyService;
	private final EnergyService energyService;
	private final ServerTimeService serverTimeService;
	private final HistorySubsetListener historyListener;
	private final AsyncTaskCleaner asyncTaskCleaner;
	private final Context context;

	/**
	 * Stores the references without checking them. A null argument would only surface later,
	 * inside whichever builder uses it.
	 */
	public ViewBuilderFactoryImpl(Resources resources, CommandService commandService, StatusService statusService, ResourceService resourceService,
			SettingsService settingsService, StatusSubsetListenerImpl statusListener, ResourceSubsetListenerImpl resourceListener,
			InAppBitmapWorker imageWorker, DomoveaResourceWorker resourceWorker, CameraWorker cameraWorker,
			ResourceIdByNameResolver resourceIdByNameResolver, FragmentManager fragmentManager, ItemsService itemsService,
			SecurityNotificationsWorker notificationsWorker, IntentHelper intentHelper, ConnectionService connectionService,
			HistoryService historyService, EnergyService energyService, ServerTimeService serverTimeService,
			HistorySubsetListener historyListener, AsyncTaskCleaner asyncTaskCleaner, Context context) {
		this.resources = resources;
		this.commandService = commandService;
		this.statusService = statusService;
		this.resourceService = resourceService;
		this.settingsService = settingsService;
		this.statusListener = statusListener;
		this.resourceListener = resourceListener;
		this.imageWorker = imageWorker;
		this.resourceWorker = resourceWorker;
		this.cameraWorker = cameraWorker;
		this.resourceIdByNameResolver = resourceIdByNameResolver;
		this.fragmentManager = fragmentManager;
		this.itemsService = itemsService;
		this.notificationsWorker = notificationsWorker;
		this.intentHelper = intentHelper;
		this.connectionService = connectionService;
		this.historyService = historyService;
		this.energyService = energyService;
		this.serverTimeService = serverTimeService;
		this.historyListener = historyListener;
		this.asyncTaskCleaner = asyncTaskCleaner;
		this.context = context;
	}

	/**
	 * Without callbacks: used for a detail view, which opens no other detail and has no swipe.
	 */
	@Override
	public ModelViewBuilder createModelViewBuilder(DataObject dataObject, List<Group> directParents) {
		// Passing null for both the detail runnable and the swipe action is what leaves the
		// builder without navigation or swipe behaviour.
		return createModelViewBuilder(dataObject, directParents, null, null);
	}

	@Override
	public ModelViewBuilder createModelViewBuilder(DataObject dataObject, List<Group> directParents, Runnable runToDetail, SwipeAction runSwipeAction) {
		// A fresh args object is built on every call. The shared services are combined with this
		// call's runToDetail, runSwipeAction and directParents, so callbacks from one item never
		// leak into another item's builder.
		ViewBuilderArgs args = new ViewBuilderArgs(runToDetail, runSwipeAction, commandService, statusService, resourceService, settingsService,
				statusListener, resourceListener, resources, imageWorker, resourceWorker, cameraWorker, resourceIdByNameResolver, fragmentManager,
				itemsService, notificationsWorker, intentHelper, connectionService, directParents, historyService, energyService,
				serverTimeService, historyListener, asyncTaskCleaner, context);
		// Reading objectType from a null dataObject throws a NullPointerException before any
		// builder is chosen.
		ItemTypeEnum type = ItemTypeEnum.getById(dataObject.objectType);
		// This check has to come before the switch, because switching on a null enum reference
		// throws a NullPointerException in Java.
		if (type == null) {
			// An id that getById cannot map gets the plain cell instead of an error.
			return new NotImplementedDeviceViewBuilder(dataObject, args);
		}
		switch (type) {
		case GROUP:
			// GROUP is the only case that casts to Group, which GroupViewBuilder needs for the
			// group-specific data.
			return new GroupViewBuilder((Group) dataObject, args);
		case SEQUENCE:
			// Sequences, lights and generic devices are passed uncast as DataObject, so these
			// builders do not require a Device.
			return new SequenceViewBuilder(dataObject, args);
		case SCENE:
			return new SceneViewBuilder((Device) dataObject, args);
		// Both camera kinds share one builder and need the Camera subclass.
		case IP_CAMERA:
		case PTZ_CAMERA:
			return new CameraViewBuilder((Camera) dataObject, args);
		// All three light variants, including relative dimming, are drawn by the same
		// LightViewBuilder.
		case BINARY_LIGHT:
		case DIMMABLE_LIGHT:
		case RELATIVE_DIMMABLE_LIGHT:
			return new LightViewBuilder(dataObject, args);
		case RGB_LIGHT:
			return new RGBViewBuilder((Device) dataObject, args);
		// All seven shutter and blind variants, extended or mixed, share ShutterViewBuilder.
		case SHUTTER:
		case EXTENDED_SHUTTER:
		case MIXED_SHUTTER:
		case OTHER_SHUTTER:
		case SHUTTER_BLIND:
		case EXTENDED_SHUTTER_BLIND:
		case MIXED_SHUTTER_BLIND:
			return new ShutterViewBuilder((Device) dataObject, args);
		case WEATHER_COMFORT:
			return new WeatherComfortViewBuilder((Device) dataObject, args);
		case WEATHER_COMFORT_531:
			return new WeatherComfort531ViewBuilder((Device) dataObject, args);
		// Plain and mixed-command thermostats share a builder. Heating/cooling, generic and ATC
		// thermostats each get their own.
		case THERMOSTAT:
		case MIXED_COMMAND_THERMOSTAT:
			return new ThermostatViewBuilder((Device) dataObject, args);
		case HEATING_COOLING_THERMOSTAT:
			return new HeatingCoolingThermostatViewBuilder((Device) dataObject, args);
		case GENERIC_THERMOSTAT_DEVICE:
			return new GenericThermostatViewBuilder((Device) dataObject, args);
		case ATC_THERMOSTAT:
			return new ATCViewBuilder((Device) dataObject, args);
		case GLOBAL_MODE_SELECTOR:
			return new GlobalModeSelectorViewBuilder((Device) dataObject, args);
		case ECS_MODE_SELECTOR:
			return new ECSModeSelectorViewBuilder((Device) dataObject, args);
		case VENTILATION:
			return new VentilationViewBuilder((Device) dataObject, args);
		case ALARM_CONTROL:
			return new AlarmControlViewBuilder((Device) dataObject, args);
		case ALARM_ZONE:
			return new AlarmZoneViewBuilder((Device) dataObject, args);
		case ALARM_SENSOR:
			return new AlarmSensorViewBuilder((Device) dataObject, args);
		case GLOBAL_ALARM_CONTROL:
			return new GlobalAlarmControlViewBuilder((Device) dataObject, args);
		case BINARY_SENSOR:
			return new BinarySensorViewBuilder((Device) dataObject, args);
		case TEMPERATURE_SENSOR:
			return new TemperatureSensorViewBuilder((Device) dataObject, args);
		case HUMIDITY_SENSOR:
			return new HumiditySensorViewBuilder((Device) dataObject, args);
		case CO2_SENSOR:
			return new CO2SensorViewBuilder((Device) dataObject, args);
		case LUMINOSITY_SENSOR:
			return new LuminositySensorViewBuilder((Device) dataObject, args);
		case WIND_SPEED_SENSOR:
			return new WindSpeedSensorViewBuilder((Device) dataObject, args);
		case RAIN_SENSOR:
			return new RainSensorViewBuilder((Device) dataObject, args);
		case WEATHER_STATION:
			return new WeatherStationViewBuilder((Device) dataObject, args);
		// These four meter kinds show both power and energy. Compare the pulse meter below, which
		// shows energy only.
		case ELECTRIC_METER:
		case MIXED_ELECTRIC_METER:
		case PRODUCTION_ELECTRIC_METER:
		case SUB_ELECTRIC_METER:
			return new ElectricPowerAndEnergyViewBuilder((Device) dataObject, args);
		// A pulse meter is grouped with plain electrical energy, so it gets the energy-only view.
		case PULSE_ELECTRIC_METER:
		case ELECTRICAL_ENERGY:
			return new ElectricEnergyViewBuilder((Device) dataObject, args);
		// Power-only items get a view without the energy figures.
		case ELECTRICAL_POWER:
			return new ElectricPowerViewBuilder((Device) dataObject, args);
		case WATER_METER:
			return new WaterMeterViewBuilder((Device) dataObject, args);
		case GAS_METER:
			return new GasMeterViewBuilder((Device) dataObject, args);
		case BINARY_OUTPUT:
			return new OutputViewBuilder((Device) dataObject, args);
		case AUDIO_ZONE:
			return new AudioZoneViewBuilder((Device) dataObject, args);
		case PUSH_BUTTON:
			return new PushCommandViewBuilder((Device) dataObject, args);
		case PULSE_BUTTON:
			return new PulseCommandViewBuilder((Device) dataObject, args);
		case DEAD_MAN_BUTTON:
			return new DeadManCommandViewBuilder((Device) dataObject, args);
		case PRIORITY:
			return new PriorityViewBuilder((Device) dataObject, args);
		case GENERIC_DEVICE:
			return new GenericDeviceViewBuilder(dataObject, args);
		// Any ItemTypeEnum constant not listed above lands here. A newly added constant therefore
		// shows as a plain cell until it is given its own case.
		default:
			return new NotImplementedDeviceViewBuilder(dataObject, args);
		}
	}

	/**
	 * For the items this tablet UI has no specific view for: name, description and icon, no
	 * command.
	 */
	static class NotImplementedDeviceViewBuilder extends BasicDataObjectViewBuilder<DataObject> {

		/**
		 * Adds no state; all display comes from BasicDataObjectViewBuilder.
		 */
		NotImplementedDeviceViewBuilder(DataObject dataObject, ViewBuilderArgs args) {
			super(dataObject, args);
		}

		/**
		 * The view model type is the only thing this subclass changes compared with its base
		 * builder.
		 */
		@Override
		public int getViewModelType() {
			return DataObjectViewBuilderTypeEnum.NOT_IMPLEMENTED_DEVICE_VIEWMODEL_TYPE;
		}
	}
}
