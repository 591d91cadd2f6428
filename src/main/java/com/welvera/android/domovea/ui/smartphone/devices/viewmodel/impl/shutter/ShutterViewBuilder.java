/*
 * Builds the list-cell and detail views for a shutter device and wires their controls to shutter
 * commands and live status. A ShutterViewBuilderHelper, created once per builder from the
 * inherited services, supplies the close/stop/open, level and inclination commands, the cell state
 * part and the weather-comfort part. The cell path inflates an expandable part with three command
 * buttons, keeping a holder in the view tag so a recycled view is rebound without inflating again.
 * The detail path inflates one layout and then fills each sub-part in turn: opening slider,
 * inclination buttons, inclination slider, sun-tracking state, wind/frost alerts and weather
 * comfort. Anonymous StatusHandlerPattern subclasses are bound to the status service and listener,
 * so their handleStatus callbacks update the views as shutter statuses arrive.
 */
package com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.shutter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.connector.common.MetadataEnum;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.proxy.shutter.CommandShutterBlind;
import com.welvera.android.domovea.services.status.shutter.StatusShutter;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.shutter.PositionInclinaisonMode;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.shutter.ShutterViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.shutter.WeatherComfortViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.ButtonCommandViewBuilder;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.SliderCommandViewBuilder;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.ui.common.support.view.weathercomfort.ShadeTracking;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.abstr.DeviceViewBuilder;

/**
 * Shutter view builder for smartphone cells and detail screens, choosing which controls to show
 * from the device's item type and the helper's settings.
 */
public class ShutterViewBuilder extends DeviceViewBuilder {

    /**
     * Shared by the cell and detail paths so both take their commands and status rendering from
     * one source tied to this device.
     */
    private final ShutterViewBuilderHelper shutterViewBuilderHelper;

    public ShutterViewBuilder(Device dataObject, ViewBuilderArgs viewBuilderArgs) {
        super(dataObject, viewBuilderArgs);
        // Reads the service fields inherited from DeviceViewBuilder, so it has to come after the
        // super call.
        shutterViewBuilderHelper = new ShutterViewBuilderHelper(dataObject, commandService, statusService, statusListener, imageWorker, resources);
    }

    @Override
    protected boolean hasExpandablePart() {
        // Every shutter reports an expandable part, whatever its item type.
        return true;
    }

    @Override
    protected View prepareExpandablePartForCellView(View expandablePartView) {
        ShutterViewBuilder.ExpandablePartViewHolder expandablePartViewHolder;
        // A ViewStub means this cell has not been inflated yet; a ViewStub can be inflated only
        // once, so later calls get the real view and read its holder from the tag.
        if (expandablePartView instanceof ViewStub) {
            ((ViewStub) expandablePartView).setLayoutResource(R.layout.smartphone_devices_viewmodel_impl_shutter_expandablepart_viewmodel);
            expandablePartView = ((ViewStub) expandablePartView).inflate();
            expandablePartViewHolder = new ShutterViewBuilder.ExpandablePartViewHolder();
            // The slot count of 3 matches the three commands added in prepareCloseStopOpenPart.
            expandablePartViewHolder.closeStopOpenPart = ButtonCommandViewBuilder.inflate((ViewStub) expandablePartView.findViewById(R.id.close_stop_open_part), 3);

            // Storing the holder in the tag lets the else branch reuse it when the list recycles
            // this view.
            expandablePartView.setTag(expandablePartViewHolder);
        } else {
            expandablePartViewHolder = (ShutterViewBuilder.ExpandablePartViewHolder) expandablePartView.getTag();
        }

        // Runs on both fresh and recycled views, so the buttons are rebound to the current
        // dataObject each time.
        prepareCloseStopOpenPart(expandablePartViewHolder.closeStopOpenPart);
        return expandablePartView;
    }

