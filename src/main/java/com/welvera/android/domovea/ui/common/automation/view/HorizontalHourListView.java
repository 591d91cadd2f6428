package com.welvera.android.domovea.ui.common.automation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.ui.common.automation.listener.TimeLineHourListener;

import java.util.Locale;

/**
 * Horizontal timeline of the 24 hours of a day. The time at its left edge is the current one:
 * scrollToTime moves it there, and a scroll by the user tells the listener which time it reached.
 */
public class HorizontalHourListView extends HorizontalScrollView {

	private static final int HOURS = 24;

	private final LinearLayout hoursLayout;
	private int hourWidth;
	private TimeLineHourListener timeLineHourListener;
	/** True while the user touches or flings the timeline, so only their scrolls are reported. */
	private boolean userScroll = false;
	private int lastReportedMinutes = -1;

	public HorizontalHourListView(Context context) {
		this(context, null);
	}

	public HorizontalHourListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		hourWidth = context.getResources().getDimensionPixelSize(R.dimen.automation_hour_width);
		hoursLayout = new LinearLayout(context);
		hoursLayout.setOrientation(LinearLayout.HORIZONTAL);
		for (int hour = 0; hour <= HOURS; hour++) {
			TextView hourText = new TextView(context);
			hourText.setText(String.format(Locale.US, "%02d:00", hour % HOURS));
			hourText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			hourText.setTextColor(context.getResources().getColor(R.color.automation_hour_text));
			hourText.setWidth(hourWidth);
			hoursLayout.addView(hourText, new LinearLayout.LayoutParams(hourWidth, LinearLayout.LayoutParams.MATCH_PARENT));
		}
		addView(hoursLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setTimeLineHourListener(TimeLineHourListener timeLineHourListener) {
		this.timeLineHourListener = timeLineHourListener;
	}

	/**
	 * Brings the given time to the left edge, without telling the listener.
	 */
	public void scrollToTime(int hour, int min) {
		userScroll = false;
		int x = hour * hourWidth + min * hourWidth / 60;
		lastReportedMinutes = hour * 60 + min;
		smoothScrollTo(x, 0);
	}

	/** Minutes of the day shown at the left edge. */
	public int getCurrentMinutes() {
		int minutes = getScrollX() * 60 / Math.max(1, hourWidth);
		return Math.max(0, Math.min(HOURS * 60 - 1, minutes));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_MOVE) {
			userScroll = true;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (userScroll && timeLineHourListener != null && l != oldl) {
			int minutes = getCurrentMinutes();
			if (minutes != lastReportedMinutes) {
				lastReportedMinutes = minutes;
				timeLineHourListener.onHourChanged(minutes / 60, minutes % 60, l > oldl);
			}
		}
	}
}
