package com.welvera.android.domovea.ui.common.support.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Dialog picking a date, a time or both; OK gives the picked value to the listener.
 */
public class DateTimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

	/** Told of the value picked when the user presses OK. */
	public interface OnDateTimeSetListener {
		void onDateTimeSet(TimePicker view, DatePicker date, Calendar dateTimeValue);
	}

	private final OnDateTimeSetListener listener;
	private final DatePicker datePicker;
	private final TimePicker timePicker;

	/**
	 * @param showDate   shows the date picker
	 * @param showTime   shows the time picker
	 * @param titleResId string resource of the title, or null for none
	 */
	public DateTimePickerDialog(Context context, OnDateTimeSetListener listener, Calendar initialValue, boolean showDate, boolean showTime, Integer titleResId) {
		super(context);
		this.listener = listener;
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		datePicker = new DatePicker(context);
		timePicker = new TimePicker(context);
		timePicker.setIs24HourView(android.text.format.DateFormat.is24HourFormat(context));
		datePicker.setVisibility(showDate ? View.VISIBLE : View.GONE);
		timePicker.setVisibility(showTime ? View.VISIBLE : View.GONE);
		layout.addView(datePicker);
		layout.addView(timePicker);
		setView(layout);
		if (titleResId != null) {
			setTitle(titleResId.intValue());
		}
		setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), this);
		setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
		updateDate(initialValue);
	}

	public DatePicker getDatePicker() {
		return datePicker;
	}

	public TimePicker getTimePicker() {
		return timePicker;
	}

	/** Shows this value in the pickers; null shows the current time. */
	public void updateDate(Calendar value) {
		Calendar c = value != null ? value : Calendar.getInstance();
		datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(c.get(Calendar.MINUTE));
	}

	/** The value shown in the pickers. */
	public Calendar getValue() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
		if (timePicker.getVisibility() == View.VISIBLE) {
			c.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
			c.set(Calendar.MINUTE, timePicker.getCurrentMinute());
		}
		return c;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == BUTTON_POSITIVE && listener != null) {
			datePicker.clearFocus();
			timePicker.clearFocus();
			listener.onDateTimeSet(timePicker, datePicker, getValue());
		}
	}
}