    private void prepareCloseStopOpenPart(View closeStopOpenPartView) {
        // A new builder per call, so commands from a previously bound device are not carried over.
        ButtonCommandViewBuilder commandViewBuilder = new ButtonCommandViewBuilder(resources, statusService, resourceService, statusListener, dataObject);
        commandViewBuilder.addCommand(shutterViewBuilderHelper.getCloseCommand());
        commandViewBuilder.addCommand(shutterViewBuilderHelper.getStopCommand());
        commandViewBuilder.addCommand(shutterViewBuilderHelper.getOpenCommand());

        // The command-right check is passed to render, so the buttons reflect whether the user may
        // command this device.
        commandViewBuilder.render(closeStopOpenPartView, RightsUtils.hasCommandRight(dataObject));
    }

    @Override
    protected View prepareDetailPartForDetailView(LayoutInflater inflater, ViewStub detailPartStub) {
        // The detail layout must be inflated before its nested stubs can be looked up by id below.
        detailPartStub.setLayoutResource(R.layout.smartphone_devices_viewmodel_impl_shutter_detailpart_viewmodel);
        View detailPartView = detailPartStub.inflate();

        View openingPartView = SliderCommandViewBuilder.inflate((ViewStub) detailPartView.findViewById(R.id.opening_part), true);
        View inclinationButtonPartView = ButtonCommandViewBuilder.inflate((ViewStub) detailPartView.findViewById(R.id.inclination_button_part), 2);
        View inclinationSlidePartView = SliderCommandViewBuilder.inflate((ViewStub) detailPartView.findViewById(R.id.inclination_part), true);
        ViewStub weatherComfortPart = (ViewStub) detailPartView.findViewById(R.id.weather_comfort_part);
        ViewStub statePartForSunTrackingAndAlert = (ViewStub) detailPartView.findViewById(R.id.weather_comfort_status_part);
        ViewStub alertVisualPart = (ViewStub) detailPartView.findViewById(R.id.wind_frost_status_part);
        prepareOpeningPart(openingPartView);
        prepareInclinationButtonPart(inclinationButtonPartView);
        prepareInclinationSliderPart(inclinationSlidePartView);
        prepareStatePartForSunTrackingAndAlert(statePartForSunTrackingAndAlert);
        prepareWeatherAlertPart(alertVisualPart);
        shutterViewBuilderHelper.prepareWeatherComfortPart(weatherComfortPart);
        return detailPartView;
    }

    private void prepareOpeningPart(View openingPartView) {
        // Shows the level slider for extended shutters and extended shutter blinds, for mixed
        // shutters only when the helper enables position, and for mixed shutter blinds only when
        // the position/inclination mode is not NONE. Since && binds tighter than ||, the last term
        // reads as (MIXED_SHUTTER_BLIND and mode != NONE); for example, a MIXED_SHUTTER with
        // position disabled falls to the else branch and the slider is GONE.
        if (ItemTypeEnum.getById(dataObject.objectType) == ItemTypeEnum.EXTENDED_SHUTTER ||
                ItemTypeEnum.getById(dataObject.objectType) == ItemTypeEnum.EXTENDED_SHUTTER_BLIND ||
                (ItemTypeEnum.getById(dataObject.objectType) == ItemTypeEnum.MIXED_SHUTTER && shutterViewBuilderHelper.getPositionEnabled()) ||
                (ItemTypeEnum.getById(dataObject.objectType) == ItemTypeEnum.MIXED_SHUTTER_BLIND) && shutterViewBuilderHelper.getPositionInclinaisonMode() != PositionInclinaisonMode.NONE) {
            SliderCommandViewBuilder sliderCommandViewBuilder = new SliderCommandViewBuilder(statusService, statusListener, dataObject);
            sliderCommandViewBuilder.setCommand(shutterViewBuilderHelper.getSetLevelCommand());
            sliderCommandViewBuilder.render(openingPartView, RightsUtils.hasCommandRight(dataObject), true);
            openingPartView.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE so the hidden slider takes no room in the detail layout.
            openingPartView.setVisibility(View.GONE);
        }
    }

