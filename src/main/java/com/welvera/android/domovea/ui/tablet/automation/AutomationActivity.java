/*
 * Tablet screen for time programs, with a week list fragment from the layout and calendar and
 * timeline fragments added in code. When a step with several actions is chosen, a detail fragment
 * is shown over the timeline. It listens to TimeProgramService from manager readiness or restart
 * until onStop and refreshes its fragments on calendar, week-model and time-program changes. The
 * right action bar button activates or derogates the whole day, depending on timeline state that
 * refreshActiveStepFragment copies in, and it stays disabled while the detail view is open. The
 * left button returns to the sequences screen.
 */
package com.welvera.android.domovea.ui.tablet.automation;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.timeprogram.TimeProgramService;
import com.welvera.android.domovea.services.timeprogram.UiTimeProgramListener;
import com.welvera.android.domovea.services.timeprogram.dto.StepDto;
import com.welvera.android.domovea.services.timeprogram.model.WeekModel;
import com.welvera.android.domovea.ui.common.automation.AutomationCalendarFragment;
import com.welvera.android.domovea.ui.common.automation.AutomationDetailFragment;
import com.welvera.android.domovea.ui.common.automation.AutomationFragment;
import com.welvera.android.domovea.ui.common.automation.AutomationWeekListFragment;
import com.welvera.android.domovea.ui.common.automation.navigation.AutomationStepAction;
import com.welvera.android.domovea.ui.common.support.activity.actionbar.ButtonData;
import com.welvera.android.domovea.ui.tablet.sequences.SequencesActivity;
import com.welvera.android.domovea.ui.tablet.support.activity.MenuActivity;

import java.util.List;

