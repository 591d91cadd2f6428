package com.welvera.android.domovea.ui.common.support.tools.task;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.welvera.android.domovea.R;

/**
 * The basic asynchronous task facility.
 * 
 */
public abstract class BasicAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> implements CleanableTask {

	private static final String TAG = BasicAsyncTask.class.getSimpleName();

	/**
	 * Set by clean(), so onCancelled skips the finally hook for a task being torn down.
	 */
	private boolean cleanRequested = false;
	/**
	 * Written on the worker thread and read in onPostExecute on the main thread.
	 */
	private Throwable ex;
	private boolean paramsInConstructor;
	private Params[] params;

	/**
	 * Constructor.
	 */
	public BasicAsyncTask() {
		paramsInConstructor = false;
	}
	
	/**
	 * Constructor
	 * @param params parameters
	 */
	public BasicAsyncTask(Params... params) {
		// These params are only read through getParamsOnPreExecute. They are not passed to
		// execute.
		paramsInConstructor = true;
		this.params = params;
	}

	/**
	 * Get params (more comfortable than params on doInBackground)
	 */
	protected Params[] getParamsOnPreExecute() {
		if (!paramsInConstructor) {
			throw new IllegalStateException("No params specified in task constructor");
		}
		return params;
	}
	
	/**
	 * Clean the task.
	 */
	@Override
	public void clean() {
		cleanRequested = true;
		if (getStatus() != Status.FINISHED) {
			cancel(mayInterruptIfRunning());
		}
	}

	/**
	 * Report if we may interrupt the thread.
	 * @return true if we can, false otherwise
	 */
	protected boolean mayInterruptIfRunning() {
		// By default a cancelled task is not interrupted. doInBackgroundManaged runs to the end
		// and its result is dropped.
		return false;
	}

	/**
	 * Display error dialog.
	 * @param ctx context
	 */
	protected static void showErrorDialog(final Context ctx) {
		showErrorDialog(ctx, R.string.error_key);
	}

	/**
	 * Display error dialog.
	 * @param ctx context
	 * @param stringResource id of string to display
	 */
	protected static void showErrorDialog(final Context ctx, final int stringResource) {
		showErrorDialog(ctx, stringResource, null);
	}

	/**
	 * Display error dialog.
	 * @param ctx context
	 * @param onClickListener callback executed when "ok" button is clicked
	 */
	protected static void showErrorDialog(final Context ctx, final DialogInterface.OnClickListener onClickListener) {
		showErrorDialog(ctx, R.string.error_key, onClickListener);
	}

	/**
	 * Display error dialog.
	 * @param ctx context
	 * @param stringResource id of string to display
	 * @param onClickListener callback executed when "ok" button is clicked
	 */
	protected static void showErrorDialog(final Context ctx, final int stringResource, DialogInterface.OnClickListener onClickListener) {
		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(ctx);
		dlgAlert.setMessage(stringResource);
		dlgAlert.setPositiveButton(R.string.ok_key, onClickListener);
		// The dialog can only be closed with the OK button.
		dlgAlert.setCancelable(false);
		dlgAlert.create().show();
	}

	/**
	 * Display error dialog.
	 * @param ctx context
	 * @param string string to display
	 */
	protected static void showErrorDialog(final Context ctx, final String string, DialogInterface.OnClickListener onClickListener) {
		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(ctx);
		dlgAlert.setMessage(string);
		dlgAlert.setPositiveButton(R.string.ok_key, onClickListener);
		dlgAlert.setCancelable(false);
		dlgAlert.create().show();
	}

	@Override
	protected final Result doInBackground(Params... params) {
		// Stays null if the task was cancelled before starting or if it failed.
		Result result = null;
		if (!isCancelled()) {
			try {
				doBeforeInBackgroundManaged();

				result = doInBackgroundManaged(params);
			} catch (Throwable ex) {
				Log.e(TAG, "Unexpected error occurred while executing task[" + this.getClass().getSimpleName() + "]. Cause: " + ex, ex);
				this.ex = ex;
			}
        }	 
		return result;
	}
	
	/**
	 * Runs instead of onPostExecute once the task is cancelled. The finally hook runs here unless
	 * clean() requested the cancel.
	 */
	@Override
	protected void onCancelled(Result result) {
		if(!cleanRequested) {
			doFinallyAfterInBackground();
		}
	}

	@Override
	protected final void onPostExecute(final Result result) {
		// The finally hook runs before the result or error callback. Exactly one of those two
		// callbacks follows.
		doFinallyAfterInBackground();
		if (ex == null) {
			doPostExecuteWithResult(result);
		} else {
			doPostExecuteWithError(ex);
		}
	}

	/**
	 * Do any pre-background operations.
	 */
	protected void doBeforeInBackgroundManaged() {

	}

	/**
	 * Implement here the code to execute in background.
	 * @param params parameters
	 * @return executed task's result
	 * @throws Throwable
	 */
	protected abstract Result doInBackgroundManaged(final Params... params) throws Throwable;

	/**
	 * Do something after called {@link #doInBackgroundManaged(Params...)}
	 * executed.
	 * @param result the executed task's result
	 */
	protected void doPostExecuteWithResult(Result result) {

	}

	protected void doPostExecuteWithError(Throwable ex) {

	}

	/**
	 * Do something finally after called {@link #doInBackgroundManaged(Params...)}
	 */
	protected void doFinallyAfterInBackground() {

	}
}
