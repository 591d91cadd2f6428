/*
 * Shows the splash layout and locks the orientation by device type. Once the manager is ready it
 * makes sure the database exists and, after a four-second delay, opens the tablet or smartphone
 * connection screen and finishes itself. The delay runs on a Timer thread, and the navigation
 * itself is posted back through a Handler. Destroying the activity cancels both the task and the
 * timer.
 */
package com.welvera.android.domovea.ui.common.splashscreen;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.services.configuration.ConfigurationService;
import com.welvera.android.domovea.ui.common.support.activity.BindedDomoveaActivity;

import java.util.Timer;
import java.util.TimerTask;

public class SplashscreenActivity extends BindedDomoveaActivity{
	
	private static final String TAG = SplashscreenActivity.class.getSimpleName();

	/**
	 * The Handler is created along with the activity, so posted runnables run on the main thread
	 * that constructs activities.
	 */
	private final Handler handler = new Handler();
	private final Timer timer = new Timer();
	
	private boolean isTablet;
	private TimerTask goToMenuTask;
	
	/**
	 * 4 * 1000 gives 4000 ms between the database initialisation and the switch to the connection
	 * screen.
	 */
	private static final int SPLASHSCREEN_TIMEOUT_MS = 4 * 1000;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.common_splashscreen_slashscreenactivity);
		isTablet = getResources().getBoolean(R.bool.isTablet);
		
		setRequestedOrientation(isTablet?ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		goToMenuTask = new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent();
						
						if(isTablet){
							intent.setClass(SplashscreenActivity.this, com.welvera.android.domovea.ui.tablet.connection.ConnectionActivity.class);
						}else{
							intent.setClass(SplashscreenActivity.this, com.welvera.android.domovea.ui.smartphone.connection.ConnectionActivity.class);
						}
						startActivity(intent);
						finish();
					}
				});
			}
		};
	}
	
	@Override
	protected void onManagerReady() {
		super.onManagerReady();
		
		// Make sure the database is created
		ConfigurationService configurationService = manager.getBusinessService(ConfigurationService.class);
		configurationService.initDatabase();
		
		try{
			timer.schedule(goToMenuTask, SPLASHSCREEN_TIMEOUT_MS);
			
		}catch(IllegalStateException e){
			Log.i(TAG, "Timer is not scheduled : "+e.getMessage());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		goToMenuTask.cancel();
		timer.cancel();
	}
}
