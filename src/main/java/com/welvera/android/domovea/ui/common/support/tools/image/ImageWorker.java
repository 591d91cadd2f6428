package com.welvera.android.domovea.ui.common.support.tools.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

/**
 * Base of the image workers: loads a bitmap off the UI thread (on the given executor) into an
 * ImageView, through an optional {@link ImageCache}. While loading, the view shows a placeholder
 * that also marks which load it waits for, so a view reused for other data cancels the older load
 * and never receives its result. Subclasses say how data is turned into a bitmap and into a cache
 * key.
 */
public abstract class ImageWorker {

	private static final String TAG = ImageWorker.class.getSimpleName();
	private static final int FADE_IN_TIME = 200;

	protected final Context mContext;
	protected final Resources mResources;

	private final ExecutorService executor;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * When true, a bitmap found in the memory cache is shown only while a fresh one is loaded
	 * (images that change on the server, such as camera snapshots).
	 */
	private final boolean refreshCachedImages;

	private volatile ImageCache mImageCache;
	private Bitmap mLoadingBitmap;
	private boolean mFadeInBitmap = true;
	private volatile boolean mExitTasksEarly = false;

	protected ImageWorker(Context context, ExecutorService executor, boolean refreshCachedImages) {
		this.mContext = context;
		this.mResources = context.getResources();
		this.executor = executor;
		this.refreshCachedImages = refreshCachedImages;
	}

	/**
	 * Cache used for the loaded bitmaps; null for none.
	 */
	public void setImageCache(ImageCache imageCache) {
		this.mImageCache = imageCache;
	}

	/**
	 * Bitmap shown while loading when the caller gives none; null shows nothing.
	 */
	public void setLoadingImage(Bitmap bitmap) {
		this.mLoadingBitmap = bitmap;
	}

	/**
	 * When true (the default), a loaded bitmap fades in over the placeholder.
	 */
	public void setImageFadeIn(boolean fadeIn) {
		this.mFadeInBitmap = fadeIn;
	}