    private void prepareInclinationButtonPart(View inclinationButtonPartView) {
        // The helper decides whether step inclination buttons apply to this device; when they do
        // not, the part is collapsed.
        if (shutterViewBuilderHelper.isCommandInclinaisonEnable()) {
            ButtonCommandViewBuilder commandViewBuilder = new ButtonCommandViewBuilder(resources, statusService, resourceService, statusListener, dataObject);
            commandViewBuilder.addCommand(R.drawable.buttons_b_increaseinclination, R.string.label_shutterBlind_action_diminuerInclinaison, new Runnable() {
                @Override
                public void run() {
                    // The device identifier is parsed when the button is pressed, not when the
                    // view is built.
                    CommandShutterBlind.stepDown(commandService, BaseIdentifier.parse(dataObject));
                }
            });
            commandViewBuilder.addCommand(R.drawable.buttons_b_decreaseinclination, R.string.label_shutterBlind_action_augmenterInclinaison, new Runnable() {
                @Override
                public void run() {
                    CommandShutterBlind.stepUp(commandService, BaseIdentifier.parse(dataObject));
                }
            });

            commandViewBuilder.render(inclinationButtonPartView, RightsUtils.hasCommandRight(dataObject));
            inclinationButtonPartView.setVisibility(View.VISIBLE);
        } else {
            inclinationButtonPartView.setVisibility(View.GONE);
        }
    }

    private void prepareInclinationSliderPart(View inclinationSliderPartView) {
        // The inclination slider appears only for extended shutter blinds, or for mixed shutter
        // blinds whose position/inclination mode is not NONE; every other type gets GONE.
        if ((ItemTypeEnum.getById(dataObject.objectType) == ItemTypeEnum.MIXED_SHUTTER_BLIND && shutterViewBuilderHelper.getPositionInclinaisonMode() != PositionInclinaisonMode.NONE) ||
                ItemTypeEnum.getById(dataObject.objectType) == ItemTypeEnum.EXTENDED_SHUTTER_BLIND) {
            SliderCommandViewBuilder sliderCommandViewBuilder = new SliderCommandViewBuilder(statusService, statusListener, dataObject);
            sliderCommandViewBuilder.setCommand(shutterViewBuilderHelper.getSetInclinationCommand());
            sliderCommandViewBuilder.render(inclinationSliderPartView, RightsUtils.hasCommandRight(dataObject), true);
            inclinationSliderPartView.setVisibility(View.VISIBLE);
        } else {
            inclinationSliderPartView.setVisibility(View.GONE);
        }
    }

