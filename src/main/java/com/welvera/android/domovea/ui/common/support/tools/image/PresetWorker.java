package com.welvera.android.domovea.ui.common.support.tools.image;

import android.widget.ImageView;

/**
 * Loads the preview images of camera presets into image views off the UI thread.
 */
public interface PresetWorker {

	/**
	 * Loads the preview of the preset, sampled to the target size, into the view.
	 */
	void loadPreset(PresetWorkerImpl.PresetAndTarget preset, ImageView imageView);

	void setImageCache(ImageCache imageCache);

	void setExitTasksEarly(boolean exitTasksEarly);
}
