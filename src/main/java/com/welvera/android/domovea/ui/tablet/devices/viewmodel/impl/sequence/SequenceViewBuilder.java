/*
 * Builds the cell and detail views of an automation sequence. Command parts and the detail part go
 * to a helper created in the constructor from the builder's services. The state part is built
 * here: it shows the next run date in AUTO mode and a label for running or paused sequences. An
 * anonymous status handler is bound to the status service and listener with the sequence's
 * identifier, and its callbacks set the text and visibility of the three views cached in the
 * holder.
 */
package com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.sequence;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.status.automation.SequenceModeEnum;
import com.welvera.android.domovea.services.status.automation.StatusSequence;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.sequence.SequenceViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.abstr.BasicDataObjectViewBuilder;

public class SequenceViewBuilder extends BasicDataObjectViewBuilder<DataObject> {
    /**
     * Built in the constructor after super, because it needs the services the parent constructor
     * has set up.
     */
    private final SequenceViewBuilderHelper sequenceViewBuilderHelper;
    /**
     * Refers to the holder of the most recently prepared state part; each call overwrites it.
     */
    private StatusViewHolder statusHolder;

    public SequenceViewBuilder(DataObject dataObject, ViewBuilderArgs viewBuilderArgs) {
        super(dataObject, viewBuilderArgs);
        sequenceViewBuilderHelper = new SequenceViewBuilderHelper(dataObject, commandService, resources, statusService, resourceService, statusListener, fragmentManager);
    }

    @Override
    public int getViewModelType() {
        return DataObjectViewBuilderTypeEnum.SEQUENCE_VIEWMODEL_TYPE;
    }

    @Override
    protected View prepareCommandPartForCellView(View view) {
        // This is the same helper call as the detail header, but with the inline cell layout.
        return sequenceViewBuilderHelper.prepareCommandPart(view, R.layout.tablet_devices_viewmodel_impl_sequence_inline_command_viewmodel);
    }

    @Override
    protected View prepareStatePartForCellView(View statePart) {

        // The first use inflates the stub and caches the three views in a holder stored as the
        // tag. A reused view returns its holder from the tag.
        if (statePart instanceof ViewStub) {
            ViewStub viewStub = (ViewStub) statePart;
            viewStub.setLayoutResource(R.layout.common_sequence_viewmodel_impl_statepart);
            statePart = viewStub.inflate();
            statusHolder = new StatusViewHolder();
            statusHolder.statusTextView = (TextView) statePart.findViewById(R.id.state_text);
            statusHolder.arrowView = statePart.findViewById(R.id.state_arrow_image);
            statusHolder.runningStateTextView = (TextView) statePart.findViewById(R.id.running_state);
            statePart.setTag(statusHolder);
        } else {
            statusHolder = (StatusViewHolder) statePart.getTag();
        }

        // A new handler is created on every call and bound to the current holder.
        StatusHandlerPattern<StatusSequence, StatusViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusSequence, StatusViewHolder, BaseIdentifier>() {

            @Override
            protected void handleHolderRecycling(StatusViewHolder holder) {
                // Blanks the holder: both texts become GONE, and the arrow becomes INVISIBLE so it
                // still takes up its space.
                holder.statusTextView.setVisibility(View.GONE);
                holder.arrowView.setVisibility(View.INVISIBLE);
                holder.runningStateTextView.setVisibility(View.GONE);

            }

            @Override
            protected void handleStatus(StatusViewHolder holder, StatusSequence status) {
                // The next run is shown only in AUTO mode. Other modes hide the text but keep its
                // old content, while a missing date also clears it.
                if (status.getNextOccurenceDate() != null) {

                    if (SequenceModeEnum.AUTO.equals(status.mode)) {

                        final Context context = holder.statusTextView.getContext();

                        java.text.DateFormat dateFormatter = android.text.format.DateFormat.getDateFormat(context);
                        java.text.DateFormat timeFormatter = android.text.format.DateFormat.getTimeFormat(context);

                        // The text is the localised next-run label, a newline, and then the date
                        // and the time, separated by a space, each formatted with the system's
                        // format for the view's context.
                        String displayString = context.getString(R.string.sequences_next_key) + "\n" + dateFormatter.format(status.getNextOccurenceDate().getTime()) + " "
                                + timeFormatter.format(status.getNextOccurenceDate().getTime());

                        holder.statusTextView.setText(displayString);
                        holder.statusTextView.setVisibility(View.VISIBLE);
                    } else {
                        holder.statusTextView.setVisibility(View.GONE);
                    }
                } else {
                    holder.statusTextView.setText("");
                    holder.statusTextView.setVisibility(View.GONE);

                }

                if (status != null && status.status != null) {
                    // Only RUNNING and PAUSED show a label; every other status value, or none,
                    // hides it.
                    switch (status.status) {
                        case RUNNING:
                            holder.runningStateTextView.setText(R.string.sequences_running_key);
                            holder.runningStateTextView.setVisibility(View.VISIBLE);
                            break;
                        case PAUSED:
                            holder.runningStateTextView.setText(R.string.sequences_paused_key);
                            holder.runningStateTextView.setVisibility(View.VISIBLE);
                            break;
                        default:
                            holder.runningStateTextView.setVisibility(View.GONE);
                            break;
                    }
                } else {
                    holder.runningStateTextView.setVisibility(View.GONE);
                }
            }

            @Override
            protected void handleDefaultStatus(StatusViewHolder holder) {
                // Nothing to do.
            }


        };

        // The handler is bound with the identifier parsed from this data object, so the holder
        // reflects that object's status; the status text view is passed alongside the holder.
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), statusHolder.statusTextView, statusHolder);

        return statePart;
    }

    @Override
    protected View prepareCommandAndStatePartForDetailView(ViewStub commandAndStateView) {
        return sequenceViewBuilderHelper.prepareCommandPart(commandAndStateView, R.layout.tablet_devices_viewmodel_impl_sequence_detail_command_viewmodel);
    }

    @Override
    protected View prepareDetailPartForDetailView(LayoutInflater inflater, ViewStub defaultTailor) {
        return sequenceViewBuilderHelper.prepareDetailPartForDetailView(inflater, defaultTailor, R.layout.tablet_devices_viewmodel_impl_sequence_detailpart_cell_viewmodel);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean hideDetailArrow() {
        // Returning false keeps the detail arrow shown for sequences.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean hasSpecificDetailPart() {
        // Returning true tells the parent that this builder supplies its own detail part, which
        // comes from the helper.
        return true;
    }


    /**
     * Static, so it holds no reference to a builder. Its package-private fields are set only in
     * prepareStatePartForCellView.
     */
    public static class StatusViewHolder {
        TextView statusTextView;
        View arrowView;
        TextView runningStateTextView;
    }
}
