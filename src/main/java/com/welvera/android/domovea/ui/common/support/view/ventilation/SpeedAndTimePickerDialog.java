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

/**
 * Picks the boost timer of a ventilation: a duration ("HH:MM:SS", as {@link TimePickerDialog})
 * and, when the device has several speeds, the boost speed. Shown in a popover (with its own
 * apply button) or an action sheet.
 */
public class SpeedAndTimePickerDialog extends AbstractPopoverInnerView {

	private final TimePickerDialog timePicker;
	private final LinearLayout speedPart;
	private final NumberPicker speedPicker;
	private final Button applyButton;
	private boolean hasSpeed = false;

	public SpeedAndTimePickerDialog(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);

		timePicker = new TimePickerDialog(context);
		addView(timePicker);

		speedPart = new LinearLayout(context);
		speedPart.setOrientation(HORIZONTAL);
		speedPart.setGravity(Gravity.CENTER);
		TextView speedLabel = new TextView(context);
		speedLabel.setText(R.string.ventilation_boost_speed);
		speedLabel.setPadding(0, 0, 12, 0);
		speedPart.addView(speedLabel);
		speedPicker = new NumberPicker(context);
		speedPicker.setMinValue(1);
		speedPicker.setMaxValue(1);
		speedPart.addView(speedPicker);
		speedPart.setVisibility(GONE);
		addView(speedPart);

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

	/** Shows this duration ("HH:MM:SS"); null keeps the current one. */
	public void setInitialValue(String duration) {
		timePicker.setInitialValue(duration);
	}

	/**
	 * Shows this duration and boost speed; the speed choice (1 to maxSpeed) is offered only when
	 * the maximum speed is known and above 1.
	 */
	public void setInitialValue(String duration, Integer boostSpeed, Integer maxSpeed) {
		setInitialValue(duration);
		hasSpeed = maxSpeed != null && maxSpeed > 1;
		if (hasSpeed) {
			speedPicker.setMinValue(1);
			speedPicker.setMaxValue(maxSpeed);
			int value = boostSpeed != null ? boostSpeed : maxSpeed;
			speedPicker.setValue(Math.max(1, Math.min(maxSpeed, value)));
		}
		speedPart.setVisibility(hasSpeed ? VISIBLE : GONE);
	}

	/** The picked duration as "HH:MM:SS", or null when none was given or picked. */
	public String getStringValue() {
		return timePicker.getStringValue();
	}

	/** The picked boost speed, or null when the device offers no choice. */
	public Integer getSelectedSpeed() {
		return hasSpeed ? Integer.valueOf(speedPicker.getValue()) : null;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// An action sheet has its own apply button.
		applyButton.setVisibility(popoverView != null ? VISIBLE : GONE);
	}

	@Override
	public int getHeightInPopover() {
		return (int) ((hasSpeed ? 330 : 260) * getResources().getDisplayMetrics().density);
	}

	@Override
	public int getWidthInPopover() {
		return (int) (300 * getResources().getDisplayMetrics().density);
	}
}
