package com.welvera.android.domovea.ui.common.support.view.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ListView;

/**
 * Expands or collapses a view kept VISIBLE by animating its bottom margin between minus its height
 * (hidden under the content that follows) and 0 (shown). When it expands inside a list, the list
 * then scrolls so that the expanded part is not left below its bottom edge.
 */
public class MarginExpandAnimation extends Animation {

	private final View view;
	private final ViewGroup.MarginLayoutParams layoutParams;
	private final ListView listView;
	private final boolean expand;
	private final int marginStart;
	private final int marginEnd;

	/**
	 * @param view
	 *            the part to show or hide; its layout params must be margin layout params
	 * @param duration
	 *            duration in milliseconds
	 * @param expand
	 *            true to show the part, false to hide it
	 * @param listView
	 *            the list holding the part, may be null
	 */
	public MarginExpandAnimation(View view, int duration, boolean expand, ListView listView) {
		this.view = view;
		this.layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		this.listView = listView;
		this.expand = expand;
		setDuration(duration);

		int height = view.getMeasuredHeight();
		if (height == 0) {
			view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			height = view.getMeasuredHeight();
		}
		if (expand) {
			marginStart = layoutParams.bottomMargin < 0 ? layoutParams.bottomMargin : -height;
			marginEnd = 0;
		} else {
			marginStart = layoutParams.bottomMargin;
			marginEnd = -height;
		}
		layoutParams.bottomMargin = marginStart;

	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		if (interpolatedTime < 1.0f) {
			layoutParams.bottomMargin = marginStart + (int) ((marginEnd - marginStart) * interpolatedTime);
		} else {
			layoutParams.bottomMargin = marginEnd;
			if (expand && listView != null) {
				scrollIntoList();
			}
		}
		view.requestLayout();
	}

	/**
	 * Scrolls the list by what the expanded cell overflows its bottom edge.
	 */
	private void scrollIntoList() {
		View cell = view;
		while (cell.getParent() instanceof View && cell.getParent() != listView) {
			cell = (View) cell.getParent();
		}
		if (cell.getParent() == listView) {
			int overflow = cell.getBottom() - (listView.getHeight() - listView.getPaddingBottom());
			if (overflow > 0) {
				listView.smoothScrollBy(overflow, (int) getDuration());
			}
		}
	}
}
