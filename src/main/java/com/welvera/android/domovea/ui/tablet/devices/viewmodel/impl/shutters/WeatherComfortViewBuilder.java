/*
 * Builds the tablet cell and detail views for a weather comfort device, handing shared pieces (the
 * weather comfort part, the cell state part and the activate/deactivate shade tracking commands)
 * to a WeatherComfortViewBuilderHelper built from the same device, services and listener. The
 * detail view gets a row of shade tracking buttons, with an extra partial-activation button when
 * the helper reports more than one front. It also gets a state part that is bound to status
 * updates. Preparing that state part creates the FrontSelectorDialog that the partial-activation
 * popover shows and that each status keeps filled with per-front names and active flags. The cell
 * view gets two inline buttons, deactivate in slot 1 and activate in slot 2.
 */
package com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.shutters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.connector.common.MetadataEnum;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.proxy.weathercomfort.CommandWeatherComfort;
import com.welvera.android.domovea.services.status.weathercomfort.StatusWeatherComfort;
import com.welvera.android.domovea.ui.common.automation.utils.LocalizationUtils;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.shutter.WeatherComfortViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.ButtonCommandViewBuilder;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIDisplayPopoverButtonCommandConf;
import com.welvera.android.domovea.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.ui.common.support.view.weathercomfort.FrontSelectorDialog;
import com.welvera.android.domovea.ui.common.support.view.weathercomfort.ShadeTracking;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.abstr.AbstractGeneratedDeviceViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.tools.InlineCommandViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.tools.InlineCommandWithStateViewBuilder;
import com.welvera.android.domovea.utils.async.AsyncThreadHelper;

public class WeatherComfortViewBuilder extends AbstractGeneratedDeviceViewBuilder {

    /**
     * Assigned in prepareCommandAndStatePartForDetailView, then read by the status handler, by the
     * partial-activation popover and by its send action.
     */
    private FrontSelectorDialog frontSelectorDialog;
    private final WeatherComfortViewBuilderHelper weatherComfortViewBuilderHelper;

    public WeatherComfortViewBuilder(Device dataObject, ViewBuilderArgs args) {
        super(dataObject, args);
        // The helper gets this builder's device, services, status listener, image worker and
        // resources, so views it builds and views built here use the same status listener.
        weatherComfortViewBuilderHelper = new WeatherComfortViewBuilderHelper(dataObject, commandService, statusService, statusListener, imageWorker, resources);
    }

    @Override
    public int getViewModelType() {
        return DataObjectViewBuilderTypeEnum.WEATHER_COMFORT_VIEWMODEL_TYPE;
    }

    @Override
    protected boolean hasSpecificDetailPart() {
        return true;
    }

    @Override
    protected View prepareDetailPartForDetailView(LayoutInflater inflater, ViewStub deviceDetailSpecificView) {
        // Preparing the part view
        deviceDetailSpecificView.setLayoutResource(R.layout.tablet_devices_viewmodel_impl_weathercomfort_detailpart_viewmodel);
        View deviceDetailSpecificStub = deviceDetailSpecificView.inflate();

        // The slot count must match the commands added in prepareShadeTrackingPartDetailView,
        // which uses the same numberOfFronts() > 1 test. For example, 3 fronts give deactivate,
        // partial and activate (3 slots), and 1 front gives deactivate and activate (2 slots).
        Integer nbButtons = weatherComfortViewBuilderHelper.numberOfFronts() > 1 ? 3 : 2;
        // The shade tracking row is inflated with that many slots before commands are rendered
        // into it, while the weather comfort stub is passed on uninflated for the helper to fill.
        View shadeTrackingView = ButtonCommandViewBuilder.inflate((ViewStub) deviceDetailSpecificStub.findViewById(R.id.shade_tracking_part), nbButtons);
        ViewStub weatherComfortViewStub = (ViewStub) deviceDetailSpecificStub.findViewById(R.id.weather_comfort_part);

        prepareShadeTrackingPartDetailView(shadeTrackingView);
        weatherComfortViewBuilderHelper.prepareWeatherComfortPartDetailView(weatherComfortViewStub);

        return deviceDetailSpecificStub;
    }

