package com.welvera.android.domovea.ui.common.support.tools.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Files of a cache directory, one per key, kept under a size limit: when the files grow beyond it
 * the least recently used ones are deleted. A file written directly at {@link #createFilePath}
 * is counted as soon as {@link #containsKey} finds it. One instance per directory.
 */
public class DiskLruCache {

	private static final String TAG = DiskLruCache.class.getSimpleName();
	private static final String CACHE_FILENAME_PREFIX = "cache_";
	private static final String ENCODING = "UTF-8";

	private static final Map<String, DiskLruCache> OPEN_CACHES = new HashMap<String, DiskLruCache>();

	private final File cacheDir;
	private final long maxCacheByteSize;
	private long cacheByteSize = 0;
	/** Key to file length, in access order (eldest first). */
	private final LinkedHashMap<String, Long> entries = new LinkedHashMap<String, Long>(32, 0.75f, true);

	private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
	private int compressQuality = 100;

	private DiskLruCache(File cacheDir, long maxByteSize) {
		this.cacheDir = cacheDir;
		this.maxCacheByteSize = maxByteSize;
		loadEntries();
	}

	/**
	 * The cache of the directory, created if needed.
	 *
	 * @return null when the directory cannot be written or has less free space than maxByteSize
	 */
	public static DiskLruCache openCache(Context context, File cacheDir, long maxByteSize) {
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		if (!cacheDir.isDirectory() || !cacheDir.canWrite() || cacheDir.getUsableSpace() < maxByteSize) {
			return null;
		}
		synchronized (OPEN_CACHES) {
			String path = cacheDir.getAbsolutePath();
			DiskLruCache cache = OPEN_CACHES.get(path);
			if (cache == null) {
				cache = new DiskLruCache(cacheDir, maxByteSize);
				OPEN_CACHES.put(path, cache);
			}
			return cache;
		}
	}

	/**
	 * Directory of that name in the app's external cache when the external storage is mounted,
	 * otherwise in its internal cache.
	 */
	public static File getDiskCacheDir(Context context, String uniqueName) {
		File base = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			base = context.getExternalCacheDir();
		}
		if (base == null) {
			base = context.getCacheDir();
		}
		return new File(base, uniqueName);
	}

	/**
	 * Format and quality of the bitmaps stored by {@link #put}.
	 */
	public void setCompressParams(Bitmap.CompressFormat compressFormat, int quality) {
		this.compressFormat = compressFormat;
		this.compressQuality = quality;
	}

	/**
	 * True when a file is stored for the key; it then counts as recently used.
	 */
	public synchronized boolean containsKey(String key) {
		File file = new File(createFilePath(key));
		if (entries.containsKey(key)) {
			if (file.exists()) {
				entries.get(key);
				return true;
			}
			cacheByteSize -= entries.remove(key);
			return false;
		}
		if (file.exists()) {
			addEntry(key, file.length());
			trimToSize();
			return file.exists();
		}
		return false;
	}

	/**
	 * Path of the file of the key in the cache directory.
	 */
	public String createFilePath(String key) {
		try {
			return new File(cacheDir, CACHE_FILENAME_PREFIX + URLEncoder.encode(key, ENCODING)).getAbsolutePath();
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Stores the bitmap for the key, compressed in the cache's format.
	 */
	public synchronized void put(String key, Bitmap bitmap) {
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		File file = new File(createFilePath(key));
		OutputStream out = null;
		boolean written = false;
		try {
			out = new BufferedOutputStream(new FileOutputStream(file), 8192);
			written = bitmap.compress(compressFormat, compressQuality, out);
		} catch (IOException e) {
			Log.e(TAG, "Error while writing " + file, e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Log.e(TAG, "Error while closing " + file, e);
					written = false;
				}
			}
		}
		if (written) {
			Long previous = entries.remove(key);
			if (previous != null) {
				cacheByteSize -= previous;
			}
			addEntry(key, file.length());
			trimToSize();
		} else {
			file.delete();
		}
	}

	/**
	 * Bitmap stored for the key, or null. The file is read whole, then decoded.
	 */
	public synchronized Bitmap get(String key) {
		if (!containsKey(key)) {
			return null;
		}
		File file = new File(createFilePath(key));
		try {
			byte[] data = Files.readAllBytes(file.toPath());
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (IOException e) {
			Log.e(TAG, "Error while reading " + file, e);
			return null;
		}
	}

	/**
	 * Deletes every file of the cache.
	 */
	public synchronized void clearCache() {
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.getName().startsWith(CACHE_FILENAME_PREFIX)) {
					file.delete();
				}
			}
		}
		entries.clear();
		cacheByteSize = 0;
	}

	private void addEntry(String key, long length) {
		entries.put(key, length);
		cacheByteSize += length;
	}

	/**
	 * Counts the files an earlier run left, oldest first.
	 */
	private void loadEntries() {
		File[] files = cacheDir.listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		for (File file : files) {
			String name = file.getName();
			if (file.isFile() && name.startsWith(CACHE_FILENAME_PREFIX)) {
				try {
					addEntry(URLDecoder.decode(name.substring(CACHE_FILENAME_PREFIX.length()), ENCODING), file.length());
				} catch (UnsupportedEncodingException | IllegalArgumentException e) {
					file.delete();
				}
			}
		}
		trimToSize();
	}

	/**
	 * Deletes the least recently used files until the cache fits its size.
	 */
	private void trimToSize() {
		Iterator<Map.Entry<String, Long>> iterator = entries.entrySet().iterator();
		while (cacheByteSize > maxCacheByteSize && iterator.hasNext()) {
			Map.Entry<String, Long> eldest = iterator.next();
			new File(createFilePath(eldest.getKey())).delete();
			cacheByteSize -= eldest.getValue();
			iterator.remove();
		}
	}
}
