/*
 * Builds or recycles the list row for one step action and fills it from a StepActionModel: the
 * object name, its parent group names joined by commas, and the localized command colored by the
 * action's active flag. Only in DETAIL mode does the row show a toggle, enabled while the action
 * can still be switched that day. A click on that toggle passes the shown day, the action id and
 * the action's active flag to setStepActionRules on a background thread.
 */
package com.welvera.android.domovea.ui.common.automation.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Group;
import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.timeprogram.TimeProgramService;
import com.welvera.android.domovea.services.timeprogram.dto.StepActionDto;
import com.welvera.android.domovea.ui.common.automation.dataSource.StepLevelMode;
import com.welvera.android.domovea.ui.common.automation.model.StepActionModel;
import com.welvera.android.domovea.ui.common.automation.utils.LocalizationUtils;

import java.util.Calendar;

/**
 * Builds the row of one action of a step: the object it commands, the object's groups and the
 * command. In a step's detail, its switch derogates this action alone for the day.
 */
public class AutomationStepActionViewBuilder {

	private static final String TAG = AutomationStepActionViewBuilder.class.getSimpleName();

	private final TimeProgramService timeProgramService;
	private final Context ctx;
	private final Calendar currentCalendar;
	private final StepActionModel actionModel;
	private final StepLevelMode stepLevelMode;

	public AutomationStepActionViewBuilder(TimeProgramService timeProgramService, Context ctx, Calendar currentCalendar,
			StepActionModel actionModel, StepLevelMode stepLevelMode) {
		this.timeProgramService = timeProgramService;
		this.ctx = ctx;
		this.currentCalendar = currentCalendar;
		this.actionModel = actionModel;
		this.stepLevelMode = stepLevelMode;
	}

	public static class StepActionViewHolder {
		public TextView objectName;
		public TextView groupName;
		public TextView command;
		public ToggleButton stateButton;
		public View separator;
	}

	/**
	 * The convertView is reused only when its tag is a StepActionViewHolder. Otherwise a new row
	 * is inflated and its child views are cached in a holder stored as the tag, so recycled rows
	 * skip the findViewById lookups.
	 */
	public View prepareStepView(View convertView) {
		StepActionViewHolder holder;
		if (convertView != null && convertView.getTag() instanceof StepActionViewHolder) {
			holder = (StepActionViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.common_automation_view_automationstepactionview, null);
			holder = new StepActionViewHolder();
			holder.objectName = (TextView) convertView.findViewById(R.id.action_object_name);
			holder.groupName = (TextView) convertView.findViewById(R.id.action_group_name);
			holder.command = (TextView) convertView.findViewById(R.id.action_command);
			holder.stateButton = (ToggleButton) convertView.findViewById(R.id.action_state_button);
			holder.separator = convertView.findViewById(R.id.action_separator);
			convertView.setTag(holder);
		}

		final StepActionDto action = actionModel.stepActionDto;
		holder.objectName.setText(actionModel.dataObject.objectName);
		// A null or empty groupsParent hides the group line. Two groups "Kitchen" and "Hall" show
		// as "Kitchen, Hall".
		if (actionModel.groupsParent != null && !actionModel.groupsParent.isEmpty()) {
			StringBuilder groups = new StringBuilder();
			for (Group group : actionModel.groupsParent) {
				if (groups.length() > 0) {
					groups.append(", ");
				}
				groups.append(group.objectName);
			}
			holder.groupName.setText(groups.toString());
			holder.groupName.setVisibility(View.VISIBLE);
		} else {
			holder.groupName.setVisibility(View.GONE);
		}
		holder.command.setText(LocalizationUtils.getLocalizedCommand(ctx, actionModel.dataObject, action.method, action.param));
		holder.command.setTextColor(ctx.getResources().getColor(action.active ? R.color.automation_step_active
				: R.color.automation_step_inactive));
		// Only the last action row of a step shows the separator, which closes that step's block
		// of rows.
		holder.separator.setVisibility(actionModel.lastAction ? View.VISIBLE : View.GONE);

		// The listener is cleared first because a recycled row may still hold the handler of an
		// earlier action; in LIST mode the row must have none.
		holder.stateButton.setOnClickListener(null);
		if (stepLevelMode == StepLevelMode.DETAIL) {
			holder.stateButton.setVisibility(View.VISIBLE);
			holder.stateButton.setChecked(action.active);
			// Once actionEnable is false the toggle is greyed, since the action can no longer be
			// switched for that day.
			holder.stateButton.setEnabled(action.actionEnable);
			holder.stateButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The state comes back from the server with the next refresh.
					((ToggleButton) v).setChecked(action.active);
					// The flag is copied into a final local so the worker thread sends the value
					// read at click time.
					final boolean active = action.active;
					// The service call runs on a new thread so the click handler returns at once.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								timeProgramService.setStepActionRules(currentCalendar, action.id, active);
							} catch (NotConnectedException e) {
								Log.w(TAG, "NotConnected exception ignored", e);
							}
						}
					}).start();
				}
			});
		} else {
			holder.stateButton.setVisibility(View.GONE);
		}
		return convertView;
	}
}