    /**
     * Commands are added as deactivate, then partial only when there is more than one front, then
     * activate. render receives whether the device grants command rights.
     */
    private void prepareShadeTrackingPartDetailView(View shadeStrackingPartView) {
        ButtonCommandViewBuilder commandViewBuilder = new ButtonCommandViewBuilder(resources, statusService, resourceService, statusListener, dataObject);
        commandViewBuilder.addCommand(weatherComfortViewBuilderHelper.getShadeTrackingDeactivateCommand());
        if (weatherComfortViewBuilderHelper.numberOfFronts() > 1) {
            commandViewBuilder.addCommand(getShadeTrackingPartiallyCommand());
        }
        commandViewBuilder.addCommand(weatherComfortViewBuilderHelper.getShadeTrackingActivateCommand());
        commandViewBuilder.render(shadeStrackingPartView, RightsUtils.hasCommandRight(dataObject));
    }

    @Override
    protected View prepareCommandPartForCellView(View deviceCellCommandView) {

        // Preparing the inline command view
        if (deviceCellCommandView instanceof ViewStub) {
            // Only a ViewStub is inflated; a view that was inflated before is used as it is and
            // only rendered again.
            deviceCellCommandView = InlineCommandViewBuilder.inflate((ViewStub) deviceCellCommandView);
        }

        InlineCommandWithStateViewBuilder inlineCommandWithStateViewBuilder = new InlineCommandWithStateViewBuilder(resources, statusService, resourceService, statusListener, dataObject);
        // Positions are one-based inline slots: deactivate takes the first and activate the
        // second, and the cell never gets a partial button, even with several fronts.
        inlineCommandWithStateViewBuilder.addButtonCommand(1, weatherComfortViewBuilderHelper.getShadeTrackingDeactivateCommand());
        inlineCommandWithStateViewBuilder.addButtonCommand(2, weatherComfortViewBuilderHelper.getShadeTrackingActivateCommand());
        inlineCommandWithStateViewBuilder.render(deviceCellCommandView, RightsUtils.hasCommandRight(dataObject));
        return deviceCellCommandView;
    }

    @Override
    protected View prepareStatePartForCellView(View deviceCellStateView) {
        return weatherComfortViewBuilderHelper.prepareStatePartForCellView(deviceCellStateView);
    }

