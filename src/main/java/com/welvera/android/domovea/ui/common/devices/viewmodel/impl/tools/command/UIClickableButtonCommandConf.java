package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command;

import android.util.Log;
import android.view.View;

import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.BackgroundOnClickListener;

/**
 * Displays an image button with custom behavior when the button is clicked
 */
public class UIClickableButtonCommandConf extends AbstractUIButtonCommandConf {
	
	private static final String TAG = UIClickableButtonCommandConf.class.getSimpleName();
	
	/**
	 * Null when no command was given. bindCommand then clears the button's listener instead of
	 * leaving an earlier one in place.
	 */
	public BackgroundOnClickListener command;

	/**
	 * @param imageResource
	 * @param text
	 * @param command Custom behavior to bind to the button command
	 */
	public UIClickableButtonCommandConf(int imageResource, String text, Runnable command) {
		super(imageResource, text);
		if (command != null)
			this.command = new BackgroundOnClickListener(command);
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
			// Clearing the listener ensures a listener set earlier on this view does not keep
			// firing.
			Log.w(TAG, "view without command : " + button.toString());
		}
	}

	/**
	 * @param command
	 */
	public void setCommand(BackgroundOnClickListener command) {
		// The new command takes effect only on the next bindCommand call.
		this.command = command;
	}

}
