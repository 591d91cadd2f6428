package com.welvera.android.domovea;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welvera.android.domovea.services.Manager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * What the Android system does for the app and Robolectric does not: it binds the app's own
 * Manager service and reports the device's Wi-Fi as connected. Tests only.
 */
public final class Host {

	private Host() {
	}

	/** Creates the Manager and hands it to every bindService call of the app. */
	public static Manager bindManager() {
		Application app = RuntimeEnvironment.getApplication();
		Manager manager = Robolectric.setupService(Manager.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, Manager.class),
				manager.onBind(null));
		return manager;
	}

	/**
	 * Runs the main thread's queued work until the condition holds (background tasks and the
	 * connector's threads run meanwhile); false after timeoutMs.
	 */
	public static boolean waitFor(java.util.function.BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(android.os.Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
	}

	/** The device is on a Wi-Fi network (the local network of the house server). */
	public static void wifiOn() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}
}
