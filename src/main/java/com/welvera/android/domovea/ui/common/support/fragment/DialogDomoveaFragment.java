package com.welvera.android.domovea.ui.common.support.fragment;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.DialogFragment;
import android.util.Log;

import com.welvera.android.domovea.bo.Server;
import com.welvera.android.domovea.services.Manager;
import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.connection.ConnectionService;
import com.welvera.android.domovea.services.history.HistoryService;
import com.welvera.android.domovea.services.notifications.NotificationService;
import com.welvera.android.domovea.services.resource.ResourceService;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.ui.common.devices.tools.HistorySubsetListener;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.SecurityNotificationsWorker;
import com.welvera.android.domovea.ui.common.support.tools.IntentHelper;
import com.welvera.android.domovea.ui.common.support.tools.ResourceIdByNameResolver;
import com.welvera.android.domovea.ui.common.support.tools.image.CameraWorker;
import com.welvera.android.domovea.ui.common.support.tools.image.CameraWorkerImpl;
import com.welvera.android.domovea.ui.common.support.tools.image.DomoveaResourceWorker;
import com.welvera.android.domovea.ui.common.support.tools.image.DomoveaResourceWorkerImpl;
import com.welvera.android.domovea.ui.common.support.tools.image.ImageCache;
import com.welvera.android.domovea.ui.common.support.tools.image.InAppBitmapWorker;
import com.welvera.android.domovea.ui.common.support.tools.image.InAppBitmapWorkerImpl;
import com.welvera.android.domovea.ui.common.support.tools.task.AsyncTaskCleaner;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Domovea DialogFragment: the dialog counterpart of the BindedDomoveaFragment family. It binds to
 * the Manager itself once its view exists, calls {@link #onManagerReady()} then, and
 * {@link #onRestartAndManagerReady()} on each later start. It holds the context, the intent helper,
 * the image workers, an AsyncTaskCleaner cleaned on stop, and status, history and security
 * notification listeners removed when it is destroyed.
 */
public abstract class DialogDomoveaFragment extends DialogFragment {

	private static final String TAG = DialogDomoveaFragment.class.getSimpleName();

	private static final String IN_MEMORY_CACHE_NAME = "IN_MEMORY_BITMAP";
	private static final String DOMOVEA_RESOURCE_CACHE_NAME = "RESOURCE_BITMAP";

	/**
	 * Last manager seen by any dialog, held weakly. A dialog opened while it is ready uses it at
	 * its first resume instead of waiting for its own binding callback.
	 */
	private static WeakReference<Manager> sharedManagerWeakReference = null;
	private static final Object sharedManagerLock = new Object();

	protected Context ctx;
	protected IntentHelper intentHelper;
	protected Bundle savedInstanceState;
	protected Manager manager;

	protected ResourceIdByNameResolver resourceIdByNameResolver;
	protected InAppBitmapWorker imageWorker;
	protected ImageCache inMemoryCache;
	/** Created when the manager is ready, since they need its services. */
	protected CameraWorker cameraWorker;
	protected DomoveaResourceWorker resourceWorker;
	private ExecutorService imageExecutor;
	private ExecutorService workerPool;

	/** Cleaned on every stop. */
	protected AsyncTaskCleaner asyncTaskCleaner = new AsyncTaskCleaner();

	private StatusSubsetListenerImpl statusListener;
	private StatusService statusService;
	@SuppressWarnings("rawtypes")
	private HistorySubsetListener historyListener;
	private HistoryService historyService;
	private SecurityNotificationsWorker securityNotificationsWorker;

	private boolean onManagerReadyDone = false;
	/** Binds the nested BindedDomoveaFragments once this dialog's manager is ready. */
	private final OnManagerReadyFragmentDispatcher onManagerReadyFragmentDispatcher = new OnManagerReadyFragmentDispatcher();
	private boolean needUnbind = false;
	private boolean isFastTrack = false;
	private boolean firstStart = true;
	private boolean firstResume = true;

	private final ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			manager = ((Manager.LocalBinder) service).getService();
			synchronized (sharedManagerLock) {
				if (sharedManagerWeakReference == null || sharedManagerWeakReference.get() != manager) {
					sharedManagerWeakReference = new WeakReference<Manager>(manager);
				}
			}
			// On fast track the work is done at the first resume.
			if (!isFastTrack) {
				performOnManagerReady();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			manager = null;
		}
	};

	/** Called by a nested BindedDomoveaFragment when it is attached. */
	public void onAttachNestedFragment(android.support.v4.app.Fragment nestedFragment) {
		onManagerReadyFragmentDispatcher.onAttachFragment(nestedFragment);
	}

	/** Binds the nested fragments attached after this dialog's manager became ready. */
	public void notifyRemainingNestedFragmentsIfNeeded() {
		onManagerReadyFragmentDispatcher.notifyRemainingFragmentsIfNeeded();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		ctx = activity;
		intentHelper = new IntentHelper(activity, activity.getTitle());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.savedInstanceState = savedInstanceState;
		resourceIdByNameResolver = new ResourceIdByNameResolver(ctx);
		imageExecutor = Executors.newSingleThreadExecutor();
		imageWorker = new InAppBitmapWorkerImpl(ctx, imageExecutor);

		// Same in-memory cache as the other fragments: a quarter of the memory class.
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		ImageCache.ImageCacheParams params = new ImageCache.ImageCacheParams(IN_MEMORY_CACHE_NAME);
		params.memCacheSize = 2 * 1024 * 1024 * am.getMemoryClass() / 8;
		params.memoryCacheEnabled = true;
		params.diskCacheEnabled = false;
		inMemoryCache = ImageCache.findOrCreateCache(getActivity(), params);
		imageWorker.setImageCache(inMemoryCache);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The view exists from here on, so onManagerReady can fill it.
		if (!needUnbind) {
			doBindManager();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (isRestarted() && onManagerReadyDone) {
			setWorkersExitTasksEarly(false);
			onRestartAndManagerReady();
			onManagerReadyFragmentDispatcher.notifyFragmentsForRestart();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (firstResume && isFastTrack) {
			if (manager == null) {
				throw new IllegalStateException("FastTrack and no manager available");
			}
			performOnManagerReady();
		}
	}

	@Override
	public void onPause() {
		firstResume = false;
		super.onPause();
	}

	@Override
	public void onStop() {
		asyncTaskCleaner.clean();
		setWorkersExitTasksEarly(true);
		firstStart = false;
		super.onStop();
	}

	@Override
	public void onDestroy() {
		unregisterStatusListener();
		unregisterHistoryStatusListener();
		unregisterSecurityNotificationWorker();
		setWorkersExitTasksEarly(true);
		if (imageWorker != null) {
			imageWorker.setExitTasksEarly(true);
		}
		if (imageExecutor != null) {
			imageExecutor.shutdown();
		}
		if (workerPool != null) {
			workerPool.shutdown();
		}
		doUnbindManagerIfNeeded();
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		ctx = null;
	}

	/**
	 * Binds to the Manager, taking the shared one at once when it is ready.
	 */
	private void doBindManager() {
		synchronized (sharedManagerLock) {
			if (sharedManagerWeakReference != null) {
				Manager sharedManager = sharedManagerWeakReference.get();
				if (sharedManager != null && sharedManager.isReady()) {
					manager = sharedManager;
					isFastTrack = true;
				}
			}
		}
		// Bound even on fast track, so the service lives as long as this dialog.
		Intent intent = new Intent(ctx, Manager.class);
		ctx.bindService(intent, connection, Context.BIND_AUTO_CREATE);
		needUnbind = true;
	}

	private void doUnbindManagerIfNeeded() {
		if (needUnbind && ctx != null) {
			ctx.unbindService(connection);
			needUnbind = false;
		}
	}

	/**
	 * Builds the workers that need the services, then runs {@link #onManagerReady()}, once.
	 */
	private void performOnManagerReady() {
		if (onManagerReadyDone) {
			return;
		}
		if (!isAdded()) {
			Log.w(TAG, "DialogDomoveaFragment detached during binding");
			return;
		}
		createServerWorkers();
		onManagerReady();
		onManagerReadyDone = true;
		onManagerReadyFragmentDispatcher.setOnManagerReadyDone();
		onManagerReadyFragmentDispatcher.notifyRemainingFragmentsIfNeeded();
	}

	private void createServerWorkers() {
		ResourceService resourceService = manager.getBusinessService(ResourceService.class);
		ConnectionService connectionService = manager.getBusinessService(ConnectionService.class);
		StatusService statusService = manager.getBusinessService(StatusService.class);
		// Empty when not connected: the workers then have no server to ask.
		String serverUrn = "";
		try {
			Server server = connectionService.getCurrentServer();
			if (server != null) {
				serverUrn = server.serverUrn;
			}
		} catch (NotConnectedException e) {
			Log.e(TAG, "Not Connected");
		}

		ExecutorService fixedPool = Executors.newFixedThreadPool(4);
		workerPool = fixedPool;

		cameraWorker = new CameraWorkerImpl(ctx, fixedPool, resourceService, getResources(), statusService);
		cameraWorker.setImageCache(inMemoryCache);

		resourceWorker = new DomoveaResourceWorkerImpl(ctx, fixedPool, resourceService, serverUrn);
		ImageCache.ImageCacheParams resourcesCacheParams = new ImageCache.ImageCacheParams(DOMOVEA_RESOURCE_CACHE_NAME);
		resourcesCacheParams.memoryCacheEnabled = true;
		resourcesCacheParams.diskCacheEnabled = true;
		resourcesCacheParams.clearDiskCacheOnStart = false;
		resourcesCacheParams.compressFormat = Bitmap.CompressFormat.PNG;
		resourceWorker.setImageCache(ImageCache.findOrCreateCache(getActivity(), resourcesCacheParams));
	}

	private void setWorkersExitTasksEarly(boolean exitTasksEarly) {
		if (resourceWorker != null) {
			resourceWorker.setExitTasksEarly(exitTasksEarly);
		}
		if (cameraWorker != null) {
			cameraWorker.setExitTasksEarly(exitTasksEarly);
		}
	}

	/**
	 * Called once the manager is bound and the view exists: fill the dialog from the services here.
	 */
	protected abstract void onManagerReady();

	/**
	 * Called at each start after a stop, once the manager was ready.
	 */
	protected void onRestartAndManagerReady() {
		// to be overridden
	}

	protected boolean isManagerReady() {
		return onManagerReadyDone;
	}

	/**
	 * False until the first onStop.
	 */
	protected boolean isRestarted() {
		return !firstStart;
	}

	/**
	 * One status listener per dialog; a second one throws until unregisterStatusListener.
	 */
	protected void registerStatusListener(StatusSubsetListenerImpl statusListener, StatusService statusService) {
		if (this.statusListener != null) {
			throw new IllegalStateException("Auto handled status listener already registered.");
		}
		this.statusListener = statusListener;
		this.statusService = statusService;
		statusService.subcribeToDeviceStatus(statusListener);
	}

	protected void unregisterStatusListener() {
		if (statusListener != null) {
			statusService.unsubscribeToDeviceStatus(statusListener);
			statusListener = null;
		}
	}

	/**
	 * One history listener per dialog; a second one throws until unregisterHistoryStatusListener.
	 */
	@SuppressWarnings("rawtypes")
	protected void registerHistoryStatusListener(HistorySubsetListener historySubsetListener, HistoryService historyService) {
		if (this.historyListener != null) {
			throw new IllegalStateException("Auto handled history listener already registered.");
		}
		this.historyListener = historySubsetListener;
		this.historyService = historyService;
		historyService.subcribeToDeviceStatus(historySubsetListener);
	}

	@SuppressWarnings("unchecked")
	protected void unregisterHistoryStatusListener() {
		if (historyListener != null) {
			historyService.unsubscribeToDeviceStatus(historyListener);
			historyListener = null;
		}
	}

	/**
	 * One worker per dialog; a second one throws until it is cleaned up on destroy.
	 */
	protected SecurityNotificationsWorker registerSecurityNotificationWorker(NotificationService notificationService) {
		if (securityNotificationsWorker != null) {
			throw new IllegalStateException("Auto handled notification worker already registered.");
		}
		securityNotificationsWorker = new SecurityNotificationsWorker(notificationService);
		return securityNotificationsWorker;
	}

	private void unregisterSecurityNotificationWorker() {
		if (securityNotificationsWorker != null) {
			securityNotificationsWorker.cleanUp();
			securityNotificationsWorker = null;
		}
	}
}
