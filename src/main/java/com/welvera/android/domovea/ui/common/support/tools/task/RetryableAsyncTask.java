package com.welvera.android.domovea.ui.common.support.tools.task;

import android.os.AsyncTask;

/**
 * A {@link BasicAsyncTask} facility that assures that the asynchronous task will be retried if it was cancel for any reason, what put the GUI is a consistent
 * state and the final result won't be load in the GUI after a force cancel. To respect that constraint, you <b>MUST</b> call {@link #execute(Params...)},
 * {@link #retry()}, and {@link #clean()} only into methods that force the timing like onResume and onPause.
 * 
 */
public abstract class RetryableAsyncTask<Params, Task extends BasicAsyncTask<Params, ?, ?>> implements CleanableTask {

	protected Task task;
	private Params[] lastparams;

	/**
	 * Execute the task.
	 */
	public void execute(Params... params) {
		// The previous task is cleaned first, so a replaced task never delivers its result.
		if (task != null)
			task.clean();
		task = instanciateTask(params);
		AsyncTaskHelper.execute(task, params);
		lastparams = params;
	}

	/**
	 * Clean the task. It will force a cancel on task.
	 */
	@Override
	public void clean() {
		if (task != null)
			task.clean();
	}

	/**
	 * Retry the task with the last params, only if it was never started or has finished.
	 */
	public void retry() {
		// A pending or running task is left alone unless it was cancelled. Before any execute, lastparams is null.
		if (task == null || task.isCancelled() || task.getStatus() == AsyncTask.Status.FINISHED) {
			execute(lastparams);
		}
	}

	/**
	 * @return the running status of task
	 */
	public boolean isRunning() {
		// A pending task counts as not running.
		return task != null && task.getStatus() == AsyncTask.Status.RUNNING;
	}

	protected abstract Task instanciateTask(Params... params);

}
