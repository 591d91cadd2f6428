/*
 * Builds the two view parts of one sequence for the data object given at construction.
 * prepareCommandPart turns a stub into the command layout on its first call, adds stop before
 * start to a fresh command builder and renders it with the object's command right.
 * prepareDetailPartForDetailView inflates the detail layout with five occurrence rows, then binds
 * a status handler to the sequence's identifier. Each status, default or recycling callback goes
 * to showOccurences, which fills rows from the status and hides the rest. The services and the
 * fragment manager are set once and shared by both parts.
 */
package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.sequence;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.command.proxy.automation.CommandSequence;
import com.welvera.android.domovea.services.resource.ResourceService;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.services.status.automation.SequenceOccurence;
import com.welvera.android.domovea.services.status.automation.StatusSequence;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.BackgroundOnClickListener;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.ui.common.support.rights.RightsUtils;

/**
 * Builds the parts of a sequence shared by its views: the command part (auto/manual toggle, stop
 * and start buttons) and the detail part (its next occurrences, each of which can be skipped or
 * restored).
 */
public class SequenceViewBuilderHelper {

	/** Most occurrences the detail part lists. */
	private static final int MAX_OCCURENCES = 5;

	private final DataObject dataObject;
	private final CommandService commandService;
	private final Resources resources;
	private final StatusService statusService;
	private final ResourceService resourceService;
	/**
	 * Passed both to the command builder and to the status handler's bind.
	 */
	private final StatusSubsetListenerImpl statusListener;
	/** The fragment manager of the screen showing the sequence. */
	private final FragmentManager fragmentManager;

	public SequenceViewBuilderHelper(DataObject dataObject, CommandService commandService, Resources resources, StatusService statusService,
			ResourceService resourceService, StatusSubsetListenerImpl statusListener, FragmentManager fragmentManager) {
		this.dataObject = dataObject;
		this.commandService = commandService;
		this.resources = resources;
		this.statusService = statusService;
		this.resourceService = resourceService;
		this.statusListener = statusListener;
		this.fragmentManager = fragmentManager;
	}

	/**
	 * Inflates layoutResource in the stub on first use (an inflated view is reused as it is) and
	 * binds the stop and start commands and the auto/manual toggle.
	 */
	public View prepareCommandPart(View view, int layoutResource) {
		// A view that is no longer a stub was inflated by an earlier call and is rendered again as
		// it is.
		if (view instanceof ViewStub) {
			view = SequenceCommandViewBuilder.inflate((ViewStub) view, layoutResource);
		}
		// A fresh builder per call, so the commands of an earlier bind are not kept when the same
		// view is rendered again.
		SequenceCommandViewBuilder commandViewBuilder = new SequenceCommandViewBuilder(resources, statusService, resourceService, statusListener,
				dataObject, commandService);
		commandViewBuilder.addCommand(R.drawable.buttons_b_stop, R.string.label_sequence_action_stop, new Runnable() {
			@Override
			public void run() {
				// The identifier is parsed when the command runs, not when it is bound.
				CommandSequence.stop(commandService, BaseIdentifier.parse(dataObject));
			}
		});
		commandViewBuilder.addCommand(R.drawable.buttons_b_play, R.string.label_sequence_action_start, new Runnable() {
			@Override
			public void run() {
				CommandSequence.start(commandService, BaseIdentifier.parse(dataObject));
			}
		});
		commandViewBuilder.render(view, RightsUtils.hasCommandRight(dataObject));
		return view;
	}

