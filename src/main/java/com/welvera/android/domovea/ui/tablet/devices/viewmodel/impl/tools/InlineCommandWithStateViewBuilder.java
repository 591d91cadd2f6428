/*
 * Extends the inline command row so it reflects the reported status of one data object. After the
 * parent's render, an optional slider is shown and bound both for sending its command and for
 * status feedback, then enabled according to the user's rights. Button commands that declare
 * status feedback are also bound to the same data object through the parent's handleExtraFeatures
 * hook. setSliderCommand must be called before render for the slider to take part.
 */
package com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.tools;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.services.resource.ResourceService;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UISliderCommandConf;

/**
 * Inline command row whose buttons follow the device status the server reports (for the commands
 * that support it), with an optional slider.
 */
public class InlineCommandWithStateViewBuilder extends InlineCommandViewBuilder {

	/**
	 * These are protected so subclasses can reach the services and the status listener; this class
	 * itself only uses dataObject.
	 */
	protected final StatusService statusService;
	protected final ResourceService resourceService;
	protected final StatusSubsetListenerImpl statusListener;
	/**
	 * The single item whose status drives both the buttons and the slider.
	 */
	protected final DataObject dataObject;

	/**
	 * Stays null until setSliderCommand is called, and the render path skips the slider block in
	 * that case.
	 */
	@SuppressWarnings("rawtypes")
	private UISliderCommandConf sliderCommand;

	public InlineCommandWithStateViewBuilder(Resources resources, StatusService statusService, ResourceService resourceService,
			StatusSubsetListenerImpl statusListener, DataObject dataObject) {
		super(resources);
		this.statusService = statusService;
		this.resourceService = resourceService;
		this.statusListener = statusListener;
		this.dataObject = dataObject;
	}

	/**
	 * Sets the slider shown under the buttons; null hides it.
	 */
	@SuppressWarnings("rawtypes")
	public void setSliderCommand(UISliderCommandConf sliderCommand) {
		// Only takes effect on the next render.
		this.sliderCommand = sliderCommand;
	}

	@Override
	public void render(View inlineCommandView, boolean hasRights) {
		// The parent draws the buttons first; the slider is layered on top of that. The tag read
		// next must hold an InlineCommandViewHolder, otherwise the cast fails.
		super.render(inlineCommandView, hasRights);
		InlineCommandViewHolder holder = (InlineCommandViewHolder) inlineCommandView.getTag();
		// The slider is bound only when both a slider command exists and the layout has a slider
		// widget. In every other case this method leaves the slider layout's visibility as it
		// already was.
		if (sliderCommand != null && holder.slider != null) {
			holder.sliderLayout.setVisibility(View.VISIBLE);
			// The command binding sends values from the slider; the status binding then moves the
			// slider to follow the data object's reported state.
			sliderCommand.bindCommand(holder.slider);
			sliderCommand.bindStatusFeedback(holder.slider, dataObject);
			// A resource id of 0 means there is no image, so the image view keeps whatever it
			// already shows.
			if (holder.sliderLeftImageView != null && sliderCommand.getLeftImageResource() != 0) {
				holder.sliderLeftImageView.setImageResource(sliderCommand.getLeftImageResource());
			}
			if (holder.sliderRightImageView != null && sliderCommand.getRightImageResource() != 0) {
				holder.sliderRightImageView.setImageResource(sliderCommand.getRightImageResource());
			}
			if (holder.sliderTextView != null) {
				holder.sliderTextView.setText(sliderCommand.getText());
			}
			// Enabling follows the user's rights and is applied after the bindings, so it decides
			// the slider's final enabled state.
			holder.slider.setEnabled(hasRights);
		}
	}

	@Override
	protected void handleExtraFeatures(UIButtonCommandConf command, ImageButton button, TextView textView, View layout, boolean layoutClickable) {
		// Commands without status feedback are left exactly as the parent's render set them up.
		if (command.supportStatusFeedback()) {
			command.bindStatusFeedback(layout, button, textView, layoutClickable, dataObject);
		}
	}
}
