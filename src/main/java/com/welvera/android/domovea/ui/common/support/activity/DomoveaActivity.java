package com.welvera.android.domovea.ui.common.support.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.application.DomoveaApplication;
import com.welvera.android.domovea.ui.common.support.tools.IntentHelper;
import com.welvera.android.domovea.ui.smartphone.menu.MenuActivity;
import com.welvera.android.domovea.ui.tablet.dashboard.DashboardActivity;

/**
 * Activity that represents a Domovea Activity
 * {@link DomoveaActivity#onStart()} is always called before 
 * {@link DomoveaActivity#onResume()} which means that the opposit is nt true :
 * {@link DomoveaActivity#onPause()} is always called before 
 * {@link DomoveaActivity#onStop()}
 * 
 *
 */
public abstract class DomoveaActivity extends FragmentActivity{
	
	/**
	 * Static caches filled from resources by the first caller and then shared by every activity in
	 * the process.
	 */
	private static Boolean lazyIsTablet;
	private static Boolean lazyIsTabletDevicesActivated;
	
	
	protected DomoveaApplication application;
	
	/**
	 * Activity savedInstanceState
	 */
	protected Bundle savedInstanceState;
	
	protected IntentHelper intentHelper;
	
	private boolean firstStart = true;
	
	private boolean firstResume = true;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;

        application = ((DomoveaApplication)this.getApplicationContext());
        
        this.getWindow().setFormat(PixelFormat.RGBA_8888);

        intentHelper = new IntentHelper(this, getTitle());
        
        // The package name decides which form factor an activity belongs to. Launching it on the
        // other one throws at creation.
        if (isTablet() && getClass().getPackage().getName().contains("ui.smartphone") 
        	|| (! isTablet()) && getClass().getPackage().getName().contains("ui.tablet")) 
        {
        	throw new IllegalStateException("Trying to launch smartphone activity on tablet or tablet activity on smartphone");
        }
    }
	
	protected boolean isTablet()
	{
		if (lazyIsTablet == null) {
			lazyIsTablet = getResources().getBoolean(R.bool.isTablet);
		}
		return lazyIsTablet;
	}
	
	protected boolean isTabletDevicesActivated()
	{
		if (lazyIsTabletDevicesActivated == null) {
			lazyIsTabletDevicesActivated = getResources().getBoolean(R.bool.tabletDevicesActivated);
		}
		return lazyIsTabletDevicesActivated;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Incremented in onStart and decremented in onStop, so the count covers started
		// activities. A subclass reading it in onStop before calling super still counts itself.
		application.incrementVisibleActivity();
	}
	
	@Override 
	protected void onPause() {
		// Cleared at the first pause, so isFirstResume is true only during the first resume.
		firstResume = false;
		super.onPause();
	}
	
	/**
	 * Mark the activity as no longer visible
	 */
	@Override
	protected void onStop() {
		// Set before the decrement, so isRestarted is true from the first stop onwards.
		firstStart = false;
		application.decrementVisibleActivity();
		super.onStop();
	}
	
	/**
	 * Return if the activity was already stopped once
	 * @return <code>true</code> if the activity is restarted, <code>false</code> otherwise
	 */
	protected boolean isRestarted() {
		return !firstStart;
	}
	
	/**
	 * Return if it's the first resume of the instance of the object
	 */
	protected boolean isFirstResume() {
		return firstResume;
	}
	
	protected void gotoHomeActivity() {
		Intent intent = getGotoHomeIntent(this, isTablet());
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	/**
	 * Static so any context can build it: tablets go to DashboardActivity, other devices to
	 * MenuActivity.
	 */
	public static Intent getGotoHomeIntent(Context ctx, boolean isTablet) {
		Intent intent = new Intent();
		if(isTablet) {

			intent.setClass(ctx, DashboardActivity.class);
			
		} else {
			intent.setClass(ctx, MenuActivity.class);
			
		}
		return intent;
	}
}
