/*
 * Supplies the status part and the on and off buttons for a binary output device cell. The
 * constructor resolves the on and off labels once, from device metadata or from string resources,
 * and all later calls read those stored labels. prepareStatePartForCellView inflates or reuses the
 * status views, then binds an anonymous status handler that draws the matching icon and label. The
 * two command getters return button configurations whose click sends a switch command for the
 * device through the command service.
 */
package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.output;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.connector.common.MetadataEnum;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.command.proxy.output.CommandBinaryOutput;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.services.status.output.StatusBinaryOutput;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonCommandConf;
import com.welvera.android.domovea.ui.common.support.tools.image.InAppBitmapWorker;

public class OutputViewBuilderHelper {

    private final CommandService commandService;

    private final Device dataObject;

    private final StatusService statusService;

    private final StatusSubsetListenerImpl statusListener;

    private final InAppBitmapWorker imageWorker;

    private final Resources resources;
    /**
     * Labels for the on and off states, set only in the constructor and read by the status handler
     * of every cell this helper prepares.
     */
    private String statusLabelOn;
    private String statusLabelOff;

    // //////////////////////////////////////////////////////////////////////////////////////////////
    // CONSTRUCTORS
    // //////////////////////////////////////////////////////////////////////////////////////////////

    public OutputViewBuilderHelper(final Device dataObject, CommandService commandService, StatusService statusService, StatusSubsetListenerImpl statusListener, InAppBitmapWorker imageWorker,
                                   Resources resources) {

        this.dataObject = dataObject;
        this.commandService = commandService;
        this.statusService = statusService;
        this.statusListener = statusListener;
        this.imageWorker = imageWorker;
        this.resources = resources;

        // A null lookup result falls back to the generic string resource, whether the key is
        // missing or mapped to null; a custom label that is an empty string is kept as it is.
        statusLabelOn=dataObject.metadata.get(MetadataEnum.CUSTOM_LABEL_ON.id);
        if (statusLabelOn == null) {
            statusLabelOn = resources.getString(R.string.activate_key);
        }
        statusLabelOff=dataObject.metadata.get(MetadataEnum.CUSTOM_LABEL_OFF.id);
        if (statusLabelOff == null) {
            statusLabelOff = resources.getString(R.string.deactivate_key);
        }
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////
    // PUBLIC
    // //////////////////////////////////////////////////////////////////////////////////////////////

    public static class StatusPartViewHolder {
        /**
         * Views of one inflated status part, kept in the view's tag so later calls on the same
         * view skip the findViewById lookups.
         */
        ImageView status;
        TextView statusText;
    }

    /**
     * Precondition: view is either the ViewStub from the cell layout or a view this method
     * returned earlier, because the else branch casts the view's tag to a holder. Callers must
     * keep the returned view, since inflating replaces the stub in its parent and the stub itself
     * is no longer shown.
     */
    public View prepareStatePartForCellView(View view) {
        StatusPartViewHolder viewHolder;
        if (view instanceof ViewStub) {
            ((ViewStub) view).setLayoutResource(R.layout.common_devices_viewmodel_impl_light_statepart);
            view = ((ViewStub) view).inflate();
            viewHolder = new StatusPartViewHolder();
            viewHolder.status = (ImageView) view.findViewById(R.id.status);
            viewHolder.statusText = (TextView) view.findViewById(R.id.status_text);
            // Storing the holder in the tag is what lets the else branch work when the same cell
            // comes back through this method.
            view.setTag(viewHolder);
        } else {
            viewHolder = (StatusPartViewHolder) view.getTag();
        }

        // Final copy so the anonymous handler below can capture it, because viewHolder is assigned
        // in two separate branches.
        final StatusPartViewHolder finalHolder = viewHolder;

        StatusHandlerPattern<StatusBinaryOutput, StatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusBinaryOutput, StatusPartViewHolder, BaseIdentifier>() {
            @Override
            protected void handleHolderRecycling(StatusPartViewHolder holder) {
                // Makes the label visible again on a reused holder.
                finalHolder.statusText.setVisibility(View.VISIBLE);
            }

            @Override
            protected void handleStatus(StatusPartViewHolder holder, StatusBinaryOutput status) {
                // powerState true selects the on icon with statusLabelOn; false selects the off
                // icon with statusLabelOff.
                if(status.powerState) {
                    smoothLoadImage(imageWorker, R.drawable.stateindication_s_on, holder.status);
                    finalHolder.statusText.setText(statusLabelOn);
                }
                else {
                    smoothLoadImage(imageWorker, R.drawable.stateindication_s_off, holder.status);
                    finalHolder.statusText.setText(statusLabelOff);
                }
            }

            @Override
            protected void handleDefaultStatus(StatusPartViewHolder holder) {
                // The default status draws exactly like the off state, with the off icon and off
                // label.
                smoothLoadImage(imageWorker, R.drawable.stateindication_s_off, holder.status);
                finalHolder.statusText.setText(statusLabelOff);
            }
        };
        // bind the handler
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), viewHolder.status, viewHolder);

        return view;
    }

    /**
     * Each call builds a new configuration; the device identifier is parsed when the button runs,
     * not when the configuration is built.
     */
    public UIButtonCommandConf getTurnOffCommand() {
        return new UIClickableButtonCommandConf(R.drawable.stateindication_b_off, resources.getString(R.string.label_binaryOutput_action_turnOff), new Runnable() {
            @Override
            public void run() {
                CommandBinaryOutput.switchOff(commandService, BaseIdentifier.parse(dataObject));
            }
        });
    }

    /**
     * Same shape as getTurnOffCommand, but with the on icon and label, and it sends switchOn.
     */
    public UIButtonCommandConf getTurnOnCommand() {
        return new UIClickableButtonCommandConf(R.drawable.stateindication_b_on, resources.getString(R.string.label_binaryOutput_action_turnOn), new Runnable() {
            @Override
            public void run() {
                CommandBinaryOutput.switchOn(commandService, BaseIdentifier.parse(dataObject));
            }
        });
    }
}
