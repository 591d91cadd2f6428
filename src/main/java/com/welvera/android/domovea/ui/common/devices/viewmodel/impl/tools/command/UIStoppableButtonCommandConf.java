package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command;

import android.util.Log;
import android.view.View;

import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.BackgroundOnTouchListener;

/**
 * Displays an image button with custom behavior when the button is pressed and another one when the button is released
 */
public class UIStoppableButtonCommandConf extends AbstractUIButtonCommandConf {
	
	private static final String TAG = UIStoppableButtonCommandConf.class.getSimpleName();
	
	public BackgroundOnTouchListener command;

	/**
	 * @param buttonImageResource
	 * @param buttonText
	 * @param downCommand Custom behavior to bind to the button command
	 * @param upCommand Custom behavior to bind to the button command
	 */
	public UIStoppableButtonCommandConf(int buttonImageResource, String buttonText, Runnable downCommand, Runnable upCommand) {
		super(buttonImageResource, buttonText);
		// Both commands are required. With only one, no touch listener is built and bindCommand
		// clears the button's listener.
		if (downCommand != null && upCommand != null)
			this.command = new BackgroundOnTouchListener(downCommand, upCommand);
	}

	/* (non-Javadoc)
	 * @see com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.AbstractUIButtonCommandConf#bindCommand(android.view.View)
	 */
	@Override
	public void bindCommand(View button) {
		// A touch listener is used instead of a click listener so that press and release can
		// trigger separate commands.
		if (command != null)
			button.setOnTouchListener(command);
		else {
			button.setOnTouchListener(null);
			Log.w(TAG, "view without command : " + button.toString());
		}
	}
}
