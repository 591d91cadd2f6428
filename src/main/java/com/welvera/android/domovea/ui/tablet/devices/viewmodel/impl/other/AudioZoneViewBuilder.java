/*
 * Builds the tablet cell and detail views for an audio zone device. Switch on/off, source and the
 * state part come from an AudioZoneViewBuilderHelper. Mute and volume buttons are defined here and
 * reused in both views. The cell command area puts its buttons into numbered slots of an inline
 * builder. The detail view inflates a layout holding three button stubs, and each stub is filled
 * through its own ButtonCommandViewBuilder. Every button set is rendered with the device's command
 * right, and the mute button follows StatusAudioZone updates.
 */
package com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.other;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.proxy.other.CommandAudioZone;
import com.welvera.android.domovea.services.status.other.StatusAudioZone;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.other.AudioZoneViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.ButtonCommandViewBuilder;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.ButtonStateFromStatus;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonCommandConf;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonWithStateCommandConf;
import com.welvera.android.domovea.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.abstr.AbstractGeneratedDeviceViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.tools.InlineCommandViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.tools.InlineCommandWithStateViewBuilder;

/**
 * Device view builder for AudioZone.
 */
public class AudioZoneViewBuilder extends AbstractGeneratedDeviceViewBuilder {
    /** AudioZoneViewBuilderHelper. */
    private final AudioZoneViewBuilderHelper audioZoneViewBuilderHelper;
    
    /**
     * Constructor
     * @param dataObject data object
     * @param args view builder arguments
     */
    public AudioZoneViewBuilder(Device dataObject, ViewBuilderArgs args) {
        super(dataObject, args);
        // The helper is created after super(...) because it receives inherited fields
        // (commandService, statusService, statusListener, imageWorker, resources) that are only
        // usable once the superclass constructor has run.
        audioZoneViewBuilderHelper = new AudioZoneViewBuilderHelper(dataObject, this.commandService, this.statusService, this.statusListener,
            this.imageWorker, this.resources);
    }

    @Override
    public int getViewModelType() {
        return DataObjectViewBuilderTypeEnum.AUDIOZONE_VIEWMODEL_TYPE;
    }

    @Override
    protected View prepareCommandPartForCellView(View v) {
        View tmpV = v;
        // The command area may arrive as an uninflated ViewStub; in that case it is inflated
        // through InlineCommandViewBuilder and the inflated view is filled and returned instead of
        // the stub.
        if (v instanceof ViewStub) {
            tmpV = InlineCommandViewBuilder.inflate((ViewStub) v);
        }
        InlineCommandWithStateViewBuilder builder = new InlineCommandWithStateViewBuilder(this.resources, this.statusService, this.resourceService,
            this.statusListener, this.dataObject);
        // Switch off / on
        builder.addButtonCommand(1, audioZoneViewBuilderHelper.getSwitchOffCommand());
        // Slots 1 and 2 hold switch off and switch on. No command is added for slot 3, and slots 4
        // to 6 get mute, volume down and volume up.
        builder.addButtonCommand(2, audioZoneViewBuilderHelper.getSwitchOnCommand());
        // Mute status
        builder.addButtonCommand(4, getActivateCommand());
        builder.addButtonCommand(5, getLessVolumeCommand());
        builder.addButtonCommand(6, getMoreVolumeCommand());
        // Rendering comes after every addButtonCommand call so that all slots are known. Whether
        // the user holds the command right on this device is passed along with the target view.
        builder.render(tmpV, RightsUtils.hasCommandRight(dataObject));
        return tmpV;
    }

    @Override
    protected View prepareStatePartForCellView(View v) {
        // The cell state part is entirely delegated to the shared helper.
        return audioZoneViewBuilderHelper.prepareStatePartForCellView(v);
    }

    @Override
    protected boolean hasSpecificDetailPart() {
        // This is a constant true, so an audio zone always reports a specific detail part.
        return true;
    }

    /**
     * The detail command/state area is filled by the same helper method as the cell, passing the
     * stub as a plain View.
     */
    @Override
    protected View prepareCommandAndStatePartForDetailView(ViewStub v) {
        // Reuses the cell state part
        return audioZoneViewBuilderHelper.prepareStatePartForCellView(v);
    }

    @Override
    protected View prepareDetailPartForDetailView(LayoutInflater inflater, ViewStub v) {
        // A ViewStub must have a layout resource before inflate() is called, so the layout is set
        // first.
        v.setLayoutResource(R.layout.tablet_devices_viewmodel_impl_audiozone_detailpart_viewmodel);
        // The inflated container replaces the stub. The three button stubs below are looked up
        // inside it by id.
        View container = v.inflate();
        // on/off part
        View turnContainer = ButtonCommandViewBuilder.inflate((ViewStub) container.findViewById(R.id.turn_button_part), 2);
        // volume
        View volumeContainer = ButtonCommandViewBuilder.inflate((ViewStub) container.findViewById(R.id.volume_button_part), 3);
        // source
        View sourceContainer = ButtonCommandViewBuilder.inflate((ViewStub) container.findViewById(R.id.source_button_part), 2);
        // The counts given to ButtonCommandViewBuilder.inflate match the commands each prepare
        // method adds. That is 2 for off/on, 3 for mute, volume down and volume up, and 2 for the
        // source commands; changing one requires changing the other.
        prepareTurnPartDetailView(turnContainer);
        prepareVolumePartDetailView(volumeContainer);
        prepareSourcePartDetailView(sourceContainer);
        return container;
    }

