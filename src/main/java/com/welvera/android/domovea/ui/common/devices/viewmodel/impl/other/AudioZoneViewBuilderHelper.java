/*
 * Builds the control buttons and the cell status area for one audio-zone device. Four methods each
 * return a button configuration that pairs a drawable and a localized label with a Runnable; when
 * run, it sends a switch-on, switch-off, source-up or source-down command through the command
 * service. prepareStatePartForCellView inflates the state layout on first use, or reuses the
 * holder tagged on a recycled view. It then binds a status handler that sets the power icon and
 * the volume text from the audio-zone status. Every collaborator comes in through the constructor
 * and is kept in a final field.
 */
package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.other;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.command.proxy.other.CommandAudioZone;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.services.status.other.StatusAudioZone;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonCommandConf;
import com.welvera.android.domovea.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.ui.common.support.tools.image.InAppBitmapWorker;
import com.welvera.android.domovea.utils.UnitEnum;

public class AudioZoneViewBuilderHelper {

    private final Device dataObject;
    private final CommandService commandService;
    private final StatusService statusService;
    private final StatusSubsetListenerImpl statusListener;
    private final InAppBitmapWorker imageWorker;
    private final Resources resources;

    public AudioZoneViewBuilderHelper(
            Device dataObject,
            CommandService commandService,
            StatusService statusService,
            StatusSubsetListenerImpl statusListener,
            InAppBitmapWorker imageWorker,
            Resources resources) {
        this.dataObject = dataObject;
        this.commandService = commandService;
        this.resources = resources;
        this.statusService = statusService;
        this.statusListener = statusListener;
        this.imageWorker = imageWorker;
    }

    /**
     * The identifier is parsed inside run, so it is worked out each time the button fires, not
     * when the configuration is built.
     */
    public UIButtonCommandConf getSwitchOffCommand() {
        return new UIClickableButtonCommandConf(
                R.drawable.stateindication_b_off,
                resources.getString(R.string.label_binaryLight_action_turnOff),
                new Runnable() {
                    @Override
                    public void run() {
                        CommandAudioZone.switchOff(commandService,
                                BaseIdentifier.parse(dataObject));
                    }
                });
    }

    public UIButtonCommandConf getSwitchOnCommand() {
        return new UIClickableButtonCommandConf(
                R.drawable.stateindication_b_on,
                resources.getString(R.string.label_binaryLight_action_turnOn),
                new Runnable() {
                    @Override
                    public void run() {
                        CommandAudioZone.switchOn(commandService,
                                BaseIdentifier.parse(dataObject));
                    }
                });
    }

    /**
     * The source buttons use audio-zone labels, while the on and off buttons reuse the
     * binary-light strings.
     */
    public UIButtonCommandConf getLessSourceCommand() {
        return new UIClickableButtonCommandConf(
                R.drawable.buttons_b_source_minus,
                resources.getString(R.string.label_audioZone_action_source_minus),
                new Runnable() {
                    @Override
                    public void run() {
                        CommandAudioZone.sourceDown(commandService,
                                BaseIdentifier.parse(dataObject));
                    }
                });
    }

    public UIButtonCommandConf getMoreSourceCommand() {
        return new UIClickableButtonCommandConf(
                R.drawable.buttons_b_source_plus,
                resources.getString(R.string.label_audioZone_action_source_plus),
                new Runnable() {
                    @Override
                    public void run() {
                        CommandAudioZone.sourceUp(commandService,
                                BaseIdentifier.parse(dataObject));
                    }
                });
    }

    /**
     * Takes either a ViewStub on first use or the view this method returned before; any view that
     * is not a stub must carry the StatusPartViewHolder tag set here. The caller must keep the
     * returned view, because the stub is replaced by its inflated layout.
     */
    public View prepareStatePartForCellView(View view) {
        final StatusPartViewHolder holder;
        if (view instanceof ViewStub) {
            ((ViewStub) view).setLayoutResource(R.layout.common_devices_viewmodel_impl_light_statepart);
            view = ((ViewStub) view).inflate();
            holder = new StatusPartViewHolder();
            holder.status = (ImageView) view.findViewById(R.id.status);
            holder.statusText = (TextView) view.findViewById(R.id.status_text);
            // Storing the holder as the tag lets a later call with the same view skip inflating
            // and the findViewById lookups.
            view.setTag(holder);
        } else {
            holder = (StatusPartViewHolder) view.getTag();
        }

        // A fresh handler is created on every call and bound below to the parsed identifier, with
        // holder.status as the bound view; StatusHandlerPattern invokes the three callbacks.
        StatusHandlerPattern<StatusAudioZone, StatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusAudioZone, StatusPartViewHolder, BaseIdentifier>() {
            // Nothing is reset on recycling, so the old icon and text stay until handleStatus or
            // handleDefaultStatus writes new ones.
            @Override
            protected void handleHolderRecycling(StatusPartViewHolder holder) {
                // nothing
            }

            @Override
            protected void handleStatus(StatusPartViewHolder holder, StatusAudioZone status) {
                // A true powerState picks the on indicator and false picks the off indicator; the
                // volume text is written in both cases.
                if (status.powerState) {
                    smoothLoadImage(imageWorker, R.drawable.stateindication_s_on, holder.status);
                } else {
                    smoothLoadImage(imageWorker, R.drawable.stateindication_s_off, holder.status);
                }

                // The volume is boxed into a Double so that the same formatUnit overload as the
                // null case below is used.
                holder.statusText.setText(UnitUtils.formatUnit(new Double(status.volume), UnitEnum.PERCENTAGE));
            }

            @Override
            protected void handleDefaultStatus(StatusPartViewHolder holder) {
                // With no status known, the off indicator is shown. The cast on null selects the
                // Double overload, and UnitUtils decides what text a null value produces.
                smoothLoadImage(imageWorker, R.drawable.stateindication_s_off, holder.status);
                holder.statusText.setText(UnitUtils.formatUnit((Double)null, UnitEnum.PERCENTAGE));
            }

        };

        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), holder.status, holder);

        return view;
    }

    /**
     * The fields are package-private and are set only when the stub is inflated.
     */
    public static class StatusPartViewHolder {
        ImageView status;
        TextView statusText;
    }
}
