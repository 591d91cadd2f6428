package com.welvera.android.domovea.application;

import android.app.Application;

/**
 * Application of the program: counts the started (visible) activities, so the last activity to stop
 * can close the connection.
 */
public class DomoveaApplication extends Application {

	private int visibleActivityCount = 0;

	/**
	 * Called by an activity in onStart.
	 */
	public synchronized void incrementVisibleActivity() {
		visibleActivityCount++;
	}

	/**
	 * Called by an activity in onStop; never goes below 0.
	 */
	public synchronized void decrementVisibleActivity() {
		if (visibleActivityCount > 0) {
			visibleActivityCount--;
		}
	}

	/**
	 * @return the number of activities started and not yet stopped
	 */
	public synchronized int getVisibleActivityCount() {
		return visibleActivityCount;
	}

}
