/*
 * Loading-dialog task that holds a context, a Manager and an optional success callback given at
 * construction. Subclasses call runActionIfSucceed, which runs the callback or, when none was
 * given, only logs a warning.
 */
package com.welvera.android.domovea.ui.common.support.tools.task;

import android.content.Context;
import android.util.Log;

import com.welvera.android.domovea.services.Manager;

public abstract class BindedAsyncTask<Params, Progress, Result> extends ShowLoadingAsyncTask<Params, Progress, Result> {

	private static final String TAG = BindedAsyncTask.class.getSimpleName();

	protected Context ctx;
	protected Manager manager;
	private Runnable actionIfSucceed;

	public BindedAsyncTask(Context ctx, Manager manager, Runnable actionIfSucceed) {
		this.ctx = ctx;
		this.manager = manager;
		this.actionIfSucceed = actionIfSucceed;
	}

	protected void runActionIfSucceed() {
		if (actionIfSucceed != null) {
			actionIfSucceed.run();
		} else {
			Log.w(TAG, "no action on succeed set");
		}
	}
}
