/*
 * Shared electric-meter behaviour for energy view builders: popup texts that switch between
 * production and consumption, status handlers that fill cell views with energy, cost and power or
 * a threshold icon, and a trend section in the detail view. Subclasses decide which state parts
 * are visible through two abstract hooks, which the handlers call when a holder is recycled. The
 * trend is loaded through loadTrendAsyncTask, which is bound to the async task cleaner when the
 * trend part is inflated. Once run, the task takes the holder and the status, computes a
 * today-versus-yesterday trend in the background, and writes it to the TrendView. Static helpers
 * read per-device metadata for the boundary values.
 */
package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.energy.abstr;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.connector.common.MetadataEnum;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.history.HistoryService;
import com.welvera.android.domovea.services.history.MeasureHistoryType;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.services.status.energy.AbstractElectricStatus;
import com.welvera.android.domovea.services.time.ServerTimeService;
import com.welvera.android.domovea.ui.common.devices.tools.HistorySubsetListener;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.energy.EnergyViewBuilder;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.energy.TrendView;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.ui.common.measure.MeasureZoomMode;
import com.welvera.android.domovea.ui.common.measure.Period;
import com.welvera.android.domovea.ui.common.multienergy.utils.EnergyUtils;
import com.welvera.android.domovea.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.ui.common.support.tools.image.InAppBitmapWorker;
import com.welvera.android.domovea.ui.common.support.tools.task.AsyncTaskCleaner;
import com.welvera.android.domovea.ui.common.support.tools.task.RetryableAsyncTask;
import com.welvera.android.domovea.ui.common.support.tools.task.SelfBindedAsyncTask;
import com.welvera.android.domovea.utils.UnitEnum;

import java.util.Calendar;

