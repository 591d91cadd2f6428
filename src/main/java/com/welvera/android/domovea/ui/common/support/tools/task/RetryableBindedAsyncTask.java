package com.welvera.android.domovea.ui.common.support.tools.task;

import android.content.Context;

import com.welvera.android.domovea.services.Manager;

/**
 * A {@link BasicAsyncTask} facility that assures that the asynchronous task will be retried if it was cancel for any reason, what put the GUI is a consistent
 * state and the final result won't be load in the GUI after a force cancel. To respect that constraint, you <b>MUST</b> call {@link #execute(Params...)},
 * {@link #retry()}, and {@link #clean()} only into methods that force the timing like onResume and onPause.
 * 
 */
public abstract class RetryableBindedAsyncTask<Params, Tasks extends BasicAsyncTask<Params, ?, ?>> extends RetryableAsyncTask<Params, Tasks> {

	protected Context ctx;
	protected Manager manager;
	protected Runnable actionIfSucceed;

	private boolean isBinded = false;

	/**
	 * Stores what subclasses need to build each new task.
	 */
	public void setBinding(Context ctx, Manager manager, Runnable actionIfSucceed) {
		this.ctx = ctx;
		this.manager = manager;
		isBinded = true;
		this.actionIfSucceed = actionIfSucceed;
	}

	@Override
	public void execute(Params... params) {
		// setBinding must come first. The flag is never reset, so one call covers later executes
		// and retries.
		if (!isBinded)
			throw new IllegalStateException("You must call setBinding before execute");
		super.execute(params);
	}
}
