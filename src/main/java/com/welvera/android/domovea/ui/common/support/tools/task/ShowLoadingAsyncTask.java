/*
 * Shows a loading dialog while the task runs, delaying display so a short task can finish before
 * any dialog appears. handleLoadingDialog builds the dialog and posts its show 200 ms later.
 * handleLoadingDialogWithMessage also builds a titled message dialog and posts it after 5000 ms,
 * shown only if the task is still running. hideLoadingIfNeeded removes pending posts and dismisses
 * both dialogs. It runs from clean and from doFinallyAfterInBackground.
 */
package com.welvera.android.domovea.ui.common.support.tools.task;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.ui.common.support.view.LoadAndRetryLayout;

/**
 * Asynchronous task facility showing a loading dialog while running.
 * 
 */
public abstract class ShowLoadingAsyncTask<Params, Progress, Result> extends BasicAsyncTask<Params, Progress, Result> {

	private static final String TAG = ShowLoadingAsyncTask.class.getSimpleName();
	/**
	 * Delay before the loading dialog appears; a task that finishes sooner removes the post and
	 * shows nothing.
	 */
	private static int SHOW_LOADING_MIN_TIME_MS = 200;
	protected static int SHOW_LOADING_WITH_MESSAGE_TIMEOUT_IN_MS = 5000;

	private Dialog dialog;
	private Dialog dialogWithMessage;
	private final Runnable showDialog = new Runnable() {
		@Override
		public void run() {
			try {
				// Dialog.show can throw, for example a BadTokenException once the owning
				// activity's window is gone, so the error is logged instead.
				dialog.show();
			} catch (Exception e) {
				Log.e(TAG, "Error during show dialog", e);
			}
		}
	};

	private final Runnable showDialogWithMessage = new Runnable() {
		@Override
		public void run() {
			// The message dialog is shown only while the task is still in the RUNNING status.
			if (getStatus() == AsyncTask.Status.RUNNING) {
				try {
					dialogWithMessage.show();
				} catch (Exception e) {
					Log.e(TAG, "Error during show dialog with message", e);
				}
			}
		}
	};

	/**
	 * new Handler() uses the Looper of the constructing thread, so the task must be built on a
	 * thread with a Looper, and both runnables run there.
	 */
	private final Handler handler = new Handler();

	/**
	 * stringRessource may be null; the overload without it passes null to showLoading.
	 */
	protected void handleLoadingDialog(Context ctx, Integer stringRessource, boolean alphaMask, boolean isCancelable) {
		LoadAndRetryLayout loadAndRetryLayout = new LoadAndRetryLayout(ctx);

		int loadingLayoutPadding = loadAndRetryLayout.getResources().getDimensionPixelSize(R.dimen.loading_layout_padding);
		loadAndRetryLayout.setPadding(loadingLayoutPadding, loadingLayoutPadding, loadingLayoutPadding, loadingLayoutPadding);

		loadAndRetryLayout.showLoading(stringRessource);
		dialog = new Dialog(ctx);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(loadAndRetryLayout);
		dialog.setCancelable(isCancelable);
		dialog.setCanceledOnTouchOutside(false);

		// Cancelling the dialog cancels the task; since clean was not requested, onCancelled
		// reaches doFinallyAfterInBackground, which hides the dialog.
		if (isCancelable) {
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					ShowLoadingAsyncTask.this.cancel(mayInterruptIfRunning());
				}
			});
		}

		// Without the mask the background is not dimmed and touches outside the dialog go to the
		// window behind.
		if (!alphaMask) {
			dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		}

		handler.postDelayed(showDialog, SHOW_LOADING_MIN_TIME_MS);
	}

	protected void handleLoadingDialog(Context ctx, boolean alphaMask, boolean isCancelable) {
		handleLoadingDialog(ctx, null, alphaMask, isCancelable);
	}

	protected void handleLoadingDialogWithMessage(Context ctx, Integer titleResource, boolean alphaMask) {
		// The plain loading dialog is always non-cancelable in this mode.
		handleLoadingDialog(ctx, alphaMask, false);

		dialogWithMessage = new Dialog(ctx);
		dialogWithMessage.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogWithMessage.setContentView(R.layout.load_with_message);
		TextView titleTextView = (TextView) dialogWithMessage.findViewById(R.id.title_textview);
		TextView messageTextView = (TextView) dialogWithMessage.findViewById(R.id.message_textview);
		// titleResource is unboxed here, so it must not be null.
		titleTextView.setText(titleResource.intValue());
		messageTextView.setText(R.string.loading_with_message_key);

		dialogWithMessage.setCancelable(false);
		dialogWithMessage.setCanceledOnTouchOutside(false);

		if (!alphaMask) {
			dialogWithMessage.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			dialogWithMessage.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		}

		handler.postDelayed(showDialogWithMessage, SHOW_LOADING_WITH_MESSAGE_TIMEOUT_IN_MS);
	}

	/**
	 * Hides the loading content and makes the window background transparent while the dialog stays
	 * shown; does nothing if no loading dialog exists.
	 */
	public void makeLoadingInvisible() {
		if (dialog != null) {
			dialog.findViewById(R.id.loadingLayout).setVisibility(View.INVISIBLE);
			dialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent_drawable);
		}
	}

	private void hideLoadingIfNeeded() {
		// Pending shows are removed first so a delayed show cannot run after the dismiss.
		handler.removeCallbacks(showDialog);
		if (dialogWithMessage != null) {
			handler.removeCallbacks(showDialogWithMessage);
			dialogWithMessage.dismiss();
			dialogWithMessage = null;
		}
		if (dialog != null) {
			dialog.dismiss();
			// Fields are nulled so a second call, from clean and then from the finish path, does
			// nothing.
			dialog = null;
		}
	}

	@Override
	public void clean() {
		// Dialogs are hidden here because super.clean sets cleanRequested, so onCancelled will not
		// reach doFinallyAfterInBackground to hide them.
		hideLoadingIfNeeded();
		super.clean();
	}

	@Override
	protected void doFinallyAfterInBackground() {
		super.doFinallyAfterInBackground();
		hideLoadingIfNeeded();
	}
}
