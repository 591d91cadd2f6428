/*
 * Holds the chosen period as two Calendars: beginDate at 00:00:00.000 of its first day and endDate
 * at 23:59:59.999 of its last, starting as today. The preset buttons reset both ends and open the
 * archives at once. The date buttons change one end through a picker and only refresh the labels,
 * and the show button opens the archives for the current period. Both ends survive recreation as
 * milliseconds in the instance state.
 */
package com.welvera.android.domovea.ui.smartphone.cameras;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Camera;
import com.welvera.android.domovea.ui.smartphone.support.activity.DomoveaSmartphoneActionBarActivity;

import java.util.Calendar;

/**
 * Chooses the period whose archives CameraArchivesActivity shows for the camera given as "Camera":
 * today, the last 7 or 30 days, or two dates (both days included).
 */
public class CameraArchivesFilterActivity extends DomoveaSmartphoneActionBarActivity {

	private Camera camera;
	private Calendar beginDate;
	private Calendar endDate;
	private Button fromButton;
	private Button toButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras == null || !extras.containsKey("Camera")) {
			throw new IllegalStateException("CameraArchivesFilterActivity needs an Intent with a Camera");
		}
		camera = extras.getParcelable("Camera");
		setContentView(R.layout.smartphone_cameras_cameraarchivesfilteractivity);

		beginDate = startOfDay(Calendar.getInstance());
		endDate = endOfDay(Calendar.getInstance());
		// Only BeginDate is checked because onSaveInstanceState always writes both keys together.
		if (savedInstanceState != null && savedInstanceState.containsKey("BeginDate")) {
			beginDate.setTimeInMillis(savedInstanceState.getLong("BeginDate"));
			endDate.setTimeInMillis(savedInstanceState.getLong("EndDate"));
		}

		((TextView) findViewById(R.id.camera_name)).setText(camera != null ? camera.objectName : "");
		fromButton = (Button) findViewById(R.id.from_date_button);
		toButton = (Button) findViewById(R.id.to_date_button);
		// The labels need both buttons to be found first, so this call must stay after the two
		// findViewById lines.
		showDates();

		findViewById(R.id.filter_today_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLastDays(1);
			}
		});
		findViewById(R.id.filter_week_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLastDays(7);
			}
		});
		findViewById(R.id.filter_month_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLastDays(30);
			}
		});
		fromButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickDate(true);
			}
		});
		toButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickDate(false);
			}
		});
		findViewById(R.id.show_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showArchives();
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("BeginDate", beginDate.getTimeInMillis());
		outState.putLong("EndDate", endDate.getTimeInMillis());
	}

	@Override
	public CharSequence getActionBarTitle() {
		return getString(R.string.archive_title_key);
	}

	/**
	 * The given number of days up to the end of today (1 = today).
	 */
	private void showLastDays(int days) {
		endDate = endOfDay(Calendar.getInstance());
		beginDate = startOfDay(Calendar.getInstance());
		// Example: days 7 on the 10th moves begin back 6 days to 00:00 on the 4th, with end at
		// 23:59:59.999 on the 10th, which covers seven calendar days. Days 1 moves begin by 0,
		// giving today only.
		beginDate.add(Calendar.DAY_OF_MONTH, 1 - days);
		showDates();
		showArchives();
	}

	private void pickDate(final boolean begin) {
		Calendar current = begin ? beginDate : endDate;
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				Calendar date = Calendar.getInstance();
				// clear() drops the current time of day and the other fields, so date holds only
				// the picked day before startOfDay or endOfDay is applied.
				date.clear();
				date.set(year, month, day);
				if (begin) {
					beginDate = startOfDay(date);
				} else {
					endDate = endOfDay(date);
				}
				// Dates given the wrong way round are swapped.
				if (beginDate.after(endDate)) {
					// Example: begin on the 12th with end picked as the 5th gives begin at 00:00
					// on the 5th and end at 23:59:59.999 on the 12th. first must be computed
					// before endDate is overwritten.
					Calendar first = startOfDay(endDate);
					endDate = endOfDay(beginDate);
					beginDate = first;
				}
				showDates();
			}
		}, current.get(Calendar.YEAR), current.get(Calendar.MONTH), current.get(Calendar.DAY_OF_MONTH)).show();
	}

	private void showDates() {
		fromButton.setText(DateFormat.getDateFormat(this).format(beginDate.getTime()));
		toButton.setText(DateFormat.getDateFormat(this).format(endDate.getTime()));
	}

	private void showArchives() {
		Intent intent = new Intent();
		intent.setClass(this, CameraArchivesActivity.class);
		intent.putExtra("Camera", camera);
		// The keys and types match what CameraArchivesActivity reads: a Parcelable camera and two
		// long millisecond values.
		intent.putExtra("BeginDate", beginDate.getTimeInMillis());
		intent.putExtra("EndDate", endDate.getTimeInMillis());
		startActivity(intent);
	}

	private static Calendar startOfDay(Calendar date) {
		// Works on a clone, so the Calendar passed in, which may be a field of this activity, is
		// never changed.
		Calendar result = (Calendar) date.clone();
		result.set(Calendar.HOUR_OF_DAY, 0);
		result.set(Calendar.MINUTE, 0);
		result.set(Calendar.SECOND, 0);
		result.set(Calendar.MILLISECOND, 0);
		return result;
	}

	private static Calendar endOfDay(Calendar date) {
		Calendar result = startOfDay(date);
		// Example: 00:00 on the 10th plus one day is 00:00 on the 11th, and minus 1 ms it becomes
		// 23:59:59.999 on the 10th. Adding a calendar day rather than 24 hours keeps days with a
		// clock change right.
		result.add(Calendar.DAY_OF_MONTH, 1);
		result.add(Calendar.MILLISECOND, -1);
		return result;
	}
}
