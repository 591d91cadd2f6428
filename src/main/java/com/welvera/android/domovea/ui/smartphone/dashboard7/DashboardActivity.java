/*
 * Smartphone dashboard screen that hosts a dashboard fragment and keeps it in step with the
 * activity lifecycle and with time-program changes. Once the manager is ready, the activity
 * registers as a time-program listener and caches the fragment declared in its layout. It
 * registers again after a restart and unregisters in onStop, so calendar, week-model and
 * time-program callbacks refresh the fragment's automatism display only between those points.
 * Pause, resume and notification events are passed to the fragment on the UI thread. The action
 * bar's right button opens a device command panel over the dashboard.
 */
package com.welvera.android.domovea.ui.smartphone.dashboard7;

import android.os.Bundle;
import android.view.View;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Group;
import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.items.ItemsService;
import com.welvera.android.domovea.services.settings.SettingsService;
import com.welvera.android.domovea.services.timeprogram.TimeProgramService;
import com.welvera.android.domovea.services.timeprogram.UiTimeProgramListener;
import com.welvera.android.domovea.ui.common.devices.DevicesCommandFragment;
import com.welvera.android.domovea.ui.common.support.activity.actionbar.AbstractButtonData;
import com.welvera.android.domovea.ui.common.support.activity.actionbar.ImageButtonData;
import com.welvera.android.domovea.ui.smartphone.support.activity.DomoveaSmartphoneActionBarActivity;

public class DashboardActivity extends DomoveaSmartphoneActionBarActivity implements UiTimeProgramListener {
	private DashboardFragment dashboardFragment;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smartphone_dashboard_activity);
	}
	
	@Override
	protected void onManagerReady() {
		super.onManagerReady();
		// L'activite s'ajoute a la liste des observeurs
		manager.getBusinessService(TimeProgramService.class).addUiTimeProgramListener(this);
		// The field stays null until this runs, which is why onPause and onResume check it before
		// forwarding to the fragment.
		dashboardFragment = (DashboardFragment)getSupportFragmentManager().findFragmentById(R.id.dashboard_fragment);
	}
	
	
	/**
	 * Rebranchement des observeurs
	 */
	@Override
	public void onRestartAndManagerReady() {
		super.onRestartAndManagerReady();
		manager.getBusinessService(TimeProgramService.class).addUiTimeProgramListener(this);
	}
	
	
	@Override
	public void onStop() {
		// onStop can run before the manager is ready, and the guard keeps the service lookup from
		// happening in that case.
		if(isManagerReady()) {
			manager.getBusinessService(TimeProgramService.class).removeUiTimeProgramListener(this);
		}
		super.onStop();
	}
	
	
	@Override
	protected void onPause() {
		// La mise a jour des items doit etre eteinte car l'activity est en pause
		if(dashboardFragment != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dashboardFragment.onPauseComponent();
				}
			});
		}
		super.onPause();
	}
	
	
	@Override
	protected void onResume() {
		if(dashboardFragment != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dashboardFragment.onResumeComponent();
				}
			});
		}
		super.onResume();
	}
	
	@Override
	public AbstractButtonData getActionBarRightButton() {
		ItemsService itemsService = manager.getBusinessService(ItemsService.class);
		SettingsService settingsService = manager.getBusinessService(SettingsService.class);
		
		Group group = null;
		try {
			// The default group comes from the settings id; if the service is not connected the
			// exception is only printed and group stays null.
			group = (Group)itemsService.getDataObjectById(settingsService.getDefaultGroupId());
		} catch (NotConnectedException e) {
			e.printStackTrace();
		}
		
		// The button shows only for a group that has a light or a shutter. A group with lights but
		// no shutters gets the button, while a null group or one with neither gets none.
		return (group == null || (!group.hasLight() && !group.hasShutter())) ? null : getGoToMenuImageButton();
	}
	
	@Override
	public CharSequence getActionBarTitle() {
		return getString(R.string.dashboard_title_key);
	}
	
	@Override
	protected void afterNotificationEvent() {
		// On appelle la methode parent
		super.afterNotificationEvent();
		
		// The fragment is looked up again on each event instead of using the cached field.
		final DashboardFragment fragment = (DashboardFragment)getSupportFragmentManager().findFragmentById(R.id.dashboard_fragment);
		if(fragment != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					fragment.onNotificationEvent();
				}
			});
		}
	}
	
	@Override
	public void onCalendarChanged() {
		dashboardFragment.refreshAutomatism();
	}
	
	@Override
	public void onWeekModelChanged() {
		dashboardFragment.refreshAutomatism();
	}
	
	@Override
	public void onTimeProgramChanged() {
		dashboardFragment.refreshAutomatism();
	}
	
	@Override
	protected AbstractButtonData getGoToMenuImageButton() {
		// The default group is resolved when the button is clicked, not when it is built, so each
		// click uses the setting current at that moment.
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ItemsService itemsService = manager.getBusinessService(ItemsService.class);
				SettingsService settingsService = manager.getBusinessService(SettingsService.class);

				Group group = null;
				try {
					// If the service is not connected, group stays null and is passed to
					// newInstance as null.
					group = (Group)itemsService.getDataObjectById(settingsService.getDefaultGroupId());
				} catch (NotConnectedException e) {
					e.printStackTrace();
				}

				DevicesCommandFragment newFragment = DevicesCommandFragment.newInstance(group, false, false, true);
				// The command fragment is added to the dashboard container on top of the existing
				// fragment rather than replacing it.
				getSupportFragmentManager().beginTransaction().add(R.id.dashboard_fragment, newFragment).show(newFragment).commit();

				disableActionBar();
			}
		};

		return new ImageButtonData(R.drawable.b_group_order, clickListener, getString(R.string.menu_key));
	}
}
