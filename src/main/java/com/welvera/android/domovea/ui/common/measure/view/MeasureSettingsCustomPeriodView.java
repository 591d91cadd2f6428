package com.welvera.android.domovea.ui.common.measure.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Selector of a date by steps: a minus button, the date and a plus button. The step is the
 * subclass's; the plus button is disabled when the next date would be in the future.
 */
public abstract class MeasureSettingsCustomPeriodView extends LinearLayout {

	/** The selected date. */
	protected Calendar currentDate = Calendar.getInstance();
	protected Button minusButton;
	protected Button plusButton;
	protected TextView dateText;

	public MeasureSettingsCustomPeriodView(Context ctx) {
		super(ctx);
		init(ctx);
	}

	public MeasureSettingsCustomPeriodView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		init(ctx);
	}

	public MeasureSettingsCustomPeriodView(Context ctx, AttributeSet attrs, int defStyle) {
		super(ctx, attrs, defStyle);
		init(ctx);
	}

	private void init(Context ctx) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		minusButton = new Button(ctx);
		minusButton.setText("-");
		dateText = new TextView(ctx);
		dateText.setGravity(Gravity.CENTER);
		plusButton = new Button(ctx);
		plusButton.setText("+");
		addView(minusButton);
		addView(dateText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		addView(plusButton);
		minusButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				minusAction();
				refresh();
				onDateChanged();
			}
		});
		plusButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				plusAction();
				refresh();
				onDateChanged();
			}
		});
		refresh();
	}

	/** Moves the date one step back. */
	protected abstract void minusAction();

	/** Moves the date one step forward. */
	protected abstract void plusAction();

	/** @return the SimpleDateFormat pattern of the shown date */
	protected abstract String getDateFormat();

	/** @return the date one step forward, without moving the current date */
	protected abstract Calendar getMoreDate();

	/** Called after the user moved the date. */
	protected void onDateChanged() {
	}

	/** @return a copy of the selected date */
	public Calendar getCurrentDate() {
		return (Calendar) currentDate.clone();
	}

	public void setCurrentDate(Calendar date) {
		currentDate = (Calendar) date.clone();
		refresh();
	}

	/** Shows the date and enables the plus button only when the next date is not in the future. */
	protected void refresh() {
		if (currentDate == null) {
			return;
		}
		dateText.setText(new SimpleDateFormat(getDateFormat()).format(currentDate.getTime()));
		plusButton.setEnabled(isEnabled() && !getMoreDate().after(Calendar.getInstance()));
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		minusButton.setEnabled(enabled);
		refresh();
	}
}
