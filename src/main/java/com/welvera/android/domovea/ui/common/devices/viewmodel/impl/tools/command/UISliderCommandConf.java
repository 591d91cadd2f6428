package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command;

import android.util.Log;
import android.view.View;
import android.widget.SeekBar;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.SubsetListenerManager;
import com.welvera.android.domovea.services.status.AbstractStatusObject;
import com.welvera.android.domovea.ui.common.devices.tools.AbstractStatusSubsetListener;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.BackgroundOnClickListener;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;

/**
 * Displays a horizontal slider with optional left & right buttons
 */
public class UISliderCommandConf<StatusType extends AbstractStatusObject> {
	
	private static final String TAG = UISliderCommandConf.class.getSimpleName();

	protected final int leftImageResource, rightImageResource;
	protected final String text;
	protected final Runnable leftButtonCommand, rightButtonCommand;
	protected final UISliderCommand command;

	protected final ProgressFromStatus<StatusType> progressFromStatus;
	private final SubsetListenerManager service;
	private final AbstractStatusSubsetListener subsetListener;

	/**
	 * @param leftImageResource
	 * @param rightImageResource
	 * @param text
	 * @param command Custom behavior to bind to the slider behavior
	 * @param progressFromStatus Custom handler when receiving status
	 * @param leftButtonCommand Custom behavior to bind to the left button, or null if no custom behavior
	 * @param rightButtonCommand Custom behavior to bind to the right button, or null if no custom behavior
	 * @param service
	 * @param subsetListener
	 */
	public UISliderCommandConf(int leftImageResource, int rightImageResource, String text, UISliderCommand command, ProgressFromStatus<StatusType> progressFromStatus,
			Runnable leftButtonCommand, Runnable rightButtonCommand, SubsetListenerManager service, AbstractStatusSubsetListener subsetListener) {
		this.leftImageResource = leftImageResource;
		this.rightImageResource = rightImageResource;
		this.text = text;
		this.command = command;
		this.leftButtonCommand = leftButtonCommand;
		this.rightButtonCommand = rightButtonCommand;
		this.progressFromStatus = progressFromStatus;
		this.service = service;
		this.subsetListener = subsetListener;
	}

	public int getLeftImageResource() {
		return leftImageResource;
	}

	public int getRightImageResource() {
		return rightImageResource;
	}

	public String getText() {
		return text;
	}

	/**
	 * Only slider
	 * 
	 * @param slider
	 */
	public void bindCommand(SeekBar slider) {
		// The manager is stored as a tag under slider_seekbar_managed so status handling can find
		// it and compare against the pre-drag value. It also serves as the change listener.
		SeekBarManager seekBarManager = new SeekBarManager();
		slider.setTag(R.id.slider_seekbar_managed, seekBarManager);
		slider.setOnSeekBarChangeListener(seekBarManager);
	}

	/**
	 * Slider + left & right component
	 * 
	 * @param slider
	 * @param buttonLeft
	 * @param buttonRight
	 */
	public void bindCommand(SeekBar slider, View buttonLeft, View buttonRight) {
		// A null button command leaves that button's current listener untouched, unlike the
		// single-button configurations, which clear it.
		if (leftButtonCommand != null) {
			buttonLeft.setOnClickListener(new BackgroundOnClickListener(leftButtonCommand));
		}
		if (rightButtonCommand != null) {
			buttonRight.setOnClickListener(new BackgroundOnClickListener(rightButtonCommand));
		}
		bindCommand(slider);
	}

	/**
	 * @param dataObject
	 */
	public void bindStatusFeedback(SeekBar slider, DataObject dataObject) {
		// Fails at bind time rather than on the first status update.
		if (progressFromStatus == null)
			throw new IllegalStateException("No progressFromStatus defined");

		SliderFeedbackStatusBinder bindStatus = new SliderFeedbackStatusBinder();
		bindStatus.bindStatus(dataObject, progressFromStatus, slider);
	}

