/*
 * Builds the cell and detail views for a weather station device. The speed and temperature units
 * are read once from device metadata, and every formatter and icon choice below uses them.
 * prepareWeatherStatePart inflates or reuses the compact state part, a condition image plus a
 * temperature text. The cell view uses it directly, and the detail header uses it with the text
 * hidden. The detail part adds a wind/frost alarm strip and a grid of temperature, wind,
 * luminosity and rain readings. Each part binds its own StatusHandlerPattern for this device:
 * handleStatus fills views from a StatusWeatherStation, and handleDefaultStatus resets them to
 * placeholders.
 */
package com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.sensor;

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
import com.welvera.android.domovea.services.status.sensor.StatusWeatherStation;
import com.welvera.android.domovea.services.status.sensor.WeatherStationStateEnum;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.sensor.SensorHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.shutter.WeatherComfortViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.abstr.DeviceViewBuilder;
import com.welvera.android.domovea.utils.UnitEnum;

public class WeatherStationViewBuilder extends DeviceViewBuilder {
	/**
	 * Caches the two views of the compact state part in the inflated view's tag, so a reused view
	 * skips findViewById.
	 */
	static public class StatusPartViewHolder {
		public ImageView status;
		public TextView statusTextTemperature;
	}

	/**
	 * Units are resolved from metadata with UnitEnum.getByKey. They feed UnitUtils.formatUnit and
	 * SensorHelper's icon selection.
	 */
	private final UnitEnum speedUnit;
	private final UnitEnum temperatureUnit;

	public WeatherStationViewBuilder(Device dataObject, ViewBuilderArgs args) {
		super(dataObject, args);
		speedUnit = UnitEnum.getByKey(dataObject.metadata.get(MetadataEnum.SPEED_UNIT.id));
		temperatureUnit = UnitEnum.getByKey(dataObject.metadata.get(MetadataEnum.TEMPERATURE_UNIT.id));
	}

	@Override
	public int getViewModelType() {
		return DataObjectViewBuilderTypeEnum.WEATHERSTATION_VIEWMODEL_TYPE;
	}

