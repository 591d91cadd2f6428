/*
 * Builds the start and stop buttons and the cell state indicator for one priority device. The
 * constructor resolves both button labels once: it takes custom labels from device metadata and
 * falls back to localized strings when they are absent. getStartCommand and getStopCommand wrap
 * those labels with a drawable and a Runnable that sends the start or stop priority command.
 * prepareStatePartForCellView inflates or reuses the state layout and binds a handler. The handler
 * shows the priority-start icon while a priority has begun, hides it at the end, and collapses it
 * on recycling.
 */
package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.other;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.connector.common.MetadataEnum;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.command.proxy.other.CommandPriority;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.services.status.other.StatusPriority;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonCommandConf;
import com.welvera.android.domovea.ui.common.support.tools.image.InAppBitmapWorker;

public class PriorityViewBuilderHelper {

    private final Device dataObject;
    private final CommandService commandService;
    private final StatusService statusService;
    private final StatusSubsetListenerImpl statusListener;
    private final InAppBitmapWorker imageWorker;
    private final Resources resources;
    /**
     * Both labels are fixed in the constructor; metadata changes after construction are not picked
     * up.
     */
    private String cancelLabel;
    private String startLabel;

    public PriorityViewBuilderHelper(
            Device dataObject,
            CommandService commandService,
            StatusService statusService,
            StatusSubsetListenerImpl statusListener,
            InAppBitmapWorker imageWorker,
            Resources resources) {
        this.dataObject = dataObject;
        this.commandService = commandService;
        this.statusService = statusService;
        this.statusListener = statusListener;
        this.imageWorker = imageWorker;
        this.resources = resources;

        // Only a null metadata value triggers the fallback; an empty custom label is kept as it
        // is.
        cancelLabel = dataObject.metadata.get(MetadataEnum.CUSTOM_ENDPRIORITY_LABEL.id);
        if (cancelLabel == null) {
            cancelLabel = resources.getString(R.string.label_priority_action_cancel);
        }
        startLabel = dataObject.metadata.get(MetadataEnum.CUSTOM_BEGINPRIORITY_LABEL.id);
        if (startLabel == null) {
            startLabel = resources.getString(R.string.label_priority_action_start);
        }
    }

    /**
     * The stop button shows cancelLabel, and the identifier is parsed each time the Runnable runs.
     */
    public UIButtonCommandConf getStopCommand() {
        return new UIClickableButtonCommandConf(
                R.drawable.buttons_b_forceend,
                cancelLabel,
                new Runnable() {
                    @Override
                    public void run() {
                        CommandPriority.stop(commandService,
                                BaseIdentifier.parse(dataObject));
                    }
                });
    }

    public UIButtonCommandConf getStartCommand() {
        return new UIClickableButtonCommandConf(
                R.drawable.buttons_b_forceon,
                startLabel,
                new Runnable() {
                    @Override
                    public void run() {
                        CommandPriority.start(commandService,
                                BaseIdentifier.parse(dataObject));
                    }
                });
    }

    public View prepareStatePartForCellView(View view) {
        final StatusPartViewHolder holder;
        if (view instanceof ViewStub) {
            ((ViewStub) view).setLayoutResource(R.layout.common_devices_viewmodel_impl_priority_statepart);
            view = ((ViewStub) view).inflate();
            holder = new StatusPartViewHolder();
            holder.status = (ImageView) view.findViewById(R.id.status);
            view.setTag(holder);
        } else {
            holder = (StatusPartViewHolder) view.getTag();
        }

        StatusHandlerPattern<StatusPriority, StatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusPriority, StatusPartViewHolder, BaseIdentifier>() {
            // Recycling uses GONE, so the icon takes no space until a begin state makes it
            // visible; END_PRIORITY below uses INVISIBLE, which keeps the space.
            @Override
            protected void handleHolderRecycling(StatusPartViewHolder viewHolder) {
                holder.status.setVisibility(View.GONE);
            }

            @Override
            protected void handleStatus(StatusPartViewHolder viewHolder, StatusPriority status) {
                // Both begin states show the same start icon, so the cell does not tell them
                // apart. Any other state throws IllegalStateException, and a null priorityState
                // makes the switch throw NullPointerException.
                switch (status.priorityState) {
                    case BEGIN_PRIORITY_OFF_OR_UP:
                        smoothLoadImage(imageWorker, R.drawable.stateindication_state_prioritystart, viewHolder.status);
                        holder.status.setVisibility(View.VISIBLE);
                        break;
                    case BEGIN_PRIORITY_ON_OR_DOWN:
                        smoothLoadImage(imageWorker, R.drawable.stateindication_state_prioritystart, viewHolder.status);
                        holder.status.setVisibility(View.VISIBLE);
                        break;
                    case END_PRIORITY:
                        holder.status.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        throw new IllegalStateException("Unhandled priority state : " + status.priorityState);
                }
            }

            // With no status, the start icon is loaded but visibility is left unchanged, so it
            // stays as the layout or the last callback set it.
            @Override
            protected void handleDefaultStatus(StatusPartViewHolder holder) {
                smoothLoadImage(imageWorker, R.drawable.stateindication_state_prioritystart, holder.status);
            }
        };

        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), holder.status, holder);

        return view;
    }

    /**
     * Package-private field, set only when the stub is inflated.
     */
    public static class StatusPartViewHolder {
        ImageView status;
    }
}
