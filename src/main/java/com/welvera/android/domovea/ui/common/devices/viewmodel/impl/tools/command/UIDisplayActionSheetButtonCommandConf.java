/*
 * Button configuration that opens an action sheet showing a stored inner view when clicked; the
 * listener is built only when both the inner view and the apply command are given, otherwise
 * bindCommand clears the button's listener and logs a warning.
 */
package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command;

import android.util.Log;
import android.view.View;

import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.AbstractPopoverInnerView;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.DisplayActionSheetOnClickListener;

public class UIDisplayActionSheetButtonCommandConf extends AbstractUIButtonCommandConf {
	
	private static final String TAG = UIClickableButtonCommandConf.class.getSimpleName();
	
	public DisplayActionSheetOnClickListener command;

	/**
	 * @param imageResource
	 * @param text
	 * @param innerView Stored view which is displayed in the action sheet
	 * @param onPopoverValidate Command to run when action sheet is applied
	 * 
	 */
	public UIDisplayActionSheetButtonCommandConf(int imageResource, String text, AbstractPopoverInnerView innerView, Runnable onPopoverValidate) {
		super(imageResource, text);
		if (innerView != null && onPopoverValidate != null) {
			this.command = new DisplayActionSheetOnClickListener(innerView, onPopoverValidate);
			// The same apply command is also registered on the inner view through
			// setOnApplyRunnable, not only on the listener.
			innerView.setOnApplyRunnable(onPopoverValidate);
		}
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
	public void setCommand(DisplayActionSheetOnClickListener command) {
		// Replaces the listener used by later bindCommand calls; views already bound keep the old
		// one.
		this.command = command;
	}

}
