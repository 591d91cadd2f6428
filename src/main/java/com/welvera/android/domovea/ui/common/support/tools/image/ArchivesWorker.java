package com.welvera.android.domovea.ui.common.support.tools.image;

import android.widget.ImageView;

/**
 * Loads camera archive images into image views off the UI thread.
 */
public interface ArchivesWorker {

	/**
	 * Loads the archive image, sampled to the target size, into the view.
	 */
	void loadArchive(ArchivesWorkerImpl.ArchiveAndTarget archiveAndTarget, ImageView imageView);

	/**
	 * Same, then runs onLoaded on the UI thread once the view shows the image.
	 */
	void loadArchive(ArchivesWorkerImpl.ArchiveAndTarget archiveAndTarget, ImageView imageView, Runnable onLoaded);

	void setImageCache(ImageCache imageCache);

	void setExitTasksEarly(boolean exitTasksEarly);
}
