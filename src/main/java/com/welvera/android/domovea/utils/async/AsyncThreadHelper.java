package com.welvera.android.domovea.utils.async;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs short jobs (mostly commands) off the UI thread.
 */
public final class AsyncThreadHelper {

	private static final String TAG = AsyncThreadHelper.class.getSimpleName();

	/**
	 * Threads are made on demand and reused; they are daemons, so pending jobs never keep the
	 * process alive.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {

		private final AtomicInteger count = new AtomicInteger();

		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "AsyncThreadHelper-" + count.incrementAndGet());
			thread.setDaemon(true);
			return thread;
		}
	});

	private AsyncThreadHelper() {
	}

	/**
	 * Runs the job on a background thread and returns at once. An exception thrown by the job is
	 * logged and goes no further.
	 */
	public static void launch(final Runnable runnable) {
		EXECUTOR.execute(new Runnable() {

			@Override
			public void run() {
				try {
					runnable.run();
				} catch (RuntimeException e) {
					Log.e(TAG, "Background job failed", e);
				}
			}
		});
	}
}
