/*
 * Keeps one set of services, listeners, image workers, the FragmentManager and a Context, and
 * builds a ModelViewBuilder for each kind of dashboard card. Every create method packs those
 * stored fields into a fresh ViewBuilderArgs and passes it, with the card's model, to the matching
 * concrete builder. Between methods the args differ only in the first slot: the caller's detail
 * Runnable, or null for the temperature card. The second and nineteenth slots are null in every
 * method. The shutter and energy builders take one more argument each: the shutter list, and a
 * Manager.
 */
package com.welvera.android.domovea.ui.smartphone.dashboard.viewbuilder;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.FragmentManager;

import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.services.Manager;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.connection.ConnectionService;
import com.welvera.android.domovea.services.energy.EnergyService;
import com.welvera.android.domovea.services.history.HistoryService;
import com.welvera.android.domovea.services.items.ItemsService;
import com.welvera.android.domovea.services.resource.ResourceService;
import com.welvera.android.domovea.services.settings.SettingsService;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.services.time.ServerTimeService;
import com.welvera.android.domovea.ui.common.dashboard.model.DashboardEnergyModel;
import com.welvera.android.domovea.ui.common.dashboard.model.DashboardGroupModel;
import com.welvera.android.domovea.ui.common.dashboard.model.DashboardHomeStatusModel;
import com.welvera.android.domovea.ui.common.dashboard.model.DashboardNotificationModel;
import com.welvera.android.domovea.ui.common.dashboard.model.DashboardSecurityModel;
import com.welvera.android.domovea.ui.common.dashboard.model.DashboardTemperatureModel;
import com.welvera.android.domovea.ui.common.dashboard.model.DashboardThermostatModel;
import com.welvera.android.domovea.ui.common.devices.tools.HistorySubsetListener;
import com.welvera.android.domovea.ui.common.devices.tools.ResourceSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ModelViewBuilder;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.SecurityNotificationsWorker;
import com.welvera.android.domovea.ui.common.support.tools.IntentHelper;
import com.welvera.android.domovea.ui.common.support.tools.ResourceIdByNameResolver;
import com.welvera.android.domovea.ui.common.support.tools.image.CameraWorker;
import com.welvera.android.domovea.ui.common.support.tools.image.DomoveaResourceWorker;
import com.welvera.android.domovea.ui.common.support.tools.image.InAppBitmapWorker;
import com.welvera.android.domovea.ui.common.support.tools.task.AsyncTaskCleaner;

import java.util.List;

public class CellViewBuilderFactory {
	/**
	 * This field and the ones below are never read by this class itself. They are only forwarded,
	 * in the same order, into each ViewBuilderArgs.
	 */
	private final StatusService statusService;
	private final ResourceService resourceService;
	private final SettingsService settingsService;
	private final CommandService commandService;
	private final StatusSubsetListenerImpl statusListener;
	private final ResourceSubsetListenerImpl resourceListener;
	private final Resources resources;
	private final InAppBitmapWorker imageWorker;
	private final DomoveaResourceWorker resourceWorker;
	private final CameraWorker cameraWorker;
	private final ResourceIdByNameResolver resourceIdByNameResolver;
	private final FragmentManager fragmentManager;
	private final ItemsService itemsService;
	private final SecurityNotificationsWorker notificationsWorker;
	private final IntentHelper intentHelper;
	/**
	 * Not final, unlike most fields, but it is assigned only in the constructor here. The same
	 * holds for historyListener and context.
	 */
	private ConnectionService connectionService;
	private final HistoryService historyService;
	private final EnergyService energyService;
	private final ServerTimeService serverTimeService;
	private HistorySubsetListener historyListener;
	private final AsyncTaskCleaner asyncTaskCleaner;

	private Context context ;

