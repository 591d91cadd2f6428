/*
 * Clickable button whose icon, label, enabled state and click command are refreshed from a status
 * type. bindStatusFeedback creates a binder that registers a status handler for the data object's
 * identifier; each status is mapped through the stored ButtonStateFromStatus, while the default
 * case falls back to the constructor's image, text and command. Either the whole layout or only
 * the icon receives the click listener, never both, depending on the layoutClickable flag.
 */
package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.SubsetListenerManager;
import com.welvera.android.domovea.services.status.AbstractStatusObject;
import com.welvera.android.domovea.ui.common.devices.tools.AbstractStatusSubsetListener;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.BackgroundOnClickListener;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.ui.common.support.rights.RightsUtils;

/**
 * Displays an image button with custom behavior when the button is clicked. Custom another behavior when status returned from server changed.
 * 
 * @param <StatusType>
 */
public class UIClickableButtonWithStateCommandConf<StatusType extends AbstractStatusObject> extends UIClickableButtonCommandConf {

	/**
	 * Required for feedback: bindStatusFeedback throws IllegalStateException when it is null.
	 */
	final ButtonStateFromStatus<StatusType> buttonStateFromStatus;
	private final SubsetListenerManager service;
	private final AbstractStatusSubsetListener subsetListener;

	/**
	 * @param imageResource
	 * @param statusText
	 * @param command Custom behavior to bind to the button command
	 * @param buttonStateFromStatus
	 * @param service
	 * @param subsetListener
	 */
	public UIClickableButtonWithStateCommandConf(int imageResource, String statusText, Runnable command, 
			ButtonStateFromStatus<StatusType> buttonStateFromStatus, SubsetListenerManager service, AbstractStatusSubsetListener subsetListener) {
		super(imageResource, statusText, command);
		this.buttonStateFromStatus = buttonStateFromStatus;
		this.service = service;
		this.subsetListener = subsetListener;
	}

	/* (non-Javadoc)
	 * @see com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.AbstractUIButtonCommandConf#supportStatusFeedback()
	 */
	@Override
	public boolean supportStatusFeedback() {
		return true;
	}

	/* (non-Javadoc)
	 * @see com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.AbstractUIButtonCommandConf#bindStatusFeedback(android.view.View, android.widget.ImageButton, android.widget.TextView, boolean, com.welvera.android.domovea.bo.DataObject)
	 */
	@Override
	public void bindStatusFeedback(View layout, ImageButton buttonIcon, TextView buttonText, boolean layoutClickable, DataObject dataObject) {
		if (buttonStateFromStatus == null)
			throw new IllegalStateException("No buttonStateFromStatus defined");

		ButtonFeedbackStatusBinder bindStatus = new ButtonFeedbackStatusBinder();
		bindStatus.bindStatus(dataObject, buttonStateFromStatus, buttonIcon, buttonText, layout, layoutClickable);
	}

	/**
	 * Inner class so its handler can read the outer text, imageResource and command fields for the
	 * default state.
	 */
	protected class ButtonFeedbackStatusBinder {
		public void bindStatus(final DataObject dataObject, final ButtonStateFromStatus<StatusType> buttonStateFromStatus, final ImageButton buttonIcon, 
				final TextView buttonText, final View layout, final boolean layoutClickable) {

			StatusHandlerPattern<StatusType, Void, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusType, Void, BaseIdentifier>() {

				@Override
				protected void handleHolderRecycling(Void holder) {
					// Do nothing
				}

				@Override
				protected void handleStatus(Void holder, StatusType status) {
					buttonText.setText(buttonStateFromStatus.getTextFromStatus(status));
					buttonIcon.setImageResource(buttonStateFromStatus.getImageResourceFromStatus(status));
					// The button is enabled only when RightsUtils grants the command right for the
					// data object and the status also allows it; for example, a status enabling
					// the button still leaves it disabled without that right.
					buttonIcon.setEnabled(RightsUtils.hasCommandRight(dataObject) && buttonStateFromStatus.isEnableFromStatus(status));
					if (buttonStateFromStatus.getCommandFromStatus(status) != null)
						if (layoutClickable) {
							layout.setOnClickListener(new BackgroundOnClickListener(buttonStateFromStatus.getCommandFromStatus(status)));
							buttonIcon.setOnClickListener(null);
						} else {
							layout.setOnClickListener(null);
							buttonIcon.setOnClickListener(new BackgroundOnClickListener(buttonStateFromStatus.getCommandFromStatus(status)));
						}
					else {
						// No command in this status: both views lose their listeners, so taps do
						// nothing.
						layout.setOnClickListener(null);
						buttonIcon.setOnClickListener(null);
					}
				}

				@Override
				protected void handleDefaultStatus(Void holder) {
					buttonText.setText(text);
					buttonIcon.setImageResource(imageResource);
					buttonIcon.setEnabled(RightsUtils.hasCommandRight(dataObject));
					if (layoutClickable) {
						// command may be null when no Runnable was given to the constructor, in
						// which case the chosen view also ends up without a listener.
						layout.setOnClickListener(command);
						buttonIcon.setOnClickListener(null);
					} else {
						layout.setOnClickListener(null);
						buttonIcon.setOnClickListener(command);
					}
				}
			};
			statusHandler.bind(service, subsetListener, BaseIdentifier.parse(dataObject), buttonIcon, null);
		}
	}

}
