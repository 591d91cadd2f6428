/*
 * Bundles every dependency a device view builder may need into one object that is passed around
 * instead of a long parameter list: services, listeners, image workers, resources, the fragment
 * manager, the context and two callbacks. The constructor only stores each argument in a public
 * field. Nothing is validated, copied or defaulted, so a null argument stays null, and any holder
 * can reassign a field later.
 */
package com.welvera.android.domovea.ui.common.devices.viewmodel;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.FragmentManager;

import com.welvera.android.domovea.bo.Group;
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
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.SecurityNotificationsWorker;
import com.welvera.android.domovea.ui.common.favorites.SwipeAction;
import com.welvera.android.domovea.ui.common.support.tools.IntentHelper;
import com.welvera.android.domovea.ui.common.support.tools.ResourceIdByNameResolver;
import com.welvera.android.domovea.ui.common.support.tools.image.CameraWorker;
import com.welvera.android.domovea.ui.common.support.tools.image.DomoveaResourceWorker;
import com.welvera.android.domovea.ui.common.support.tools.image.InAppBitmapWorker;
import com.welvera.android.domovea.ui.common.support.tools.task.AsyncTaskCleaner;

import java.util.List;

/**
 * All arguments that our view builders need
 */
public class ViewBuilderArgs {

	/**
	 * Two callbacks stored with the services; ViewBuilderFactory's first overload takes the same
	 * pair as separate arguments.
	 */
	public Runnable runToDetail;
	public SwipeAction runSwipeAction;
	public CommandService commandService;
	public StatusService statusService;
	public ResourceService resourceService;
	public SettingsService settingsService;
	/**
	 * Subset listeners for status, resource and history updates; the alarm helpers pass a
	 * StatusSubsetListenerImpl, with the StatusService, to StatusHandlerPattern.bind.
	 */
	public StatusSubsetListenerImpl statusListener;
	public ResourceSubsetListenerImpl resourceListener;
	public Resources resources;
	/**
	 * Three image workers; InAppBitmapWorker is the one the alarm helpers hand to smoothLoadImage
	 * for their state icons.
	 */
	public InAppBitmapWorker imageWorker;
	public DomoveaResourceWorker resourceWorker;
	public CameraWorker cameraWorker;
	public ResourceIdByNameResolver resourceIdByNameResolver;
	/**
	 * Support-library FragmentManager (android.support.v4.app), so a platform FragmentManager
	 * cannot be assigned here.
	 */
	public FragmentManager fragmentManager;
	public ItemsService itemsService;
	public SecurityNotificationsWorker notificationsWorker;
	public IntentHelper intentHelper;
	public ConnectionService connectionService;
	public HistoryService historyService;
	public EnergyService energyService;
	public ServerTimeService serverTimeService;
	public HistorySubsetListener historyListener;
	/**
	 * Groups that directly contain the object; the list reference is kept as is, so later changes
	 * to the caller's list are visible here.
	 */
	public List<Group> directParents;
	public AsyncTaskCleaner asyncTaskCleaner;
	public Context context;

	/**
	 * The parameter order differs from the field order: directParents comes right after
	 * connectionService and before historyService, energyService and serverTimeService, so callers
	 * must follow this signature rather than the field list.
	 */
	public ViewBuilderArgs(Runnable runToDetail, SwipeAction runSwipeAction, CommandService commandService, StatusService
			statusService, ResourceService resourceService, SettingsService settingsService, StatusSubsetListenerImpl statusListener,
	                       ResourceSubsetListenerImpl
			                       resourceListener, Resources resources, InAppBitmapWorker imageWorker, DomoveaResourceWorker resourceWorker,
	                       CameraWorker cameraWorker, ResourceIdByNameResolver resourceIdByNameResolver, FragmentManager fragmentManager, ItemsService
			                       itemsService, SecurityNotificationsWorker notificationsWorker, IntentHelper intentHelper, ConnectionService
			                       connectionService, List<Group> directParents,
	                       HistoryService historyService, EnergyService energyService, ServerTimeService serverTimeService,
	                       HistorySubsetListener historyListener, AsyncTaskCleaner asyncTaskCleaner, Context context) {
		this.runToDetail = runToDetail;
		this.runSwipeAction = runSwipeAction;
		this.commandService = commandService;
		this.statusService = statusService;
		this.resourceService = resourceService;
		this.statusListener = statusListener;
		this.settingsService = settingsService;
		this.resourceListener = resourceListener;
		this.resources = resources;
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
		this.directParents = directParents;
		this.asyncTaskCleaner = asyncTaskCleaner;
		this.context = context;
	}
}
