package com.welvera.android.domovea.ui.common.support.tools.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Loads the custom icons of the house server into image views off the UI thread.
 */
public interface DomoveaResourceWorker {

	/**
	 * Loads the server icon of this path into the view, showing loadingBitmap until it arrives;
	 * loadingBitmap stays when the server has no such icon.
	 */
	void loadResource(String iconPath, ImageView imageView, Bitmap loadingBitmap);

	void setImageCache(ImageCache imageCache);

	void setExitTasksEarly(boolean exitTasksEarly);
}