public class AutomationActivity extends MenuActivity implements
		UiTimeProgramListener {

	private static final String TAG = AutomationActivity.class.getSimpleName();
	private AutomationWeekListFragment automationWeekListFragment;
	private AutomationCalendarFragment calendarFragment;
	private AutomationDetailFragment automationDetailFragment;
	private AutomationFragment automationFragment;
	/**
	 * Copied from the timeline in refreshActiveStepFragment; together with hasActiveStep it
	 * selects the right button's label.
	 */
	private boolean isAllInactive = false;
	/**
	 * True while the detail fragment covers the timeline; refreshActiveStepFragment keeps the
	 * right button disabled while it is set.
	 */
	private boolean isInDetailView = false;

	private final Handler handler = new Handler();

	@Override
	protected void selectMenuItem() {
		menuBar.setSequenceSelected();
	}
	
	@Override
	protected int getFragmentLayoutResource() {
		return R.layout.tablet_automation_automationactivity;
	}
	
	@Override
	public ButtonData getActionBarLeftButton() {
		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(AutomationActivity.this,
						SequencesActivity.class);

				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				AutomationActivity.this.finish();
			}
		};
		return new ButtonData(clickListener,
				getString(R.string.sequences_key), false);
	}

	@Override
	public ButtonData getActionBarRightButton() {
		// The label is activate-all-day only when isAllInactive and hasActiveStep are both true,
		// and derogate-all-day in every other case. Before the timeline exists, there is no
		// listener and the derogate label is shown.
		boolean hasActiveStep = false;
		View.OnClickListener listener = null;
		if (automationFragment != null) {
			listener = automationFragment.getActivateAllDayClickListener();
			hasActiveStep = automationFragment.hasActiveStep();
		}
		return new ButtonData(
				listener,
				getString(isAllInactive && hasActiveStep ? R.string.time_program_activate_all_day_key
						: R.string.time_program_derogate_all_day_key), false);
	}

	@Override
	protected void onManagerReady() {
		super.onManagerReady();
		final TimeProgramService timeProgramService = manager
				.getBusinessService(TimeProgramService.class);
		// Registered here and again in onRestartAndManagerReady, and removed in onStop, so the
		// registration follows the start and stop cycle.
		timeProgramService.addUiTimeProgramListener(this);
		List<WeekModel> weekModelList = timeProgramService.getWeekModelList();
		WeekModel.orderWeekList(weekModelList);
		// Fragments are created and added here. The ones the fragment manager restored after a
		// recreation are removed first, as their actions and listeners are not kept.
		FragmentTransaction restoredTransaction = getSupportFragmentManager().beginTransaction();
		// The tags must match those used in the add calls below.
		for (String tag : new String[] { "calendarView", "TimelineFragment", "DetailLineFragment" }) {
			Fragment restored = getSupportFragmentManager().findFragmentByTag(tag);
			if (restored != null) {
				restoredTransaction.remove(restored);
			}
		}
		restoredTransaction.commit();
		// automationFragment is null only before the first pass on this instance, so the fragments
		// are added once per instance.
		if (automationFragment == null) {
			automationWeekListFragment = ((AutomationWeekListFragment) getSupportFragmentManager()
					.findFragmentById(R.id.automation_week_list_fragment));
			calendarFragment = AutomationCalendarFragment.newInstance(true);

			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.calendar_view, calendarFragment, "calendarView")
					.show(calendarFragment).commit();

			automationFragment = AutomationFragment.newInstance(false);
			automationFragment
					.setRefreshActiveStepFragment(refreshActiveStepFragment);
			automationFragment.setDerogateAction(new AutomationStepAction() {

				@Override
				public void run(final StepDto step) {

					// A step with more than one action opens the detail view; a step with one
					// action or none is applied directly.
					if (step.stepActionDtoList.size() > 1) {
						// show detail
						automationDetailFragment = AutomationDetailFragment
								.newInstance();
						getSupportFragmentManager()
								.beginTransaction()
								.add(R.id.automation_part,
										automationDetailFragment,
										"DetailLineFragment")
								.show(automationDetailFragment).commit();
						// While the detail view is open, the right button is disabled and the
						// enable_layout overlay covers the calendar part.
						setEnableActionBarRightButton(false);
						isInDetailView = true;
						View enableLayoutCalendarPart = findViewById(R.id.enable_layout);
						enableLayoutCalendarPart.setVisibility(View.VISIBLE);
						// The back action undoes the detail view: it shows the timeline, removes
						// the detail fragment, re-enables the button and hides the overlay. The
						// field keeps the removed fragment, which onCalendarChanged filters with
						// isVisible.
						automationDetailFragment
								.setBackButtonAction(new Runnable() {

									@Override
									public void run() {
										FragmentTransaction fragmentTransaction = getSupportFragmentManager()
												.beginTransaction();
										fragmentTransaction
												.show(automationFragment);
										fragmentTransaction
												.remove(automationDetailFragment);
										fragmentTransaction.commit();
										setEnableActionBarRightButton(true);
										isInDetailView = false;
										findViewById(R.id.enable_layout)
												.setVisibility(View.GONE);
									}
								});
						automationDetailFragment
								.setStepData(step.hourStr, step.mode,
										automationFragment.getDateTimeLine()
												.getCalendarTarget());
					} else {
						// The service call runs off the UI thread; a NotConnectedException is only
						// logged, with no message to the user.
						new Thread(new Runnable() {
							@Override
							public void run() {
								TimeProgramService timeProgramService = manager.getBusinessService(TimeProgramService.class);
								try {
									timeProgramService.setStepRules(
											automationFragment.getDateTimeLine()
													.getCalendarTarget(), step.idList, step.active);
								} catch (NotConnectedException e) {
									Log.w(TAG, "NotConnected exception ignored", e);
								}
							}
						}).start();
					}
				}
			});
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.automation_part, automationFragment,
							"TimelineFragment").show(automationFragment)
					.commit();
			setEnableActionBarRightButton(true);
		}
	}

	@Override
	public void onRestartAndManagerReady() {
		super.onRestartAndManagerReady();
		manager.getBusinessService(TimeProgramService.class).addUiTimeProgramListener(this);
	}

	@Override
	public void onStop() {
		if (isManagerReady())
			manager.getBusinessService(TimeProgramService.class).removeUiTimeProgramListener(
					this);
		super.onStop();
	}

	/**
	 * Given to the timeline fragment; it rereads the all-inactive state, enables the right button
	 * only when a step is active and no detail view is open, then redraws the button.
	 */
	private Runnable refreshActiveStepFragment = new Runnable() {

		@Override
		public void run() {
			isAllInactive = automationFragment.isAllInactive();
			setEnableActionBarRightButton(automationFragment.hasActiveStep()
					&& !isInDetailView);
			refreshActionBarRightButton();
		}
	};

	@Override
	public void onCalendarChanged() {
		// Each fragment is null-checked, because this callback can arrive before onManagerReady
		// has created them.
		if (calendarFragment != null) {
			calendarFragment.refreshModel();
		}
		if (automationFragment != null) {
			automationFragment.onDataChanged();
		}
		// A calendar change while the detail view is visible puts the timeline back in its
		// container and resets the detail state, as the back action does.
		if (automationDetailFragment != null
				&& automationDetailFragment.isVisible()) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.automation_part, automationFragment).commit();
			setEnableActionBarRightButton(true);
			isInDetailView = false;
			findViewById(R.id.enable_layout).setVisibility(View.GONE);
		}
	}

	@Override
	public void onWeekModelChanged() {
		if (automationWeekListFragment != null) {
			// The refresh is posted to the UI thread, so it runs there whichever thread the
			// service calls back on.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					automationWeekListFragment.refresh();
				}
			});
		}
	}

	@Override
	public void onTimeProgramChanged() {
		// Unlike onCalendarChanged, an open detail view is kept and only told to refresh its data.
		if (automationFragment != null) {
			automationFragment.onDataChanged();
		}
		if (automationDetailFragment != null) {
			automationDetailFragment.onDataChanged();
		}
	}
}
