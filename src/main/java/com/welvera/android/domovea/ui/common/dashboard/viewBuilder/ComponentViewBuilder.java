/*
 * Creates dashboard component view builders, with one factory method for each dashboard model
 * type, each returning a DashboardComponentViewBuilder. The constructor stores a fixed set of
 * services, listeners, workers and helpers. Each factory call packs them, together with the
 * caller's runnable, into a new ViewBuilderArgs and passes that and the model to the matching
 * builder. Seven of the ten factories first read a shortcut setting from SettingsService and, when
 * it is off, pass neutralRunnable in place of the caller's runnable.
 */
package com.welvera.android.domovea.ui.common.dashboard.viewBuilder;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.FragmentManager;

import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.connection.ConnectionService;
import com.welvera.android.domovea.services.energy.EnergyService;
import com.welvera.android.domovea.services.history.HistoryService;
import com.welvera.android.domovea.services.items.ItemsService;
import com.welvera.android.domovea.services.resource.ResourceService;
import com.welvera.android.domovea.services.settings.SettingsService;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.services.time.ServerTimeService;
import com.welvera.android.domovea.ui.common.dashboard.model.DashboardAutomatismModel;
import com.welvera.android.domovea.ui.common.dashboard.model.DashboardCameraEnergyModel;
import com.welvera.android.domovea.ui.common.dashboard.model.DashboardCameraModel;
import com.welvera.android.domovea.ui.common.dashboard.model.DashboardGroupModel;
import com.welvera.android.domovea.ui.common.dashboard.model.DashboardHomeStatusModel;
import com.welvera.android.domovea.ui.common.dashboard.model.DashboardNotificationsModel;
import com.welvera.android.domovea.ui.common.dashboard.model.DashboardSecurityModel;
import com.welvera.android.domovea.ui.common.dashboard.model.DashboardSequenceModel;
import com.welvera.android.domovea.ui.common.dashboard.model.DashboardThermostatModel;
import com.welvera.android.domovea.ui.common.dashboard.viewmodel.DashboardComponentViewBuilder;
import com.welvera.android.domovea.ui.common.dashboard.viewmodel.impl.automatism.AutomatismDashBoardComponentViewBuilder;
import com.welvera.android.domovea.ui.common.dashboard.viewmodel.impl.camera.CameraDashboardComponentViewBuilder;
import com.welvera.android.domovea.ui.common.dashboard.viewmodel.impl.homeStatus.HomeStatusComponentViewBuilder;
import com.welvera.android.domovea.ui.common.dashboard.viewmodel.impl.hvac.ThermostatGroupComponentViewBuilder;
import com.welvera.android.domovea.ui.common.dashboard.viewmodel.impl.light.LightComponentViewBuilder;
import com.welvera.android.domovea.ui.common.dashboard.viewmodel.impl.multienergy.CameraEnergyDashboardComponentViewBuilder;
import com.welvera.android.domovea.ui.common.dashboard.viewmodel.impl.notification.NotificationDashboardComponentViewBuilder;
import com.welvera.android.domovea.ui.common.dashboard.viewmodel.impl.security.SecurityDashboardComponentViewBuilder;
import com.welvera.android.domovea.ui.common.dashboard.viewmodel.impl.sequence.SequenceDashboardComponentViewBuilder;
import com.welvera.android.domovea.ui.common.dashboard.viewmodel.impl.shutter.ShutterComponentViewBuilder;
import com.welvera.android.domovea.ui.common.devices.tools.HistorySubsetListener;
import com.welvera.android.domovea.ui.common.devices.tools.ResourceSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.SecurityNotificationsWorker;
import com.welvera.android.domovea.ui.common.support.tools.IntentHelper;
import com.welvera.android.domovea.ui.common.support.tools.ResourceIdByNameResolver;
import com.welvera.android.domovea.ui.common.support.tools.image.CameraWorker;
import com.welvera.android.domovea.ui.common.support.tools.image.DomoveaResourceWorker;
import com.welvera.android.domovea.ui.common.support.tools.image.InAppBitmapWorker;
import com.welvera.android.domovea.ui.common.support.tools.task.AsyncTaskCleaner;

