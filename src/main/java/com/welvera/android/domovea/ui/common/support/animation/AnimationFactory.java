package com.welvera.android.domovea.ui.common.support.animation;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

/**
 * Builds the fade animations used when one view replaces another. The caller starts them.
 */
public final class AnimationFactory {

	private AnimationFactory() {
	}

	/**
	 * An animation from transparent to opaque. Any animation still running on the view is
	 * stopped first.
	 * @param durationMs duration in milliseconds
	 * @param view the view that will be animated
	 */
	public static Animation fadeInAnimation(int durationMs, View view) {
		view.clearAnimation();
		Animation fade = new AlphaAnimation(0.0f, 1.0f);
		fade.setDuration(durationMs);
		fade.setInterpolator(new DecelerateInterpolator());
		return fade;
	}

	/**
	 * An animation from opaque to transparent. Any animation still running on the view is stopped
	 * first; the view keeps its visibility, the caller hides it when the animation ends.
	 * @param durationMs duration in milliseconds
	 * @param view the view that will be animated
	 */
	public static Animation fadeOutAnimation(int durationMs, View view) {
		view.clearAnimation();
		Animation fade = new AlphaAnimation(1.0f, 0.0f);
		fade.setDuration(durationMs);
		fade.setInterpolator(new AccelerateInterpolator());
		return fade;
	}
}
