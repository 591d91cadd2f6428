package com.welvera.android.domovea.ui.common.measure.view;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Calendar;

/**
 * Day selector of a custom reference period: the start day of the sliding reference, at least
 * one day back from today. With aligned days the day keeps the weekday of today (steps of a week).
 */
public class MeasureSettingsCustomDateView extends MeasureSettingsCustomPeriodView {

	/** Told when the user moves the custom date. */
	public interface MeasureSettingsCustomDateListener {
		void onCustomDateChange(Calendar newDate);
	}

	private MeasureSettingsCustomDateListener listener;
	private boolean alignDays;

	public MeasureSettingsCustomDateView(Context ctx) {
		super(ctx);
	}

	public MeasureSettingsCustomDateView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
	}

	public MeasureSettingsCustomDateView(Context ctx, AttributeSet attrs, int defStyle) {
		super(ctx, attrs, defStyle);
	}

	public void setListener(MeasureSettingsCustomDateListener listener) {
		this.listener = listener;
	}

	/**
	 * Shows the day that is slidingDays before today.
	 */
	public void initSelection(int slidingDays, boolean alignDays) {
		this.alignDays = alignDays;
		Calendar date = Calendar.getInstance();
		date.add(Calendar.DAY_OF_MONTH, -Math.max(1, slidingDays));
		setCurrentDate(date);
	}

	public void setAlignDays(boolean alignDays) {
		this.alignDays = alignDays;
		refresh();
	}

	public Calendar getCustomDate() {
		return getCurrentDate();
	}

	private int step() {
		return alignDays ? 7 : 1;
	}

	@Override
	protected void minusAction() {
		currentDate.add(Calendar.DAY_OF_MONTH, -step());
	}

	@Override
	protected void plusAction() {
		currentDate = getMoreDate();
	}

	@Override
	protected String getDateFormat() {
		return "dd/MM/yyyy";
	}

	/** The next date; never later than yesterday. */
	@Override
	protected Calendar getMoreDate() {
		Calendar result = (Calendar) currentDate.clone();
		result.add(Calendar.DAY_OF_MONTH, step());
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		if (result.after(yesterday) && (alignDays || !isBeforeDay(currentDate, yesterday))) {
			// Already on the last possible day: the next one is in the future.
			result.add(Calendar.DAY_OF_MONTH, 1);
		} else if (result.after(yesterday)) {
			result = yesterday;
		}
		return result;
	}

	private static boolean isBeforeDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) < b.get(Calendar.YEAR)
				|| (a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) < b.get(Calendar.DAY_OF_YEAR));
	}

	@Override
	protected void onDateChanged() {
		if (listener != null) {
			listener.onCustomDateChange(getCustomDate());
		}
	}
}
