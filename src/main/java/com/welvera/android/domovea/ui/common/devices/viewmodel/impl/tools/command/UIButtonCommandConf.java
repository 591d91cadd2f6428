package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvera.android.domovea.bo.DataObject;

/**
 * Describes one command button: its icon and label, how a tap is bound, and whether it can reflect
 * live status from the server.
 */
public interface UIButtonCommandConf {

	String getText();

	int getImageResource();

	/**
	 * Bind custom behavior when button is clicked on
	 */
	void bindCommand(View button);

	/**
	 * Wether the command layout can display status informations
	 * 
	 * @return
	 */
	boolean supportStatusFeedback();

	/**
	 * Bind custom behavior when status is updated
	 * 
	 * @param layout
	 * @param clickableOnLayout
	 * @param dataObject
	 */
	void bindStatusFeedback(View layout, ImageButton buttonIcon, TextView buttonText, boolean clickableOnLayout, DataObject dataObject);

}
