package com.welvera.android.domovea.ui.common.measure.popover;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * Popover: a box holding a content view, shown over a view group next to an anchor rectangle.
 * A touch outside the box dismisses it.
 */
public class PopoverView extends RelativeLayout {

	/** Arrow pointing up: the box is below the anchor. */
	public static final int ARROW_UP = 1;
	/** Arrow pointing down: the box is above the anchor. */
	public static final int ARROW_DOWN = 2;
	/** Arrow pointing left: the box is right of the anchor. */
	public static final int ARROW_LEFT = 4;
	/** Arrow pointing right: the box is left of the anchor. */
	public static final int ARROW_RIGHT = 8;

	private final View contentView;
	private final FrameLayout box;
	private Point contentSize;

	public PopoverView(Context context, View contentView) {
		super(context);
		this.contentView = contentView;
		box = new FrameLayout(context);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.rgb(48, 48, 48));
		background.setCornerRadius(12f);
		background.setStroke(2, Color.LTGRAY);
		box.setBackground(background);
		int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
		box.setPadding(padding, padding, padding, padding);
		box.setClickable(true);
		setBackgroundColor(Color.argb(64, 0, 0, 0));
	}

	/**
	 * @return the frame of the view in screen coordinates
	 */
	public static Rect getFrameForView(View v) {
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		return new Rect(location[0], location[1], location[0] + v.getWidth(), location[1] + v.getHeight());
	}

	/** Size of the content in the box, in px; non-positive values wrap the content. */
	public void setContentSizeForViewInPopover(Point size) {
		this.contentSize = size;
	}

	public View getContentView() {
		return contentView;
	}

	/**
	 * Shows the popover over the view group, next to the rectangle (screen coordinates).
	 *
	 * @param arrowDirection one of the ARROW_* constants: where the box goes relative to the anchor
	 */
	public void showPopoverFromRectInViewGroup(ViewGroup group, Rect rect, int arrowDirection, boolean animated) {
		ViewParent oldParent = contentView.getParent();
		if (oldParent instanceof ViewGroup) {
			((ViewGroup) oldParent).removeView(contentView);
		}
		box.removeAllViews();
		int width = contentSize != null && contentSize.x > 0 ? contentSize.x : FrameLayout.LayoutParams.WRAP_CONTENT;
		int height = contentSize != null && contentSize.y > 0 ? contentSize.y : FrameLayout.LayoutParams.WRAP_CONTENT;
		box.addView(contentView, new FrameLayout.LayoutParams(width, height));

		int[] groupLocation = new int[2];
		group.getLocationOnScreen(groupLocation);
		Rect anchor = new Rect(rect);
		anchor.offset(-groupLocation[0], -groupLocation[1]);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		switch (arrowDirection) {
		case ARROW_DOWN:
			params.leftMargin = Math.max(0, anchor.left);
			params.addRule(ALIGN_PARENT_BOTTOM);
			params.bottomMargin = Math.max(0, group.getHeight() - anchor.top);
			break;
		case ARROW_LEFT:
			params.leftMargin = Math.max(0, anchor.right);
			params.topMargin = Math.max(0, anchor.top);
			break;
		case ARROW_RIGHT:
			params.addRule(ALIGN_PARENT_RIGHT);
			params.rightMargin = Math.max(0, group.getWidth() - anchor.left);
			params.topMargin = Math.max(0, anchor.top);
			break;
		default:
			params.leftMargin = Math.max(0, anchor.left);
			params.topMargin = Math.max(0, anchor.bottom);
			break;
		}
		addView(box, params);
		group.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		if (animated) {
			setAlpha(0f);
			animate().alpha(1f).setDuration(150).start();
		}
	}

	/** Removes the popover from its view group. */
	public void dismissPopover() {
		box.removeAllViews();
		removeView(box);
		ViewParent parent = getParent();
		if (parent instanceof ViewGroup) {
			((ViewGroup) parent).removeView(this);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach this layout are outside the box.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			dismissPopover();
		}
		return true;
	}
}
