/*
 * Loads preset icons into ImageViews by fetching the raw icon bytes from the ResourceService and
 * decoding them down-sampled to a requested width and height. loadPreset passes a PresetAndTarget
 * to the inherited loadImage, and the overrides getCacheKeyFromData and processBitmap turn that
 * same object into a key and a bitmap. processBitmap keeps the raw bytes in a disk cache under the
 * "preset" directory. On a miss it downloads the bytes, writes them to a cache file and decodes
 * from that file. When the cache cannot be opened it decodes straight from the downloaded bytes,
 * and any exception yields null.
 */
package com.welvera.android.domovea.ui.common.support.tools.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.welvera.android.domovea.bo.Preset;
import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.resource.ResourceService;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;

public class PresetWorkerImpl extends ImageWorker implements PresetWorker {

	private static final String TAG = PresetWorkerImpl.class.getSimpleName();

	private static final String PRESET_CACHE_DIR = "preset";
	/**
	 * Size limit handed to openCache: 5 * 1024 * 1024 = 5,242,880 bytes.
	 */
	private static final int PRESET_CACHE_SIZE = 5 * 1024 * 1024; // 5Mb

	private final ResourceService resourceService;
	/**
	 * Prefixes both the bitmap key and the disk key, so the same preset id from two servers gives
	 * different keys.
	 */
	private final String serverUrn;

	public PresetWorkerImpl(Context context, ExecutorService executor, ResourceService resourceService, String serverUrn) {
		super(context, executor, false);
		this.resourceService = resourceService;
		this.serverUrn = serverUrn;
		setImageFadeIn(false);
		setLoadingImage(null);
	}

	@Override
	protected String getCacheKeyFromData(Object data) {
		// The key includes the target size: server "s", preset 7 at 64x48 gives "s_7_64_48", and
		// the same preset at 32x32 gives a different key.
		return serverUrn + "_" + ((PresetAndTarget) data).preset.presetId + "_" + ((PresetAndTarget) data).targetWidth + "_" + ((PresetAndTarget) data).targetHeight;
	}

	@Override
	protected Bitmap processBitmap(Object data) {
		try {
			PresetAndTarget presetAndTarget = (PresetAndTarget) data;
			File publicDirectory = DiskLruCache.getDiskCacheDir(mContext, PRESET_CACHE_DIR);
			// The cache is opened on every call; a null result means it could not be opened, which
			// the log treats as lack of space.
			DiskLruCache diskCache = DiskLruCache.openCache(mContext, publicDirectory, PRESET_CACHE_SIZE);
			if (diskCache == null) {
				Log.w(TAG, "PresetWorkerImpl - Not enough space left -> no disk cache");
				return getPresetBitmapFromByteArray(getPresetData(presetAndTarget.preset.presetId), presetAndTarget);
			} else {
				// The disk entry is keyed by server and preset id, so one stored file serves every
				// target size.
				String diskKey = serverUrn + "_" + presetAndTarget.preset.presetId;
				// A hit decodes from the stored file without calling the ResourceService.
				if (diskCache.containsKey(diskKey)) {
					return getPresetBitmapFromFile(new File(diskCache.createFilePath(diskKey)), presetAndTarget);
				} else {
					File fileCache = null;
					try {
						byte[] presetData = getPresetData(presetAndTarget.preset.presetId);
						// With null data nothing is written and control falls through to the final
						// return null.
						if (presetData != null) {
							BufferedOutputStream out = null;
							try {
								fileCache = new File(diskCache.createFilePath(diskKey));
								out = new BufferedOutputStream(new FileOutputStream(fileCache), 8192);
								out.write(presetData);
							} finally {
								if (out != null) {
									out.close();
								}
							}
							return getPresetBitmapFromFile(fileCache, presetAndTarget);
						}
					} catch (Exception e) {
						// The file is deleted so a partly written entry is not left at the cache
						// path.
						Log.e(TAG, "error during getArchiveFile", e);
						if (fileCache != null) {
							fileCache.delete();
						}
					}
				}
			}
			// Reached when the service returned no data or the download or write failed.
			return null;
		} catch (Exception e) {
			// This outer catch covers the cast of data, opening the cache and decoding on a cache
			// hit.
			Log.e(TAG, "Error while processing bitmap", e);
			return null;
		}
	}

	/**
	 * May throw NotConnectedException, which processBitmap catches and turns into a null bitmap.
	 */
	private byte[] getPresetData(int presetId) throws NotConnectedException {
		return resourceService.getPresetIcon(presetId);
	}

	private Bitmap getPresetBitmapFromFile(File file, PresetAndTarget presetAndTarget) {
		return ImageResizerToolkit.decodeSampledBitmapFromFile(file.toString(), presetAndTarget.targetWidth, presetAndTarget.targetHeight);
	}

	private Bitmap getPresetBitmapFromByteArray(byte[] bitmap, PresetAndTarget presetAndTarget) {
		return ImageResizerToolkit.decodeSampledBitmapFromByteArray(bitmap, presetAndTarget.targetWidth, presetAndTarget.targetHeight);
	}

	/**
	 * Request object passed through loadImage; its public fields are read directly by the key and
	 * decode methods.
	 */
	public static class PresetAndTarget {
		public PresetAndTarget(Preset preset, int targetWidth, int targetHeight) {
			this.preset = preset;
			this.targetWidth = targetWidth;
			this.targetHeight = targetHeight;
		}

		public Preset preset;
		public int targetWidth;
		public int targetHeight;

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// Example: a null preset with 64x48 gives 31*(31*(31*1+0)+64)+48 = 31823.
			result = prime * result + ((preset == null) ? 0 : preset.hashCode());
			result = prime * result + targetWidth;
			result = prime * result + targetHeight;
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			PresetAndTarget other = (PresetAndTarget) obj;
			if (preset == null) {
				return other.preset == null;
			} else if (!preset.equals(other.preset))
				return false;
			if (targetWidth != other.targetWidth)
				return false;
			if (targetHeight != other.targetHeight)
				return false;
			return true;
		}
	}

	@Override
	public void loadPreset(PresetAndTarget preset, ImageView imageView) {
		loadImage(preset, imageView, null, null);
	}
}
