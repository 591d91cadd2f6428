package com.welvera.android.domovea.ui.common.support.tools.image;

import android.widget.ImageView;

/**
 * Loads the app's own drawables into image views off the UI thread.
 */
public interface InAppBitmapWorker {

	/**
	 * Loads the drawable of this resource id into the view.
	 */
	void loadImage(int resourceId, ImageView imageView);

	/**
	 * Loads the drawable of this resource id into the view, then runs onLoaded on the UI thread;
	 * the view then holds a BitmapDrawable.
	 */
	void loadImage(int resourceId, ImageView imageView, Runnable onLoaded);

	void setImageCache(ImageCache imageCache);

	void setExitTasksEarly(boolean exitTasksEarly);
}