    private void prepareStatePartForSunTrackingAndAlert(ViewStub stp) {

        // A fresh holder per detail view; nothing is recycled here, which is why
        // handleHolderRecycling below is empty.
        ShutterViewBuilderHelper.StatusPartViewHolder statusViewHolder = new ShutterViewBuilderHelper.StatusPartViewHolder();
        stp.setLayoutResource(R.layout.common_shutter_weathercomfort_status);
        View statusView = stp.inflate();

        statusViewHolder.shadeTracking = (ShadeTracking) statusView.findViewById(R.id.shade_tracking);

        StatusHandlerPattern<StatusShutter, ShutterViewBuilderHelper.StatusPartViewHolder, BaseIdentifier> handler =
                new StatusHandlerPattern<StatusShutter, ShutterViewBuilderHelper.StatusPartViewHolder, BaseIdentifier>() {
                    @Override
                    protected void handleHolderRecycling(ShutterViewBuilderHelper.StatusPartViewHolder holder) {
                    }

                    @Override
                    protected void handleStatus(ShutterViewBuilderHelper.StatusPartViewHolder holder, StatusShutter status) {
                        // The layout may lack a shade_tracking view, in which case status updates
                        // are ignored.
                        if (holder.shadeTracking != null) {

                            String use_sun_tracking = dataObject.metadata.get(MetadataEnum.USE_SUN_TRACKING.id);
                            // Sun tracking counts as enabled only when the metadata key exists and
                            // its value is not "None". For example, a missing key or the value
                            // "None" leaves shadingEnabled false.
                            boolean shadingEnabled = use_sun_tracking != null && !use_sun_tracking.equals("None");

                            // Both conditions are required: with shadingEnabled false, the
                            // indicator is hidden even when the status asks for the weather
                            // comfort display.
                            if (shadingEnabled && status.weatherComfortDisplay() == StatusShutter.WeatherComfortDisplay.DISPLAY_ENABLED) {
                                holder.shadeTracking.setVisibility(View.VISIBLE);
                                holder.shadeTracking.setTrackingState(status.sunTrackingState);
                            } else {
                                // INVISIBLE keeps the indicator's space, so the surrounding layout
                                // does not shift as tracking is switched on and off.
                                holder.shadeTracking.setVisibility(View.INVISIBLE);
                            }
                        }
                    }

                    @Override
                    protected void handleDefaultStatus(ShutterViewBuilderHelper.StatusPartViewHolder holder) {
                    }
                };
        // Subscribes the handler to status updates for this device's identifier; from then on the
        // callbacks above drive the indicator.
        handler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), statusViewHolder.frostImageView, statusViewHolder);
    }

    @Override
    protected View prepareStatePartForCellView(View statePartView) {
        // The false flag selects the cell variant of the state part shared with the detail view.
        return shutterViewBuilderHelper.prepareStatePartForCellOrDetailView(statePartView, false);
    }

    private void prepareWeatherAlertPart(ViewStub stp) {

        // Each alert stub is inflated exactly once per detail view, since ViewStub.inflate cannot
        // be repeated.
        stp.setLayoutResource(R.layout.smartphone_devices_viewmodel_impl_wind_frost_status_viewmodel);
        View statusView = stp.inflate();

        WeatherComfortViewBuilderHelper.StatusPartViewHolder statusViewHolder = new WeatherComfortViewBuilderHelper.StatusPartViewHolder();
        statusViewHolder.windImageView = (ImageView) statusView.findViewById(R.id.status_wind);
        statusViewHolder.frostImageView = (ImageView) statusView.findViewById(R.id.status_frost);

        StatusHandlerPattern<StatusShutter, WeatherComfortViewBuilderHelper.StatusPartViewHolder, BaseIdentifier> handler =
                new StatusHandlerPattern<StatusShutter, WeatherComfortViewBuilderHelper.StatusPartViewHolder, BaseIdentifier>() {
                    @Override
                    protected void handleHolderRecycling(WeatherComfortViewBuilderHelper.StatusPartViewHolder holder) {
                    }

                    @Override
                    protected void handleStatus(WeatherComfortViewBuilderHelper.StatusPartViewHolder holder, StatusShutter status) {
                        // A frost alarm shows the icon and starts the alpha animation so it
                        // blinks; the animation is loaded again on each status that carries the
                        // alarm.
                        if (status.isFrostAlarm) {
                            holder.frostImageView.setVisibility(View.VISIBLE);
                            //Make blink frost icon image
                            Animation anim = AnimationUtils.loadAnimation(holder.frostImageView.getContext(), R.anim.alpha_anim);
                            holder.frostImageView.startAnimation(anim);
                        } else {
                            // The animation is cleared before hiding, so a stopped alarm does not
                            // keep animating a GONE view.
                            holder.frostImageView.clearAnimation();
                            holder.frostImageView.setVisibility(View.GONE);
                        }


                        // Wind is handled independently of frost, so both icons can blink at once.
                        if (status.isWindAlarm) {
                            holder.windImageView.setVisibility(View.VISIBLE);
                            //Make blink wind icon image
                            Animation anim = AnimationUtils.loadAnimation(holder.windImageView.getContext(), R.anim.alpha_anim);
                            holder.windImageView.startAnimation(anim);
                        } else {
                            holder.windImageView.clearAnimation();
                            holder.windImageView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    protected void handleDefaultStatus(WeatherComfortViewBuilderHelper.StatusPartViewHolder holder) {
                        // Hides both alert icons in the default-status case.
                        holder.frostImageView.setVisibility(View.GONE);
                        holder.windImageView.setVisibility(View.GONE);
                    }
                };
        handler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), statusViewHolder.shadeTracking, statusViewHolder);
    }

    @Override
    public int getViewModelType() {
        // Constant type identifying views produced by this builder as shutter views.
        return DataObjectViewBuilderTypeEnum.SHUTTER_VIEWMODEL_TYPE;
    }

    /**
     * Held in the inflated expandable part's tag; keeps a reference to the close/stop/open button
     * part so recycled cells skip the findViewById and inflate steps.
     */
    public static class ExpandablePartViewHolder {
        View closeStopOpenPart;
    }

}
