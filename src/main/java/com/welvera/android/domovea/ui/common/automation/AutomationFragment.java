/*
 * Shows the time-program steps for one day and lets the user change that day. The day is a
 * midnight `Calendar` that `newInstance` stores in the arguments, that saved state can override,
 * and that `setTargetDate` or the day selector (through `dateDidChanged`) can replace.
 * `onManagerReady` builds the `StepsAdapter` and does the first `refresh`. Each `refresh` reloads
 * the steps for `currentDate`, rebuilds `stepIdList` and `isAllInactive` from the enabled steps,
 * runs the optional callback and gives the list to the adapter. `refresh` dereferences `adapter`,
 * so anything that reaches it needs `onManagerReady` to have run first.
 */
package com.welvera.android.domovea.ui.common.automation;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.timeprogram.TimeProgramService;
import com.welvera.android.domovea.services.timeprogram.dto.StepDto;
import com.welvera.android.domovea.ui.common.automation.adapter.StepsAdapter;
import com.welvera.android.domovea.ui.common.automation.dataSource.StepLevelMode;
import com.welvera.android.domovea.ui.common.automation.listener.DateListener;
import com.welvera.android.domovea.ui.common.automation.navigation.AutomationStepAction;
import com.welvera.android.domovea.ui.common.automation.view.DateHelper;
import com.welvera.android.domovea.ui.common.automation.view.HorizontalHourListView;
import com.welvera.android.domovea.ui.common.automation.view.HorizontalStepperButtonlist;
import com.welvera.android.domovea.ui.common.support.activity.DomoveaActionBarActivity;
import com.welvera.android.domovea.ui.common.support.fragment.BindedDomoveaFragment;
import com.welvera.android.domovea.ui.common.support.view.EndSpacedListView;
import com.welvera.android.domovea.ui.smartphone.automation.AutomationMenuFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AutomationFragment extends BindedDomoveaFragment implements
		DateListener {

	private static final String TAG = AutomationFragment.class.getSimpleName();

	private StepsAdapter adapter;

	private HorizontalHourListView hourTimeLine;

	private HorizontalStepperButtonlist dateTimeLine;

	private EndSpacedListView automationListView;

	private Calendar currentDate;

	private TextView currentDaytitle;

	/**
	 * Read only when `onManagerReady` builds the adapter, so `setDerogateAction` has to be called
	 * before that to reach it.
	 */
	private AutomationStepAction derogateActionRunnable;

	private View emptyView;

	private View listFrame;

	/**
	 * `new Handler()` binds to the looper of the thread that constructs the fragment;
	 * `onDataChanged` posts its refresh there.
	 */
	private final Handler handler = new Handler();

	/**
	 * Starts true and stays true when a refresh finds no enabled step, as well as when every
	 * enabled step is inactive.
	 */
	private boolean isAllInactive = true;

	/**
	 * Ids of every enabled step for the current day, active or not; `refresh` clears and rebuilds
	 * it.
	 */
	private ArrayList<Integer> stepIdList = new ArrayList<Integer>();

	private boolean hasDaySelector = false;

	/**
	 * Optional hook that each successful `refresh` runs after the flags are recomputed and before
	 * the adapter gets the new list.
	 */
	private Runnable refreshActiveStepFragment;

	public static AutomationFragment newInstance(boolean activateDaySelector) {
		AutomationFragment fragment = new AutomationFragment();
		Calendar currentDate = Calendar.getInstance();
		// set time to midnight
		currentDate.set(Calendar.HOUR_OF_DAY, 0);
		currentDate.set(Calendar.MINUTE, 0);
		currentDate.set(Calendar.SECOND, 0);
		currentDate.set(Calendar.MILLISECOND, 0);
		// `onCreate` reads these two keys back, and `onSaveInstanceState` writes "CurrentDate"
		// again.
		Bundle b = new Bundle();
		b.putLong("CurrentDate", currentDate.getTimeInMillis());
		b.putBoolean("HasDaySelector", activateDaySelector);
		fragment.setArguments(b);

		return fragment;
	}

	public HorizontalStepperButtonlist getDateTimeLine() {
		return dateTimeLine;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle b = getArguments();
		if (b == null) {
			throw new IllegalStateException(
					"AutomationFragment no arguments found");
		}
		// Saved state wins over the arguments, so a day picked before recreation comes back;
		// `hasDaySelector` always comes from the arguments.
		currentDate = Calendar.getInstance();
		currentDate.setTimeInMillis(savedInstanceState == null ? b
				.getLong("CurrentDate") : savedInstanceState
				.getLong("CurrentDate"));
		hasDaySelector = b.getBoolean("HasDaySelector");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("CurrentDate", currentDate.getTimeInMillis());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.common_automation_automationfragment,
				null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		dateTimeLine = (HorizontalStepperButtonlist) view
				.findViewById(R.id.day_list);
		// Exactly one of the day selector and the fixed day title is visible.
		dateTimeLine.setVisibility(hasDaySelector ? View.VISIBLE : View.GONE);
		currentDaytitle = (TextView) view.findViewById(R.id.current_day_text);
		currentDaytitle.setVisibility(!hasDaySelector ? View.VISIBLE
				: View.GONE);
		currentDaytitle.setText(DateHelper.getLongDayFormat(currentDate, ctx));
		automationListView = (EndSpacedListView) view
				.findViewById(R.id.automation_list);
		hourTimeLine = (HorizontalHourListView) view
				.findViewById(R.id.hoursList);
		emptyView = view.findViewById(R.id.empty_list_view);
		listFrame = view.findViewById(R.id.list_frame);

		dateTimeLine.setDateListener(this);
		automationListView.setEmptyView(emptyView);

		// Some layouts have no commands button; then no listener is set.
		ImageButton commandButton = (ImageButton) getView().findViewById(
				R.id.commands_button);
		if (commandButton != null) {
			commandButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The menu gets the date, the step ids and the flag as they stand at the
					// moment of the click.
					AutomationMenuFragment newFragment = AutomationMenuFragment
							.newInstance(currentDate, stepIdList,
									isAllInactive);
					// Adds the menu into `R.id.frameLayout` and disables the action bar, which
					// requires the host activity to be a `DomoveaActionBarActivity`.
					getActivity().getSupportFragmentManager()
							.beginTransaction()
							.add(R.id.frameLayout, newFragment)
							.show(newFragment).commit();

					((DomoveaActionBarActivity) getActivity())
							.disableActionBar();

				}
			});

		}
	}

	/**
	 * Cloning keeps later changes to the caller's calendar out of this fragment. It needs the
	 * views from `onViewCreated` and the adapter from `onManagerReady`.
	 */
	public void setTargetDate(Calendar targetDate) {
		this.currentDate = (Calendar) targetDate.clone();
		dateTimeLine.setCalendarTarget(currentDate);
		currentDaytitle.setText(DateHelper.getLongDayFormat(currentDate, ctx));
		refresh();
	}

	public void setDerogateAction(AutomationStepAction derogateAction) {
		this.derogateActionRunnable = derogateAction;
	}

	@Override
	protected void onManagerReady() {
		adapter = new StepsAdapter(manager, ctx, automationListView,
				hourTimeLine, derogateActionRunnable, StepLevelMode.LIST,
				currentDate);
		// One adapter takes both the list's scroll events and the hour timeline's events.
		automationListView.setAdapter(adapter);
		automationListView.setOnScrollListener(adapter);
		hourTimeLine.setTimeLineHourListener(adapter);
		refresh();
	}

	@Override
	protected void onRestartAndManagerReady() {
		refresh();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Points the selector back at `currentDate`, for example a day restored from saved state.
		dateTimeLine.setCalendarTarget(currentDate);
	}

	/**
	 * Example: enabled step A active, enabled step B inactive, disabled step C. This leaves
	 * `isAllInactive` false and `stepIdList` holding the ids of A and B. If the service throws
	 * `NotConnectedException` before returning, the list, the flags and the adapter all keep their
	 * previous values.
	 */
	private void refresh() {

		TimeProgramService timeProgramService = manager
				.getBusinessService(TimeProgramService.class);
		try {
			List<StepDto> stepDtoList = timeProgramService
					.getStepDtoListByDate(currentDate);
			stepIdList.clear();
			isAllInactive = true;
			for (StepDto stepDto : stepDtoList) {
				if (stepDto.actionEnable) {
					// A single active enabled step makes the flag false for good within this pass.
					isAllInactive &= !stepDto.active;
					stepIdList.addAll(stepDto.idList);
				}
			}
			if (refreshActiveStepFragment != null) {
				refreshActiveStepFragment.run();
			}
			adapter.setStepModelList(stepDtoList);
		} catch (NotConnectedException e) {
			Log.w(TAG, "NotConnected exception ignored", e);
		}
	}

	@Override
	public void dateDidChanged() {
		// The selector's calendar is used as is, without a clone.
		currentDate = dateTimeLine.getCalendarTarget();

		// The list fades out over 15 ms and refreshes once it is invisible, then fades back in, so
		// the old day's steps never show under the new date.
		AlphaAnimation outAnimation = new AlphaAnimation(1.0f, 0.0f);
		outAnimation.setDuration(15);
		final AlphaAnimation inAnimation = new AlphaAnimation(0.0f, 1.0f);
		inAnimation.setDuration(15);

		outAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				refresh();
				listFrame.startAnimation(inAnimation);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

		listFrame.startAnimation(outAnimation);
	}

	public void onDataChanged() {
		// Posting moves the refresh onto the handler's looper, whatever thread calls this.
		handler.post(new Runnable() {
			@Override
			public void run() {
				refresh();
			}
		});
	}

	public boolean isAllInactive() {
		return isAllInactive;
	}

	/**
	 * True when the last refresh found any enabled step, whatever its active flag.
	 */
	public boolean hasActiveStep() {
		return stepIdList.size() > 0;
	}

	public void setRefreshActiveStepFragment(Runnable runnable) {
		refreshActiveStepFragment = runnable;
	}

	public OnClickListener getActivateAllDayClickListener() {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The service call runs off the calling thread. It passes false when every enabled
				// step is inactive and does nothing if there are no enabled steps.
				final Calendar date = currentDate;
				// Snapshots are taken on the clicking thread so the worker uses consistent values
				// even if a refresh runs meanwhile.
				final ArrayList<Integer> ids = new ArrayList<Integer>(stepIdList);
				final boolean allInactive = isAllInactive;
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							if (date != null && !ids.isEmpty()) {
								TimeProgramService timeProgramService = manager
										.getBusinessService(TimeProgramService.class);
								timeProgramService.setStepRules(date,
										ids, !allInactive);
							}
						} catch (NotConnectedException e) {
							Log.w(TAG, "NotConnected exception ignored", e);
						}

					}
				}).start();

			}
		};
	}

	/**
	 * Returns the fragment's own calendar, so a caller that changes it changes the shown day.
	 */
	public Calendar getCurrentDate() {
		return this.currentDate;
	}
}
