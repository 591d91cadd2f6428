/*
 * Shows a period's zoom mode label and its date range in two stacked text lines, and on any click
 * opens a single-choice dialog of the zoom modes. changeMode stores the period and updates both
 * texts; showModes reads that stored period only to preselect its mode, so a click before any
 * changeMode opens the list with nothing checked. Picking an entry closes the dialog and passes
 * the mode to the listener, but the shown text stays as it was until the caller calls changeMode
 * again.
 */
package com.welvera.android.domovea.ui.common.measure.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.ui.common.measure.MeasureZoomMode;
import com.welvera.android.domovea.ui.common.measure.Period;

import java.text.DateFormat;
import java.util.List;

/**
 * Zoom selector of a measure chart: shows the current zoom mode and its dates; a click offers
 * the zoom modes and tells the listener of the one picked.
 */
public class MeasureChartZoomView extends LinearLayout {

	/** Told when the user picks a zoom mode. */
	public interface Listener {
		void onZoomChanged(MeasureZoomMode zoomMode);
	}

	private final TextView modeText;
	private final TextView datesText;
	private Listener listener;
	private RelativeLayout rootLayout;
	private Period period;

	public MeasureChartZoomView(Context context) {
		this(context, null);
	}

	public MeasureChartZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		modeText = new TextView(context);
		datesText = new TextView(context);
		modeText.setGravity(Gravity.CENTER);
		datesText.setGravity(Gravity.CENTER);
		addView(modeText);
		addView(datesText);
		setClickable(true);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showModes();
			}
		});
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/** Layout over which the mode list may be shown. */
	public void setRootLayout(RelativeLayout rootLayout) {
		this.rootLayout = rootLayout;
	}

	/** Shows this period's zoom mode and dates. */
	public void changeMode(Period period) {
		this.period = period;
		modeText.setText(getModeLabel(getContext(), period.selectedMode));
		// Medium date style in the default locale, so the time of day set by getToDay is not
		// shown.
		DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
		String from = df.format(period.getFromDay().getTime());
		String to = df.format(period.getToDay().getTime());
		// TODAY and DAY give equal from and to strings, so one date shows; WEEK, for example,
		// shows "from - to".
		datesText.setText(from.equals(to) ? from : from + " - " + to);
	}

	public Period getPeriod() {
		return period;
	}

	private void showModes() {
		// Passing true offers TODAY in place of DAY, so a period in DAY mode matches no entry and
		// checked stays -1, leaving nothing preselected.
		final List<MeasureZoomMode> modes = MeasureZoomMode.getListInDisplayOrder(true);
		String[] labels = new String[modes.size()];
		int checked = -1;
		for (int i = 0; i < modes.size(); i++) {
			labels[i] = getModeLabel(getContext(), modes.get(i));
			if (period != null && period.selectedMode == modes.get(i)) {
				checked = i;
			}
		}
		// The which index fits both labels and modes, since the loop filled them in the same
		// order.
		new AlertDialog.Builder(getContext()).setSingleChoiceItems(labels, checked, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// With no listener set, a pick only closes the dialog.
				dialog.dismiss();
				if (listener != null) {
					listener.onZoomChanged(modes.get(which));
				}
			}
		}).show();
	}

	/** Label of a zoom mode. */
	public static String getModeLabel(Context context, MeasureZoomMode mode) {
		switch (mode) {
		case MEASURE_ZOOM_MODE_TODAY:
			return context.getString(R.string.measure_zoom_today);
		case MEASURE_ZOOM_MODE_DAY:
			return context.getString(R.string.measure_zoom_day);
		case MEASURE_ZOOM_MODE_7DAYS:
			return context.getString(R.string.measure_zoom_7days);
		case MEASURE_ZOOM_MODE_30DAYS:
			return context.getString(R.string.measure_zoom_30days);
		case MEASURE_ZOOM_MODE_WEEK:
			return context.getString(R.string.measure_zoom_week);
		case MEASURE_ZOOM_MODE_MONTH:
			return context.getString(R.string.measure_zoom_month);
		// YEAR is the only mode left for this branch; a null mode throws NullPointerException at
		// the switch.
		default:
			return context.getString(R.string.measure_zoom_year);
		}
	}
}
