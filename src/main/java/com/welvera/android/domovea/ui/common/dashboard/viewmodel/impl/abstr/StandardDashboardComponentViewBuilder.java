/*
 * Base of the dashboard tile builders. The constructor copies the dashboard model and every
 * collaborator out of a ViewBuilderArgs into final protected fields, which subclasses and their
 * helpers read afterward. prepareDashboardComponentView is the one public entry: it attaches the
 * detail action to the item view, then hands the item's component ViewStub to the subclass's
 * prepareComponentView. Subclasses differ only in how they inflate and fill that stub.
 */
package com.welvera.android.domovea.ui.common.dashboard.viewmodel.impl.abstr;

import android.content.res.Resources;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.connection.ConnectionService;
import com.welvera.android.domovea.services.items.ItemsService;
import com.welvera.android.domovea.services.resource.ResourceService;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.ui.common.dashboard.model.DashboardModel;
import com.welvera.android.domovea.ui.common.dashboard.view.abstr.DashboardItemView;
import com.welvera.android.domovea.ui.common.dashboard.viewmodel.DashboardComponentViewBuilder;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.SecurityNotificationsWorker;
import com.welvera.android.domovea.ui.common.favorites.SwipeAction;
import com.welvera.android.domovea.ui.common.support.tools.IntentHelper;
import com.welvera.android.domovea.ui.common.support.tools.ResourceIdByNameResolver;
import com.welvera.android.domovea.ui.common.support.tools.image.CameraWorker;
import com.welvera.android.domovea.ui.common.support.tools.image.DomoveaResourceWorker;
import com.welvera.android.domovea.ui.common.support.tools.image.InAppBitmapWorker;

public abstract class StandardDashboardComponentViewBuilder<T> implements DashboardComponentViewBuilder {

	final static String TAG =StandardDashboardComponentViewBuilder.class.getSimpleName();


	/**
	 * Some subclasses also keep their own typed reference to this same model object, such as a
	 * home-status or group model.
	 */
	protected final DashboardModel model;
	protected final Runnable runToDetail;
	protected final SwipeAction runSwipeAction;
	protected final CommandService commandService;
	protected final ItemsService itemsService;
	protected final StatusService statusService;
	protected final ResourceService resourceService;
	/**
	 * Helpers built by subclasses, such as the home-status helper, receive this same listener
	 * instance.
	 */
	protected final StatusSubsetListenerImpl statusListener;
	protected final Resources resources;
	protected final InAppBitmapWorker imageWorker;
	protected final DomoveaResourceWorker resourceWorker;
	protected final CameraWorker cameraWorker;
	protected final ResourceIdByNameResolver resourceIdByNameResolver;
	protected final FragmentManager fragmentManager;
	protected final SecurityNotificationsWorker notificationsWorker;
	protected final IntentHelper intentHelper;
	protected final ConnectionService connectionService;

	/**
	 * Values are copied once, so later reassignment of the args object's fields is not seen by
	 * this builder. Subclass constructors can use these fields only after their call to super.
	 */
	protected StandardDashboardComponentViewBuilder(DashboardModel model, ViewBuilderArgs viewBuilderArgs) {

		this.model = model;

		this.runToDetail = viewBuilderArgs.runToDetail;
		this.runSwipeAction = viewBuilderArgs.runSwipeAction;
		this.commandService = viewBuilderArgs.commandService;
		this.itemsService = viewBuilderArgs.itemsService;
		this.statusService = viewBuilderArgs.statusService;
		this.resourceService = viewBuilderArgs.resourceService;
		this.statusListener = viewBuilderArgs.statusListener;
		this.resources = viewBuilderArgs.resources;
		this.imageWorker = viewBuilderArgs.imageWorker;
		this.resourceWorker = viewBuilderArgs.resourceWorker;
		this.cameraWorker = viewBuilderArgs.cameraWorker;
		this.resourceIdByNameResolver = viewBuilderArgs.resourceIdByNameResolver;
		this.fragmentManager = viewBuilderArgs.fragmentManager;
		this.notificationsWorker = viewBuilderArgs.notificationsWorker;
		this.intentHelper = viewBuilderArgs.intentHelper;
		this.connectionService = viewBuilderArgs.connectionService;
	}

	@Override
	public View prepareDashboardComponentView(LayoutInflater inflater, DashboardItemView dashboardItemView) {
		// The detail action goes on the item view itself, not on the component view inflated
		// below.
		dashboardItemView.setActionOntouch(runToDetail);

		// The stub must not have been inflated yet. Each subclass shown calls ViewStub.inflate,
		// which throws IllegalStateException once the stub has left its parent, so each item view
		// can be prepared only once.
		return prepareComponentView(inflater, dashboardItemView.getComponentpartViewStub());
	}



	/**
	 * Implementations set the stub's layout, inflate it and return the inflated view, which
	 * becomes the result of prepareDashboardComponentView.
	 */
	protected abstract View prepareComponentView(LayoutInflater inflater, ViewStub convertView);

}
