package com.welvera.android.domovea.ui.common.multienergy.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * A date; when editable, a tap opens a date picker limited to the given bounds.
 */
public class SelectDateTextView extends TextView {

	/** Told when the user picks a new date. */
	public interface Listener {
		void onValueChanged(Calendar value);
	}

	private Calendar value;
	private Calendar minDate;
	private Calendar maxDate;
	private boolean modified;
	private Listener listener;

	public SelectDateTextView(Context context) {
		super(context);
		init();
	}

	public SelectDateTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SelectDateTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPicker();
			}
		});
	}

	/**
	 * @param value    the date shown
	 * @param minDate  the earliest date allowed, null for none
	 * @param maxDate  the latest date allowed, null for none
	 * @param editable whether a tap opens the picker
	 */
	public void setValue(Calendar value, Calendar minDate, Calendar maxDate, boolean editable) {
		this.value = value == null ? null : (Calendar) value.clone();
		this.minDate = minDate;
		this.maxDate = maxDate;
		this.modified = false;
		setClickable(editable);
		setEnabled(editable);
		refreshText();
	}

	public Calendar getValue() {
		return value;
	}

	public boolean isModified() {
		return modified;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	private void refreshText() {
		setText(value == null ? "-" : DateFormat.getDateInstance(DateFormat.MEDIUM).format(value.getTime()));
	}

	private void showPicker() {
		Calendar shown = value != null ? value : Calendar.getInstance();
		DatePickerDialog dialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				onDatePicked(year, month, dayOfMonth);
			}
		}, shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), shown.get(Calendar.DAY_OF_MONTH));
		if (minDate != null) {
			dialog.getDatePicker().setMinDate(minDate.getTimeInMillis());
		}
		if (maxDate != null) {
			dialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
		}
		dialog.show();
	}

	/** Takes a picked day (the time of day of the previous value is kept), within the bounds. */
	void onDatePicked(int year, int month, int dayOfMonth) {
		Calendar picked = value != null ? (Calendar) value.clone() : Calendar.getInstance();
		picked.set(year, month, dayOfMonth);
		if (minDate != null && picked.before(minDate)) {
			picked = (Calendar) minDate.clone();
		}
		if (maxDate != null && picked.after(maxDate)) {
			picked = (Calendar) maxDate.clone();
		}
		value = picked;
		modified = true;
		refreshText();
		if (listener != null) {
			listener.onValueChanged((Calendar) picked.clone());
		}
	}
}
