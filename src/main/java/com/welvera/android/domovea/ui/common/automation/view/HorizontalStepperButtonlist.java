/*
 * Keeps one target day at midnight and derives the seven day buttons from it. Every change goes
 * through setCalendarTarget, which clones and truncates the day and then calls refreshButtons to
 * rewrite dayDates and the labels. Clicks on previous, next or a day go through changeTarget,
 * which notifies the DateListener after the refresh. A direct setCalendarTarget call stays silent.
 * The constructor ends by targeting today, so dayDates is filled before any button can be clicked.
 */
package com.welvera.android.domovea.ui.common.automation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.ui.common.automation.listener.DateListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Day selector: a button for the previous day, one button per day of the target day's week
 * (Monday to Sunday, the target one highlighted) and a button for the next day. Picking a day
 * makes it the target and tells the DateListener.
 */
public class HorizontalStepperButtonlist extends LinearLayout {

	private static final int DAYS = 7;

	/**
	 * A private copy, truncated to midnight by setCalendarTarget, the only place that assigns it.
	 */
	private Calendar calendarTarget;
	private DateListener dateListener;
	private final Button previousButton;
	private final Button nextButton;
	private final Button[] dayButtons = new Button[DAYS];
	/**
	 * Midnight of each button's day as of the last refresh, index 0 for Monday through 6 for
	 * Sunday.
	 */
	private final Calendar[] dayDates = new Calendar[DAYS];

	public HorizontalStepperButtonlist(Context context) {
		this(context, null);
	}

	public HorizontalStepperButtonlist(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		previousButton = new Button(context);
		previousButton.setId(R.id.day_list_previous);
		previousButton.setText(R.string.automation_previous_day);
		previousButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				moveTarget(-1);
			}
		});
		addView(previousButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		for (int i = 0; i < DAYS; i++) {
			final int index = i;
			Button dayButton = new Button(context);
			dayButton.setTextSize(12);
			dayButton.setPadding(0, 0, 0, 0);
			dayButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					changeTarget((Calendar) dayDates[index].clone());
				}
			});
			dayButtons[i] = dayButton;
			addView(dayButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}

		nextButton = new Button(context);
		nextButton.setId(R.id.day_list_next);
		nextButton.setText(R.string.automation_next_day);
		nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				moveTarget(1);
			}
		});
		addView(nextButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		// No listener is set yet, so this first target raises no notification.
		setCalendarTarget(today);
	}

	public void setDateListener(DateListener dateListener) {
		this.dateListener = dateListener;
	}

	/**
	 * A copy of the target day, at midnight.
	 */
	public Calendar getCalendarTarget() {
		return (Calendar) calendarTarget.clone();
	}

	/**
	 * Shows the week of this day with the day highlighted, without telling the listener.
	 */
	public void setCalendarTarget(Calendar target) {
		calendarTarget = (Calendar) target.clone();
		// Zeroing the time lets refreshButtons match the target with equals against button days,
		// which are also at midnight.
		calendarTarget.set(Calendar.HOUR_OF_DAY, 0);
		calendarTarget.set(Calendar.MINUTE, 0);
		calendarTarget.set(Calendar.SECOND, 0);
		calendarTarget.set(Calendar.MILLISECOND, 0);
		refreshButtons();
	}

	private void moveTarget(int days) {
		Calendar target = (Calendar) calendarTarget.clone();
		// Moves one day back or forward. Leaving Monday or Sunday shows the neighbouring week:
		// next from Sunday the 20th targets Monday the 21st and shows the 21st to the 27th.
		target.add(Calendar.DAY_OF_MONTH, days);
		changeTarget(target);
	}

	private void changeTarget(Calendar target) {
		setCalendarTarget(target);
		if (dateListener != null) {
			dateListener.dateDidChanged();
		}
	}

	private void refreshButtons() {
		Calendar day = (Calendar) calendarTarget.clone();
		// Walks back to the Monday of the target's week. A Thursday the 17th goes back three days
		// to Monday the 14th, so the buttons show the 14th to the 20th. A Monday target stays
		// where it is.
		while (day.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
			day.add(Calendar.DAY_OF_MONTH, -1);
		}
		SimpleDateFormat weekDayFormat = new SimpleDateFormat("EEE", Locale.getDefault());
		for (int i = 0; i < DAYS; i++) {
			dayDates[i] = (Calendar) day.clone();
			Button dayButton = dayButtons[i];
			dayButton.setText(weekDayFormat.format(day.getTime()) + "\n" + day.get(Calendar.DAY_OF_MONTH));
			// Each day is the target moved by whole days, so it keeps midnight and the target's
			// other Calendar settings. equals therefore holds only for the target's own day.
			boolean selected = day.equals(calendarTarget);
			dayButton.setSelected(selected);
			dayButton.setTextColor(getResources().getColor(selected ? R.color.automation_day_selected : R.color.automation_day_text));
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
	}
}