	/**
	 * Takes either the ViewStub on first use or the view it inflated earlier. It returns the
	 * inflated view so the caller can keep that in place of the stub.
	 */
	private View prepareWeatherStatePart(View prepareStateView, boolean isDetailView) {
		StatusPartViewHolder holder;
		// First pass: inflate the weather state layout, look up its views once and store the
		// holder as the tag.
		if (prepareStateView instanceof ViewStub) {
			((ViewStub) prepareStateView).setLayoutResource(R.layout.smartphone_devices_viewmodel_impl_weatherstation_statepart);
			prepareStateView = ((ViewStub) prepareStateView).inflate();
			holder = new StatusPartViewHolder();
			holder.status = (ImageView) prepareStateView.findViewById(R.id.status);
			holder.statusTextTemperature = (TextView) prepareStateView.findViewById(R.id.status_text_temperature);
			prepareStateView.setTag(holder);
		} else {
			// Reuse path: the view must carry the holder set at inflation. Without it, holder is
			// null and the next line throws.
			holder = (StatusPartViewHolder) prepareStateView.getTag();
		}
		// The temperature text appears only in the cell. The detail part shows temperature in its
		// own text view, so the header hides it.
		holder.statusTextTemperature.setVisibility(isDetailView ? View.GONE : View.VISIBLE);
		// Copied to a final local so the anonymous handler can capture it.
		final StatusPartViewHolder statusPart = holder;
		final StatusHandlerPattern<StatusWeatherStation, StatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusWeatherStation, StatusPartViewHolder, BaseIdentifier>() {

			@Override
			protected void handleHolderRecycling(StatusPartViewHolder holder) {
			}

			@Override
			protected void handleStatus(StatusPartViewHolder holder, final StatusWeatherStation state) {
				// The image is shown only when the state is not NONE and has an image resource.
				// For example, NONE hides the image even when an id is present.
				if (state.weatherStationState != WeatherStationStateEnum.NONE && state.weatherStationState.imageResourceId != null) {
					statusPart.status.setVisibility(View.VISIBLE);
					smoothLoadImage(imageWorker, state.weatherStationState.imageResourceId, statusPart.status);
				} else {
					statusPart.status.setVisibility(View.GONE);
				}
				// A null temperature reaches the formatter as a null Float, so the formatter
				// decides the empty display. Otherwise the Number is narrowed to Float through
				// doubleValue.
				statusPart.statusTextTemperature.setText(UnitUtils.formatUnit(state.temperature != null ? new Float(state.temperature.doubleValue()) : null,
						temperatureUnit));
			}

			@Override
			protected void handleDefaultStatus(StatusPartViewHolder holder) {
				statusPart.status.setVisibility(View.GONE);
				statusPart.statusTextTemperature.setText(UnitUtils.formatUnit((Float) null, temperatureUnit));
			}
		};
		statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), statusPart.status, statusPart);
		return prepareStateView;
	}

	@Override
	protected View prepareStatePartForCellView(View prepareStateView) {
		return prepareWeatherStatePart(prepareStateView, false);
	}

	@Override
	protected boolean hasExpandablePart() {
		return false;
	}

	@Override
	protected View prepareCellPartForDetailView(ViewStub prepareCellPartStub) {
		// The detail header reuses the parent's cell layout, then fills its state_part in detail
		// mode, which hides the temperature text.
		final View detailView = super.prepareCellPartForCellView(prepareCellPartStub, false);
		final View stateView = detailView.findViewById(R.id.state_part);
		prepareWeatherStatePart(stateView, true);
		return detailView;
	}

	/**
	 * Inflates the wind/frost alarm strip and binds a handler that shows a blinking icon for each
	 * active alarm.
	 */
	private void prepareWindFrostAlarmState(ViewStub windAndFrostStub) {
		windAndFrostStub.setLayoutResource(R.layout.smartphone_devices_viewmodel_impl_wind_frost_status_viewmodel);
		final View windAndFrostState = windAndFrostStub.inflate();
		final WeatherComfortViewBuilderHelper.StatusPartViewHolder windAndFrostPartHolder = new WeatherComfortViewBuilderHelper.StatusPartViewHolder();
		windAndFrostPartHolder.windImageView = (ImageView) windAndFrostState.findViewById(R.id.status_wind);
		windAndFrostPartHolder.frostImageView = (ImageView) windAndFrostState.findViewById(R.id.status_frost);

		final StatusHandlerPattern<StatusWeatherStation, WeatherComfortViewBuilderHelper.StatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusWeatherStation, WeatherComfortViewBuilderHelper.StatusPartViewHolder, BaseIdentifier>() {

			@Override
			protected void handleHolderRecycling(WeatherComfortViewBuilderHelper.StatusPartViewHolder holder) {
			}

			@Override
			protected void handleStatus(WeatherComfortViewBuilderHelper.StatusPartViewHolder holder, StatusWeatherStation state) {
				// The two alarms are handled independently. An active alarm shows its icon and
				// restarts the alpha animation on every status. An inactive one clears the
				// animation before hiding, so no animation keeps running on a gone view.
				if (state.isFrostAlarm) {
					holder.frostImageView.setVisibility(View.VISIBLE);
					final Animation alphaAnim = AnimationUtils.loadAnimation(holder.frostImageView.getContext(), R.anim.alpha_anim);
					holder.frostImageView.startAnimation(alphaAnim);
				} else {
					holder.frostImageView.clearAnimation();
					holder.frostImageView.setVisibility(View.GONE);
				}

				if (state.isWindAlarm) {
					holder.windImageView.setVisibility(View.VISIBLE);
					final Animation alphaAnim = AnimationUtils.loadAnimation(holder.windImageView.getContext(), R.anim.alpha_anim);
					holder.windImageView.startAnimation(alphaAnim);
				} else {
					holder.windImageView.clearAnimation();
					holder.windImageView.setVisibility(View.GONE);
				}
			}

			@Override
			protected void handleDefaultStatus(WeatherComfortViewBuilderHelper.StatusPartViewHolder holder) {
				// With no status, both alarm icons are hidden.
				holder.frostImageView.setVisibility(View.GONE);
				holder.windImageView.setVisibility(View.GONE);
			}
		};

		statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), windAndFrostPartHolder.shadeTracking, windAndFrostPartHolder);
	}

	@Override
	protected View prepareDetailPartForDetailView(LayoutInflater inflater, ViewStub detailViewStub) {
		// Inflates its own layout and binds one handler. That handler writes to the views looked
		// up below, which it captures as final locals. Its holder argument is unused, and the
		// three-argument bind passes none.
		detailViewStub.setLayoutResource(R.layout.smartphone_devices_viewmodel_impl_weatherstation_detailpart_viewmodel);
		final View view = detailViewStub.inflate();
		// Wind & Frost viewmodel
		final ViewStub windAndFrostStub = (ViewStub) view.findViewById(R.id.wind_frost_status_part);
		prepareWindFrostAlarmState(windAndFrostStub);

		// weather station state view
		final TextView temperatureStatusTextView = (TextView) view.findViewById(R.id.temperature_status_text);
		final TextView windStatusTextView = (TextView) view.findViewById(R.id.wind_status_text);
		final ImageView luminosityStatusImageView = (ImageView) view.findViewById(R.id.luminosity_ico);
		final ImageView rainStatusImageView = (ImageView) view.findViewById(R.id.rain_status);
		final TextView rainStatusTextView = (TextView) view.findViewById(R.id.rain_status_text);

		final ImageView windStatusImageView = (ImageView) view.findViewById(R.id.wind_ico);
		final ImageView temperatureStatusImageView = (ImageView) view.findViewById(R.id.temperature_ico);
		final TextView luminosityStatusTextView = (TextView) view.findViewById(R.id.lux_status_text);
		final StatusHandlerPattern<StatusWeatherStation, StatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusWeatherStation, StatusPartViewHolder, BaseIdentifier>() {

			@Override
			protected void handleHolderRecycling(StatusPartViewHolder holder) {
			}

			@Override
			protected void handleStatus(StatusPartViewHolder holder, StatusWeatherStation weatherStationState) {
				// Text and icon come from the same value and unit; SensorHelper picks the icon
				// from the reading.
				temperatureStatusTextView.setText(UnitUtils.formatUnit(
						weatherStationState.temperature != null ? new Float(weatherStationState.temperature.doubleValue()) : null, temperatureUnit));
				temperatureStatusImageView.setImageResource(SensorHelper.imageTemperature(weatherStationState.temperature, temperatureUnit, false));

				// Wind speed follows the temperature pattern: a null speed becomes a null Float
				// for the formatter, and the icon uses the metadata speed unit.
				windStatusTextView.setText(UnitUtils.formatUnit(weatherStationState.speed != null ? new Float(weatherStationState.speed.doubleValue()) : null,
						speedUnit));
				windStatusImageView.setImageResource(SensorHelper.imageWindSpeed(weatherStationState.speed, speedUnit, false));

				// Without a luminosity threshold, the default luminosity icon replaces the
				// threshold-specific one.
				if (weatherStationState.luminosityThreshold != null) {
					final Integer lightImageIdStatus = SensorHelper.luminosityImageId(weatherStationState.luminosityThreshold);
					smoothLoadImage(imageWorker, lightImageIdStatus, luminosityStatusImageView);
				} else {
					smoothLoadImage(imageWorker, SensorHelper.defaultLuminosityImageID(), luminosityStatusImageView);
				}
				// Luminosity is always formatted in LUX, whatever units the metadata gives.
				luminosityStatusTextView.setText(UnitUtils.formatUnit(weatherStationState.luminosity, UnitEnum.LUX));
				// The rain icon and the rain text are both derived from isRaining alone.
				final Integer rainImageIdStatus = SensorHelper.imageRainState(weatherStationState.isRaining, false);
				final Integer rainTextId = SensorHelper.textIdRainState(weatherStationState.isRaining);
				smoothLoadImage(imageWorker, rainImageIdStatus, rainStatusImageView);
				rainStatusTextView.setText(rainTextId);

			}

			@Override
			protected void handleDefaultStatus(StatusPartViewHolder holder) {
				temperatureStatusTextView.setText(UnitUtils.formatUnit((Float) null, temperatureUnit));
				temperatureStatusImageView.setImageResource(SensorHelper.defaultTemperatureImageID());

				windStatusTextView.setText(UnitUtils.formatUnit((Float) null, speedUnit));
				windStatusImageView.setImageResource(SensorHelper.defaultWindImageID());

				smoothLoadImage(imageWorker, SensorHelper.defaultLuminosityImageID(), luminosityStatusImageView);
				// The lux placeholder is formatted from NaN, whereas the temperature and wind
				// placeholders use a null Float.
				luminosityStatusTextView.setText(UnitUtils.formatUnit(Double.valueOf(Double.NaN), UnitEnum.LUX));
				smoothLoadImage(imageWorker, SensorHelper.defaultRainStateImageID(), rainStatusImageView);
				// The default rain text is the not-raining string, matching the default rain icon
				// above.
				rainStatusTextView.setText(R.string.no_raining_key);
			}
		};

		statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject));

		return view;
	}

}
