package com.welvera.android.domovea.ui.common.support.view.ventilation;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.AbstractPopoverInnerView;

import java.util.Locale;

/**
 * Picks a timer duration (hours, minutes, seconds), read and written as "HH:MM:SS", the form of
 * the devices' timer duration. Shown in a popover (with its own apply button) or an action sheet.
 */
public class TimePickerDialog extends AbstractPopoverInnerView {

	private static final int MAX_HOURS = 23;

	private final NumberPicker hoursPicker;
	private final NumberPicker minutesPicker;
	private final NumberPicker secondsPicker;
	private final Button applyButton;
	/** True once a duration was given or picked: until then there is no value. */
	private boolean hasValue = false;

	public TimePickerDialog(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);

		LinearLayout pickers = new LinearLayout(context);
		pickers.setOrientation(HORIZONTAL);
		pickers.setGravity(Gravity.CENTER);
		hoursPicker = addPicker(context, pickers, MAX_HOURS, R.string.timer_picker_hours);
		minutesPicker = addPicker(context, pickers, 59, R.string.timer_picker_minutes);
		secondsPicker = addPicker(context, pickers, 59, R.string.timer_picker_seconds);
		addView(pickers);

		applyButton = new Button(context);
		applyButton.setText(R.string.action_sheet_apply);
		applyButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				apply();
			}
		});
		addView(applyButton);
	}

	private NumberPicker addPicker(Context context, LinearLayout parent, int max, int labelResource) {
		NumberPicker picker = new NumberPicker(context);
		picker.setMinValue(0);
		picker.setMaxValue(max);
		picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
				hasValue = true;
			}
		});
		parent.addView(picker);
		TextView label = new TextView(context);
		label.setText(labelResource);
		label.setPadding(4, 0, 12, 0);
		parent.addView(label);
		return picker;
	}

	/**
	 * Shows the given duration ("HH:MM:SS" or "MM:SS"); a null or malformed one leaves the pickers
	 * as they are.
	 */
	public void setInitialValue(String duration) {
		if (duration == null) {
			return;
		}
		String[] parts = duration.trim().split(":");
		try {
			int hours = 0;
			int minutes;
			int seconds;
			if (parts.length == 3) {
				hours = Integer.parseInt(parts[0].trim());
				minutes = Integer.parseInt(parts[1].trim());
				seconds = Integer.parseInt(parts[2].trim());
			} else if (parts.length == 2) {
				minutes = Integer.parseInt(parts[0].trim());
				seconds = Integer.parseInt(parts[1].trim());
			} else {
				return;
			}
			hoursPicker.setValue(Math.max(0, Math.min(MAX_HOURS, hours)));
			minutesPicker.setValue(Math.max(0, Math.min(59, minutes)));
			secondsPicker.setValue(Math.max(0, Math.min(59, seconds)));
			hasValue = true;
		} catch (NumberFormatException e) {
			// Not a duration: the pickers keep their values.
		}
	}

	/**
	 * The picked duration as "HH:MM:SS", or null when none was given or picked.
	 */
	public String getStringValue() {
		if (!hasValue) {
			return null;
		}
		return String.format(Locale.US, "%02d:%02d:%02d", hoursPicker.getValue(), minutesPicker.getValue(), secondsPicker.getValue());
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// An action sheet has its own apply button.
		applyButton.setVisibility(popoverView != null ? VISIBLE : GONE);
	}

	@Override
	public int getHeightInPopover() {
		return (int) (260 * getResources().getDisplayMetrics().density);
	}

	@Override
	public int getWidthInPopover() {
		return (int) (300 * getResources().getDisplayMetrics().density);
	}
}
