/*
 * Shows the current date, hour and minute on the dashboard, with sunrise and sunset times, a
 * temperature text, a weather icon and a notification badge, all taken from one inflated layout.
 * initView inflates the layout into this FrameLayout, caches the child views, draws the time once
 * and starts a Handler loop in which the runnable calls updateTime and reposts itself every 30
 * seconds. Attaching to a window restarts that loop and detaching removes its pending callback.
 * updateTime and updateEphemerideInfo read the device 24-hour setting on every call, so a change
 * of that setting shows on the next refresh.
 */
package com.welvera.android.domovea.ui.common.dashboard.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.services.timeprogram.model.EphemerideInfoData;
import com.welvera.android.domovea.ui.common.support.tools.CompatibilityHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dashboard clock view which also encompasses the following information: Sunrise and sunset.
 */
public class DashboardClockView extends FrameLayout {

	private TextView dateText;
	private TextView hourText;
	private TextView minText;
	/**
	 * Shown only in 12-hour mode; updateTime switches it between VISIBLE and INVISIBLE, so its
	 * space in the layout is kept either way.
	 */
	private TextView ampmMarkerText;

	// ephemeride info
	private TextView sunsetDateText = null;
	private TextView sunriseDateText = null;
	/**
	 * Rows wrapping the sunrise and sunset texts; updateEphemerideInfo null-checks each before
	 * changing its visibility.
	 */
	private View sunriseLayout = null;
	private View sunsetLayout = null;

	/**
	 * Null-checked in setWeatherIconResourceID and setTemperatureText, so a layout without these
	 * ids is tolerated.
	 */
	private ImageView weatherImageView = null;
	private TextView temperatureText = null;

	/**
	 * Kept for the locale and the 24-hour setting, which are read again on every refresh.
	 */
	private Context context;

	/**
	 * Refresh period in milliseconds; only minutes are shown, so the displayed minute can lag the
	 * real one by up to about 30 seconds.
	 */
	private static final int REFRESH_DATE_TIME_MS = 30000;

	/**
	 * Self-rescheduling tick: it redraws, then posts itself again, so one post keeps the loop
	 * going until removeCallbacks cancels it.
	 */
	private Runnable refreshDateViewRunnable = new Runnable() {

		@Override
		public void run() {
			DashboardClockView.this.updateTime();
			DashboardClockView.this.handler.postDelayed(DashboardClockView.this.refreshDateViewRunnable,
					REFRESH_DATE_TIME_MS);
		}
	};

	/**
	 * Created with no Looper argument, so it is bound to the thread that constructs the view and
	 * the runnable's view updates run on that thread.
	 */
	private Handler handler = new Handler();

	public DashboardClockView(Context context) {
		super(context);

		initView(context, null);
	}

