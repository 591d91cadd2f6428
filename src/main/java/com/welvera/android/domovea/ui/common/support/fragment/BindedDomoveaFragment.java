/*
 * Binds each fragment to the Manager service and calls onManagerReady once the manager is usable,
 * chaining nested fragments so that a child binds only after its parent's onManagerReady has run.
 * onAttach registers a nested fragment with its parent's OnManagerReadyFragmentDispatcher, and
 * onActivityCreated asks the activity or parent to bind whatever it can bind now. The parent's
 * performOnManagerReady binds the rest. A static weak reference shared by all instances holds the
 * last connected manager; a fragment bound before it resumes reuses it when ready (fast track) and
 * runs onManagerReady at its first onResume instead of in onServiceConnected. onManagerReady runs
 * again when the view is rebuilt after a back-stack return.
 */
package com.welvera.android.domovea.ui.common.support.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.welvera.android.domovea.services.Manager;
import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.connection.ConnectionService;
import com.welvera.android.domovea.services.items.ItemsService;
import com.welvera.android.domovea.ui.common.support.activity.BindedDomoveaActivity;
import com.welvera.android.domovea.ui.smartphone.favorites.FavoritesActivity;
import com.welvera.android.domovea.ui.smartphone.favorites.ModifyFavoritesActivity;

import java.lang.ref.WeakReference;

public abstract class BindedDomoveaFragment extends DomoveaFragment {

	private final static String TAG = BindedDomoveaFragment.class
			.getSimpleName();

	private static final String BINDEDDOMOVEA_ACTIVITY_BINDING = "BindedDomoveaFragment must be attached to BindedDomoveaActivity";
	private static final String BINDEDDOMOVEA_FRAGMENT_BINDING = "Nested BindedDomoveaFragment must be attached to BindedDomoveaFragment";

	
	/**
	 * Shared by every instance and read or written only under sharedManagerLock; being weak, it
	 * does not by itself keep a manager reachable.
	 */
	private static WeakReference<Manager> sharedManagerWeakReference = null;
	private static final Object sharedManagerLock = new Object();

	protected Manager manager;
	/**
	 * Set by performOnManagerReady and never reset here; isManagerReady, isConnected and
	 * isRestartedAndManagerReady all depend on it.
	 */
	private boolean onManagerReadyDone = false;
	/**
	 * True from bindService until unbindService, so onDestroy unbinds only a fragment that
	 * actually bound.
	 */
	private boolean needUnbind = false;
	/**
	 * Set when doBindManager took the shared manager; onServiceConnected then skips the callback
	 * and the first onResume runs it instead.
	 */
	private boolean isFastTrack = false;
	/**
	 * Set in onDestroyView and cleared either after the next onResume has rerun the manager ready
	 * callback or in onDestroy.
	 */
	boolean isReturnFromBackStack = false;
	
	private OnManagerReadyFragmentDispatcher onManagerReadyFragmentDispatcher = new OnManagerReadyFragmentDispatcher();
	
	private ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {

			// The connection sets manager even on fast track, replacing the shared instance taken
			// earlier with the one this binding returns.
			BindedDomoveaFragment.this.manager = ((Manager.LocalBinder) service)
					.getService();
			synchronized (BindedDomoveaFragment.sharedManagerLock) {
				// Replaces the shared reference when none exists, when its target was collected,
				// or when another manager connected; the same manager is left as is.
				if (sharedManagerWeakReference == null
						|| sharedManagerWeakReference.get() == null
						|| sharedManagerWeakReference.get() != BindedDomoveaFragment.this.manager) {
					sharedManagerWeakReference = new WeakReference<Manager>(
							BindedDomoveaFragment.this.manager);
				}
			}

			if (!isFastTrack) {
				// on fast track, the callback is performed at first resume
				// instead.
				performOnManagerReady();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			manager = null;
		}
	};

