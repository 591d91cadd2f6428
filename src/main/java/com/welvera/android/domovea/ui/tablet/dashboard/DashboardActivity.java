/*
 * Runs the tablet dashboard screen on top of MenuActivity, hosting a DashboardFragment and
 * relaying activity events to it. Once the manager is ready, it registers as a UI time-program
 * listener with TimeProgramService, and each calendar, week-model or time-program change calls the
 * fragment's refreshAutomatism. It unregisters in onStop and registers again in
 * onRestartAndManagerReady, so events only arrive between a start and the next stop. The right
 * action-bar button opens a settings popup that reaches settingsController through
 * getSettingsController. On close, that controller reapplies menu settings and re-runs the
 * fragment's restart hook.
 */
package com.welvera.android.domovea.ui.tablet.dashboard;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.services.timeprogram.TimeProgramService;
import com.welvera.android.domovea.services.timeprogram.UiTimeProgramListener;
import com.welvera.android.domovea.ui.common.connection.DisconnectFromServerAsyncTask;
import com.welvera.android.domovea.ui.common.support.activity.actionbar.ButtonData;
import com.welvera.android.domovea.ui.common.support.activity.actionbar.ImageButtonData;
import com.welvera.android.domovea.ui.common.support.tools.RectHelper;
import com.welvera.android.domovea.ui.tablet.settings.SettingsWrapperController;
import com.welvera.android.domovea.ui.tablet.settings.SettingsWrapperFragment;
import com.welvera.android.domovea.ui.tablet.support.activity.MenuActivity;

public class DashboardActivity extends MenuActivity implements UiTimeProgramListener {

	/* *** ATTRIBUTES *** */

	private DashboardFragment fragment;
	/**
	 * Uses the fragment field, which is only assigned in onManagerReady, so the popup is expected
	 * to close after the manager is ready.
	 */
	private SettingsWrapperController settingsController = new SettingsWrapperController() {

		@Override
		public void onPopupClosed() {
			applyMenuSettings();
			fragment.onRestartAndManagerReady();
		}

		@Override
		public Rect getSource() {
			// Measures the right action-bar button only once and caches the result. The click
			// handler clears the cache before each popup opens, and the bundle keeps it across
			// recreation.
			if (settingsButtonRect == null)
				settingsButtonRect = RectHelper.fromView(findViewById(R.id.right_button));
			return settingsButtonRect;
		}
	};

	private Rect settingsButtonRect;

	/* *** BUNDLE KEYS *** */

	private static final String SETTINGS_BUTTON_RECT_KEY = "settingsButtonRect";

	/* *** ACTIVITY METHODS *** */

	@Override
	protected void onManagerReady() {
		super.onManagerReady();

		// register to get UI time program events
		manager.getBusinessService(TimeProgramService.class).addUiTimeProgramListener(this);

		// This is the only place the field is assigned, so it stays null until the manager is
		// ready; afterNotificationEvent and isNotificationPopupAuthorized check for that.
		fragment = (DashboardFragment) getSupportFragmentManager().findFragmentById(R.id.dashboard_fragment);
	}

	@Override
	public void onRestartAndManagerReady() {
		super.onRestartAndManagerReady();

		// register to get UI time program events
		manager.getBusinessService(TimeProgramService.class).addUiTimeProgramListener(this);
	}

	@Override
	public void onStop() {
		// The business service can only be reached through a ready manager, so nothing is removed
		// before then.
		if (isManagerReady()) {
			manager.getBusinessService(TimeProgramService.class).removeUiTimeProgramListener(this);
		}

		super.onStop();

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// With the reloadConfiguration extra, the reconnect task is given a Runnable that finishes
		// this screen and opens the home activity.
		if (intent.getBooleanExtra("reloadConfiguration", false)) {
			reconnectAsyncTask.execute(new Runnable[] { new Runnable() {

				@Override
				public void run() {
					finish();
					gotoHomeActivity();
				}
			} });
		}
	}

	@Override
	protected void selectMenuItem() {
		menuBar.setDashboardSelected();
	}

	@Override
	protected int getFragmentLayoutResource() {
		return R.layout.tablet_dashboard_dashboardactivity;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// Leaving the dashboard also disconnects from the server. The application context is
		// passed because this activity is being finished.
		DisconnectFromServerAsyncTask disconnectTask = new DisconnectFromServerAsyncTask(getApplicationContext(),
				manager);
		disconnectTask.execute();
	}

	@Override
	public ButtonData getActionBarLeftButton() {
		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		};

		return new ButtonData(clickListener, getString(R.string.dashboard_getout_key), false);
	}

	@Override
	public ImageButtonData getActionBarRightButton() {
		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// open settings popup
				settingsButtonRect = null;
				SettingsWrapperFragment fragment = SettingsWrapperFragment.newInstance();
				fragment.show(getSupportFragmentManager(), "settingFragment");
			}
		};

		return new ImageButtonData(R.drawable.buttons_b_energieparameter, clickListener, getString(R.string.settings_key));
	}

	@Override
	protected void afterNotificationEvent() {
		super.afterNotificationEvent();

		// also the dashboard component
		if (fragment != null) {
			// runOnUiThread posts the call when invoked off the UI thread and runs it at once when
			// already on it.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					fragment.onNotificationEvent();
				}
			});
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			settingsButtonRect = savedInstanceState.getParcelable(SETTINGS_BUTTON_RECT_KEY);
		}
	}

	@Override
	protected void onPause() {
		// Looked up here rather than taken from the field, because onPause can come before
		// onManagerReady has set it.
		final DashboardFragment fragment = (DashboardFragment) getSupportFragmentManager().findFragmentById(R.id.dashboard_fragment);
		if (fragment != null) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					fragment.onPauseComponent();
				}
			});
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		final DashboardFragment fragment = (DashboardFragment) getSupportFragmentManager().findFragmentById(R.id.dashboard_fragment);
		if (fragment != null) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					fragment.onResumeComponent();
				}
			});
		}
		super.onResume();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Stored so that a recreated activity gives the popup the same source rectangle without
		// measuring again.
		outState.putParcelable(SETTINGS_BUTTON_RECT_KEY, settingsButtonRect);
	}

	/* *** PUBLIC METHODS *** */

	/**
	 * @return the settingsController
	 */
	public SettingsWrapperController getSettingsController() {
		return settingsController;
	}

	/**
	 * Triggered when a recalculation is required; refreshes the dashboard automatism.
	 */
	@Override
	public void onCalendarChanged() {
		fragment.refreshAutomatism();
	}

	/**
	 * Triggered when a recalculation is required; refreshes the dashboard automatism.
	 */
	@Override
	public void onWeekModelChanged() {
		fragment.refreshAutomatism();
	}

	/**
	 * Triggered when a recalculation is required; refreshes the dashboard automatism.
	 */
	@Override
	public void onTimeProgramChanged() {
		fragment.refreshAutomatism();
	}

	@Override
	protected boolean isNotificationPopupAuthorized() {
		// Blocks a new notification popup while the fragment still shows its own, but allows one
		// when there is no fragment yet.
		return fragment == null || !fragment.isNotificationPopupAlive();
	}

}
