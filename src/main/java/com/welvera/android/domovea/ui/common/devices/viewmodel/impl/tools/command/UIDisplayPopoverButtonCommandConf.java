/*
 * Button configuration that opens a popover with a stored inner view when clicked; bindCommand
 * attaches the popover listener, or clears the listener and logs a warning when none exists.
 */
package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command;

import android.util.Log;
import android.view.View;

import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.AbstractPopoverInnerView;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.DisplayPopoverOnClickListener;

public class UIDisplayPopoverButtonCommandConf extends AbstractUIButtonCommandConf {
	
	private static final String TAG = UIClickableButtonCommandConf.class.getSimpleName();
	
	public DisplayPopoverOnClickListener command;

	/**
	 * @param imageResource
	 * @param text
	 * @param innerView Stored view which is displayed in the popover
	 * @param onPopoverValidate Command to run when popover is applied
	 */
	public UIDisplayPopoverButtonCommandConf(int imageResource, String text, AbstractPopoverInnerView innerView, Runnable onPopoverValidate) {
		super(imageResource, text);
		// Only the apply command is checked: a null inner view is still passed to the listener,
		// while a null command leaves no listener at all.
		if (onPopoverValidate != null)
			this.command = new DisplayPopoverOnClickListener(innerView, onPopoverValidate, false);
	}

	/* (non-Javadoc)
	 * @see com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.AbstractUIButtonCommandConf#bindCommand(android.view.View)
	 */
	@Override
	public void bindCommand(View button) {
		if (command != null)
			button.setOnClickListener(command);
		else {
			button.setOnClickListener(null);
			Log.w(TAG, "view without command : " + button.toString());
		}
	}

	/**
	 * @param command
	 */
	public void setCommand(DisplayPopoverOnClickListener command) {
		// Setting null here makes the next bindCommand clear the button's listener and log a
		// warning.
		this.command = command;
	}

}