	/**
	 * Only stores references and checks nothing for null. A null dependency therefore reaches
	 * every builder created later, not this constructor.
	 */
	public CellViewBuilderFactory(Resources resources, CommandService commandService, StatusService statusService, ResourceService resourceService, SettingsService settingsService, StatusSubsetListenerImpl statusListener, ResourceSubsetListenerImpl resourceListener, InAppBitmapWorker imageWorker, DomoveaResourceWorker resourceWorker, 
			CameraWorker cameraWorker, ResourceIdByNameResolver resourceIdByNameResolver, FragmentManager fragmentManager, ItemsService itemsService, SecurityNotificationsWorker notificationsWorker, IntentHelper intentHelper, ConnectionService connectionService, 
			HistoryService historyService, EnergyService energyService, ServerTimeService serverTimeService, HistorySubsetListener historyListener, AsyncTaskCleaner asyncTaskCleaner, Context context) {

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

	public ModelViewBuilder createNotificationCellViewBuilder(DashboardNotificationModel dataObject, Runnable runToDetail){
		
		// The argument order must match ViewBuilderArgs' constructor. runToDetail goes first, and
		// the second and nineteenth slots are filled with null, as in every other create method.
		ViewBuilderArgs args = new ViewBuilderArgs(runToDetail, null, commandService, statusService, resourceService, settingsService, statusListener, resourceListener, resources, imageWorker, resourceWorker, cameraWorker, resourceIdByNameResolver, fragmentManager, itemsService, notificationsWorker,intentHelper, connectionService, null, historyService, energyService, serverTimeService, historyListener, asyncTaskCleaner, context);

		// A new ViewBuilderArgs is made per call, so no two builders share an args instance.
		return new NotificationCellViewBuilder(dataObject, args);
	}
	public ModelViewBuilder createHomeStatusCellViewBuilder(DashboardHomeStatusModel dataObject, Runnable runToDetail){

		// Same args layout as the notification cell. runToDetail is forwarded to
		// HomeStatusCellViewBuilder.
		ViewBuilderArgs args = new ViewBuilderArgs(runToDetail, null, commandService, statusService, resourceService, settingsService, statusListener, resourceListener, resources, imageWorker, resourceWorker, cameraWorker, resourceIdByNameResolver, fragmentManager, itemsService, notificationsWorker,intentHelper, connectionService, null, historyService, energyService, serverTimeService, historyListener, asyncTaskCleaner, context);

		return new HomeStatusCellViewBuilder(dataObject, args);
	}

	public ModelViewBuilder createTemperatureCellViewBuilder(DashboardTemperatureModel dataObject) {
		
		// The only create method without a Runnable parameter. The first slot, which carries
		// runToDetail elsewhere, is null here.
		ViewBuilderArgs args = new ViewBuilderArgs(null, null, commandService, statusService, resourceService, settingsService, statusListener, resourceListener, resources, imageWorker, resourceWorker, cameraWorker, resourceIdByNameResolver, fragmentManager, itemsService, notificationsWorker,intentHelper, connectionService, null, historyService, energyService, serverTimeService, historyListener, asyncTaskCleaner, context);
		
		return new TemperatureCellViewBuilder(dataObject, args);
	}

	public ModelViewBuilder createLightViewBuilder(DashboardGroupModel dataObject, Runnable runToDetail) {

		// The light card gets just the group model and args. It receives no device list, unlike
		// the shutter card.
		ViewBuilderArgs args = new ViewBuilderArgs(runToDetail, null, commandService, statusService, resourceService, settingsService, statusListener, resourceListener, resources, imageWorker, resourceWorker, cameraWorker, resourceIdByNameResolver, fragmentManager, itemsService, notificationsWorker,intentHelper, connectionService, null, historyService, energyService, serverTimeService, historyListener, asyncTaskCleaner, context);
		
		return new LightGroupCellViewBuilder(dataObject, args);
	}
	/**
	 * The shutter list is handed to the builder as a separate constructor argument next to the
	 * args, not through ViewBuilderArgs.
	 */
	public ModelViewBuilder createShutterViewBuilder(List<DataObject> shutters , DashboardGroupModel dataObject, Runnable runToDetail) {

		ViewBuilderArgs args = new ViewBuilderArgs(runToDetail, null, commandService, statusService, resourceService, settingsService, statusListener, resourceListener, resources, imageWorker, resourceWorker, cameraWorker, resourceIdByNameResolver, fragmentManager, itemsService, notificationsWorker,intentHelper, connectionService, null, historyService, energyService, serverTimeService, historyListener, asyncTaskCleaner, context);
		
		return new ShutterGroupCellViewBuilder(dataObject, args, shutters);
	}

	public ModelViewBuilder createThermostatViewBuilder(DashboardThermostatModel dataObject, Runnable runToDetail) {

		// Identical args layout. Only the DashboardThermostatModel decides what the thermostat
		// cell shows.
		ViewBuilderArgs args = new ViewBuilderArgs(runToDetail, null, commandService, statusService, resourceService, settingsService, statusListener, resourceListener, resources, imageWorker, resourceWorker, cameraWorker, resourceIdByNameResolver, fragmentManager, itemsService, notificationsWorker,intentHelper, connectionService, null, historyService, energyService, serverTimeService, historyListener, asyncTaskCleaner, context);
		
		return new ThermostatGroupCellViewBuilder(dataObject, args);
	}

	public ModelViewBuilder createSecurityViewBuilder(DashboardSecurityModel dataObject, Runnable runToDetail) {
		
		// Same layout again. The security builder gets notificationsWorker through the args like
		// every other builder.
		ViewBuilderArgs args = new ViewBuilderArgs(runToDetail, null, commandService, statusService, resourceService, settingsService, statusListener, resourceListener, resources, imageWorker, resourceWorker, cameraWorker, resourceIdByNameResolver, fragmentManager, itemsService, notificationsWorker,intentHelper, connectionService, null, historyService, energyService, serverTimeService, historyListener, asyncTaskCleaner, context);
		
		return new SecurityGroupCellViewBuilder(dataObject, args);
	}

	/**
	 * The caller's Manager goes straight to EnergySynthesisCellViewBuilder, because
	 * ViewBuilderArgs has no slot for it.
	 */
	public ModelViewBuilder createDashBoardEnergyModel(DashboardEnergyModel dataObject, Runnable runtoDetail, Manager manager) {

		ViewBuilderArgs args = new ViewBuilderArgs(runtoDetail, null, commandService, statusService, resourceService, settingsService, statusListener, resourceListener, resources, imageWorker, resourceWorker, cameraWorker, resourceIdByNameResolver, fragmentManager, itemsService, notificationsWorker,intentHelper, connectionService, null, historyService, energyService, serverTimeService, historyListener, asyncTaskCleaner, context);

		return new EnergySynthesisCellViewBuilder(dataObject, args, manager);
	}


}
