package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.ui.common.measure.popover.PopoverView;

/**
 * Each click builds a new popover around the clicked view. The apply command is handed to the
 * inner view at construction, not kept here.
 */
public class DisplayPopoverOnClickListener implements View.OnClickListener {

	private Runnable command;
	private AbstractPopoverInnerView viewToDisplay;
	private boolean reverse;

	/**
	 * Constructor
	 * @param viewToDisplay
	 * @param commandToApply
	 * @param reverse allows to reverse arrow order (if popover should be displayed above element)
	 */
	public DisplayPopoverOnClickListener(AbstractPopoverInnerView viewToDisplay, Runnable commandToApply, boolean reverse) {
		this.viewToDisplay = viewToDisplay;
		viewToDisplay.setOnApplyRunnable(commandToApply);
		this.reverse = reverse;
	}

	@Override
	public void onClick(View v) {
		PopoverView popoverView = new PopoverView(v.getContext(), viewToDisplay);

		// Set before showing, so the inner view can reach the popover it is currently shown in.
		viewToDisplay.popoverView = popoverView;

		Point point = new Point(viewToDisplay.getWidthInPopover(), viewToDisplay.getHeightInPopover());
		popoverView.setContentSizeForViewInPopover(point);

		// The clicked view's frame is the anchor the arrow points at.
		Rect rect = PopoverView.getFrameForView(v);
		// arrow direction: 4 when oriented right, otherwise 2 if reversed, else 1
		popoverView.showPopoverFromRectInViewGroup((ViewGroup) v.getRootView(), rect, v.getContext().getResources().getBoolean(R.bool.timer_popover_orientation_right) ? 4 : 
				reverse ? 2 : 1, true);
	}

}
