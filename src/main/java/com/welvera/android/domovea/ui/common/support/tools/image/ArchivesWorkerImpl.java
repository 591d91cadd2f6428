/*
 * Extends ImageWorker for camera archives: both loadArchive overloads pass an ArchiveAndTarget to
 * loadImage with no loading bitmap, and the getCacheKeyFromData and processBitmap overrides turn
 * that same object into a cache key and a decoded bitmap. ArchiveAndTarget's equals and hashCode
 * compare the archive and the size together.
 */
package com.welvera.android.domovea.ui.common.support.tools.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.welvera.android.domovea.bo.Archive;
import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.resource.ResourceService;

import java.util.concurrent.ExecutorService;

/**
 * Fetches archive images through the resource service and decodes them sampled down to the
 * requested size. An archive never changes, so a cached image is final.
 */
public class ArchivesWorkerImpl extends ImageWorker implements ArchivesWorker {

	private static final String TAG = ArchivesWorkerImpl.class.getSimpleName();

	private final ResourceService resourceService;
	private final String serverUrn;

	public ArchivesWorkerImpl(Context context, ExecutorService executor, ResourceService resourceService, String serverUrn) {
		super(context, executor, false);
		this.resourceService = resourceService;
		this.serverUrn = serverUrn;
	}

	@Override
	public void loadArchive(ArchiveAndTarget archiveAndTarget, ImageView imageView) {
		loadImage(archiveAndTarget, imageView, null, null);
	}

	@Override
	public void loadArchive(ArchiveAndTarget archiveAndTarget, ImageView imageView, Runnable onLoaded) {
		loadImage(archiveAndTarget, imageView, null, onLoaded);
	}

	/**
	 * The key holds the target size, so one archive shown at two sizes is cached as two separate
	 * bitmaps.
	 */
	@Override
	protected String getCacheKeyFromData(Object data) {
		// For example, server "srv", archive "a12" at 128x128 give "srv_archive_a12_128_128".
		ArchiveAndTarget archiveAndTarget = (ArchiveAndTarget) data;
		return serverUrn + "_archive_" + archiveAndTarget.archive.archiveId + "_" + archiveAndTarget.targetWidth + "_" + archiveAndTarget.targetHeight;
	}

	@Override
	protected Bitmap processBitmap(Object data) {
		ArchiveAndTarget archiveAndTarget = (ArchiveAndTarget) data;
		try {
			// Throws NotConnectedException when the server cannot be reached; the catch below
			// absorbs it.
			byte[] image = resourceService.getArchiveBitmap(archiveAndTarget.archive.archiveId);
			return ImageResizerToolkit.decodeSampledBitmapFromByteArray(image, archiveAndTarget.targetWidth, archiveAndTarget.targetHeight);
		} catch (NotConnectedException e) {
			Log.w(TAG, "Not connected: archive " + archiveAndTarget.archive.archiveId + " not loaded");
			// A lost connection is logged and yields no bitmap instead of an exception.
			return null;
		}
	}

	/**
	 * An archive and the size its image is shown at.
	 */
	public static class ArchiveAndTarget {
		public Archive archive;
		public int targetWidth;
		public int targetHeight;

		public ArchiveAndTarget(Archive archive, int targetWidth, int targetHeight) {
			this.archive = archive;
			this.targetWidth = targetWidth;
			this.targetHeight = targetHeight;
		}

		/**
		 * Same archive (see {@link Archive#equals}) at the same size.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof ArchiveAndTarget)) {
				return false;
			}
			ArchiveAndTarget other = (ArchiveAndTarget) obj;
			// Null-safe: two targets with null archives and the same size are equal.
			return (archive == null ? other.archive == null : archive.equals(other.archive))
					&& targetWidth == other.targetWidth && targetHeight == other.targetHeight;
		}

		@Override
		public int hashCode() {
			// Matches equals, with a null archive hashing as 0. For example, an archive hash of 1
			// at 128x128 gives 31*1+128 = 159, then 31*159+128 = 5057.
			int result = archive != null ? archive.hashCode() : 0;
			result = 31 * result + targetWidth;
			return 31 * result + targetHeight;
		}
	}
}