public abstract class AbstractElectricEnergyViewBuilderHelper extends
		AbstractEnergyViewBuilderHelper {
	/**
	 * Created once per helper and reused; the retry wrapper builds a new inner task each time it
	 * asks for one.
	 */
	protected RetryableLoadTrendAsyncTask loadTrendAsyncTask = new RetryableLoadTrendAsyncTask();

	public AbstractElectricEnergyViewBuilderHelper(Device dataObject,
			CommandService commandService, StatusService statusService,
			StatusSubsetListenerImpl statusListener,
			InAppBitmapWorker inAppBitmapWorker, Resources resources,
			HistoryService historyService, ServerTimeService serverTimeService,
			HistorySubsetListener historySubsetListener,
			AsyncTaskCleaner asyncTaskCleaner, Context context) {
		super(dataObject, commandService, statusService, statusListener,
				inAppBitmapWorker, resources, historyService, serverTimeService,
				historySubsetListener, asyncTaskCleaner, context);
		// The total starts as zero formatted in watt-hours, so the field holds a displayable
		// string before any status has been handled.
		this.totalEnergyStringValue = UnitUtils
				.formatZeroValueForUnit(UnitEnum.WATT_HOUR);
	}

	public boolean isElectricEnergyProduced() {
		// True for a production meter type, or when the inherited subscription flag marks
		// production even on another meter type.
		return ItemTypeEnum.PRODUCTION_ELECTRIC_METER.equals(ItemTypeEnum
				.getById(dataObject.objectType))
				|| this.isProductionSubscription;
	}

	@Override
	public String getPopupTitle() {
		if (isElectricEnergyProduced()) {
			return resources
					.getString(R.string.energy_electrical_production);
		} else {
			return resources
					.getString(R.string.energy_electrical_consumption);
		}
	};

	@Override
	public String getPopupMessage() {
		if (isElectricEnergyProduced()) {
			return resources.getString(R.string.energy_total_production);
		} else {
			return resources.getString(R.string.energy_total_consumption);
		}
	};

	@Override
	protected StatusHandlerPattern createEnergyStatusHandlerForCellView() {
		return new StatusHandlerPattern<AbstractElectricStatus, EnergyStatusPartViewHolder, BaseIdentifier>() {
			@Override
			protected void handleHolderRecycling(EnergyStatusPartViewHolder holder) {
				setStatePartForCellViewVisibility(energyStatusPartViewHolder);
			}

			@Override
			protected void handleStatus(EnergyStatusPartViewHolder holder, AbstractElectricStatus status) {
				// Tariffs are kept in the shared inherited field, so other members of the helper
				// see the latest status's tariffs.
				tariffs = status.tariffs;

				// Each text view is checked for null because a holder may lack some of these
				// views; only the ones present are filled.
				if (energyStatusPartViewHolder.energyInstantConsoValueText != null) {
					energyStatusPartViewHolder.energyInstantConsoValueText
							.setText(UnitUtils.formatUnit(status.energy, UnitEnum.WATT_HOUR));
				}

				if (energyStatusPartViewHolder.energyInstantCostValueText != null) {
					// The cost is computed from the status and the server time, formatted as
					// currency, and the currency symbol is appended after the number.
					Double totalCost = status.getTotalCost(serverTimeService);
					energyStatusPartViewHolder.energyInstantCostValueText
							.setText(UnitUtils.formatUnit(totalCost,
									UnitEnum.CURRENCY)
									+ UnitUtils.getCurrencySymbol());
				}

				if (energyStatusPartViewHolder.energyTypeValueText != null) {
					energyStatusPartViewHolder.energyTypeValueText
							.setText(UnitUtils.formatUnit(status.power,
									UnitEnum.WATT));
				}
			}

			@Override
			protected void handleDefaultStatus(EnergyStatusPartViewHolder holder) {
				if (energyStatusPartViewHolder.energyInstantConsoValueText != null) {
					// The cast to Double selects the Double overload of formatUnit, giving each
					// view the formatted empty value for its unit.
					energyStatusPartViewHolder.energyInstantConsoValueText.setText(UnitUtils
							.formatUnit((Double)null, UnitEnum.WATT_HOUR));
				}

				if (energyStatusPartViewHolder.energyInstantCostValueText != null) {
					energyStatusPartViewHolder.energyInstantCostValueText.setText(UnitUtils
							.formatUnit((Double)null, UnitEnum.CURRENCY)
							+ UnitUtils.getCurrencySymbol());
				}

				if (energyStatusPartViewHolder.energyTypeValueText != null) {
					energyStatusPartViewHolder.energyTypeValueText.setText(UnitUtils.formatUnit(
							(Double)null, UnitEnum.WATT));
				}
			}

		};
	}
	
	@Override
	public View inflateTrendPartInDetailPart(ViewStub trendPart,
			int layoutId) {
		View view = null;
		
		// Without a measure nothing is inflated, null is returned and the trend task is not bound.
		if (hasMeasure()) {
			
			trendPart.setLayoutResource(R.layout.mobile_common_device_viewmodel_impl_energy_trendpartindetailpart);

			view = trendPart.inflate();

			trendPartViewHolder = new TrendPartViewHolder();

			trendPartViewHolder.trendView = (TrendView) view
					.findViewById(R.id.trend);

			// Binding hands the trend task to the cleaner, which tracks async tasks.
			asyncTaskCleaner.bind(loadTrendAsyncTask);
		}
		return view;
	}
	
	protected abstract void setStatePartForCellViewVisibility(EnergyStatusPartViewHolder holder);

	@Override
	public void handleDetailPartForDetailView(
			EnergyViewBuilder energyViewBuilder) {
	}
	
	@Override
	public StatusHandlerPattern createStatusHandlerForCellView(
			final StatusPartViewHolder statusPartViewHolder) {
		return new StatusHandlerPattern<AbstractElectricStatus,StatusPartViewHolder, BaseIdentifier>() {
			@Override
			protected void handleHolderRecycling(StatusPartViewHolder holder) {
				statusPartViewHolder.statusThreshold
						.setImageResource(R.drawable.stateindication_s_off);
				setStatePartForCellViewVisibility(statusPartViewHolder);
			}

			@Override
			protected void handleStatus(StatusPartViewHolder holder, AbstractElectricStatus status) {
				// thresholdStatus is a Boolean: null and false both show the off icon, and only an
				// explicit true shows the meter icon.
				statusPartViewHolder.statusThreshold
						.setImageResource((status.thresholdStatus != null
								&& status.thresholdStatus) ? R.drawable.stateindication_s_meter
								: R.drawable.stateindication_s_off);
			}

			@Override
			protected void handleDefaultStatus(StatusPartViewHolder holder) {
				statusPartViewHolder.statusThreshold
						.setImageResource(R.drawable.stateindication_s_off);
			}
		};
	}
	
	protected abstract void setStatePartForCellViewVisibility(StatusPartViewHolder statusPartViewHolder);

	protected class RetryableLoadTrendAsyncTask extends
			RetryableAsyncTask<Object, LoadTrendAsyncTask> {

		@Override
		protected LoadTrendAsyncTask instanciateTask(Object... params) {
			return new LoadTrendAsyncTask(context);
		}
	}

	protected class LoadTrendAsyncTask extends
			SelfBindedAsyncTask<Object, Void, Double> {
		private TrendPartViewHolder holder;
		private AbstractElectricStatus status;

		public LoadTrendAsyncTask(Context context) {
			super(context);
		}

		@Override
		protected Double doInBackgroundManaged(Object... params)
				throws Throwable {
			// Exactly two params are expected, in the order holder then status; any other count
			// fails with IllegalStateException.
			if (params.length != 2) {
				throw new IllegalStateException();
			}
			holder = (TrendPartViewHolder) params[0];
			status = (AbstractElectricStatus) params[1];

			// The trend is computed on the background thread; see getTrendValue for how the two
			// periods are built.
			return getTrendValue();
		}

		@Override
		protected void doPostExecuteWithResult(Double trendValue) {
			super.doPostExecuteWithResult(trendValue);

			// The result is shown as a percentage, and the last argument tells the view whether
			// the measure is electrical production. A null trend is passed on as null.
			if (trendValue != null) {
				holder.trendView.setTrendValue(trendValue,
						UnitEnum.PERCENTAGE,
						getMeasureType() == MeasureHistoryType.ELECTRICAL_PRODUCTION);
			} else {
				holder.trendView.setTrendValue(null, UnitEnum.PERCENTAGE,
						getMeasureType() == MeasureHistoryType.ELECTRICAL_PRODUCTION);
			}
		}
	}

	/**
	 * Parses the maximum-power metadata value, falling back to 1000 when it is absent: for example
	 * "6000" gives 6000.0 and no value gives 1000.0. A non-numeric value makes Double.valueOf
	 * throw NumberFormatException.
	 */
	public static Double getMaxBoundaryPower(Device device) {
		Double result = null;
		String maxPower = getMetadataValue(device,
				MetadataEnum.MIXED_ELECTRIC_METER_MAXIMUM_POWER);

		switch (ItemTypeEnum.getById(device.objectType)) {
		case ELECTRIC_METER:
		case SUB_ELECTRIC_METER:
		case PRODUCTION_ELECTRIC_METER:
			// The int 1000 is widened to double inside the conditional, so the boxed result is
			// 1000.0.
			result = maxPower != null ? Double.valueOf(maxPower) : 1000;
			break;
		case ELECTRICAL_POWER:
			result = maxPower != null ? Double.valueOf(maxPower) : 1000;
			break;
		case ELECTRICAL_ENERGY:
		case PULSE_ELECTRIC_METER:
			// Energy-only and pulse meters have no power boundary, so null is returned for them.
			result = null;
			break;
		case MIXED_ELECTRIC_METER:
			
			result = maxPower != null ? Double.valueOf(maxPower) : 1000;
			break;
		default:
			// Any other item type fails with IllegalStateException.
			throw new IllegalStateException("Device no handled.");
		}
		return result;
	}

	public static Double getMinBoundaryPower() {
		return 0D;
	}

	/**
	 * Same pattern as getMaxBoundaryPower but with the per-day maximum metadata value, falling
	 * back to 0.0 when it is missing. Energy and pulse types give null, and unknown types throw.
	 */
	public static Double getMaxDevisePerDayValue(Device device) {
		Double result = null;
		String maxPower = getMetadataValue(device,
				MetadataEnum.MIXED_ELECTRIC_METER_MAXIMUM_DEVISE_PER_DAY);

		switch (ItemTypeEnum.getById(device.objectType)) {
		case ELECTRIC_METER:
		case SUB_ELECTRIC_METER:
		case PRODUCTION_ELECTRIC_METER:
			result = maxPower != null ? Double.valueOf(maxPower) : 0;
			break;
		case ELECTRICAL_POWER:
			result = maxPower != null ? Double.valueOf(maxPower) : 0;
			break;
		case ELECTRICAL_ENERGY:
		case PULSE_ELECTRIC_METER:
			result = null;
			break;
		case MIXED_ELECTRIC_METER:
			result = maxPower != null ? Double.valueOf(maxPower) : 0;
			break;
		default:
			throw new IllegalStateException("Device no handled.");
		}
		return result;
	}
	
	/**
	 * Returns null when the device has no measure or the history service reports
	 * NotConnectedException; otherwise it returns the trend computed by EnergyUtils.
	 */
	protected Double getTrendValue() {
		if (hasMeasure()) {
			// Get the current server time
			Calendar calendar = serverTimeService.getCurrentServerTime();
			// The clone is required because calendar.add mutates the calendar in place; without it
			// both periods would point to yesterday.
			Calendar today = (Calendar) calendar.clone();

			// Calculate yesterday calendar
			calendar.add(Calendar.DAY_OF_MONTH, -1);

			try {
				// For example, if the server time is the 15th, the today period is built on the
				// 15th and the day period on the 14th, both in watt-hours.
				return EnergyUtils.getCurrentTrend(historyService,
						serverTimeService, getMeasureType(),
						UnitEnum.WATT_HOUR, dataObject, null,
						// Period for today
						new Period(today,
								MeasureZoomMode.MEASURE_ZOOM_MODE_TODAY),
						// Period for yesterday
						new Period(calendar, MeasureZoomMode.MEASURE_ZOOM_MODE_DAY));
			} catch (NotConnectedException e) {
			}
		}
		return null;
	}

}
