/*
 * Fills one list row for the step given to the constructor, reusing a recycled row when its tag
 * holds a StepViewHolder. prepareStepView sets the hour, then the sunrise or sunset label and icon
 * from the mode, then the active or inactive text and colour, and last the switch. The switch
 * appears only in LIST level mode when an action was given, and its clicks go to
 * AutomationStepAction.run.
 */
package com.welvera.android.domovea.ui.common.automation.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.services.timeprogram.dto.StepDto;
import com.welvera.android.domovea.services.timeprogram.model.StepModeEnum;
import com.welvera.android.domovea.ui.common.automation.dataSource.StepLevelMode;
import com.welvera.android.domovea.ui.common.automation.navigation.AutomationStepAction;

import java.util.Calendar;
import java.util.Locale;

/**
 * Builds the row of a step: its time (with the sunrise or sunset it follows), its state that day
 * and, in the day's list, the switch that derogates it (or opens its detail).
 */
public class AutomationStepViewBuilder {

	private final Context ctx;
	private final StepDto step;
	private final AutomationStepAction automationStepAction;
	private final StepModeEnum mode;

	public AutomationStepViewBuilder(Context ctx, StepDto step, AutomationStepAction automationStepAction, StepModeEnum mode) {
		this.ctx = ctx;
		this.step = step;
		this.automationStepAction = automationStepAction;
		this.mode = mode;
	}

	/**
	 * Holds the row's child views, found once at inflation and kept as the row's tag so that a
	 * recycled row skips the findViewById calls.
	 */
	public static class StepViewHolder {
		public TextView hourText;
		public TextView modeText;
		public ImageView modeIcon;
		public TextView stateText;
		public ToggleButton stateButton;
	}

	/**
	 * Returns convertView filled for this step, or a newly inflated row when convertView is null
	 * or carries another kind of tag.
	 */
	public View prepareStepView(LayoutInflater inflater, View convertView, StepLevelMode stepLevelMode, Calendar currentCalendar) {
		StepViewHolder holder;
		if (convertView != null && convertView.getTag() instanceof StepViewHolder) {
			holder = (StepViewHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.common_automation_view_automationstepview, null);
			holder = new StepViewHolder();
			holder.hourText = (TextView) convertView.findViewById(R.id.step_hour);
			holder.modeText = (TextView) convertView.findViewById(R.id.step_mode);
			holder.modeIcon = (ImageView) convertView.findViewById(R.id.step_mode_icon);
			holder.stateText = (TextView) convertView.findViewById(R.id.step_state);
			holder.stateButton = (ToggleButton) convertView.findViewById(R.id.step_state_button);
			convertView.setTag(holder);
		}

		if (step.timeSpan != null) {
			// Locale.US keeps the digits ASCII: a time span of 7 hours and 5 minutes shows
			// "07:05". Without a time span, hourStr is shown as it is.
			holder.hourText.setText(String.format(Locale.US, "%02d:%02d", step.timeSpan.getHours(), step.timeSpan.getMinutes()));
		} else {
			holder.hourText.setText(step.hourStr);
		}
		// Any mode other than sunrise or sunset hides both the label and the icon, so a recycled
		// row does not keep those of an earlier step.
		if (mode == StepModeEnum.SUNRISE || mode == StepModeEnum.SUNSET) {
			holder.modeText.setVisibility(View.VISIBLE);
			holder.modeText.setText(ctx.getString(mode == StepModeEnum.SUNRISE ? R.string.automation_step_sunrise
					: R.string.automation_step_sunset, step.hourStr));
			holder.modeIcon.setVisibility(View.VISIBLE);
			holder.modeIcon.setImageResource(mode == StepModeEnum.SUNRISE ? R.drawable.automation_sunrise : R.drawable.automation_sunset);
		} else {
			holder.modeText.setVisibility(View.GONE);
			holder.modeIcon.setVisibility(View.GONE);
		}

		holder.stateText.setText(step.active ? R.string.automation_step_active : R.string.automation_step_inactive);
		holder.stateText.setTextColor(ctx.getResources().getColor(step.active ? R.color.automation_step_active
				: R.color.automation_step_inactive));

		// The switch shows whether the step runs that day. Steps already run cannot be switched.
		if (stepLevelMode == StepLevelMode.LIST && automationStepAction != null) {
			holder.stateButton.setVisibility(View.VISIBLE);
			// A recycled row still holds the listener made for the step it showed before. That
			// listener is dropped before the checked and enabled states are set, and one bound to
			// this step is added after.
			holder.stateButton.setOnClickListener(null);
			holder.stateButton.setChecked(step.active);
			holder.stateButton.setEnabled(step.actionEnable);
			// A ToggleButton flips its own checked state before calling this listener, so onClick
			// puts it back to step.active.
			holder.stateButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The server's answer sets the state again when the list refreshes.
					((ToggleButton) v).setChecked(step.active);
					automationStepAction.run(step);
				}
			});
		} else {
			// Outside LIST mode, or without an action, the switch is hidden and loses any listener
			// left from an earlier step.
			holder.stateButton.setOnClickListener(null);
			holder.stateButton.setVisibility(View.GONE);
		}
		return convertView;
	}
}