	/**
	 * Lists the next occurrences the server reports, each inflated from rowLayoutResource, with a
	 * button that skips it (or restores a skipped one).
	 */
	public View prepareDetailPartForDetailView(LayoutInflater inflater, ViewStub viewStub, int rowLayoutResource) {
		// A ViewStub can be inflated only once, so this method needs a fresh stub on each call.
		viewStub.setLayoutResource(R.layout.common_devices_viewmodel_impl_sequence_detailpart);
		View view = viewStub.inflate();
		final OccurencesHolder holder = new OccurencesHolder();
		holder.emptyText = (TextView) view.findViewById(R.id.empty_text);
		ViewGroup list = (ViewGroup) view.findViewById(R.id.occurence_list);
		// All five rows are created up front; showOccurences only toggles their visibility, so the
		// list never grows or shrinks.
		for (int i = 0; i < MAX_OCCURENCES; i++) {
			// Inflated against the list to get its layout params but not attached, then added
			// explicitly so that the row's index in the list matches i.
			View row = inflater.inflate(rowLayoutResource, list, false);
			list.addView(row);
			holder.rows[i] = row;
			holder.dates[i] = (TextView) row.findViewById(R.id.occurence_date);
			holder.states[i] = (TextView) row.findViewById(R.id.occurence_state);
			holder.buttons[i] = (ImageButton) row.findViewById(R.id.button);
		}

		// Recycling and a missing status both call showOccurences with null, which hides every row
		// and shows the empty text.
		StatusHandlerPattern<StatusSequence, OccurencesHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusSequence, OccurencesHolder, BaseIdentifier>() {
			@Override
			protected void handleHolderRecycling(OccurencesHolder h) {
				showOccurences(h, null);
			}

			@Override
			protected void handleStatus(OccurencesHolder h, StatusSequence status) {
				showOccurences(h, status);
			}

			@Override
			protected void handleDefaultStatus(OccurencesHolder h) {
				showOccurences(h, null);
			}
		};
		// Binds the handler to this view and holder for the sequence's identifier; the handler
		// chooses which of the three callbacks to run.
		statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), view, holder);
		return view;
	}

	private void showOccurences(OccurencesHolder holder, StatusSequence status) {
		// Counts filled rows; it only advances for occurrences actually shown, so entries that are
		// left out leave no gaps.
		int shown = 0;
		if (status != null && status.occurenceList != null) {
			// Row 0 always exists, so its context gives the locale's date and time formats.
			Context context = holder.rows[0].getContext();
			java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
			java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
			boolean canSchedule = RightsUtils.hasScheduleRight(dataObject);
			for (final SequenceOccurence occurence : status.occurenceList) {
				if (shown >= MAX_OCCURENCES) {
					break;
				}
				// Example: with seven occurrences where the second has no date, rows 0 to 4 show
				// occurrences 1, 3, 4, 5 and 6, and the seventh is dropped by the limit.
				if (occurence == null || occurence.scheduledDate == null) {
					continue;
				}
				holder.rows[shown].setVisibility(View.VISIBLE);
				holder.dates[shown].setText(dateFormat.format(occurence.scheduledDate.getTime()) + " "
						+ timeFormat.format(occurence.scheduledDate.getTime()));
				// Captured at bind time: a click restores or derogates according to the state
				// shown, until the next status rebinds the row.
				final boolean skipped = occurence.skipped;
				holder.states[shown].setText(skipped ? R.string.sequence_occurence_skipped : R.string.sequence_occurence_planned);
				ImageButton button = holder.buttons[shown];
				button.setImageResource(skipped ? R.drawable.b_sequence_auto : R.drawable.b_skip_next_sequence);
				button.setContentDescription(resources.getString(skipped ? R.string.sequence_occurence_restore : R.string.sequence_occurence_skip));
				// Without the schedule right the button stays shown but disabled.
				button.setEnabled(canSchedule);
				button.setOnClickListener(new BackgroundOnClickListener(new Runnable() {
					@Override
					public void run() {
						if (skipped) {
							CommandSequence.restore(commandService, BaseIdentifier.parse(dataObject), occurence);
						} else {
							CommandSequence.derogate(commandService, BaseIdentifier.parse(dataObject), occurence);
						}
					}
				}));
				shown++;
			}
		}
		// Rows left over from an earlier, longer status are hidden here.
		for (int i = shown; i < MAX_OCCURENCES; i++) {
			holder.rows[i].setVisibility(View.GONE);
		}
		// A null status, a null list or a list whose entries have no dates all leave shown at zero
		// and show the empty text.
		holder.emptyText.setVisibility(shown == 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Views of the five rows, filled index by index in prepareDetailPartForDetailView and kept
	 * across status updates.
	 */
	private static class OccurencesHolder {
		TextView emptyText;
		final View[] rows = new View[MAX_OCCURENCES];
		final TextView[] dates = new TextView[MAX_OCCURENCES];
		final TextView[] states = new TextView[MAX_OCCURENCES];
		final ImageButton[] buttons = new ImageButton[MAX_OCCURENCES];
	}
}