	protected Runnable goToFavoritesAction = new Runnable() {
		@Override
		public void run() {

			// Opens ModifyFavoritesActivity when the favorite list is empty, otherwise
			// FavoritesActivity; a NotConnectedException is only logged and no screen opens.
			ItemsService itemService = manager
					.getBusinessService(ItemsService.class);

			try {
				if (itemService.isFavoriteListEmpty()) {
					intentHelper.goToActivity(ModifyFavoritesActivity.class);
				} else {
					intentHelper.goToActivity(FavoritesActivity.class);
				}
			} catch (NotConnectedException e) {
				Log.w(TAG, "NotConnected exception ignored", e);
			}

		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A top-level fragment must live in a BindedDomoveaActivity; a nested one must sit in a
		// DialogDomoveaFragment or a BindedDomoveaFragment and is registered with that parent so
		// it can be bound once the parent's manager is ready.
		if (!(activity instanceof BindedDomoveaActivity)) {
			throw new IllegalStateException(BINDEDDOMOVEA_ACTIVITY_BINDING);
		}
		
		Fragment parentFragment = getParentFragment();
		if (parentFragment != null) {
			if (parentFragment instanceof DialogDomoveaFragment) {
				((DialogDomoveaFragment)parentFragment).onAttachNestedFragment(this);
			} else if (!(parentFragment instanceof BindedDomoveaFragment)) {
				throw new IllegalStateException(BINDEDDOMOVEA_FRAGMENT_BINDING);
			} else {
				((BindedDomoveaFragment)parentFragment).onAttachNestedFragment(this);
			}
		}
	}
	
	public void onAttachNestedFragment(Fragment nestedFragment) {
		onManagerReadyFragmentDispatcher.onAttachFragment(nestedFragment);
	}

	public void notifyRemainingNestedFragmentsIfNeeded() {
		onManagerReadyFragmentDispatcher.notifyRemainingFragmentsIfNeeded();
	};
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Fragment parentFragment = getParentFragment();
		// Asks the activity or parent to bind whichever queued fragments it can now; a
		// BindedDomoveaFragment parent does so only if its own onManagerReady already ran,
		// otherwise its later performOnManagerReady binds this one.
		if (parentFragment == null) {
			((BindedDomoveaActivity)getActivity()).notifyRemainingFragmentsIfNeeded();
		}
		else if (parentFragment instanceof DialogDomoveaFragment) {
			((DialogDomoveaFragment)parentFragment).notifyRemainingNestedFragmentsIfNeeded();
		}
		else {
			((BindedDomoveaFragment)parentFragment).notifyRemainingNestedFragmentsIfNeeded();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		/*
		 * if the manager was taken from the shared reference (FastTrack),
		 * the on manager ready callback is called once at first resume.
		 * When returning from the back stack, it is called again.
		 */
		if (isFirstResume() && isFastTrack) {
			// Fast track relies on the manager set by doBindManager, so a missing manager here is
			// treated as an illegal state rather than skipped.
			if (manager != null) {
				performOnManagerReady();
			} else {
				throw new IllegalStateException(
						"FastTrack and no manager available");
			}
		} else if (isReturnFromBackStack) {
			performOnManagerReady();
			isReturnFromBackStack = false;
		}

	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		isReturnFromBackStack = true;
	}
	
	@Override
	public void onDestroy() {
		isReturnFromBackStack = false;
		doUnbindManagerIfNeeded();
		super.onDestroy();
	}

	/*
	 * Binds to the Manager service, reusing the shared manager when it is
	 * already ready and the fragment is not resumed.
	 */
	public final void doBindManager() {

		// A fragment not yet added is skipped silently; the dispatcher keeps it queued because it
		// only collects added fragments.
		if (isAdded()) {

			// Fast track applies only before the first resume, since the deferred callback runs
			// from onResume; the service is still bound and needUnbind set either way.
			if (!isResumed()) {
				synchronized (BindedDomoveaFragment.sharedManagerLock) {
					if (sharedManagerWeakReference != null) {
						Manager sharedManager = sharedManagerWeakReference
								.get();
						if (sharedManager != null && sharedManager.isReady()) {
							manager = sharedManager;
							isFastTrack = true;
						}
					}
				}
			}

			Intent intent = new Intent(ctx, Manager.class);
			ctx.bindService(intent, connection, Context.BIND_AUTO_CREATE);
			needUnbind = true;
		}
	}
	

	private void doUnbindManagerIfNeeded() {
		if (needUnbind) {
			ctx.unbindService(connection);
			needUnbind = false;
		}
	}

	/*
	 * Runs the manager ready callbacks in order, then notifies the nested
	 * fragments.
	 */
	protected final void performOnManagerReady() {
		
		// A fragment detached while the binding was pending gets no callback and notifies no
		// nested fragments.
		if (isAdded()) {
			beforeOnManagerReady();
			onManagerReady();
			onManagerReadyDone = true;
			// The dispatcher flag must be set before notifying, or
			// notifyRemainingFragmentsIfNeeded would do nothing and the nested fragments would not
			// be bound here.
			onManagerReadyFragmentDispatcher.setOnManagerReadyDone();
			onManagerReadyFragmentDispatcher.notifyRemainingFragmentsIfNeeded();
		}
		else {
			Log.w(TAG, "BindedDomoveaFragment detached during binding");
		}
	}
	
	/**
	 * This methods is called each time the Fragment is created or returning from stack instanciation.
	 */
	protected void beforeOnManagerReady() {
		//to be overrided by inherited class.
	}
	
	
	protected abstract void onManagerReady();


	protected boolean isRestartedAndManagerReady() {
		return isRestarted() && onManagerReadyDone;
	}

	protected boolean isManagerReady() {
		return onManagerReadyDone;
	}
	
	protected boolean isRestartedAndConnected() {
		boolean ret = false;
		// Returns false until the fragment has stopped once and the manager callback has run; only
		// then is the connection service queried.
		if (isRestartedAndManagerReady()) {
			ConnectionService connectionService = manager.getBusinessService(ConnectionService.class);
			ret = connectionService.isConnected();
		}
		return ret;
	}
	
	protected boolean isConnected() {
		boolean ret = false;
		// Same as isRestartedAndConnected but without the restart condition.
		if (onManagerReadyDone) {
			ConnectionService connectionService = manager.getBusinessService(ConnectionService.class);
			ret = connectionService.isConnected();
		}
		return ret;
	}
	
	public final void doOnRestartAndManagerReady() {
		
		// The subclass hooks run before the restart is passed on to every still-added nested
		// fragment, so a parent is ready before its children; unlike the bind queue, the restart
		// list is never emptied, so each restart reaches them all again.
		if (isAdded()) {
			beforeOnRestartAndManagerReady();
			onRestartAndManagerReady();
			onManagerReadyFragmentDispatcher.notifyFragmentsForRestart();
		}
	}
	
	/**
	 * This methods is called before onRestartAndManagerReady.
	 * */
	protected void beforeOnRestartAndManagerReady() {
		//to be overrided by inherited class.
	};
	
	/**
	 * This methods is called when the fragment is restarted and the manager is ready.
	 * */
	protected void onRestartAndManagerReady() {
		//to be overrided by inherited class.
	}

	
}
