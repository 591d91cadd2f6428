/*
 * Builds the cell and detail views for a 531-type weather-comfort device on top of
 * DeviceViewBuilder. The shared WeatherComfortViewBuilderHelper supplies the presence and absence
 * commands and the cell state part. The cell's expandable part shows those two command buttons,
 * and the detail's expandable part adds a third button that sends a per-front shade-tracking
 * selection. The detail part inflates an alert panel whose icons and shade-tracking view are
 * refreshed by a StatusHandlerPattern bound to the device status. getShadeTrackingPartiallyCommand
 * sets the frontSelectorDialog field, which its own status handler and send action read later.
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
import com.welvera.android.domovea.connector.common.MetadataEnum;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.proxy.weathercomfort.CommandWeatherComfort;
import com.welvera.android.domovea.services.status.weathercomfort.StatusWeatherComfort531;
import com.welvera.android.domovea.ui.common.automation.utils.LocalizationUtils;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.shutter.WeatherComfortViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.ButtonCommandViewBuilder;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIDisplayActionSheetButtonCommandConf;
import com.welvera.android.domovea.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.ui.common.support.view.weathercomfort.FrontSelectorDialog;
import com.welvera.android.domovea.ui.common.support.view.weathercomfort.ShadeTracking;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.abstr.DeviceViewBuilder;
import com.welvera.android.domovea.utils.async.AsyncThreadHelper;

public class WeatherComfort531ViewBuilder extends
        DeviceViewBuilder{
    /**
     * Replaced on each getShadeTrackingPartiallyCommand call; the anonymous handler and runnables
     * read this field when they run, so they always see the dialog created last.
     */
    private FrontSelectorDialog frontSelectorDialog;
    private final WeatherComfortViewBuilderHelper weatherComfortViewBuilderHelper;

    public WeatherComfort531ViewBuilder(Device dataObject, ViewBuilderArgs args) {
        super(dataObject, args);
        // The helper is given the services and listener held by the base class, so it works on the
        // same device, status stream and resources as this builder.
        weatherComfortViewBuilderHelper = new WeatherComfortViewBuilderHelper(dataObject, commandService, statusService, statusListener,imageWorker,resources);
    }

    @Override
    public int getViewModelType() {
        return DataObjectViewBuilderTypeEnum.WEATHER_COMFORT_531_VIEWMODEL_TYPE;
    }

    @Override
    protected boolean hasExpandablePart() {
        return true;
    }

    @Override
    protected View prepareExpandablePartForCellView(View v) {
        ExpandablePartViewHolder holder;
        // A ViewStub means a fresh cell, so it is inflated once and its button container cached in
        // a tag holder. Any other view is a recycled cell whose tag already holds that holder.
        if (v instanceof ViewStub) {
            ((ViewStub) v).setLayoutResource(R.layout.smartphone_devices_viewmodel_impl_weathercomfort531_expandablepart_viewmodel);
            v = ((ViewStub) v).inflate();
            holder = new ExpandablePartViewHolder();
            // Two slots, one for each of the presence and absence commands added below.
            final int nbButtons = 2;
            holder.enableDisablePart = ButtonCommandViewBuilder.inflate((ViewStub) v.findViewById(R.id.enable_disable_part), nbButtons);
            v.setTag(holder);
        } else {
            holder = (ExpandablePartViewHolder) v.getTag();
        }
        //command
        ButtonCommandViewBuilder commandViewBuilder = new ButtonCommandViewBuilder(resources,
                statusService, resourceService, statusListener, dataObject);
        //comfort
        commandViewBuilder.addCommand(weatherComfortViewBuilderHelper.getWeatherComfortSetPresenceCommand());
        commandViewBuilder.addCommand(weatherComfortViewBuilderHelper.getWeatherComfortSetAbsenceCommand());

        // Commands are rebuilt and rendered on every call, recycled cells included, so the buttons
        // follow this builder's device. The device's command right is passed to render with them.
        commandViewBuilder.render(holder.enableDisablePart,
                RightsUtils.hasCommandRight(dataObject));
        return v;
    }

    @Override
    protected View prepareExpandablePartForDetailView(ViewStub part) {
        part.setLayoutResource(R.layout.smartphone_devices_viewmodel_impl_weathercomfort531_expandablepart_viewmodel);
        View v = part.inflate();
        // Three slots for presence, absence and partial shade tracking, in the order they are
        // added. The stub is inflated directly and no tag holder is kept here.
        final Integer nbButtons = 3;
        View commandButtonsView = ButtonCommandViewBuilder.inflate((ViewStub) v.findViewById(R.id.enable_disable_part), nbButtons);

        //command
        ButtonCommandViewBuilder commandViewBuilder = new ButtonCommandViewBuilder(resources,
                statusService, resourceService, statusListener, dataObject);

        commandViewBuilder.addCommand(weatherComfortViewBuilderHelper.getWeatherComfortSetPresenceCommand());
        commandViewBuilder.addCommand(weatherComfortViewBuilderHelper.getWeatherComfortSetAbsenceCommand());
        // Building this command also creates the front selector dialog and binds its status
        // handler.
        commandViewBuilder.addCommand(getShadeTrackingPartiallyCommand());

        commandViewBuilder.render(commandButtonsView,
                RightsUtils.hasCommandRight(dataObject));

        return v;
    }

    @Override
    protected View prepareStatePartForCellView(View v) {
        // Delegates to the helper's 531 variant of the cell state part.
        return weatherComfortViewBuilderHelper.prepareWeatherComfort531StatePartForCellView(v);
    }

    @Override
    protected View prepareDetailPartForDetailView(LayoutInflater inflater, ViewStub part) {
        part.setLayoutResource(R.layout.smartphone_devices_viewmodel_impl_weathercomfort531_detailpart_viewmodel);
        View v = part.inflate();
        // Only the alert panel is filled in; this stub receives the wind, frost and heating
        // layout.
        ViewStub weatherComfortViewStub = (ViewStub) v.findViewById(R.id.wind_frost_status_part);
        //prepare the status
        prepareWeatherAlertPart(weatherComfortViewStub);
        return v;

    }

    private void prepareWeatherAlertPart(ViewStub AlarmStatusViewStub) {
        AlarmStatusViewStub.setLayoutResource(R.layout.smartphone_devices_viewmodel_impl_wind_frost_heating_status_viewmodel);
        View v = AlarmStatusViewStub.inflate();
        // Collects the four alert icons and the shade-tracking view that the status handler below
        // updates.
        WeatherComfortViewBuilderHelper.StatusPartViewHolder holder = new WeatherComfortViewBuilderHelper.StatusPartViewHolder();
        holder.windImageView = (ImageView) v.findViewById(R.id.status_wind);
        holder.frostImageView = (ImageView) v.findViewById(R.id.status_frost);
        holder.heatingProtectionImageView = (ImageView) v.findViewById(R.id.status_heating_protection);
        holder.heatingRecoveryImageView = (ImageView) v.findViewById(R.id.status_heating_recovery);

        holder.shadeTracking = (ShadeTracking) v.findViewById(R.id.shade_tracking);
        holder.shadeTracking.setVisibility(View.VISIBLE);
        // The front count comes from device metadata. When the entry is absent, null is passed on,
        // and a non-numeric value makes Integer.parseInt throw NumberFormatException.
        String nbFrontsStr = dataObject.metadata.get(MetadataEnum.WEATHER_COMFORT_NUMBER_OF_FRONTS.id);
        Integer nbFronts = null;
        if (nbFrontsStr != null) {
            nbFronts = Integer.parseInt(nbFrontsStr);
        }
        holder.shadeTracking.setNumberOfFronts(nbFronts);
        StatusHandlerPattern<StatusWeatherComfort531, WeatherComfortViewBuilderHelper.StatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusWeatherComfort531, WeatherComfortViewBuilderHelper.StatusPartViewHolder, BaseIdentifier>() {

            @Override
            protected void handleHolderRecycling(WeatherComfortViewBuilderHelper.StatusPartViewHolder holder) {
            }

            @Override
            protected void handleStatus(WeatherComfortViewBuilderHelper.StatusPartViewHolder holder, StatusWeatherComfort531 status) {

                // The raw tracking-state string goes to the shade-tracking view unchanged.
                holder.shadeTracking.setTrackingState(status.sunStrackingState);

                // Active frost and wind alarms blink with the alpha_anim animation. When an alarm
                // is off, clearAnimation stops the blink before the icon is set to GONE.
                if (status.isFrostAlarm) {
                    holder.frostImageView.setVisibility(View.VISIBLE);
                    Animation blink = AnimationUtils.loadAnimation(holder.frostImageView.getContext(), R.anim.alpha_anim);
                    holder.frostImageView.startAnimation(blink);
                } else {
                    holder.frostImageView.clearAnimation();
                    holder.frostImageView.setVisibility(View.GONE);
                }

                if (status.isWindAlarm) {
                    holder.windImageView.setVisibility(View.VISIBLE);
                    Animation blink = AnimationUtils.loadAnimation(holder.windImageView.getContext(), R.anim.alpha_anim);
                    holder.windImageView.startAnimation(blink);
                } else {
                    holder.windImageView.clearAnimation();
                    holder.windImageView.setVisibility(View.GONE);
                }

                // Heating icons are only shown or hidden, with no animation.
                if (status.isHeatingProtection) {
                    holder.heatingProtectionImageView.setVisibility(View.VISIBLE);
                } else {
                    holder.heatingProtectionImageView.setVisibility(View.GONE);
                }

                if (status.isHeatingRecovery) {
                    holder.heatingRecoveryImageView.setVisibility(View.VISIBLE);
                } else {
                    holder.heatingRecoveryImageView.setVisibility(View.GONE);
                }
            }

            @Override
            protected void handleDefaultStatus(WeatherComfortViewBuilderHelper.StatusPartViewHolder holder) {
                // With no status, every alert icon is hidden and its blinking is stopped, while
                // the shade-tracking view keeps its last state.
                holder.frostImageView.clearAnimation();
                holder.frostImageView.setVisibility(View.GONE);
                holder.windImageView.clearAnimation();
                holder.windImageView.setVisibility(View.GONE);
                holder.heatingProtectionImageView.setVisibility(View.GONE);
                holder.heatingRecoveryImageView.setVisibility(View.GONE);
            }
        };
        // Binds to the device identified by BaseIdentifier.parse(dataObject), with the
        // shade-tracking view and the holder that the handlers above receive.
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), holder.shadeTracking, holder);
    }

    private UIButtonCommandConf getShadeTrackingPartiallyCommand() {
        // Sized from the helper's front count; the field assignment discards any dialog made by an
        // earlier call.
        frontSelectorDialog = new FrontSelectorDialog(context, weatherComfortViewBuilderHelper.numberOfFronts());
        StatusHandlerPattern<StatusWeatherComfort531, WeatherComfortViewBuilderHelper.StatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusWeatherComfort531, WeatherComfortViewBuilderHelper.StatusPartViewHolder, BaseIdentifier>() {
            @Override
            protected void handleHolderRecycling(WeatherComfortViewBuilderHelper.StatusPartViewHolder holder) {

            }

            @Override
            protected void handleStatus(WeatherComfortViewBuilderHelper.StatusPartViewHolder holder, StatusWeatherComfort531 status) {
                // Every 'X' is removed, and each remaining character stands for one front that is
                // selected when it is 'T'. For example, "TXF" becomes "TF", so front 0 is selected
                // and front 1 is not.
                String string = status.sunStrackingState.replace("X", "");
                int len = string.length();
                for (int i = 0; i < len; ++i) {
                    boolean isSelected = string.charAt(i) == 'T';
                    // The one-based local name FrontName1, FrontName2 and so on maps through
                    // MetadataEnum to the metadata key holding that front's name, while dialog
                    // indices stay zero-based.
                    String metaName = "FrontName" + (i + 1);
                    MetadataEnum nameMetaEnum = MetadataEnum.getByLocalName(metaName);
                    String frontName = dataObject.metadata.get(nameMetaEnum.id);
                    // Index i is passed as both of the first two arguments and also to
                    // frontNameWithMetadata along with the stored name.
                    frontSelectorDialog.setFrontData(i, i, LocalizationUtils.frontNameWithMetadata(context, frontName, i), isSelected);
                }
            }

            @Override
            protected void handleDefaultStatus(WeatherComfortViewBuilderHelper.StatusPartViewHolder holder) {
                // Without status, the dialog is filled for the helper's front count with empty
                // names and nothing selected.
                for (int i = 0; i < weatherComfortViewBuilderHelper.numberOfFronts(); ++i) {
                    frontSelectorDialog.setFrontData(i, i, LocalizationUtils.frontNameWithMetadata(context, "", i), false);
                }
            }
        };
        // The holder argument is null; these handlers only use the frontSelectorDialog field and
        // never read their holder.
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), frontSelectorDialog, null);

        // The button config carries the icon, the localized label, the dialog and a runnable that
        // sends the dialog's selection.
        return new UIDisplayActionSheetButtonCommandConf(R.drawable.b_shadetracking_partially, resources.getString(R.string.label_partial_activation), frontSelectorDialog, new Runnable() {
            @Override
            public void run() {
                // The command is sent through AsyncThreadHelper.launch. The dialog's string value
                // is read when this inner runnable runs, not when the button is built.
                AsyncThreadHelper.launch(new Runnable() {
                    @Override
                    public void run() {
                        CommandWeatherComfort.setSunTrackingAllFronts(commandService, BaseIdentifier.parse(dataObject), frontSelectorDialog.getStringValue());
                    }
                });
            }
        });
    }

    /**
     * Stored as the cell view's tag so that recycled cells skip inflation and lookup.
     */
    public static class ExpandablePartViewHolder {
        public View enableDisablePart;
    }


}