    /**
     * Prepare the on/off command part.
     * @param container
     */
    private void prepareTurnPartDetailView(View container) {
        // A separate builder per container keeps each part limited to its own commands, added in
        // display order.
        ButtonCommandViewBuilder builder = new ButtonCommandViewBuilder(this.resources, this.statusService, this.resourceService, this.statusListener,
            this.dataObject);
        builder.addCommand(audioZoneViewBuilderHelper.getSwitchOffCommand());
        builder.addCommand(audioZoneViewBuilderHelper.getSwitchOnCommand());
        builder.render(container, RightsUtils.hasCommandRight(dataObject));
    }

    /**
     * Prepare the volume command part.
     * @param container
     */
    private void prepareVolumePartDetailView(View container) {
        ButtonCommandViewBuilder builder = new ButtonCommandViewBuilder(this.resources, this.statusService, this.resourceService, this.statusListener,
            this.dataObject);
        // The order here, mute then volume down then volume up, matches cell slots 4, 5 and 6.
        builder.addCommand(getActivateCommand());
        builder.addCommand(getLessVolumeCommand());
        builder.addCommand(getMoreVolumeCommand());
        builder.render(container, RightsUtils.hasCommandRight(dataObject));
    }

    /**
     * Prepare the source command part.
     * @param container
     */
    private void prepareSourcePartDetailView(View container) {
        ButtonCommandViewBuilder builder = new ButtonCommandViewBuilder(this.resources, this.statusService, this.resourceService, this.statusListener,
            this.dataObject);
        builder.addCommand(audioZoneViewBuilderHelper.getLessSourceCommand());
        builder.addCommand(audioZoneViewBuilderHelper.getMoreSourceCommand());
        builder.render(container, RightsUtils.hasCommandRight(dataObject));
    }

    /**
     * Get the mute / unmute button for the audio zone.
     * @return the {@link UIButtonCommandConf} configuration
     */
    private UIButtonCommandConf getActivateCommand() {
        // Until a status arrives, the button uses the mute icon, the mute label and a mute action.
        // After that, the ButtonStateFromStatus callbacks supply the text, image and action from
        // each StatusAudioZone.
        return new UIClickableButtonWithStateCommandConf<StatusAudioZone>(
                R.drawable.buttons_b_mute,
                resources.getString(R.string.label_audioZone_label_mute),
                new Runnable() {
                    @Override
                    public void run() {
                        CommandAudioZone.mute(commandService, BaseIdentifier.parse(dataObject));
                    }
                },
                new ButtonStateFromStatus<StatusAudioZone>() {
                    @Override
                    public String getTextFromStatus(StatusAudioZone status) {
                        // The unmute label appears only when itemsService reports the device as
                        // mutable and the status has mute set. For example, a non-mutable zone
                        // with mute true still shows the mute label.
                        return itemsService.isMutable(dataObject) && status.mute
                                ? resources.getString(R.string.label_audioZone_label_unmute)
                                : resources.getString(R.string.label_audioZone_label_mute);
                    }
                    @Override
                    public int getImageResourceFromStatus(StatusAudioZone status) {
                        return itemsService.isMutable(dataObject) && status.mute
                                ? R.drawable.buttons_b_muteoff
                                : R.drawable.buttons_b_mute;
                    }
                    @Override
                    public boolean isEnableFromStatus(StatusAudioZone status) {
                        // The mute button stays enabled for every status.
                        return true;
                    }
                    @Override
                    public Runnable getCommandFromStatus(StatusAudioZone status) {
                        final Runnable r;
                        // The same condition as the text and image is used here, so label, icon
                        // and action always agree. A muted, mutable zone gets an unmute action,
                        // and every other case gets mute.
                        if (itemsService.isMutable(dataObject) && status.mute) {
                            r = new Runnable() {
                                @Override
                                public void run() {
                                    CommandAudioZone.unmute(commandService, BaseIdentifier.parse(dataObject));
                                }
                            };
                        } else {
                            r = new Runnable() {
                                    @Override
                                    public void run() {
                                        CommandAudioZone.mute(commandService, BaseIdentifier.parse(dataObject));
                                    }
                            };
                        }
                        return r;
                    }
                },
                statusService,
                statusListener);
    }

    /**
     * Get the command to decrease the volume of the audio zone device.
     * @return the {@link UIButtonCommandConf} configuration
     */
    private UIButtonCommandConf getLessVolumeCommand() {
        // Volume down has no status-driven state, so a plain clickable configuration is enough.
        return new UIClickableButtonCommandConf(R.drawable.stateindication_thermostat_b_less, 
                resources.getString(R.string.label_audioZone_action_vol_minus),
                new Runnable() {
                    @Override
                    public void run() {
                        // The device identifier is parsed from dataObject on each click rather
                        // than stored.
                        CommandAudioZone.volumeDown(commandService, BaseIdentifier.parse(dataObject));
                    }
        });
    }

    /**
     * Get the command to increase the volume of the audio zone device.
     * @return the {@link UIButtonCommandConf} configuration
     */
    private UIButtonCommandConf getMoreVolumeCommand() {
        // Volume up mirrors volume down, using the plus label and the "more" drawable.
        return new UIClickableButtonCommandConf(R.drawable.stateindication_thermostat_b_more, 
                resources.getString(R.string.label_audioZone_action_vol_plus),
                new Runnable() {
                    @Override
                    public void run() {
                        CommandAudioZone.volumeUp(commandService, BaseIdentifier.parse(dataObject));
                    }
         });
    }
}
