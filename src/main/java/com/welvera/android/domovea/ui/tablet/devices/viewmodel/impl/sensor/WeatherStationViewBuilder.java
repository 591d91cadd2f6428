/*
 * Builds the tablet cell and detail views for a weather station device and keeps them in step with
 * its status. The cell state part is inflated from a ViewStub on first use, and its holder is
 * cached in the view tag. The detail view adds a command/state part with frost and wind alarm
 * icons, and a detail part with temperature, wind, luminosity and rain readings. Each part binds
 * its own StatusHandlerPattern, through the inherited statusService and statusListener, to the
 * identifier parsed from the device. currentMeasureType is the shared state: handleMeasure and the
 * measure buttons set it, and getMeasureType passes it to the button image, the measure view and
 * the settings view.
 */
package com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.sensor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.connector.common.MetadataEnum;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.history.MeasureHistoryType;
import com.welvera.android.domovea.services.status.sensor.StatusWeatherStation;
import com.welvera.android.domovea.services.status.sensor.WeatherStationStateEnum;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.sensor.SensorHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.ui.common.support.view.GreyedImageButton;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.sensor.abstr.SensorViewBuilder;
import com.welvera.android.domovea.utils.UnitEnum;

public class WeatherStationViewBuilder extends SensorViewBuilder {

    /**
     * Read once from the device metadata in the constructor; used to format temperatures and to
     * pick temperature icons.
     */
    private final UnitEnum temperatureUnit;
    /**
     * Speed unit from the SPEED_UNIT metadata key, used to format wind speed and to pick its icon.
     */
    private final UnitEnum speedUnit;
    /**
     * Measure history chart currently selected. It stays null until handleMeasure finds a history
     * the device has, and after that it changes only when a measure button is clicked.
     */
    private MeasureHistoryType currentMeasureType;

    public WeatherStationViewBuilder(Device dataObject, ViewBuilderArgs args) {
        super(dataObject, args);
        this.speedUnit = UnitEnum.getByKey(dataObject.metadata.get(MetadataEnum.SPEED_UNIT.id));
        this.temperatureUnit = UnitEnum.getByKey(dataObject.metadata.get(MetadataEnum.TEMPERATURE_UNIT.id));
    }

    @Override
    protected MeasureHistoryType getMeasureType() {
        return currentMeasureType;
    }

    @Override
    protected int getMeasureButtonImageResId() {
        // Stays -1 for any type outside the four cases. The switch needs a non-null measure type,
        // because switching on a null enum throws NullPointerException, so this relies on
        // handleMeasure having already set currentMeasureType.
        int retour = -1;
        switch (getMeasureType()) {
        case LUMINOSITY:
            retour = R.drawable.b_luminositysensor;
            break;
        case HUMIDITY:
            retour = R.drawable.b_humidity;
            break;
        case TEMPERATURE:
            retour = R.drawable.b_thermometer;
            break;
        case WIND_SPEED:
            retour = R.drawable.b_anemometer;
            break;
        default:
            break;
        }
        return retour;
    }

    @Override
    public int getViewModelType() {
        return DataObjectViewBuilderTypeEnum.WEATHERSTATION_VIEWMODEL_TYPE;
    }

    @Override
    protected boolean hasDetailPart() {
        return true;
    }

    @Override
    protected boolean hasSpecificDetailPart() {
        return true;
    }

    /**
     * Holder shared by both status views. The cell view fills only temperatureStatusText and
     * weatherStatus and leaves frostImageView and windImageView null; the detail view fills all
     * four.
     */
    public static class StatusPartViewHolder {
        public TextView temperatureStatusText;
        public ImageView weatherStatus;
        public ImageView frostImageView;
        public ImageView windImageView;
    }