import java.util.List;

/**
 * Class in charge of creating component (element) view builder based on their data model.
 */
public class ComponentViewBuilder {

    /** Common Arguments */
    private final Resources resources;
    /**
     * Shared collaborators, set once in the constructor and passed unchanged into every
     * ViewBuilderArgs built here, so all builders from one instance use the same service, listener
     * and worker objects.
     */
    private final CommandService commandService;
    private final StatusService statusService;
    private final ResourceService resourceService;
    private final ConnectionService connectionService;
    private final StatusSubsetListenerImpl statusListener;
    private final ResourceSubsetListenerImpl resourceListener;
    private HistorySubsetListener historyListener;
    private final InAppBitmapWorker imageWorker;
    private final DomoveaResourceWorker resourceWorker;
    private final CameraWorker cameraWorker;
    private final SettingsService settingsService;
    private final HistoryService historyService;
    private final ResourceIdByNameResolver resourceIdByNameResolver;
    private final FragmentManager fragmentManager;
    private final ItemsService itemsService;
    private final SecurityNotificationsWorker notificationsWorker;
    private final IntentHelper intentHelper;
    private final EnergyService energyService;
    private final ServerTimeService serverTimeService;
    private final AsyncTaskCleaner asyncTaskCleaner;
    private Context context;
    
    /**
     * Empty action used in place of the caller's runnable when a shortcut setting is off; builders
     * still receive a non-null runnable, and one instance serves them all because it holds no
     * state.
     */
    private Runnable neutralRunnable = new Runnable() {

		@Override
		public void run() {
			// Do nothing...
		}
	};
	
    /**
     * Stores each argument without null checks. The parameter order differs from the order used
     * for ViewBuilderArgs, so match arguments by name when adding one.
     */
    public ComponentViewBuilder(Resources resources, CommandService commandService, StatusService statusService, ResourceService resourceService, 
    		StatusSubsetListenerImpl statusListener, ResourceSubsetListenerImpl resourceListener, InAppBitmapWorker imageWorker,
    	    	    DomoveaResourceWorker resourceWorker, CameraWorker cameraWorker, ResourceIdByNameResolver resourceIdByNameResolver, FragmentManager fragmentManager, ItemsService itemsService, SecurityNotificationsWorker notificationsWorker, IntentHelper intentHelper, ConnectionService connectionService, SettingsService settingsService, HistoryService historyService, EnergyService energyService, ServerTimeService serverTimeService, HistorySubsetListener historyListener, AsyncTaskCleaner asyncTaskCleaner, Context context) {

    	this.resources = resources;
    	this.commandService = commandService;
    	this.statusService = statusService;
    	this.resourceService = resourceService;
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
		this.settingsService = settingsService;
		this.historyService = historyService;
		this.energyService = energyService;
		this.serverTimeService = serverTimeService;
		this.historyListener = historyListener;
		this.asyncTaskCleaner = asyncTaskCleaner;
		this.context = context;
    }

    /**
     * Lights: the devices shortcut setting is read on each call, so turning it off affects only
     * builders created after that.
     */
    public DashboardComponentViewBuilder createLightComponentViewBuilder(DashboardGroupModel model, Runnable runToDetail) {
    	
    	if(!settingsService.showDevicesShortcut())
    		runToDetail = neutralRunnable;
    	
    	
    	// Positional constructor whose argument order must match ViewBuilderArgs exactly; every
    	// factory here passes the same list, with null in the second and nineteenth positions.
    	ViewBuilderArgs args = new ViewBuilderArgs(runToDetail, null, commandService, statusService, resourceService, settingsService, statusListener, resourceListener, resources, imageWorker, resourceWorker, cameraWorker, resourceIdByNameResolver, fragmentManager, itemsService, notificationsWorker, intentHelper, connectionService, null, historyService, energyService, serverTimeService, historyListener, asyncTaskCleaner, context);

	    return new LightComponentViewBuilder(model, args);
    }
    
