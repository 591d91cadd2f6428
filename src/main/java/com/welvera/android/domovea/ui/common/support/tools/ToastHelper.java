package com.welvera.android.domovea.ui.common.support.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.welvera.android.domovea.R;

public final class ToastHelper {

	private ToastHelper() {
	}

	/**
	 * Tells the user that a request did not reach the house server. Callable from any thread; the
	 * application context is taken before the screen may go away.
	 */
	public static void showConnectionFailed(final Context appContext) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(appContext, R.string.connection_failed_key, Toast.LENGTH_LONG).show();
			}
		});
	}
}
