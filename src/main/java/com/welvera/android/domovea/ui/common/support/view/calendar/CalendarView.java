/*
 * Builds the header, weekday row and grid in code and keeps the header in step with the adapter's
 * CalendarModel. setAdapter registers a DataSetObserver, so each notifyDataSetChanged runs
 * onModelChanged, which enables the month buttons, writes the month title and plays the slide for
 * the model's animType once. The month buttons only run the runnables set by callers; to show
 * another month a caller must give the adapter a new model. The enabled flag is combined with the
 * model's flags for the buttons and makes onInterceptTouchEvent swallow every touch.
 */
package com.welvera.android.domovea.ui.common.support.view.calendar;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvera.android.domovea.R;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Month calendar: a header with the month and buttons to the previous and next months, the
 * weekday names (Monday first) and a grid of 6 weeks filled by a CalendarAdapter.
 */
public class CalendarView extends LinearLayout {

	private final Button previousButton;
	private final Button nextButton;
	private final TextView monthText;
	private final GridView grid;
	private CalendarAdapter adapter;
	private Runnable previousMonthRunnable;
	private Runnable nextMonthRunnable;
	/**
	 * Kept alongside the view's own enabled state; read by onModelChanged and
	 * onInterceptTouchEvent.
	 */
	private boolean enabled = true;

	private final DataSetObserver modelObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			onModelChanged();
		}
	};

	public CalendarView(Context context) {
		this(context, null);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);

		LinearLayout header = new LinearLayout(context);
		header.setOrientation(HORIZONTAL);
		header.setGravity(Gravity.CENTER_VERTICAL);
		previousButton = new Button(context);
		previousButton.setId(R.id.calendar_previous_month);
		previousButton.setText(R.string.calendar_previous_month);
		previousButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no runnable set, the button click does nothing.
				if (previousMonthRunnable != null) {
					previousMonthRunnable.run();
				}
			}
		});
		header.addView(previousButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		monthText = new TextView(context);
		monthText.setId(R.id.calendar_month_text);
		monthText.setGravity(Gravity.CENTER);
		monthText.setTextSize(18);
		// Width 0 with weight 1: the title takes all the space left between the two buttons.
		header.addView(monthText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		nextButton = new Button(context);
		nextButton.setId(R.id.calendar_next_month);
		nextButton.setText(R.string.calendar_next_month);
		nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (nextMonthRunnable != null) {
					nextMonthRunnable.run();
				}
			}
		});
		header.addView(nextButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		LinearLayout weekDays = new LinearLayout(context);
		weekDays.setOrientation(HORIZONTAL);
		// getShortWeekdays is indexed by the Calendar day constants, so looping over order picks
		// the names Monday first, whatever the locale's first weekday.
		String[] names = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
		int[] order = {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY,
				Calendar.SATURDAY, Calendar.SUNDAY};
		for (int day : order) {
			TextView dayName = new TextView(context);
			dayName.setGravity(Gravity.CENTER);
			dayName.setText(names[day]);
			weekDays.addView(dayName, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		addView(weekDays, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		grid = new GridView(context);
		grid.setId(R.id.calendar_grid);
		// Must match the adapter's COLUMNS, since the adapter turns position % 7 into the column.
		grid.setNumColumns(CalendarAdapter.COLUMNS);
		grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setPreviousMonthRunnable(Runnable previousMonthRunnable) {
		this.previousMonthRunnable = previousMonthRunnable;
	}

	public void setNextMonthRunnable(Runnable nextMonthRunnable) {
		this.nextMonthRunnable = nextMonthRunnable;
	}

	public void setAdapter(CalendarAdapter adapter) {
		// The old adapter is unhooked so its later changes no longer drive this header.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(modelObserver);
		}
		this.adapter = adapter;
		grid.setAdapter(adapter);
		if (adapter != null) {
			adapter.registerDataSetObserver(modelObserver);
			// Syncs the header at once with whatever model the new adapter already holds.
			onModelChanged();
		}
	}

	/**
	 * A disabled calendar takes no click, neither on days nor on the month buttons.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		this.enabled = enabled;
		grid.setEnabled(enabled);
		setAlpha(enabled ? 1f : 0.5f);
		// Refreshes the buttons, whose state combines this flag with the model's month flags.
		onModelChanged();
	}

	@Override
	public boolean onInterceptTouchEvent(android.view.MotionEvent ev) {
		// Swallows the touches when disabled so the day cells get none
		return !enabled || super.onInterceptTouchEvent(ev);
	}

	private void onModelChanged() {
		CalendarModel model = adapter != null ? adapter.getModel() : null;
		// Without a model both buttons are disabled and the title keeps its previous text.
		if (model == null) {
			previousButton.setEnabled(false);
			nextButton.setEnabled(false);
			return;
		}
		previousButton.setEnabled(enabled && model.isPreviousMonthEnabled);
		nextButton.setEnabled(enabled && model.isNextMonthEnabled);
		if (model.currentMonth != null) {
			// "LLLL" is the stand-alone full month name, followed by the four-digit year.
			SimpleDateFormat format = new SimpleDateFormat("LLLL yyyy", Locale.getDefault());
			monthText.setText(format.format(model.currentMonth.getTime()));
		}
		if (model.animType != null && model.animType != CalendarModel.AnimType.NONE) {
			// INCREASING starts the grid one full width to the right and DECREASING one width to
			// the left; both slide to 0 in 250 ms.
			float from = model.animType == CalendarModel.AnimType.INCREASING ? 1f : -1f;
			TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, from,
					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
			animation.setDuration(250);
			grid.startAnimation(animation);
			// Reset so that a later notify for the same model, or a call from setEnabled, does not
			// replay the slide.
			model.animType = CalendarModel.AnimType.NONE;
		}
	}
}
