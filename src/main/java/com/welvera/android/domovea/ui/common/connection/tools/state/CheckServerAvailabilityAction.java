package com.welvera.android.domovea.ui.common.connection.tools.state;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.welvera.android.domovea.bo.Server;
import com.welvera.android.domovea.services.Manager;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Finds out in the background whether servers answer, one check at a time, and keeps the last
 * answer of each server. Listeners are called on the main thread.
 */
public abstract class CheckServerAvailabilityAction {

	private static final String TAG = CheckServerAvailabilityAction.class.getSimpleName();
	private static final int IDLE_THREAD_KEEP_ALIVE_S = 30;

	/**
	 * Told when a check ends.
	 */
	public interface AvailabilityListener {
		void onAvailabilityChecked(Server server, boolean available, boolean changed);
	}

	protected final Manager manager;

	private final Map<String, Boolean> cache = new ConcurrentHashMap<String, Boolean>();
	private final Set<String> pending = new HashSet<String>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, IDLE_THREAD_KEEP_ALIVE_S, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread thread = new Thread(r, TAG);
					thread.setDaemon(true);
					return thread;
				}
			});

	public CheckServerAvailabilityAction(Manager manager) {
		this.manager = manager;
	}

	/**
	 * The last known answer of the server, null when it was never checked (or the cache was reset
	 * since).
	 */
	public Boolean getAvailability(Server server) {
		return cache.get(key(server));
	}

	/**
	 * Starts a background check of the server, unless one is already waiting or running for it.
	 * The listener (may be null) is called on the main thread with the answer.
	 */
	public void check(final Server server, final AvailabilityListener listener) {
		final String key = key(server);
		synchronized (pending) {
			if (!pending.add(key)) {
				return;
			}
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				boolean available;
				try {
					available = isServerAvailable(server);
				} catch (Exception e) {
					Log.w(TAG, "Availability check failed for " + server, e);
					available = false;
				}
				final boolean result = available;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (pending) {
							pending.remove(key);
						}
						Boolean previous = cache.put(key, Boolean.valueOf(result));
						if (listener != null) {
							listener.onAvailabilityChecked(server, result, previous == null || previous.booleanValue() != result);
						}
					}
				});
			}
		});
	}

	/**
	 * Forgets every known answer: servers show as unchecked until their next check ends.
	 */
	public void resetCache() {
		cache.clear();
	}

	/**
	 * Runs on a background thread.
	 * 
	 * @return true when the server can be reached now
	 */
	protected abstract boolean isServerAvailable(Server server);

	private static String key(Server server) {
		if (server.id != null) {
			return "id:" + server.id;
		}
		return (server.localServer ? "local:" + server.hostName : "remote:" + server.serverGUID);
	}
}
