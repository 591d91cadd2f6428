package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools;

import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.welvera.android.domovea.utils.async.AsyncThreadHelper;

/**
 * Click listener that runs its command off the UI thread, so a command sent to the house server
 * never blocks the screen. It may first play an animation on the clicked view or on one of its
 * parents (a row sliding out, for instance); the command then runs when the animation ends.
 */
public class BackgroundOnClickListener implements View.OnClickListener {

	private final Runnable command;
	private final int animationResource;
	private final int animatedParentLevel;

	public BackgroundOnClickListener(Runnable command) {
		this(command, 0, 0);
	}

	/**
	 * @param command run off the UI thread once the animation is over
	 * @param animationResource animation played on a click, 0 for none
	 * @param animatedParentLevel which view is animated: 0 the clicked view, 1 its parent, 2 the
	 *            parent of its parent...
	 */
	public BackgroundOnClickListener(Runnable command, int animationResource, int animatedParentLevel) {
		this.command = command;
		this.animationResource = animationResource;
		this.animatedParentLevel = animatedParentLevel;
	}

	@Override
	public void onClick(View v) {
		if (command == null) {
			return;
		}
		if (animationResource == 0) {
			AsyncThreadHelper.launch(command);
			return;
		}
		View animated = v;
		for (int i = 0; i < animatedParentLevel; i++) {
			ViewParent parent = animated.getParent();
			if (!(parent instanceof View)) {
				break;
			}
			animated = (View) parent;
		}
		Animation animation = AnimationUtils.loadAnimation(v.getContext(), animationResource);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation a) {
			}

			@Override
			public void onAnimationRepeat(Animation a) {
			}

			@Override
			public void onAnimationEnd(Animation a) {
				AsyncThreadHelper.launch(command);
			}
		});
		animated.startAnimation(animation);
	}
}