	/**
	 * Shutters: takes the shutter DataObject list as well as the group model and passes both, with
	 * the args, to ShutterComponentViewBuilder; it checks the same devices setting as lights and
	 * thermostats.
	 */
	public DashboardComponentViewBuilder createShutterComponentViewBuilder(List<DataObject> shutters, DashboardGroupModel model, Runnable runToDetail) {
    	    	
    	if(!settingsService.showDevicesShortcut())
    		runToDetail = neutralRunnable;
    	
    	ViewBuilderArgs args = new ViewBuilderArgs(runToDetail, null, commandService, statusService, resourceService, settingsService, statusListener, resourceListener, resources, imageWorker, resourceWorker, cameraWorker, resourceIdByNameResolver, fragmentManager, itemsService, notificationsWorker, intentHelper, connectionService, null, historyService, energyService, serverTimeService, historyListener, asyncTaskCleaner, context);

    	return new ShutterComponentViewBuilder(shutters, model, args);
    }
    
    /**
     * Home status has no shortcut check: the caller's runnable is passed as given, so a null
     * runnable reaches the builder as null.
     */
    public DashboardComponentViewBuilder createHomeStatusComponentViewBuilder(DashboardHomeStatusModel model, Runnable runToDetail) {
    	
    	
    	ViewBuilderArgs args = new ViewBuilderArgs(runToDetail, null, commandService, statusService, resourceService, settingsService, statusListener, resourceListener, resources, imageWorker, resourceWorker, cameraWorker, resourceIdByNameResolver, fragmentManager, itemsService, notificationsWorker, intentHelper, connectionService, null, historyService, energyService, serverTimeService, historyListener, asyncTaskCleaner, context);

    	return new HomeStatusComponentViewBuilder(model, args);
    }

    
	/**
	 * Thermostat groups share showDevicesShortcut with lights and shutters, so that one setting
	 * replaces the runnable for all three kinds together.
	 */
	public DashboardComponentViewBuilder createThermostatGroupComponentViewBuilder(DashboardThermostatModel model, Runnable runToDetail) {

    	if(!settingsService.showDevicesShortcut())
    		runToDetail = neutralRunnable;
    	
    	ViewBuilderArgs args = new ViewBuilderArgs(runToDetail, null, commandService, statusService, resourceService, settingsService, statusListener, resourceListener, resources, imageWorker, resourceWorker, cameraWorker, resourceIdByNameResolver, fragmentManager, itemsService, notificationsWorker, intentHelper, connectionService, null, historyService, energyService, serverTimeService, historyListener, asyncTaskCleaner, context);

    	return new ThermostatGroupComponentViewBuilder(model, args);
    }
    
    /**
     * The security tile reads its own setting, showSecurityShortcut, independently of the devices
     * setting.
     */
    public DashboardComponentViewBuilder createSecurityComponentViewBuilder(DashboardSecurityModel model, Runnable runToDetail) {

    	if(!settingsService.showSecurityShortcut())
    		runToDetail = neutralRunnable;
    	
    	ViewBuilderArgs args = new ViewBuilderArgs(runToDetail, null, commandService, statusService, resourceService, settingsService, statusListener, resourceListener, resources, imageWorker, resourceWorker, cameraWorker, resourceIdByNameResolver, fragmentManager, itemsService, notificationsWorker, intentHelper, connectionService, null, historyService, energyService, serverTimeService, historyListener, asyncTaskCleaner, context);

    	return new SecurityDashboardComponentViewBuilder(model, args);
    }
    
