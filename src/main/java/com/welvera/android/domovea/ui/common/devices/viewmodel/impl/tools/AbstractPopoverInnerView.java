package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.welvera.android.domovea.ui.common.measure.popover.PopoverView;

/**
 * A view shown inside a popover (tablet) or an action sheet (phone). It keeps the command to run
 * when the user applies the choice made in it.
 */
public abstract class AbstractPopoverInnerView extends LinearLayout implements PopoverInnerView {

	/** The popover the view is currently shown in; null when shown in an action sheet. */
	public PopoverView popoverView;

	protected Runnable onApplyRunnable;

	public AbstractPopoverInnerView(Context context) {
		super(context);
	}

	public AbstractPopoverInnerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnApplyRunnable(Runnable onApplyRunnable) {
		this.onApplyRunnable = onApplyRunnable;
	}

	/**
	 * Runs the apply command, then closes the popover this view is shown in, if any.
	 */
	protected void apply() {
		if (onApplyRunnable != null) {
			onApplyRunnable.run();
		}
		if (popoverView != null) {
			ViewParent parent = popoverView.getParent();
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(popoverView);
			}
		}
		popoverView = null;
	}

	/**
	 * Detaches this view from a former container (popover or dialog), so it can be shown again.
	 */
	public void detachFromParent() {
		ViewParent parent = getParent();
		if (parent instanceof ViewGroup) {
			((ViewGroup) parent).removeView(this);
		}
	}
}
