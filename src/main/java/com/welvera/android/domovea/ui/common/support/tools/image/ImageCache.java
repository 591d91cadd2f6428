package com.welvera.android.domovea.ui.common.support.tools.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.LruCache;

import java.util.HashMap;
import java.util.Map;

/**
 * Bitmap cache of the image workers: a memory cache (LRU, sized in bytes) and, when asked, a disk
 * cache that keeps the bitmaps across starts. Caches are named and shared: every screen asking for
 * the same name gets the same cache.
 */
public class ImageCache {

	private static final String TAG = ImageCache.class.getSimpleName();

	/** Memory cache size when the params give none: 4 MB. */
	private static final int DEFAULT_MEM_CACHE_SIZE = 4 * 1024 * 1024;
	/** Disk cache size: 10 MB. */
	private static final int DISK_CACHE_SIZE = 10 * 1024 * 1024;
	private static final int COMPRESS_QUALITY = 100;

	private static final Map<String, ImageCache> CACHES = new HashMap<String, ImageCache>();

	private final Context context;
	private final ImageCacheParams params;
	private final LruCache<String, Bitmap> memoryCache;
	private DiskLruCache diskCache;
	private boolean diskCacheOpened = false;

	/**
	 * Settings of a cache, read when the cache is created.
	 */
	public static class ImageCacheParams {
		public final String uniqueName;
		/** Bytes of bitmaps the memory cache holds. */
		public int memCacheSize = DEFAULT_MEM_CACHE_SIZE;
		public boolean memoryCacheEnabled = true;
		public boolean diskCacheEnabled = true;
		/** When true, what an earlier run left on disk is removed when the cache is created. */
		public boolean clearDiskCacheOnStart = false;
		/** Format of the bitmaps stored on disk. */
		public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;

		public ImageCacheParams(String uniqueName) {
			this.uniqueName = uniqueName;
		}
	}

	private ImageCache(Context context, ImageCacheParams params) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.params = params;
		if (params.memoryCacheEnabled) {
			memoryCache = new LruCache<String, Bitmap>(Math.max(1, params.memCacheSize)) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					return bitmap.getByteCount();
				}
			};
		} else {
			memoryCache = null;
		}
	}

	/**
	 * The cache of this name, created with these params the first time it is asked for.
	 */
	public static ImageCache findOrCreateCache(Context context, ImageCacheParams params) {
		synchronized (CACHES) {
			ImageCache cache = CACHES.get(params.uniqueName);
			if (cache == null) {
				cache = new ImageCache(context, params);
				CACHES.put(params.uniqueName, cache);
			}
			return cache;
		}
	}

	/**
	 * Stores the bitmap in the memory cache and, when enabled, on disk. Writes to disk, so it is
	 * called off the UI thread.
	 */
	public void addBitmapToCache(String key, Bitmap bitmap) {
		if (key == null || bitmap == null) {
			return;
		}
		if (memoryCache != null) {
			memoryCache.put(key, bitmap);
		}
		DiskLruCache disk = getDiskCache();
		if (disk != null && !disk.containsKey(key)) {
			disk.put(key, bitmap);
		}
	}

	/**
	 * Bitmap of the key in memory, or null. Quick enough for the UI thread.
	 */
	public Bitmap getBitmapFromMemCache(String key) {
		if (memoryCache == null || key == null) {
			return null;
		}
		return memoryCache.get(key);
	}

	/**
	 * Bitmap of the key on disk, or null. Reads the disk, so it is called off the UI thread.
	 */
	public Bitmap getBitmapFromDiskCache(String key) {
		DiskLruCache disk = getDiskCache();
		if (disk == null || key == null) {
			return null;
		}
		return disk.get(key);
	}

	/**
	 * Opens the disk cache at its first use, off the UI thread.
	 */
	private synchronized DiskLruCache getDiskCache() {
		if (!params.diskCacheEnabled) {
			return null;
		}
		if (!diskCacheOpened) {
			diskCacheOpened = true;
			diskCache = DiskLruCache.openCache(context, DiskLruCache.getDiskCacheDir(context, params.uniqueName), DISK_CACHE_SIZE);
			if (diskCache == null) {
				Log.w(TAG, "No disk cache for " + params.uniqueName + ": not enough space");
			} else {
				diskCache.setCompressParams(params.compressFormat, COMPRESS_QUALITY);
				if (params.clearDiskCacheOnStart) {
					diskCache.clearCache();
				}
			}
		}
		return diskCache;
	}
}
