/*
 * Builds the smartphone list cell and detail screen for an audio zone device. The cell always has
 * an expandable part holding an off/on button row, and its state part is delegated to a helper
 * built once in the constructor from the inherited services. The detail view inflates a volume
 * row, a source row and a mute toggle, and the toggle's checked state follows audio zone status
 * updates through a status handler. Every button row goes through ButtonCommandViewBuilder, which
 * receives whether the user holds the command right on this device; the helper supplies the off/on
 * and source commands, while the volume commands are written inline.
 */
package com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.other;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ToggleButton;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.proxy.other.CommandAudioZone;
import com.welvera.android.domovea.services.status.other.StatusAudioZone;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.other.AudioZoneViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.BackgroundOnClickListener;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.ButtonCommandViewBuilder;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.abstr.DeviceViewBuilder;

/**
 *
 * View model pour les zones audios.
 *
 */
public class AudioZoneViewBuilder extends DeviceViewBuilder {

    /**
     * Shared by cell and detail rendering; it supplies the off/on and source commands and the cell
     * state part.
     */
    private final AudioZoneViewBuilderHelper audioZoneViewBuilderHelper;

    public AudioZoneViewBuilder(Device dataObject, ViewBuilderArgs args) {
        super(dataObject, args);

        // Runs after super so the inherited commandService, statusService, statusListener,
        // imageWorker and resources are already set when handed to the helper.
        audioZoneViewBuilderHelper = new AudioZoneViewBuilderHelper(dataObject, commandService, statusService, statusListener, imageWorker, resources);

    }

    @Override
    protected boolean hasExpandablePart() {
        return true;
    }

    @Override
    protected View prepareExpandablePartForCellView(View expandablePartView) {

        ExpandablePartViewHolder expandablePartViewHolder;

        // A ViewStub means the cell is shown for the first time: the layout is inflated, its
        // on/off stub is inflated into a button row, and the row is kept in a holder stored as the
        // view's tag. A view that is already inflated carries that holder in its tag, so the stub
        // step is skipped and only the buttons are prepared again.
        if (expandablePartView instanceof ViewStub) {
            ((ViewStub) expandablePartView).setLayoutResource(R.layout.smartphone_devices_viewmodel_impl_light_expandablepart_viewmodel);
            expandablePartView = ((ViewStub) expandablePartView).inflate();

            expandablePartViewHolder = new ExpandablePartViewHolder();
            expandablePartViewHolder.onOffPart = ButtonCommandViewBuilder.inflate((ViewStub) expandablePartView.findViewById(R.id.on_off_part), 2);
            expandablePartView.setTag(expandablePartViewHolder);

        } else {
            expandablePartViewHolder = (ExpandablePartViewHolder) expandablePartView.getTag();
        }

        // Runs on both the new and the reused view, so the buttons are always bound to this
        // builder's device.
        prepareOnOffPart(expandablePartViewHolder.onOffPart);

        return expandablePartView;
    }

    /**
     * Builds a new command builder on each call, adds the off command and then the on command, and
     * renders them into the row with the user's command right on this device.
     */
    private void prepareOnOffPart(View onOffPart) {
        // Command
        ButtonCommandViewBuilder commandViewBuilder = new ButtonCommandViewBuilder(resources, statusService, resourceService, statusListener, dataObject);

        // Off
        commandViewBuilder.addCommand(audioZoneViewBuilderHelper.getSwitchOffCommand());

        // On
        commandViewBuilder.addCommand(audioZoneViewBuilderHelper.getSwitchOnCommand());

        // Rendu
        commandViewBuilder.render(onOffPart, RightsUtils.hasCommandRight(dataObject));
    }