    @Override
    protected View prepareStatePartForCellView(View convertView) {
        StatusPartViewHolder holder = null;
        // A ViewStub means the cell is new, so the layout is inflated and a new holder is stored
        // in its tag. Any other view is a recycled cell, and its holder is read back from the tag.
        if (convertView instanceof ViewStub) {
            ViewStub stub = (ViewStub) convertView;
            stub.setLayoutResource(R.layout.tablet_devices_viewmodel_impl_weatherstation_statepart_viewmodel);
            convertView = stub.inflate();
            holder = new StatusPartViewHolder();
            holder.temperatureStatusText = (TextView) convertView.findViewById(R.id.status_text);
            holder.weatherStatus = (ImageView) convertView.findViewById(R.id.status);
            convertView.setTag(holder);
        } else {
            holder = (StatusPartViewHolder) convertView.getTag();
        }

        // Final copy of holder, which is reassigned above, so the anonymous handler can capture
        // it.
        final StatusPartViewHolder holder1 = holder;

        // BIND
        StatusHandlerPattern<StatusWeatherStation, StatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusWeatherStation, StatusPartViewHolder, BaseIdentifier>() {
            @Override
            protected void handleStatus(StatusPartViewHolder holder, StatusWeatherStation status) {
                // The temperature is narrowed to a Float. Null is passed through unchanged, so
                // formatUnit receives a missing reading as null.
                holder.temperatureStatusText.setText(UnitUtils.formatUnit(status.temperature != null ? Float.valueOf((float) status.temperature.doubleValue()) : null, temperatureUnit));

                // The weather image is hidden for the NONE state and for any state without an
                // image resource; otherwise it is loaded.
                if (status.weatherStationState == WeatherStationStateEnum.NONE || status.weatherStationState.imageResourceId == null) {
                    holder1.weatherStatus.setVisibility(View.GONE);
                } else {
                    holder1.weatherStatus.setVisibility(View.VISIBLE);
                    smoothLoadImage(imageWorker, status.weatherStationState.imageResourceId, holder1.weatherStatus);
                }
            }

            @Override
            protected void handleDefaultStatus(StatusPartViewHolder holder) {
                holder.temperatureStatusText.setText(UnitUtils.formatUnit((Float) null, temperatureUnit));
                holder1.weatherStatus.setVisibility(View.GONE);
            }

            @Override
            protected void handleHolderRecycling(StatusPartViewHolder holder) {
            }
        };
        // Binds to the identifier parsed from the device and passes the weather image view and the
        // holder; the detail part at the end binds with the identifier alone.
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), holder.weatherStatus, holder);
        return convertView;
    }

    /**
     * Shows the button only when the device has a history of this type. The first available type
     * seen becomes the current one, and a click switches to this type and shows the second detail
     * pager page. Otherwise the button is hidden and its listener is removed.
     */
    private void handleMeasure(final MeasureHistoryType measureHistoryType, GreyedImageButton measureCommandButton) {
        if (dataObject.hasMeasureHistory(measureHistoryType)) {
            if (currentMeasureType == null) {
                // Only the first call with an available history sets the type, so the order of
                // calls decides the default chart.
                currentMeasureType = measureHistoryType;
            }
            measureCommandButton.setVisibility(View.VISIBLE);
            measureCommandButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentMeasureType = measureHistoryType;
                    // The type is set before showPage, so getMeasureType already returns the
                    // clicked type while the page is shown.
                    showPage(R.id.pager_detail_view_2);
                }
            });
        } else {
            measureCommandButton.setVisibility(View.GONE);
            // Removes any earlier listener so that a hidden button cannot change
            // currentMeasureType.
            measureCommandButton.setOnClickListener(null);
        }
    }

    @Override
    protected View prepareCommandAndStatePartForDetailView(ViewStub viewStub) {
        // The detail state part is inflated fresh each time with a new holder; there is no
        // tag-based recycling as in the cell view.
        viewStub.setLayoutResource(R.layout.tablet_devices_viewmodel_impl_weatherstation_statepart_detail_viewmodel);
        View detailView = viewStub.inflate();
        StatusPartViewHolder holder = new StatusPartViewHolder();
        holder.weatherStatus = (ImageView) detailView.findViewById(R.id.status);
        holder.temperatureStatusText = (TextView) detailView.findViewById(R.id.status_text);
        holder.frostImageView = (ImageView) detailView.findViewById(R.id.status_frost);
        holder.windImageView = (ImageView) detailView.findViewById(R.id.status_wind);

        // BIND
        StatusHandlerPattern<StatusWeatherStation, StatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusWeatherStation, StatusPartViewHolder, BaseIdentifier>() {
            @Override
            protected void handleStatus(StatusPartViewHolder holder, StatusWeatherStation status) {
                holder.temperatureStatusText.setText(UnitUtils.formatUnit(status.temperature != null ? Float.valueOf((float) status.temperature.doubleValue()) : null, temperatureUnit));

                if (status.weatherStationState == WeatherStationStateEnum.NONE || status.weatherStationState.imageResourceId == null) {
                    holder.weatherStatus.setVisibility(View.GONE);
                } else {
                    holder.weatherStatus.setVisibility(View.VISIBLE);
                    smoothLoadImage(imageWorker, status.weatherStationState.imageResourceId, holder.weatherStatus);
                }

                // findViewById returns null when an id is missing from the layout, so the alarm
                // icons are updated only when both views were found.
                if (holder.frostImageView != null && holder.windImageView != null) {
                    // FROST
                    if (status.isFrostAlarm) {
                        holder.frostImageView.setVisibility(View.VISIBLE);
                        // A fresh alpha_anim animation is loaded and started on every status
                        // update while the frost alarm is set; the else branch clears it before
                        // hiding the icon.
                        Animation animation = AnimationUtils.loadAnimation(holder.frostImageView.getContext(),
                                R.anim.alpha_anim);
                        holder.frostImageView.startAnimation(animation);
                    } else {
                        holder.frostImageView.clearAnimation();
                        holder.frostImageView.setVisibility(View.GONE);
                    }

                    // WIND
                    if (status.isWindAlarm) {
                        holder.windImageView.setVisibility(View.VISIBLE);
                        Animation animation = AnimationUtils.loadAnimation(holder.windImageView.getContext(),
                                R.anim.alpha_anim);
                        holder.windImageView.startAnimation(animation);
                    } else {
                        holder.windImageView.clearAnimation();
                        holder.windImageView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            protected void handleDefaultStatus(StatusPartViewHolder holder) {
                // The frost and wind icons are left as they were, since only the weather image and
                // the temperature text are reset here.
                holder.weatherStatus.setVisibility(View.GONE);
                holder.temperatureStatusText.setText(UnitUtils.formatUnit((Float) null, temperatureUnit));
            }

            @Override
            protected void handleHolderRecycling(StatusPartViewHolder holder) {
            }
        };
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), holder.weatherStatus,
                holder);
        return detailView;
    }

    @Override
    protected View prepareDetailPartForDetailView(LayoutInflater inflater, ViewStub viewStub) {
        viewStub.setLayoutResource(R.layout.tablet_devices_viewmodel_impl_weatherstation_detailpart_viewmodel);
        View convertView = viewStub.inflate();
        final ImageView temperatureIcon = (ImageView) convertView.findViewById(R.id.temperature_ico);
        final TextView temperatureText = (TextView) convertView.findViewById(R.id.temperature_status_text);
        final ImageView rainImageView = (ImageView) convertView.findViewById(R.id.rain_status);
        final TextView rainText = (TextView) convertView.findViewById(R.id.rain_status_text);
        final ImageView windImageView = (ImageView) convertView.findViewById(R.id.wind_ico);
        final TextView windText = (TextView) convertView.findViewById(R.id.wind_status_text);
        final ImageView luxImageView = (ImageView) convertView.findViewById(R.id.luminosity_ico);
        final TextView luxTextView = (TextView) convertView.findViewById(R.id.lux_status_text);

        // This handler writes to the final views captured above instead of the holder parameter,
        // so it is bound at the end without a holder.
        StatusHandlerPattern<StatusWeatherStation, StatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusWeatherStation, StatusPartViewHolder, BaseIdentifier>() {
            @Override
            protected void handleStatus(StatusPartViewHolder holder, StatusWeatherStation status) {
                // TEMPERATURE
                temperatureText.setText(UnitUtils.formatUnit(
                        status.temperature != null ? Float.valueOf((float) status.temperature.doubleValue()) : null, temperatureUnit));
                // The icon is picked from the raw temperature and the unit, not from the formatted
                // text.
                temperatureIcon.setImageResource(SensorHelper.imageTemperature(status.temperature, temperatureUnit,
                        false));
                // WIND
                windText.setText(UnitUtils.formatUnit(
                        status.speed != null ? Float.valueOf((float) status.speed.doubleValue()) : null, speedUnit));
                windImageView.setImageResource(SensorHelper.imageWindSpeed(status.speed, speedUnit, false));
                // luminosity
                if (status.luminosityThreshold != null) {
                    Integer luxImageId = SensorHelper.luminosityImageId(status.luminosityThreshold);
                    smoothLoadImage(imageWorker, luxImageId, luxImageView);
                } else {
                    smoothLoadImage(imageWorker, SensorHelper.defaultLuminosityImageID(), luxImageView);
                }
                // Luminosity is passed to formatUnit as it is, in lux, while temperature and speed
                // are first converted to Float.
                luxTextView.setText(UnitUtils.formatUnit(status.luminosity, UnitEnum.LUX));

                // rain
                Integer rainImageId = SensorHelper.imageRainState(status.isRaining, false);
                // Both the rain image and the rain text resource id are chosen from isRaining.
                Integer rainText2 = SensorHelper.textIdRainState(status.isRaining);
                smoothLoadImage(imageWorker, rainImageId, rainImageView);
                rainText.setText(rainText2.intValue());
            }

            @Override
            protected void handleDefaultStatus(StatusPartViewHolder holder) {
                // TEMPERATURE
                temperatureText.setText(UnitUtils.formatUnit((Float) null, temperatureUnit));
                // Default status resets every reading in this part: null Float values for
                // temperature and wind, NaN for luminosity, the default images, and the
                // not-raining text.
                temperatureIcon.setImageResource(SensorHelper.defaultTemperatureImageID(false));
                // WIND
                windText.setText(UnitUtils.formatUnit((Float) null, speedUnit));
                windImageView.setImageResource(SensorHelper.defaultWindImageID(false));
                // luminosity
                smoothLoadImage(imageWorker, SensorHelper.defaultLuminosityImageID(), luxImageView);
                luxTextView.setText(UnitUtils.formatUnit(Double.valueOf(Double.NaN), UnitEnum.LUX));
                // rain
                smoothLoadImage(imageWorker, SensorHelper.defaultRainStateImageID(false), rainImageView);
                rainText.setText(R.string.no_raining_key);
            }

            @Override
            protected void handleHolderRecycling(StatusPartViewHolder holder) {
            }
        };

        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject));

        GreyedImageButton tempMeasureCommandButton = (GreyedImageButton) convertView.findViewById(R.id.measure_button_temp);
        GreyedImageButton windspeedMeasureCommandButton = (GreyedImageButton) convertView.findViewById(R.id.measure_button_wind);
        GreyedImageButton luminosityMeasureCommandButton = (GreyedImageButton) convertView.findViewById(R.id.measure_button_lux);

        // The order of these calls sets the default chart. With no temperature history but a wind
        // speed history, the temperature button is hidden and currentMeasureType becomes
        // WIND_SPEED; luminosity becomes current only when neither earlier history exists.
        handleMeasure(MeasureHistoryType.TEMPERATURE, tempMeasureCommandButton);
        handleMeasure(MeasureHistoryType.WIND_SPEED, windspeedMeasureCommandButton);
        handleMeasure(MeasureHistoryType.LUMINOSITY, luminosityMeasureCommandButton);

        return convertView;
    }

    @Override
    protected void refreshMeasureView() {
        // Does nothing while measureView is null. The button image and the chart infos both go
        // through getMeasureType, so they follow the last chosen measure type.
        if (measureView != null) {
            measureButton.setImageResource(getMeasureButtonImageResId());
            measureView.setDataEngine(getDataEngine());
            measureView.initChartInfos(dataObject, getMeasureType(), asyncTaskCleaner, serverTimeService);
            measureView.refresh();
        }
    }

    @Override
    protected void timeMeasureUpdaterDidLaunch() {
        // Each measure time update reloads the whole measure view, including its chart infos,
        // through refreshMeasureView.
        refreshMeasureView();
    }

    @Override
    protected void refreshSettingsView() {
        // The settings view is modelled on the same current measure type as the measure view.
        if (settingsView != null) {
            settingsView.setModel(dataObject, getMeasureType(), asyncTaskCleaner, itemsService);
            settingsView.refresh();
        }
    }

}
