package com.welvera.android.domovea.ui.common.support.tools;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

/**
 * View calls whose name changed between Android versions, in one place.
 */
public final class CompatibilityHelper {

	private CompatibilityHelper() {
	}

	/**
	 * Sets the opacity of a whole view.
	 * @param view the view
	 * @param alpha from 0 (transparent) to 1 (opaque)
	 */
	public static void setAlphaOnView(View view, float alpha) {
		view.setAlpha(alpha);
	}

	/**
	 * Sets the opacity of the image an ImageView shows, on the image scale.
	 * @param imageView the image view
	 * @param alpha from 0 (transparent) to 255 (opaque)
	 */
	public static void setAlphaOnView(ImageView imageView, float alpha) {
		imageView.setImageAlpha(Math.max(0, Math.min(255, Math.round(alpha))));
	}

	/**
	 * Sets the background drawable of a view (null removes it).
	 */
	public static void setBackground(View view, Drawable background) {
		view.setBackground(background);
	}
}
