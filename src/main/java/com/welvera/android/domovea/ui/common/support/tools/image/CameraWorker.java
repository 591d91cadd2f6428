package com.welvera.android.domovea.ui.common.support.tools.image;

import android.widget.ImageView;

/**
 * Loads camera snapshots into image views off the UI thread.
 */
public interface CameraWorker {

	/**
	 * Loads a snapshot of the camera, sampled to the target size, into the view.
	 */
	void loadScreenshot(CameraWorkerImpl.CameraAndTarget cameraAndTarget, ImageView imageView);

	/**
	 * Same, then runs onLoaded on the UI thread once the view shows a snapshot.
	 */
	void loadScreenshot(CameraWorkerImpl.CameraAndTarget cameraAndTarget, ImageView imageView, Runnable onLoaded);

	void setImageCache(ImageCache imageCache);

	void setExitTasksEarly(boolean exitTasksEarly);
}