    /**
     * Notifications, like home status and camera energy, skip the settings check and use the
     * runnable as given.
     */
    public DashboardComponentViewBuilder createNotificationComponentViewBuilder(DashboardNotificationsModel model, Runnable runToDetail) {
    	    	
    	ViewBuilderArgs args = new ViewBuilderArgs(runToDetail, null, commandService, statusService, resourceService, settingsService, statusListener, resourceListener, resources, imageWorker, resourceWorker, cameraWorker, resourceIdByNameResolver, fragmentManager, itemsService, notificationsWorker, intentHelper, connectionService, null, historyService, energyService, serverTimeService, historyListener, asyncTaskCleaner, context);

    	return new NotificationDashboardComponentViewBuilder(model, args);
    }
    
    /**
     * Sequences and automatisms both read showAutomationsShortcut, so one setting decides the
     * runnable for both tiles.
     */
    public DashboardComponentViewBuilder createSequenceComponentViewBuilder(DashboardSequenceModel model, Runnable runToDetail) {
 
    	if(!settingsService.showAutomationsShortcut())
    		runToDetail = neutralRunnable;
    	
    	ViewBuilderArgs args = new ViewBuilderArgs(runToDetail, null, commandService, statusService, resourceService, settingsService, statusListener, resourceListener, resources, imageWorker, resourceWorker, cameraWorker, resourceIdByNameResolver, fragmentManager, itemsService, notificationsWorker, intentHelper, connectionService, null, historyService, energyService, serverTimeService, historyListener, asyncTaskCleaner, context);

    	return new SequenceDashboardComponentViewBuilder(model, args);
    }
    
    /**
     * The only factory with an extra flag: reduceInformation goes unchanged to
     * AutomatismDashBoardComponentViewBuilder as its third argument, after the model and the args.
     */
    public DashboardComponentViewBuilder createAutomatismComponentViewBuilder(DashboardAutomatismModel automatismModel, boolean reduceInformation, Runnable runToDetail) {
    	
    	if(!settingsService.showAutomationsShortcut())
    		runToDetail = neutralRunnable;
    	
    	ViewBuilderArgs args = new ViewBuilderArgs(runToDetail, null, commandService, statusService, resourceService, settingsService, statusListener, resourceListener, resources, imageWorker, resourceWorker, cameraWorker, resourceIdByNameResolver, fragmentManager, itemsService, notificationsWorker, intentHelper, connectionService, null, historyService, energyService, serverTimeService, historyListener, asyncTaskCleaner, context);
    	
    	return new AutomatismDashBoardComponentViewBuilder(automatismModel, args, reduceInformation);
    }
    
    /**
     * The camera tile checks showCamerasShortcut; the camera energy factory below does no such
     * check.
     */
    public DashboardComponentViewBuilder createCameraComponentViewBuilder(DashboardCameraModel model, Runnable runToDetail) {

    	if(!settingsService.showCamerasShortcut())
    		runToDetail = neutralRunnable;
    	
    	ViewBuilderArgs args = new ViewBuilderArgs(runToDetail, null, commandService, statusService, resourceService, settingsService, statusListener, resourceListener, resources, imageWorker, resourceWorker, cameraWorker, resourceIdByNameResolver, fragmentManager, itemsService, notificationsWorker, intentHelper, connectionService, null, historyService, energyService, serverTimeService, historyListener, asyncTaskCleaner, context);
    	
    	return new CameraDashboardComponentViewBuilder(model, args);
    }
    
    /**
     * Passes the DashboardCameraEnergyModel and the caller's runnable straight through, with no
     * settings check.
     */
    public DashboardComponentViewBuilder createCameraEnergyComponentViewBuilder(DashboardCameraEnergyModel model, Runnable runToDetail) {
    	    	
    	ViewBuilderArgs args = new ViewBuilderArgs(runToDetail, null, commandService, statusService, resourceService, settingsService, statusListener, resourceListener, resources, imageWorker, resourceWorker, cameraWorker, resourceIdByNameResolver, fragmentManager, itemsService, notificationsWorker, intentHelper, connectionService, null, historyService, energyService, serverTimeService, historyListener, asyncTaskCleaner, context);
    	
    	return new CameraEnergyDashboardComponentViewBuilder(model, args);
    }

}
