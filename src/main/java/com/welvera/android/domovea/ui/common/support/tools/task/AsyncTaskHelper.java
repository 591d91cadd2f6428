package com.welvera.android.domovea.ui.common.support.tools.task;

import android.os.AsyncTask;

/**
 * Starts tasks on the shared thread pool, so one long task (a discovery, a connection) does not
 * hold back the others as it would on the default serial executor.
 */
public final class AsyncTaskHelper {

	private AsyncTaskHelper() {
	}

	/**
	 * Executes the task on {@link AsyncTask#THREAD_POOL_EXECUTOR}. Must be called on the UI thread.
	 */
	@SafeVarargs
	public static <Params> void execute(AsyncTask<Params, ?, ?> task, Params... params) {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}
}