	public DashboardClockView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initView(context, attrs);
	}

	public DashboardClockView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		LayoutInflater infl = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		infl.inflate(R.layout.common_dashboard_clockview, this);

		this.context = context;
		
		// Loaded from the app's assets on every construction and applied to the hour and minute
		// texts only, not to the date.
		Typeface arialFont = Typeface.createFromAsset(context.getAssets(), "arial.ttf");
		dateText = (TextView) findViewById(R.id.clockview_date_label);
		hourText = (TextView) findViewById(R.id.clockview_hour_label);
		
		hourText.setTypeface(arialFont);
		minText = (TextView) findViewById(R.id.clockview_min_label);
		
		minText.setTypeface(arialFont);
		
		ampmMarkerText = (TextView) findViewById(R.id.clockview_ampm_marker);
		// Starts hidden; the updateTime call below shows it at once when the device uses the
		// 12-hour clock.
		ampmMarkerText.setVisibility(View.INVISIBLE);

		sunsetDateText = (TextView) findViewById(R.id.sunset_text);

		sunriseDateText = (TextView) findViewById(R.id.sunrise_text);
		sunriseLayout = findViewById(R.id.sunrise_layout);

		sunsetLayout = findViewById(R.id.sunset_layout);
		
		temperatureText = (TextView) findViewById(R.id.temperate_text);
		weatherImageView = (ImageView) findViewById(R.id.weather_icon);
		// Update the current time
		updateTime();

		// First tick comes 30 s after construction; onAttachedToWindow removes this post and posts
		// again, so attaching does not leave two loops running.
		handler.postDelayed(refreshDateViewRunnable, REFRESH_DATE_TIME_MS);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Removing first keeps a single pending callback even when the post from initView is still
		// queued or the view is attached again.
		handler.removeCallbacks(refreshDateViewRunnable);
		// Redraws at once so a re-attached view does not show a stale time until the next tick.
		updateTime();
		handler.postDelayed(refreshDateViewRunnable, REFRESH_DATE_TIME_MS);
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(refreshDateViewRunnable);
		super.onDetachedFromWindow();
	}

	/**
	 * Formats one Date taken at call time into the date, hour and minute texts, so the three
	 * always agree. The date uses the FULL style of the configuration locale, while the hour and
	 * minute patterns use the default locale. At 14:05, 24-hour mode gives 14 and 05; 12-hour mode
	 * gives 02 and 05, with the marker set from the aa pattern.
	 */
	public void updateTime() {

		Locale local = context.getResources().getConfiguration().locale;

		DateFormat df = DateFormat.getDateInstance(SimpleDateFormat.FULL, local);

		// Get date	
		SimpleDateFormat minuteFormat = new SimpleDateFormat("mm");
		Date date = new Date();
		
		if(android.text.format.DateFormat.is24HourFormat(context))
		{
			if(ampmMarkerText.getVisibility() == View.VISIBLE)
				ampmMarkerText.setVisibility(View.INVISIBLE);

			SimpleDateFormat hourFormat = new SimpleDateFormat("HH");
			hourText.setText(hourFormat.format(date));
		}
		else
		{
			String amPM = new SimpleDateFormat("aa").format(date);
			SimpleDateFormat hourAMPMFormat = new SimpleDateFormat("hh");

			ampmMarkerText.setText(amPM);
			
			if(ampmMarkerText.getVisibility() == View.INVISIBLE)
				ampmMarkerText.setVisibility(View.VISIBLE);
			
			hourText.setText(hourAMPMFormat.format(date));
		}

		dateText.setText(df.format(date));
		
		minText.setText(minuteFormat.format(date));	        	  
	}

	public TextView getNotificationTextView() {
		return (TextView) findViewById(R.id.notification_number);
	}

	public View getNotificationView() {
		return findViewById(R.id.notifications_view);
	}

	/**
	 * Update the Ephemeride Info of this clock view.
	 * @param infoData the {@link EphemerideInfoData} to display
	 */
	public void updateEphemerideInfo(EphemerideInfoData infoData) {

		// Sunrise and sunset are formatted as HH:mm, or in 12-hour mode as hh:mm plus a space and
		// the aa marker, so a 19:42 sunset becomes 07:42 followed by the marker.
		boolean is24HourFormat = android.text.format.DateFormat.is24HourFormat(context);

		SimpleDateFormat sdf;

		if(is24HourFormat)
			sdf = new SimpleDateFormat("HH:mm");
		else
			sdf = new SimpleDateFormat("hh:mm");

		// Times are written only when both text views exist and data is given. Null data hides
		// both layouts, and later data makes them visible again.
		if(sunriseDateText != null && sunsetDateText != null && infoData != null){
			if(sunriseLayout != null)
				sunriseLayout.setVisibility(View.VISIBLE);

			if(sunsetLayout != null)
				sunsetLayout.setVisibility(View.VISIBLE);

			String sunriseText = sdf.format(infoData.sunriseTime.getTime());
			String sunsetText = sdf.format(infoData.sunsetTime.getTime());
			
			if(!is24HourFormat)
			{
				SimpleDateFormat ampmFormat = new SimpleDateFormat("aa");
				
				sunriseText += " " + ampmFormat.format(infoData.sunriseTime.getTime());
				sunsetText += " " + ampmFormat.format(infoData.sunsetTime.getTime());
			}
			
			sunriseDateText.setText(sunriseText);	        	  
			sunsetDateText.setText(sunsetText);	        	  
		}
		else if(infoData == null) {
			if(sunriseLayout != null)
				sunriseLayout.setVisibility(View.INVISIBLE);

			if(sunsetLayout != null)
				sunsetLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Both badge methods change only the background drawable of the notification_number view, set
	 * through CompatibilityHelper; its text and visibility are left as they are.
	 */
	public void displayRedNotificationView(){
		TextView notifsView = (TextView) findViewById(R.id.notification_number);
		CompatibilityHelper.setBackground(notifsView, getResources().getDrawable(R.drawable.common_state_notifnumber_red));
	}

	public void displayBlackNotificationView(){
		TextView notifsView = (TextView) findViewById(R.id.notification_number);
		CompatibilityHelper.setBackground(notifsView, getResources().getDrawable(R.drawable.common_state_notifnumber_black));
	}

	/**
	 * Update the temperature text.
	 * @param temperatureText
	 */
	public void setTemperatureText(String temperatureText) {
		if(this.temperatureText != null)
			this.temperatureText.setText(temperatureText);
	}

	/**
	 * Set the resource id of the weather icon.
	 * @param weatherIconResourceID
	 */
	public void setWeatherIconResourceID(Integer weatherIconResourceID) {
		// A null id hides the icon with GONE, so the icon gives up its space, unlike the INVISIBLE
		// sunrise and sunset rows.
		if(weatherImageView != null) {
			if(weatherIconResourceID != null){

				weatherImageView.setVisibility(View.VISIBLE);
				weatherImageView.setImageResource(weatherIconResourceID);		
			}
			else {
				weatherImageView.setVisibility(View.GONE);
			}
		}
	}
}