	/**
	 * When true, pending and running loads stop as soon as they can and set nothing (the screen is
	 * going away). False lets loads run again.
	 */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		this.mExitTasksEarly = exitTasksEarly;
	}

	/**
	 * Loads the image of the given data into the view. A bitmap in the memory cache is set at once;
	 * otherwise the placeholder is shown and the bitmap is loaded on the executor. Must be called on
	 * the UI thread.
	 *
	 * @param loadingBitmap placeholder for this load, null for the worker's loading image
	 * @param onLoaded run on the UI thread once the view shows the image, may be null
	 */
	protected void loadImage(Object data, ImageView imageView, Bitmap loadingBitmap, Runnable onLoaded) {
		if (data == null || imageView == null) {
			return;
		}
		String key = getCacheKeyFromData(data);
		Bitmap cached = mImageCache != null ? mImageCache.getBitmapFromMemCache(key) : null;

		if (cached != null && !refreshCachedImages) {
			cancelWork(imageView);
			imageView.setImageDrawable(new BitmapDrawable(mResources, cached));
			if (onLoaded != null) {
				onLoaded.run();
			}
			return;
		}

		if (cancelPotentialWork(data, imageView)) {
			Bitmap placeholder = cached != null ? cached : (loadingBitmap != null ? loadingBitmap : mLoadingBitmap);
			BitmapWorkerTask task = new BitmapWorkerTask(data, key, imageView, onLoaded, cached != null);
			imageView.setImageDrawable(new AsyncDrawable(mResources, placeholder, task));
			try {
				task.future = executor.submit(task);
			} catch (RejectedExecutionException e) {
				Log.w(TAG, "Executor refused the image load", e);
				task.cancel();
			}
		}
	}

	/**
	 * Key of the data in the cache; it must tell apart every image the shared cache may hold.
	 */
	protected abstract String getCacheKeyFromData(Object data);

	/**
	 * Builds the bitmap of the data. Runs on the executor; null when there is none.
	 */
	protected abstract Bitmap processBitmap(Object data);

	/**
	 * Cancels the load the view waits for, if any.
	 */
	public static void cancelWork(ImageView imageView) {
		BitmapWorkerTask task = getBitmapWorkerTask(imageView);
		if (task != null) {
			task.cancel();
		}
	}

	/**
	 * Cancels the load the view waits for unless it loads the same data. A load that ended without
	 * an image does not count, so the same data is asked again.
	 *
	 * @return false when the same data is already being loaded into the view
	 */
	private static boolean cancelPotentialWork(Object data, ImageView imageView) {
		BitmapWorkerTask task = getBitmapWorkerTask(imageView);
		if (task != null) {
			if (data.equals(task.data) && !task.cancelled && !task.finished) {
				return false;
			}
			task.cancel();
		}
		return true;
	}

	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				return ((AsyncDrawable) drawable).getBitmapWorkerTask();
			}
		}
		return null;
	}

	private void setImageBitmap(ImageView imageView, Bitmap bitmap) {
		if (mFadeInBitmap) {
			TransitionDrawable transition = new TransitionDrawable(new Drawable[] {
					new ColorDrawable(Color.TRANSPARENT), new BitmapDrawable(mResources, bitmap) });
			imageView.setImageDrawable(transition);
			transition.startTransition(FADE_IN_TIME);
		} else {
			imageView.setImageDrawable(new BitmapDrawable(mResources, bitmap));
		}
	}

	/**
	 * One load: runs on the executor, then hands its bitmap to the UI thread.
	 */
	private class BitmapWorkerTask implements Runnable {
		private final Object data;
		private final String key;
		private final WeakReference<ImageView> imageViewReference;
		private final Runnable onLoaded;
		/** The placeholder is a cached image of the same data, so the view already shows it. */
		private final boolean showsCachedImage;
		private volatile boolean cancelled = false;
		/** Set once the load has ended, with or without an image. */
		private volatile boolean finished = false;
		private Future<?> future;

		BitmapWorkerTask(Object data, String key, ImageView imageView, Runnable onLoaded, boolean showsCachedImage) {
			this.data = data;
			this.key = key;
			this.imageViewReference = new WeakReference<ImageView>(imageView);
			this.onLoaded = onLoaded;
			this.showsCachedImage = showsCachedImage;
		}

		void cancel() {
			cancelled = true;
			if (future != null) {
				future.cancel(false);
			}
		}

		private boolean mustStop() {
			return cancelled || mExitTasksEarly;
		}

		@Override
		public void run() {
			if (mustStop()) {
				finished = true;
				return;
			}
			Bitmap bitmap = null;
			try {
				ImageCache cache = mImageCache;
				if (cache != null && !refreshCachedImages) {
					bitmap = cache.getBitmapFromDiskCache(key);
				}
				if (bitmap == null && !mustStop()) {
					bitmap = processBitmap(data);
				}
				if (bitmap != null && cache != null) {
					cache.addBitmapToCache(key, bitmap);
				}
			} catch (RuntimeException e) {
				Log.e(TAG, "Error while loading image " + key, e);
				bitmap = null;
			} catch (OutOfMemoryError e) {
				Log.e(TAG, "Not enough memory to load image " + key, e);
				bitmap = null;
			}
			final Bitmap result = bitmap;
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					finished = true;
					ImageView imageView = getAttachedImageView();
					if (imageView == null || mustStop()) {
						return;
					}
					if (result != null) {
						setImageBitmap(imageView, result);
					}
					if ((result != null || showsCachedImage) && onLoaded != null) {
						onLoaded.run();
					}
				}
			});
		}

		/**
		 * The view, while it still waits for this load.
		 */
		private ImageView getAttachedImageView() {
			ImageView imageView = imageViewReference.get();
			if (imageView != null && getBitmapWorkerTask(imageView) == this) {
				return imageView;
			}
			return null;
		}
	}

	/**
	 * Placeholder set in the view while it waits for a load; it knows that load.
	 */
	private static class AsyncDrawable extends BitmapDrawable {
		private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

		AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) {
			super(res, bitmap);
			bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
		}

		BitmapWorkerTask getBitmapWorkerTask() {
			return bitmapWorkerTaskReference.get();
		}
	}
}
