package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UISliderCommandConf;

/**
 * Instances of this delegate allow binding and rendering of a command view
 */
public class SliderCommandViewBuilder {

	/**
	 * Must be set through setCommand before render, which uses it without a check.
	 */
	private UISliderCommandConf command;
	private final StatusService statusService;
	private final StatusSubsetListenerImpl statusListener;
	private final DataObject dataObject;

	public SliderCommandViewBuilder(StatusService statusService, StatusSubsetListenerImpl statusListener, DataObject dataObject) {
		this.statusService = statusService;
		this.statusListener = statusListener;
		this.dataObject = dataObject;
	}

	/**
	 * Allows definition of the command behind the commands view.
	 * @param command
	 */
	public void setCommand(UISliderCommandConf command) {
		this.command = command;
	}

	/**
	 * Inflate a view expected to be rendered as a slider command view using this worker 
	 * @param viewStub
	 * @param onOffButtons
	 * @return
	 */
	public static View inflate(ViewStub viewStub, boolean onOffButtons) {
		// The layout chosen here must match the onOffButtons flag later passed to render. Only the
		// step-by-step layout is meant to have its side images bound as buttons.
		if(onOffButtons) {
			viewStub.setLayoutResource(R.layout.common_devices_viewmodel_impl_tools_slider_step_by_step);
		}
		else {
			viewStub.setLayoutResource(R.layout.common_devices_viewmodel_impl_tools_slider);
		}
		// A ViewStub can be inflated only once, so this is called once per stub.
		View resultView = viewStub.inflate();
		SliderCommandViewHolder sliderCommandViewHolder = new SliderCommandViewHolder();
		sliderCommandViewHolder.slider = (SeekBar) resultView.findViewById(R.id.slider);
		sliderCommandViewHolder.leftImageView = (ImageView) resultView.findViewById(R.id.left_slider_image);
		sliderCommandViewHolder.rightImageView = (ImageView) resultView.findViewById(R.id.right_slider_image);
		sliderCommandViewHolder.textView = (TextView) resultView.findViewById(R.id.slider_label);
		// The holder is stored as the plain tag. render and setEnabled cast it back, so only views
		// inflated here may be passed to them.
		resultView.setTag(sliderCommandViewHolder);
		return resultView;
	}

	/**
	 * Render an inflated view using the slider command view builder
	 * @param view
	 * @param hasRights
	 */
	public void render(View view, boolean hasRights) {
		// The side images stay unbound and keep their own enabled state.
		render(view, hasRights, false);
	}
	
	/**
	 * Render an inflated view using the slider command view builder
	 * @param view
	 * @param hasRights
	 * @param onOffButtons
	 */
	public void render(View view, boolean hasRights, boolean onOffButtons) {
		SliderCommandViewHolder sliderCommandViewHolder = (SliderCommandViewHolder) view.getTag();
		
		sliderCommandViewHolder.slider.setEnabled(hasRights);
		if(onOffButtons) {
			command.bindCommand(sliderCommandViewHolder.slider, sliderCommandViewHolder.leftImageView, sliderCommandViewHolder.rightImageView);
		}
		else {
			command.bindCommand(sliderCommandViewHolder.slider);
		}
		command.bindStatusFeedback(sliderCommandViewHolder.slider, dataObject);
		sliderCommandViewHolder.leftImageView.setImageResource(command.getLeftImageResource());
		sliderCommandViewHolder.rightImageView.setImageResource(command.getRightImageResource());
		sliderCommandViewHolder.textView.setText(command.getText());
		// Applied again after binding, so the rights flag wins over any enabled state set while
		// binding.
		sliderCommandViewHolder.slider.setEnabled(hasRights);
		// Side images are enabled only when they act as buttons.
		if(onOffButtons) {
			sliderCommandViewHolder.leftImageView.setEnabled(hasRights);
			sliderCommandViewHolder.rightImageView.setEnabled(hasRights);
		}
	}
	
	/**
	 * Without rights the slider keeps the state render gave it, and isEnabled is ignored. Only the
	 * slider is touched, never the side images.
	 */
	public static void setEnabled(View view, boolean isEnabled, boolean hasRight) {
		if(hasRight) {
			SliderCommandViewHolder sliderCommandViewHolder = (SliderCommandViewHolder) view.getTag();
			sliderCommandViewHolder.slider.setEnabled(isEnabled);
		}
	}

	/**
	 * Instances of this class allow UI holding of all necessary elements
	 */
	protected static class SliderCommandViewHolder {
		/**
		 * Filled by inflate from the ids slider, slider_label and the two side images.
		 */
		public SeekBar slider;
		public TextView textView;
		public ImageView leftImageView;
		public ImageView rightImageView;

		public SliderCommandViewHolder() {
		}
	}


}