	protected class SliderFeedbackStatusBinder {
		public void bindStatus(final DataObject dataObject, final ProgressFromStatus<StatusType> progressFromStatus, final SeekBar slider) {

			StatusHandlerPattern<StatusType, Void, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusType, Void, BaseIdentifier>() {

				@Override
				protected void handleHolderRecycling(Void holder) {
					// Do nothing
				}

				@Override
				protected void handleStatus(Void holder, StatusType status) {
					Integer progress = progressFromStatus.getProgressFromStatus(status);
					// A null progress leaves the slider where it is.
					if (progress != null) {
						// Ignore a status value equal to the one the slider had before the user moved it
						if (slider.getTag(R.id.slider_seekbar_managed) != null) {
							// In this class the tag is set only by bindCommand, to a
							// SeekBarManager, which implements SeekBarMemory.
							SeekBarMemory seekBarMemory = (SeekBarMemory) slider.getTag(R.id.slider_seekbar_managed);
							Integer lastValueBeforeUserInterraction = seekBarMemory.getLastValueBeforeUserInterraction();
							// Example: the slider is at 40 and the user drags it to 70. A status
							// still reporting 40 is dropped instead of snapping the slider back,
							// while a status of 70 is applied.
							if (lastValueBeforeUserInterraction != null && lastValueBeforeUserInterraction.equals(progress))
								Log.i(TAG, "Slider : ignored value received from status, because new value is equals to the last one before user interraction on slider : " + lastValueBeforeUserInterraction.toString());
							else 
								slider.setProgress(progress);
							// Memory is cleared after any status with a value, so only the first
							// such status after a drag is compared. A second status of 40 would
							// then be applied.
							seekBarMemory.resetMemory();
						} else {
							slider.setProgress(progress);
						}
					}
				}

				@Override
				protected void handleDefaultStatus(Void holder) {
					// With no status yet, the slider shows 0.
					slider.setProgress(0);
				}
			};
			// Unlike the button binders, no view is passed here to tie the handler to.
			statusHandler.bind(service, subsetListener, BaseIdentifier.parse(dataObject));
		}
	}

	// Memory management to avoid refreshing status on view if a value is being edited by user
	protected interface SeekBarMemory {
		void resetMemory();
		Integer getLastValueBeforeUserInterraction();
	}

	/**
	 * Remembers the position when a touch starts and sends the final position when it ends.
	 * Intermediate moves send nothing.
	 */
	protected class SeekBarManager implements SeekBar.OnSeekBarChangeListener, SeekBarMemory {

		private Integer lastValueBeforeUserInterraction = null;

		/*
		 * (non-Javadoc)
		 * @see android.widget.SeekBar.OnSeekBarChangeListener#onStopTrackingTouch(android.widget.SeekBar)
		 */
		@Override
		public void onStopTrackingTouch(final SeekBar seekBar) {
			// Each release starts a fresh thread. Several releases can run at once and finish out
			// of order, and the command must not touch views, because they belong to the main
			// thread.
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					command.run(seekBar.getProgress());
				}
			});
			thread.start();
		}

		/*
		 * (non-Javadoc)
		 * @see android.widget.SeekBar.OnSeekBarChangeListener#onStartTrackingTouch(android.widget.SeekBar)
		 */
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// Records the value before dragging, so handleStatus can drop one status that still
			// reports it.
			lastValueBeforeUserInterraction = seekBar.getProgress();
		}

		/*
		 * (non-Javadoc)
		 * @see android.widget.SeekBar.OnSeekBarChangeListener#onProgressChanged(android.widget.SeekBar, int, boolean)
		 */
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		}

		/* (non-Javadoc)
		 * @see com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UISliderCommandConf.SeekBarMemory#getLastValueBeforeUserInterraction()
		 */
		@Override
		public Integer getLastValueBeforeUserInterraction() {
			return lastValueBeforeUserInterraction;
		}

		/* (non-Javadoc)
		 * @see com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UISliderCommandConf.SeekBarMemory#resetMemory()
		 */
		@Override
		public void resetMemory() {
			lastValueBeforeUserInterraction = null;
		}

	}
}
