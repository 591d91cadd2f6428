/*
 * Dialog that applies a week model to a date range. newInstance stores the week model id and the
 * selected date as arguments. onActivityCreated creates, or after recreation finds again, a child
 * calendar-modification fragment built from them, then wires its confirm action and its week-model
 * chooser. Confirming saves the rules on a background thread and dismisses the dialog. The dialog
 * window has no title and a transparent background.
 */
package com.welvera.android.domovea.ui.tablet.automation;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.timeprogram.TimeProgramService;
import com.welvera.android.domovea.services.timeprogram.model.WeekModel;
import com.welvera.android.domovea.ui.common.automation.AutomationCalendarModificationFragment;
import com.welvera.android.domovea.ui.common.automation.ModifyCalendarAction;
import com.welvera.android.domovea.ui.common.support.fragment.DialogDomoveaFragment;
import com.welvera.android.domovea.ui.common.support.tools.ToastHelper;

import java.util.Calendar;

public class AutomationChangeWeekFragment extends DialogDomoveaFragment {

	/**
	 * Reassigned on every onActivityCreated, so its actions are attached again after a recreation.
	 */
	private AutomationCalendarModificationFragment automationCalendarModificationFragment;
	private static final String TAG = AutomationChangeWeekFragment.class.getSimpleName();

	/**
	 * On confirm, rules are saved on a background thread and the dialog closes at once without
	 * waiting. A NotConnectedException is told with a toast.
	 */
	private final ModifyCalendarAction modifyCalendarAction = new ModifyCalendarAction() {

		@Override
		public void run(final Calendar beginDate, final Calendar endDate,
				final WeekModel weekModel) {
			// The application context is taken on the UI thread before dismiss, so the background
			// toast does not depend on the dialog still being attached.
			final Context appContext = ctx.getApplicationContext();
			new Thread(new Runnable() {
				@Override
				public void run() {
					TimeProgramService timeProgramService = manager.getBusinessService(TimeProgramService.class);
					try {
						timeProgramService.setWeekModelRules(weekModel,
							beginDate, endDate);
					} catch (NotConnectedException e) {
						Log.w(TAG, "Week model rules not set", e);
						ToastHelper.showConnectionFailed(appContext);
					}
				}
			}).start();
			dismiss();
		}
	};

	/**
	 * weekModelId is unboxed by putInt, so a null Integer throws a NullPointerException. The date
	 * is kept only as epoch milliseconds, without its time zone.
	 */
	public static AutomationChangeWeekFragment newInstance(Integer weekModelId,
			Calendar dateSelected) {
		final AutomationChangeWeekFragment fragment = new AutomationChangeWeekFragment();

		Bundle args = new Bundle();
		args.putInt("WeekModelId", weekModelId);
		args.putLong("selectTimeInMillis", dateSelected.getTimeInMillis());
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(
				R.layout.common_automation_changeweek_modal_fragment,
				container, true);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		// ColorDrawable(0) is fully transparent, so only the layout's own drawing is visible.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
	}

	@Override
	protected void onManagerReady() {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle b = getArguments();
		int weekModelId = b.getInt("WeekModelId");
		// getLong returns 0 when the key is missing, and the value is boxed for newInstance.
		Long selectTimeInMillis = b.getLong("selectTimeInMillis");
		// A null state means first creation, so the child is added. Otherwise the child fragment
		// manager has restored it and it is found again by the same tag.
		if (savedInstanceState == null) {
			FragmentTransaction transaction = getChildFragmentManager()
					.beginTransaction();

			automationCalendarModificationFragment = AutomationCalendarModificationFragment
					.newInstance(weekModelId, selectTimeInMillis);
			transaction.add(R.id.automation_calendar_modification_fragment,
					automationCalendarModificationFragment,
					"AutomationCalendarModificationFragment");
			transaction.commit();
		} else {
			automationCalendarModificationFragment = (AutomationCalendarModificationFragment) getChildFragmentManager()
					.findFragmentByTag("AutomationCalendarModificationFragment");
		}
		// Actions are plain fields and are not restored with the child, so they are set on both
		// paths.
		automationCalendarModificationFragment
				.setModifyCalendarAction(modifyCalendarAction);
		automationCalendarModificationFragment.setDisableActionBar(false);
		// The week-model chooser opens inside the same container that holds the child fragment.
		automationCalendarModificationFragment
				.setShowChooseWeekModelRunnable(new Runnable() {
					@Override
					public void run() {
						automationCalendarModificationFragment
								.showChooseWeekModelFragmentInAnotherFragment(R.id.automation_calendar_modification_fragment);
					}
				});
	}
}