    @Override
    protected View prepareDetailPartForDetailView(LayoutInflater inflater, ViewStub detailPartView) {
        detailPartView.setLayoutResource(R.layout.smartphone_devices_viewmodel_impl_audiozone_detailpart_viewmodel);
        final View detailPart = detailPartView.inflate();

        // The detail layout must be inflated first, since both stubs are looked up inside it.
        final View volumePart = ButtonCommandViewBuilder.inflate((ViewStub) detailPart.findViewById(R.id.volume_part), 2);
        final View sourcePart = ButtonCommandViewBuilder.inflate((ViewStub) detailPart.findViewById(R.id.source_part), 2);

        prepareVolumePart(volumePart);

        prepareSourcePart(sourcePart);

        final ToggleButton muteUnmute = ((ToggleButton) detailPart.findViewById(R.id.muteUnmute));

        // The toggle is hidden when itemsService reports the device as not mutable, and the status
        // handler below then leaves it alone.
        muteUnmute.setVisibility(itemsService.isMutable(dataObject) ? View.VISIBLE : View.GONE);

        // Checked means sound on: when the toggle is checked after the click, unmute is sent,
        // otherwise mute; the command runs through BackgroundOnClickListener, and the identifier
        // is parsed from dataObject on each click.
        muteUnmute.setOnClickListener(new BackgroundOnClickListener(new Runnable() {
            @Override
            public void run() {
                if (muteUnmute.isChecked()) {
                    CommandAudioZone.unmute(commandService, BaseIdentifier.parse(dataObject));
                } else {
                    CommandAudioZone.mute(commandService, BaseIdentifier.parse(dataObject));
                }
            }
        }));

        // No holder is needed (Void), so recycling does nothing. A status with mute=true leaves
        // the toggle unchecked and mute=false checks it; with no status known, the toggle shows
        // checked, that is unmuted.
        StatusHandlerPattern<StatusAudioZone, Void, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusAudioZone, Void, BaseIdentifier>() {

            @Override
            protected void handleHolderRecycling(Void holder) {

            }

            @Override
            protected void handleStatus(Void holder, StatusAudioZone status) {
                if (itemsService.isMutable(dataObject)) {
                    muteUnmute.setChecked(!status.mute);
                }
            }

            @Override
            protected void handleDefaultStatus(Void holder) {
                muteUnmute.setChecked(true);
            }
        };
        // Binds the handler to this device's identifier, with the toggle as the view and null as
        // the holder.
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), muteUnmute, null);

        return detailPart;
    }

    /**
     * Adds volume down and then volume up, each sending its CommandAudioZone call for this device
     * on click.
     */
    private void prepareVolumePart(View genericButtonsPart) {
        // Command
        ButtonCommandViewBuilder buttonCommandViewBuilder = new ButtonCommandViewBuilder(resources, statusService, resourceService, statusListener, dataObject);

        buttonCommandViewBuilder.addCommand(R.drawable.buttons_b_vol_minus, R.string.label_audioZone_action_vol_minus, new Runnable() {
            @Override
            public void run() {
                CommandAudioZone.volumeDown(AudioZoneViewBuilder.this.commandService, BaseIdentifier.parse(dataObject));
            }
        });
        buttonCommandViewBuilder.addCommand(R.drawable.buttons_b_vol_plus, R.string.label_audioZone_action_vol_plus, new Runnable() {
            @Override
            public void run() {
                CommandAudioZone.volumeUp(AudioZoneViewBuilder.this.commandService, BaseIdentifier.parse(dataObject));
            }
        });

        // Rendu
        buttonCommandViewBuilder.render(genericButtonsPart, RightsUtils.hasCommandRight(dataObject));
    }

    /**
     * Adds source down and then source up from the helper, and renders them like the other rows.
     */
    private void prepareSourcePart(View genericButtonsPart) {
        // Command
        ButtonCommandViewBuilder buttonCommandViewBuilder = new ButtonCommandViewBuilder(resources, statusService, resourceService, statusListener, dataObject);

        // Source-
        buttonCommandViewBuilder.addCommand(audioZoneViewBuilderHelper.getLessSourceCommand());

        // Source+
        buttonCommandViewBuilder.addCommand(audioZoneViewBuilderHelper.getMoreSourceCommand());

        // Rendu
        buttonCommandViewBuilder.render(genericButtonsPart, RightsUtils.hasCommandRight(dataObject));
    }

    @Override
    protected View prepareStatePartForCellView(View statePart) {
        return audioZoneViewBuilderHelper.prepareStatePartForCellView(statePart);
    }

    @Override
    public int getViewModelType() {
        return DataObjectViewBuilderTypeEnum.AUDIOZONE_VIEWMODEL_TYPE;
    }
    
    /**
     * Holds the on/off row of an inflated expandable part so reused cells can find it without
     * inflating again.
     */
    public static class ExpandablePartViewHolder {
        public View onOffPart;
    }
}
