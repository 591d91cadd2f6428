/*
 * Adds up to two sliders under the command buttons of AbstractButtonCommandViewBuilder. The static
 * inflate checks the slider count, lets the parent inflate the buttons and set the holder as the
 * view's tag, then looks up each slider part into that same holder. Both render overloads run
 * renderButtons with layoutClickable false and then renderSliders, which pairs slider commands
 * with slider parts in the order the commands were added. The third render parameter here means
 * onOffButtons rather than layoutClickable.
 */
package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.services.resource.ResourceService;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UISliderCommandConf;

import java.util.ArrayList;
import java.util.List;

/**
 * Command buttons followed by one or more sliders. Slider j (1-based) lives in the container
 * slider_part_j, holding a slider, its label and its two side images.
 */
public abstract class AbstractSliderButtonCommandViewBuilder extends AbstractButtonCommandViewBuilder {

	/**
	 * Its length, two, bounds numberOfSlider; slider j lives in the container at index j-1.
	 */
	private static final int[] SLIDER_PART_IDS = { R.id.slider_part_1, R.id.slider_part_2 };

	/**
	 * Slider commands in the order they were added; entry i is bound to slider part i+1.
	 */
	@SuppressWarnings("rawtypes")
	protected final List<UISliderCommandConf> sliderCommands = new ArrayList<UISliderCommandConf>();

	public AbstractSliderButtonCommandViewBuilder(Resources resources, StatusService statusService, ResourceService resourceService,
			StatusSubsetListenerImpl statusListener, DataObject dataObject) {
		super(resources, statusService, resourceService, statusListener, dataObject);
	}

	/**
	 * Adds the command of the next slider.
	 */
	@SuppressWarnings("rawtypes")
	public void addSliderCommand(UISliderCommandConf sliderCommand) {
		sliderCommands.add(sliderCommand);
	}

	/**
	 * Inflates layoutResource, with numberOfCommand buttons and numberOfSlider sliders.
	 */
	public static View inflate(ViewStub viewStub, int numberOfCommand, int numberOfSlider, int layoutResource, SliderCommandViewHolder holder) {
		if (numberOfSlider < 0 || numberOfSlider > SLIDER_PART_IDS.length) {
			throw new IllegalArgumentException("Unexpected number of sliders : " + numberOfSlider);
		}
		// The parent's inflate checks numberOfCommand (0 to MAX_BUTTONS) and stores this holder as
		// the tag, so renderSliders can later read it back as a SliderCommandViewHolder.
		View view = inflate(viewStub, numberOfCommand, layoutResource, holder);
		for (int i = 0; i < numberOfSlider; i++) {
			// Ids are looked up inside each part, so every part can use the same slider, label and
			// image ids.
			View part = view.findViewById(SLIDER_PART_IDS[i]);
			SliderViews sliderViews = new SliderViews();
			sliderViews.slider = (SeekBar) part.findViewById(R.id.slider);
			sliderViews.textView = (TextView) part.findViewById(R.id.slider_label);
			sliderViews.leftImageView = (ImageView) part.findViewById(R.id.left_slider_image);
			sliderViews.rightImageView = (ImageView) part.findViewById(R.id.right_slider_image);
			holder.sliders.add(sliderViews);
		}
		return view;
	}

	@Override
	public void render(View view, boolean hasRights) {
		// Buttons never take layoutClickable here; the flag of the other overload goes to the
		// sliders instead.
		renderButtons(view, hasRights, false);
		renderSliders(view, hasRights, false);
	}

	/**
	 * Renders the buttons, then the sliders; when onOffButtons, the side images of each slider act
	 * as step buttons.
	 */
	@Override
	public void render(View view, boolean hasRights, boolean onOffButtons) {
		renderButtons(view, hasRights, false);
		renderSliders(view, hasRights, onOffButtons);
	}

	@SuppressWarnings("rawtypes")
	private void renderSliders(View view, boolean hasRights, boolean onOffButtons) {
		SliderCommandViewHolder holder = (SliderCommandViewHolder) view.getTag();
		// Fewer commands than sliders is allowed: the extra slider parts are left as they are.
		if (sliderCommands.size() > holder.sliders.size()) {
			throw new IllegalStateException(sliderCommands.size() + " slider commands for a layout of " + holder.sliders.size() + " sliders");
		}
		for (int i = 0; i < sliderCommands.size(); i++) {
			UISliderCommandConf command = sliderCommands.get(i);
			SliderViews sliderViews = holder.sliders.get(i);
			// Set before binding, so the command binds against a slider already in its rights
			// state.
			sliderViews.slider.setEnabled(hasRights);
			// With onOffButtons the side images are handed to the command together with the
			// slider; otherwise only the slider is bound.
			if (onOffButtons) {
				command.bindCommand(sliderViews.slider, sliderViews.leftImageView, sliderViews.rightImageView);
			} else {
				command.bindCommand(sliderViews.slider);
			}
			command.bindStatusFeedback(sliderViews.slider, dataObject);
			// A zero resource keeps the image the layout already has.
			if (command.getLeftImageResource() != 0) {
				sliderViews.leftImageView.setImageResource(command.getLeftImageResource());
			}
			if (command.getRightImageResource() != 0) {
				sliderViews.rightImageView.setImageResource(command.getRightImageResource());
			}
			// The label view is optional in a slider part.
			if (sliderViews.textView != null) {
				sliderViews.textView.setText(command.getText());
			}
			// Rights win over any state set while binding.
			sliderViews.slider.setEnabled(hasRights);
			// The side images follow the rights only when they act as step buttons.
			if (onOffButtons) {
				sliderViews.leftImageView.setEnabled(hasRights);
				sliderViews.rightImageView.setEnabled(hasRights);
			}
		}
	}

	/**
	 * The views of one slider.
	 */
	public static class SliderViews {
		public SeekBar slider;
		/**
		 * Null when the slider part has no label.
		 */
		public TextView textView;
		public ImageView leftImageView;
		public ImageView rightImageView;
	}

	/**
	 * Button slots plus the sliders, kept as the inflated view's tag.
	 */
	public static class SliderCommandViewHolder extends ButtonCommandViewHolder {
		/**
		 * One entry per inflated slider part, in part order.
		 */
		public final List<SliderViews> sliders = new ArrayList<SliderViews>();
	}
}
