package com.welvera.android.domovea.ui.common.support.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.Fragment;

import com.welvera.android.domovea.services.Manager;
import com.welvera.android.domovea.services.settings.SettingsService;
import com.welvera.android.domovea.ui.common.support.fragment.OnManagerReadyFragmentDispatcher;

import java.lang.ref.WeakReference;

/**
 * Activity that represents a Domovea Activity binded to the Manager that will perform first the business services instanciation / loading and after that renders the UI
 * 
 *
 */
public abstract class BindedDomoveaActivity extends DomoveaActivity {
	
	/**
	 * Shared Manager
	 */
	private static WeakReference<Manager> sharedManagerWeakReference = null;
	/**
	 * Guards the static weak reference, read in doBindManager and replaced in onServiceConnected
	 * by whichever activity binds.
	 */
	private static final Object sharedManagerLock = new Object();
	
	/**
	 * Manager reference of the activity
	 */
	protected Manager manager;
	
	/**
	 * A WakeLock that can be used to keep the screen lit
	 */
	private PowerManager.WakeLock wakeLock;
	
	/**
	 * True between the end of onResume and onPause
	 */
	private boolean resumed = false;
	
	/**
	 * Aknowledge if must perform an unbind of the manager in onDestroy
	 */
	private boolean needUnbind = false;
	
	/**
	 * Attribute to aknowledge if current activity business initialisation is done
	 */
	private boolean onManagerReadyDone = false;
	
	/**
	 * Attribute to aknowledge if onManagerReady was called even in subclass
	 */
	private boolean onManagerReadyCalled = false;

	/**
	 * Attribute to aknowledge if onRestartAndManagerReady was called even in subclass
	 */
	private boolean onRestartAndManagerReadyCalled = false;
	
	/**
	 * Attribute to know if this activity was started when the manage was already ready
	 */
	private boolean isFastTrack = false;
	