    @Override
    protected View prepareCommandAndStatePartForDetailView(
            ViewStub deviceDetailCommandAndStateView) {

        // Preparing the state part
        deviceDetailCommandAndStateView.setLayoutResource(R.layout.common_devices_viewmodel_impl_weathercomfort_statepart);
        View deviceDetailStateView = deviceDetailCommandAndStateView.inflate();
        // The holder is stored as the view's tag and passed to the status handler, which updates
        // these widgets on each status.
        WeatherComfortViewBuilderHelper.StatusPartViewHolder statusPartViewHolder = new WeatherComfortViewBuilderHelper.StatusPartViewHolder();
        statusPartViewHolder.shadeTracking = (ShadeTracking) deviceDetailStateView.findViewById(R.id.shade_tracking);
        statusPartViewHolder.shadeTracking.setVisibility(View.VISIBLE);
        deviceDetailStateView.setTag(statusPartViewHolder);
        // The tracking widget gets the front count here, before any status is handled.
        statusPartViewHolder.shadeTracking.setNumberOfFronts(weatherComfortViewBuilderHelper.numberOfFronts());
        statusPartViewHolder.windImageView = (ImageView) deviceDetailStateView.findViewById(R.id.status_wind);
        statusPartViewHolder.frostImageView = (ImageView) deviceDetailStateView.findViewById(R.id.status_frost);

        // A new dialog replaces the field each time this part is prepared. The popover from
        // getShadeTrackingPartiallyCommand receives the field value current when that method is
        // called.
        frontSelectorDialog = new FrontSelectorDialog(context, weatherComfortViewBuilderHelper.numberOfFronts());

        StatusHandlerPattern<StatusWeatherComfort, WeatherComfortViewBuilderHelper.StatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusWeatherComfort, WeatherComfortViewBuilderHelper.StatusPartViewHolder, BaseIdentifier>() {

            // Nothing is held per holder, so there is nothing to release on recycling.
            @Override
            protected void handleHolderRecycling(WeatherComfortViewBuilderHelper.StatusPartViewHolder holder) {
            }

            @Override
            protected void handleStatus(WeatherComfortViewBuilderHelper.StatusPartViewHolder holder,
                                        StatusWeatherComfort status) {
                // The raw state string goes to the tracking widget unchanged. Only the dialog loop
                // below works on the copy with every 'X' removed.
                String trackingState = status.sunStrackingState;
                holder.shadeTracking.setTrackingState(trackingState);
                trackingState = trackingState.replace("X", "");

                int length = trackingState.length();

                // Each remaining character maps to dialog front i: 'T' marks it active and any
                // other character inactive. For example, "TXT" becomes "TT", so fronts 0 and 1 are
                // set active.
                for (int i = 0; i < length; i++) {
                    boolean isActive = false;
                    char state = trackingState.charAt(i);
                    if (state == 'T') {
                        isActive = true;
                    }

                    // Front names come from device metadata keyed by the local name FrontName plus
                    // the one-based index, so front 0 reads FrontName1. LocalizationUtils builds
                    // the shown name from that value and the index.
                    MetadataEnum metadataEnum = MetadataEnum.getByLocalName("FrontName" + (i + 1));
                    String metadata = dataObject.metadata.get(metadataEnum.id);

                    frontSelectorDialog.setFrontData(i, i, LocalizationUtils.frontNameWithMetadata(context, metadata, i), isActive);
                }

                /*
                 * Set Alarm
                 */
                if (status.isFrostAlarm) {
                    // An active alarm shows its icon and starts alpha_anim on it. When the alarm
                    // is off, clearAnimation stops that animation before the icon is set GONE. The
                    // wind alarm below follows the same rule.
                    holder.frostImageView.setVisibility(View.VISIBLE);
                    Animation anim = AnimationUtils.loadAnimation(
                            holder.frostImageView.getContext(),
                            R.anim.alpha_anim);
                    holder.frostImageView.startAnimation(anim);

                } else {
                    holder.frostImageView.clearAnimation();
                    holder.frostImageView.setVisibility(View.GONE);
                }

                if (status.isWindAlarm) {
                    holder.windImageView.setVisibility(View.VISIBLE);
                    Animation anim = AnimationUtils.loadAnimation(holder.windImageView.getContext(), R.anim.alpha_anim);
                    holder.windImageView.startAnimation(anim);
                } else {
                    holder.windImageView.clearAnimation();
                    holder.windImageView.setVisibility(View.GONE);
                }

            }

            // Resets to the default look: both alarm icons are hidden, and every front from 0 to
            // numberOfFronts() - 1 is set inactive with a name built from empty metadata.
            @Override
            protected void handleDefaultStatus(WeatherComfortViewBuilderHelper.StatusPartViewHolder holder) {

                holder.frostImageView.clearAnimation();
                holder.frostImageView.setVisibility(View.GONE);
                holder.windImageView.clearAnimation();
                holder.windImageView.setVisibility(View.GONE);

                for (int i = 0; i < weatherComfortViewBuilderHelper.numberOfFronts(); i++) {
                    frontSelectorDialog.setFrontData(i, i, LocalizationUtils.frontNameWithMetadata(context, "", i), false);
                }
            }
        };

        // Binding ties this handler and holder to the device identifier parsed from dataObject,
        // the shared status service and listener, and the tracking widget. handleStatus and
        // handleDefaultStatus do the actual view updates.
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject),
                statusPartViewHolder.shadeTracking, statusPartViewHolder);
        return deviceDetailStateView;
    }

    /**
     * Builds the partial-activation button, added only when there is more than one front. It opens
     * a popover with frontSelectorDialog, and its action sends the dialog's current string value
     * with setSunTrackingAllFronts.
     */
    private UIButtonCommandConf getShadeTrackingPartiallyCommand() {
        return new UIDisplayPopoverButtonCommandConf(R.drawable.b_shadetracking_partially, resources.getString(R.string.label_partial_activation), frontSelectorDialog,
                new Runnable() {
                    @Override
                    public void run() {
                        // The send is passed to AsyncThreadHelper.launch instead of running inside
                        // the callback. The inner Runnable reads frontSelectorDialog from the
                        // field at the moment it runs.
                        AsyncThreadHelper.launch(new Runnable() {
                            @Override
                            public void run() {
                                CommandWeatherComfort.setSunTrackingAllFronts(commandService, BaseIdentifier.parse(dataObject), frontSelectorDialog.getStringValue());
                            }
                        });
                    }
                }
        );


    }
}
