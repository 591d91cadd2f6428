package com.welvera.android.domovea.ui.common.support.tools.image;

import android.os.Build;

/**
 * Helpers for the HTTP image loads.
 */
public class Utils {

	private Utils() {
	}

	/**
	 * HTTP connection reuse was buggy before Froyo: turns keep-alive off on those versions.
	 */
	public static void disableConnectionReuseIfNecessary() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			System.setProperty("http.keepAlive", "false");
		}
	}
}