	/**
	 * Helper to allow fragment to be notified when onManagerReadyDone is true 
	 */
	private OnManagerReadyFragmentDispatcher onManagerReadyFragmentDispatcher = new OnManagerReadyFragmentDispatcher();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        doBindManager();
	}
	
	@Override
    protected void onStart() {
        super.onStart();
        // In case we need to recycle this activity AND business services already loaded ...
        if (isRestartedAndManagerReady() && beforeOnRestartAndManagerReady()) {
            performOnRestartAndManagerReady();
        }
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// In case the manager was loaded before this activity started, just start the manager relative job
		if (isFirstResume() && isFastTrack) { // Exclude subsequent resume to avoid performing the manager job again
			if (manager == null) {
				throw new IllegalStateException("FastTrack and no manager available");
			}
			if (beforeOnManagerReady()) {
				performOnManagerReady();
			}
		}
		// Null until performOnManagerReady has finished, so early resumes hold no lock.
		if(wakeLock != null) {
			wakeLock.acquire();
		}
		resumed = true;
	}

	@Override
	protected void onDestroy() {
		doUnbindManager();
		super.onDestroy();
	}

    /**
     * The Activity connection to the Manager
     */
    private ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			manager = ((Manager.LocalBinder) service).getService();
			synchronized (sharedManagerLock) {
				// If not instanciated or another instance of manager is set
				if (sharedManagerWeakReference == null || sharedManagerWeakReference.get() == null || sharedManagerWeakReference.get() != manager) {
					sharedManagerWeakReference = new WeakReference<>(manager);
				}
			}

			// If this activity wasn't a fast track ... start the manager relative job
			if (!isFastTrack && beforeOnManagerReady()) {
				performOnManagerReady();
			} 
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// manager stays null until the service connects again.
			manager = null;
		}
    };
    
    /**
     * Perform binding to the manager
     */
    private void doBindManager()
    {
    	synchronized (sharedManagerLock) {
    		 // If shared manager exists
    		if (sharedManagerWeakReference != null) {
    			Manager sharedManager = sharedManagerWeakReference.get();
    			// and weak reference is held and the manager is ready
    			if (sharedManager != null && sharedManager.isReady()) {
    				// use it in the activity linked to the configuration
    				manager = sharedManager;
    				isFastTrack = true;
    			}
    		} 
    	}
    	
    	Intent intent = new Intent(this, Manager.class);
    	// Even if the manager is read from memory, need to perform a bindService
    	bindService(intent, connection, Context.BIND_AUTO_CREATE );
    	// Makes unbindService run at most once for this single bindService.
    	needUnbind = true;
    }
    
    /**
     * Perform unbind the manager
     */
    private void doUnbindManager()
    {
    	if (needUnbind) {
    		unbindService(connection);
    		needUnbind = false;
    	}
    }
    
    /**
     * Perform onManagerReady, and notify it is done 
     */
    protected final void performOnManagerReady() {
    	// onManagerReady runs first. Then the ready flag is set and fragments attached meanwhile
    	// are notified, then the super-call check, afterOnManagerReady and the screen lock. A
    	// failed check throws after the activity is already marked ready.
    	onManagerReady();
    	// Now that onManagerReady was done, notify to launch remaining notifyOnManagerReadyDone
    	onManagerReadyDone = true;
    	onManagerReadyFragmentDispatcher.setOnManagerReadyDone();
        onManagerReadyFragmentDispatcher.notifyRemainingFragmentsIfNeeded();
    	// Check the call was propagated in subclasses
    	checkOnManagerReadySubclassSuperCalled();
    	// Call post-restauration stuff
    	afterOnManagerReady();
    	// manage the screen lock
    	manageScreenLock();
    }

	/**
	 * prevent the device from locking
	 */
    private void manageScreenLock() {
    	SettingsService preferencesService = manager.getBusinessService(SettingsService.class);
		if(preferencesService.preventScreenLock()) {
	        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
	        // Acquired here only if already resumed. Otherwise onResume acquires it; onPause releases
	        // it, and a later call replaces it.
	        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Domovea Lock");
	        if (resumed) {
	            wakeLock.acquire();
	        }
		}
	}

	/**
     * Indicate that this activity will perform it's manager stuff and return a status
     * @return <code>true</code> if all the work will be performed after in order to be done on manager ready; @see {@link #performOnManagerReady()},<code>false</code> otherwise 
     */
    protected boolean beforeOnManagerReady() {
        return true;
    }
    
    /**
     * This method is called when this activity is ready to initialize the available business services.
     * Initialize business services here
     */
    protected void onManagerReady() {
        onManagerReadyCalled = true;
    }
    
    /**
     * This method is called after the business services setup
     * Do post-modifications here
     */
    protected void afterOnManagerReady() {
        // pass
    }
    
    /**
     * Perform onRestartAndManagerReady and notify it is done
     */
    protected final void performOnRestartAndManagerReady() {
    	onRestartAndManagerReady();
        onManagerReadyFragmentDispatcher.notifyFragmentsForRestart();
    	// Check the call was propagated in subclasses
    	checkOnRestartAndManagerReadySubclassSuperCalled();
    }
    
    /**
     * Indicate that this activity will perform it's restart manager stuff and return a status
     * @return <code>true</code> if all the work will be performed after in order to be done on manager restart ready; @see {@link #performOnRestartAndManagerReady()},<code>false</code> otherwise 
     */
    protected boolean beforeOnRestartAndManagerReady() {
    	return true;
    }
    
    /**
     * This method is called when this activity is ready to restart again.
     * Initialize stuff here
     */
    protected void onRestartAndManagerReady() {
    	// To check protected method is called
    	onRestartAndManagerReadyCalled = true;
    }
    
    /**
     * Check that super.onManagerReady was called
     */
    private void checkOnManagerReadySubclassSuperCalled() {
    	// The flag is never reset, so only a missing super call in the first pass is detected.
    	if(!onManagerReadyCalled) {
    		throw new IllegalStateException(this.getClass().getSimpleName() + " did not call through to super.onManagerReady()");
    	}
    }
    
    /**
     * Check that super.onRestartAndManagerReady was called
     */
    private void checkOnRestartAndManagerReadySubclassSuperCalled() {
    	if(!onRestartAndManagerReadyCalled) {
    		throw new IllegalStateException(this.getClass().getSimpleName() + " did not call through to super.onRestartAndManagerReady()");
    	}
    }
    
    /**
     * Indicate if the business services and the ui are ready
     * @return <code>true</code> if ui ready, <code>false</code> otherwise
     */
    protected boolean isManagerReady() {
        return  onManagerReadyDone;
    }
    
    /**
     * Indicate if the activity is restarting and the manager business services are ready
     * @return <code>true</code> if manager business services readt, <code>false</code> otherwise
     */
    protected boolean isRestartedAndManagerReady() {
        // isRestarted only becomes true at the first onStop, so this is false during the first
        // visible period.
        return isRestarted() && onManagerReadyDone;
    }
    
	@Override
	public void onAttachFragment(Fragment fragment) {
		onManagerReadyFragmentDispatcher.onAttachFragment(fragment);
	}
	
	/**
	 * Notify remaining fragments if activity's onManagerReady is done
	 */
	public void notifyRemainingFragmentsIfNeeded() {
		onManagerReadyFragmentDispatcher.notifyRemainingFragmentsIfNeeded();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
		// The lock may have been created after onResume, so it is not always held
		if(wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}
}
