/*
 * Builds the ventilation parts of a device cell from one Device and the services given to the
 * constructor. It makes three clickable button configurations whose runnables send switch-off,
 * switch-on and boost-timer commands through CommandVentilation, and a state part that shows fan
 * speed on a HelixGaugeView plus a text line. The state part is inflated once from a ViewStub and
 * then reused through the holder kept in the view tag. A fresh status handler is bound on each
 * call.
 */
package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.hvac;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.connector.common.MetadataEnum;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.command.proxy.hvac.CommandVentilation;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.services.status.hvac.StatusVentilation;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonCommandConf;
import com.welvera.android.domovea.ui.common.support.tools.image.InAppBitmapWorker;
import com.welvera.android.domovea.ui.common.support.view.ventilation.HelixGaugeView;

public class VentilationBuilderHelper {

    protected final Device dataObject;
    protected final CommandService commandService;
    protected final StatusService statusService;
    protected final StatusSubsetListenerImpl statusListener;
    protected final InAppBitmapWorker imageWorker;
    protected final Resources resources;

    public VentilationBuilderHelper(Device dataObject, CommandService commandService, StatusService statusService,
            StatusSubsetListenerImpl statusListener, InAppBitmapWorker imageWorker, Resources resources) {
        this.dataObject = dataObject;
        this.commandService = commandService;
        this.statusService = statusService;
        this.statusListener = statusListener;
        this.imageWorker = imageWorker;
        this.resources = resources;
    }

    /**
     * The button uses the off indicator drawable. Its runnable parses the device identifier at
     * click time and sends CommandVentilation.switchOff.
     */
    public UIButtonCommandConf getSwitchOffCommand() {
        return new UIClickableButtonCommandConf(R.drawable.stateindication_b_off,
                resources.getString(R.string.label_binaryLight_action_turnOff), new Runnable() {
                    @Override
                    public void run() {
                        CommandVentilation.switchOff(commandService, BaseIdentifier.parse(dataObject));
                    }
                });
    }

    public UIButtonCommandConf getSwitchOnCommand() {
        return new UIClickableButtonCommandConf(R.drawable.stateindication_b_on,
                resources.getString(R.string.label_binaryLight_action_turnOn), new Runnable() {
                    @Override
                    public void run() {
                        CommandVentilation.switchOn(commandService, BaseIdentifier.parse(dataObject));
                    }
                });
    }

    /**
     * Takes either the ViewStub, on first use, or a view this method returned before. Any other
     * view must still carry a StatusPartViewHolder tag, or the cast fails.
     */
    public View prepareStatePartForCellView(View view) {
        StatusPartViewHolder statusPartViewHolder;
        // On first use, this swaps in the ventilation layout, inflates it and caches the gauge and
        // text views in a tag, so later calls skip findViewById.
        if (view instanceof ViewStub) {
            ((ViewStub) view).setLayoutResource(R.layout.common_devices_viewmodel_impl_ventilation_statepart);
            view = ((ViewStub) view).inflate();
            statusPartViewHolder = new StatusPartViewHolder();
            statusPartViewHolder.gaugeView = (HelixGaugeView) view.findViewById(R.id.helixGaugeView);
            statusPartViewHolder.statusText = (TextView) view.findViewById(R.id.status_text);
            view.setTag(statusPartViewHolder);
        } else {
            statusPartViewHolder = (StatusPartViewHolder) view.getTag();
        }

        // The maximum speed arrives as metadata text and must parse as an integer, since
        // Integer.valueOf throws NumberFormatException otherwise. When it is absent, setStepsInfos
        // is not called.
        final String maxSpeed = dataObject.metadata.get(MetadataEnum.VENTILATION_MAXIMUM_SPEED.id);
        if (null != maxSpeed) {
            statusPartViewHolder.gaugeView.setStepsInfos(0, Integer.valueOf(maxSpeed));
        }

        StatusHandlerPattern<StatusVentilation, StatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusVentilation, StatusPartViewHolder, BaseIdentifier>() {

            @Override
            protected void handleHolderRecycling(StatusPartViewHolder holder) {

            }

            @Override
            protected void handleStatus(StatusPartViewHolder holder, StatusVentilation status) {
                // Speed drives the gauge step directly. For example, speed 3 with a maximum of 5
                // sets step 3 in the range 0 to 5, and the text is formatted from
                // fan_speed_status_key with 3.
                holder.gaugeView.setStep(status.speed);
                if (status.speed == 0) {
                    holder.statusText.setText(R.string.label_pushButton_action_off);
                    holder.statusText.setVisibility(View.VISIBLE);
                } else {
                    holder.statusText.setVisibility(View.VISIBLE);
                    // When the maximum is exactly "1", any nonzero speed reads as on instead of
                    // showing a speed number.
                    if (null != maxSpeed && maxSpeed.equals("1")) {
                        holder.statusText.setText(R.string.label_pushButton_action_on);
                    } else {
                        holder.statusText.setText(resources.getString(R.string.fan_speed_status_key, status.speed));
                    }
                }
            }

            @Override
            protected void handleDefaultStatus(StatusPartViewHolder holder) {
                // With no status, the gauge drops to step 0 and the text shows a dash placeholder.
                holder.gaugeView.setStep(0);
                holder.statusText.setVisibility(View.VISIBLE);
                holder.statusText.setText(" ---");
            }
        };

        // The handler is bound with the identifier parsed from this device, and it receives the
        // gauge view and the holder.
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), statusPartViewHolder.gaugeView, statusPartViewHolder);

        return view;
    }

    public UIButtonCommandConf getActivateTimerCommand() {
        String label = dataObject.metadata.get(MetadataEnum.VENTILATION_CUSTOM_BOOST_TIMER_LABEL.id);
        // A missing or empty custom boost-timer label, or the literal CLBoostTimerLabelStart
        // value, falls back to the start_boost_key string.
        if (null == label || label.length() <= 0 || label.equals("CLBoostTimerLabelStart")) {
            label = resources.getString(R.string.start_boost_key);
        }

        return new UIClickableButtonCommandConf(R.drawable.timer_start_style, label, new Runnable() {
            @Override
            public void run() {
                CommandVentilation.activateTimer(commandService, BaseIdentifier.parse(dataObject));
            }
        });
    }

    private static class StatusPartViewHolder {

        public HelixGaugeView gaugeView;
        public TextView statusText;
    }
}
