/*
 * Builds the list cell and detail views for a water meter device and keeps them in step with its
 * status updates. The volume display mode, read once from device metadata at construction, decides
 * which parts are shown: count (volume and cost), flow, or both. Status handlers built here fill
 * text views, the threshold icon and the detail gauge, and merge any new metadata into the device.
 * In the detail view, a status update can also start a background task that compares today's
 * consumption with yesterday's and shows the result as a percentage trend.
 */
package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.energy;

import Welvera.Open.Common.CommunicationLayer.ContractsV2.Subscription;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.SubscriptionV2;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.AlertThresholdLeakageEnum;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.connector.common.MetadataEnum;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.history.HistoryService;
import com.welvera.android.domovea.services.history.MeasureHistoryType;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.services.status.energy.StatusVolumeMeterDevice;
import com.welvera.android.domovea.services.time.ServerTimeService;
import com.welvera.android.domovea.ui.common.devices.tools.HistorySubsetListener;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.energy.abstr.AbstractEnergyViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.ui.common.measure.MeasureZoomMode;
import com.welvera.android.domovea.ui.common.measure.Period;
import com.welvera.android.domovea.ui.common.multienergy.utils.EnergyUtils;
import com.welvera.android.domovea.ui.common.multienergy.utils.VolumeDisplayTypeEnum;
import com.welvera.android.domovea.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.ui.common.support.tools.image.InAppBitmapWorker;
import com.welvera.android.domovea.ui.common.support.tools.task.AsyncTaskCleaner;
import com.welvera.android.domovea.ui.common.support.tools.task.RetryableAsyncTask;
import com.welvera.android.domovea.ui.common.support.tools.task.SelfBindedAsyncTask;
import com.welvera.android.domovea.utils.UnitEnum;

import java.util.Calendar;

public class WaterMeterViewBuilderHelper extends AbstractEnergyViewBuilderHelper {

  /**
   * Fixed for the lifetime of the helper; getAlertThreshold instead rereads the live metadata on
   * every call.
   */
  private final VolumeDisplayTypeEnum volumeMeterDisplayEnum;

  public WaterMeterViewBuilderHelper(Device dataObject, CommandService commandService, StatusService statusService,
    StatusSubsetListenerImpl statusListener, InAppBitmapWorker imageWorker, android.content.res.Resources resources,
    HistoryService historyService, ServerTimeService serverTimeService, HistorySubsetListener historyListener,
    AsyncTaskCleaner asyncTaskCleaner, Context context) {
    super(dataObject, commandService, statusService, statusListener, imageWorker, resources, historyService, serverTimeService,
      historyListener, asyncTaskCleaner, context);
    // Starts the popup total at a formatted zero in liters, so the popup has a value before the
    // first status arrives.
    totalEnergyStringValue = UnitUtils.formatZeroValueForUnit(UnitEnum.LITER);
    String volumeMeterDisplayStr = getNullableMetadataValue(dataObject, MetadataEnum.VOLUME_METER_DISPLAY);
    // With no display metadata the meter shows both count and flow. Otherwise the name is mapped
    // through getByName.
    volumeMeterDisplayEnum = volumeMeterDisplayStr == null ? VolumeDisplayTypeEnum.COUNT_AND_FLOW : VolumeDisplayTypeEnum
      .getByName(volumeMeterDisplayStr);
  }

  /**
   * Returns whether leakage alerting applies. A meter showing only the count never uses the
   * leakage threshold. Otherwise a missing threshold entry means ALERT_NOT_USED.
   */
  public AlertThresholdLeakageEnum getAlertThreshold() {
    // Reads the device metadata directly rather than the cached display field, so metadata merged
    // in by the status handlers changes the result on the next call.
    VolumeDisplayTypeEnum displayWaterEnum = VolumeDisplayTypeEnum.getByName(dataObject.metadata
      .get(MetadataEnum.VOLUME_METER_DISPLAY.id));
    AlertThresholdLeakageEnum atle;
    if (displayWaterEnum == VolumeDisplayTypeEnum.ONLY_COUNT) {
      atle = AlertThresholdLeakageEnum.ALERT_NOT_USED;
    } else {
      String alertThresoldLeakage = getNullableMetadataValue(dataObject, MetadataEnum.ALERT_THRESHOLD_LEAKAGE);
      atle = alertThresoldLeakage == null ? AlertThresholdLeakageEnum.ALERT_NOT_USED : AlertThresholdLeakageEnum
        .getByName(alertThresoldLeakage);
    }
    return atle;
  }

  @Override
  protected EnergyStatusPartViewHolder createEnergyStatusPartviewHolder(View view) {
    // Looks up the cell's energy views once so the status handler can update them without further
    // view lookups.
    EnergyStatusPartViewHolder energyStatusPartViewHolder = new EnergyStatusPartViewHolder();
    energyStatusPartViewHolder.energyInstantConsoView = view.findViewById(R.id.energy_instant_conso);
    energyStatusPartViewHolder.energyTypeView = view.findViewById(R.id.energy_type);
    energyStatusPartViewHolder.energyInstantConsoValueText = (TextView) view.findViewById(R.id.energy_instant_conso_value);
    energyStatusPartViewHolder.energyInstantCostValueText = (TextView) view.findViewById(R.id.energy_instant_cost_value);
    energyStatusPartViewHolder.energyTypeValueText = (TextView) view.findViewById(R.id.energy_type_value);
    energyStatusPartViewHolder.layout1 = view.findViewById(R.id.layout_1);
    energyStatusPartViewHolder.layout2 = view.findViewById(R.id.layout_2);
    return energyStatusPartViewHolder;
  }

  @Override
  protected int getCommandPartForCellViewLayout() {
    return R.layout.mobile_common_devices_viewmodel_impl_energy_command_water_mixed_part_cell;
  }

  @Override
  public String getTotalPopupEnergyStringValue() {
    return totalEnergyStringValue;
  }

  @Override
  public String getPopupTitle() {
    return isProductionMode() ? resources.getString(R.string.energy_water_production) : resources
      .getString(R.string.energy_water_consumption);
  }

  @Override
  public String getPopupMessage() {
    return isProductionMode() ? resources.getString(R.string.energy_total_production) : resources
      .getString(R.string.energy_total_consumption);
  }

  /**
   * Volume controls the count, cost and second layout row, and flow controls the flow value and
   * first row. For example, ONLY_FLOW hides the count and cost row and shows only the flow row.
   */
  protected void setStatePartForCellViewVisibility(EnergyStatusPartViewHolder energyStatusPartViewHolder) {
    if (hasVolume()) {
      energyStatusPartViewHolder.energyInstantConsoView.setVisibility(View.VISIBLE);
      energyStatusPartViewHolder.energyInstantConsoValueText.setVisibility(View.VISIBLE);
      energyStatusPartViewHolder.energyInstantCostValueText.setVisibility(View.VISIBLE);
      energyStatusPartViewHolder.layout2.setVisibility(View.VISIBLE);
    } else {
      energyStatusPartViewHolder.energyInstantConsoView.setVisibility(View.GONE);
      energyStatusPartViewHolder.energyInstantConsoValueText.setVisibility(View.GONE);
      energyStatusPartViewHolder.energyInstantCostValueText.setVisibility(View.GONE);
      energyStatusPartViewHolder.layout2.setVisibility(View.GONE);
    }
    if (hasFlow()) {
      energyStatusPartViewHolder.energyTypeView.setVisibility(View.VISIBLE);
      energyStatusPartViewHolder.energyTypeValueText.setVisibility(View.VISIBLE);
      energyStatusPartViewHolder.layout1.setVisibility(View.VISIBLE);
    } else {
      energyStatusPartViewHolder.energyTypeView.setVisibility(View.GONE);
      energyStatusPartViewHolder.energyTypeValueText.setVisibility(View.GONE);
      energyStatusPartViewHolder.layout1.setVisibility(View.GONE);
    }
  }

  /**
   * On recycling, an unused threshold is GONE, so it takes no space. handleStatus later uses
   * INVISIBLE, which keeps its space.
   */
  protected void setStatePartForCellViewVisibility(StatusPartViewHolder statusPartViewHolder) {
    if (getAlertThreshold() == AlertThresholdLeakageEnum.ALERT_NOT_USED) {
      statusPartViewHolder.statusThreshold.setVisibility(View.GONE);
    } else {
      statusPartViewHolder.statusThreshold.setVisibility(View.VISIBLE);
    }
  }

  @Override
  protected StatusHandlerPattern createEnergyStatusHandlerForCellView() {
    // Handler for the cell's energy part. Each update also keeps the latest tariffs on the helper.
    return new StatusHandlerPattern<StatusVolumeMeterDevice, EnergyStatusPartViewHolder, BaseIdentifier>() {
      @Override
      protected void handleHolderRecycling(EnergyStatusPartViewHolder holder) {
        setStatePartForCellViewVisibility(energyStatusPartViewHolder);
      }

      @Override
      protected void handleStatus(EnergyStatusPartViewHolder holder, StatusVolumeMeterDevice status) {
        // Keeps tariffs from the latest status; the status's own total-cost calculation also uses
        // the server time.
        tariffs = status.tariffs;
        if (energyStatusPartViewHolder.energyInstantConsoValueText != null) {
          energyStatusPartViewHolder.energyInstantConsoValueText.setText(UnitUtils.formatUnit(status.volumeCount,
            UnitEnum.LITER));
        }
        if (energyStatusPartViewHolder.energyInstantCostValueText != null) {
          // Cost is formatted as a currency amount with the currency symbol appended, so the two
          // are joined without a separator.
          energyStatusPartViewHolder.energyInstantCostValueText.setText(UnitUtils.formatUnit(
            status.getTotalCost(serverTimeService), UnitEnum.CURRENCY)
            + UnitUtils.getCurrencySymbol());
        }
        if (energyStatusPartViewHolder.energyTypeValueText != null) {
          // Flow is shown in liters per second in the view named for energy type.
          energyStatusPartViewHolder.energyTypeValueText.setText(UnitUtils.formatUnit(status.flow,
            UnitEnum.LITER_PER_SECOND));
        }
      }

      @Override
      protected void handleDefaultStatus(EnergyStatusPartViewHolder holder) {
        // Without a status, each field shows whatever formatUnit produces for a null value in its
        // unit.
        if (energyStatusPartViewHolder.energyInstantConsoValueText != null) {
          energyStatusPartViewHolder.energyInstantConsoValueText.setText(UnitUtils.formatUnit((Double) null, UnitEnum.LITER));
        }
        if (energyStatusPartViewHolder.energyInstantCostValueText != null) {
          energyStatusPartViewHolder.energyInstantCostValueText.setText(UnitUtils.formatUnit((Double) null,
            UnitEnum.CURRENCY)
            + UnitUtils.getCurrencySymbol());
        }
        if (energyStatusPartViewHolder.energyTypeValueText != null) {
          energyStatusPartViewHolder.energyTypeValueText.setText(UnitUtils.formatUnit((Double) null,
            UnitEnum.LITER_PER_SECOND));
        }
      }
    };
  }

  @Override
  public View inflateTrendPartInDetailPart(ViewStub trendPart, int layoutId) {
    View view = null;
    // The trend part is inflated only for meters that have measures. Otherwise null is returned
    // and trendPartViewHolder stays null, which stops the detail handler from loading trends.
    if (hasMeasure()) {
      trendPart.setLayoutResource(R.layout.mobile_common_device_viewmodel_impl_energy_trendpartindetailpart);
      view = trendPart.inflate();
      trendPartViewHolder = new TrendPartViewHolder();
      trendPartViewHolder.trendView = (TrendView) view.findViewById(R.id.trend);
      // Registers the trend task with the cleaner as soon as the view that the task will update
      // exists.
      asyncTaskCleaner.bind(loadTrendAsyncTask);
    }
    return view;
  }

  /**
   * One retryable wrapper per helper; each run gets a new LoadTrendAsyncTask from instanciateTask.
   */
  protected RetryableTrendAsyncTask loadTrendAsyncTask = new RetryableTrendAsyncTask();

  @Override
  protected StatusHandlerPattern createStatusHandlerForCellView(StatusPartViewHolder statusPartViewHolder) {
    return new StatusHandlerPattern<StatusVolumeMeterDevice, StatusPartViewHolder, BaseIdentifier>() {
      @Override
      protected void handleHolderRecycling(StatusPartViewHolder holder) {
        // Resets the icon to the off state so a recycled cell does not show the previous device's
        // alarm.
        holder.statusThreshold.setImageResource(R.drawable.stateindication_s_off);
        setStatePartForCellViewVisibility(holder);
      }

      @Override
      protected void handleStatus(StatusPartViewHolder holder, StatusVolumeMeterDevice status) {
        // The meter icon is shown only for an explicit true threshold status; null and false both
        // show off.
        holder.statusThreshold.setImageResource((status.thresholdStatus != null && status.thresholdStatus.booleanValue()) ? R.drawable.stateindication_s_meter
          : R.drawable.stateindication_s_off);
        if (status.metadatasChanged) {
          // Metadata is merged before the visibility check below, so a changed display mode or
          // leakage threshold applies to this same update.
          dataObject.metadata.putAll(status.newMetadata);
        }
        holder.statusThreshold.setVisibility(getAlertThreshold() == AlertThresholdLeakageEnum.ALERT_NOT_USED ? View.INVISIBLE
          : View.VISIBLE);
      }

      @Override
      protected void handleDefaultStatus(StatusPartViewHolder holder) {
        holder.statusThreshold.setImageResource(R.drawable.stateindication_s_off);
      }
    };
  }

  @Override
  protected boolean hasPower() {
    return false;
  }

  @Override
  protected boolean hasEnergy() {
    return hasVolume();
  }

  public boolean hasVolume() {
    return VolumeDisplayTypeEnum.COUNT_AND_FLOW.equals(volumeMeterDisplayEnum)
      || VolumeDisplayTypeEnum.ONLY_COUNT.equals(volumeMeterDisplayEnum);
  }

  public boolean hasFlow() {
    return VolumeDisplayTypeEnum.COUNT_AND_FLOW.equals(volumeMeterDisplayEnum)
      || VolumeDisplayTypeEnum.ONLY_FLOW.equals(volumeMeterDisplayEnum);
  }

  @Override
  public void handleDetailPartForDetailView(final EnergyViewBuilder energyViewBuilder) {
    StatusHandlerPattern<StatusVolumeMeterDevice, Void, BaseIdentifier> statusHandler =
      new StatusHandlerPattern<StatusVolumeMeterDevice, Void, BaseIdentifier>() {

        // Starts at zero, so the first status with a trend holder always triggers a trend load.
        private long lastStatusTimestamp = 0;

        @Override
        protected void handleHolderRecycling(Void holder) {
        }

        @Override
        protected void handleStatus(Void holder, StatusVolumeMeterDevice status) {
          tariffs = status.tariffs;
          // Volume count is the shown consumption, while the cumulative count is the total and is
          // also cached as the popup text.
          energyViewBuilder.setCost(status.getTotalCost(serverTimeService));
          energyViewBuilder.setEnergy(status.volumeCount, UnitEnum.LITER);
          energyViewBuilder.setTotalEnergy(status.count, UnitEnum.LITER);
          totalEnergyStringValue = UnitUtils.formatUnit(status.count, UnitEnum.LITER);
          // Reload the trend at most once per minute
          if (trendPartViewHolder != null && Calendar.getInstance().getTimeInMillis() - lastStatusTimestamp > 1000 * 60) {
            // Example: a load at 10:00:00 blocks reloads from statuses at 10:00:30 and 10:01:00,
            // and the next status after 10:01:00 starts a new load.
            lastStatusTimestamp = Calendar.getInstance().getTimeInMillis();
            // Passes exactly the holder and the status, the two parameters that LoadTrendAsyncTask
            // checks for.
            loadTrendAsyncTask.execute(trendPartViewHolder, status);
          }
          // The flow value fills the gauge's power slot.
          energyViewBuilder.setPower(status.flow);
          if (status.metadatasChanged) {
            dataObject.metadata.putAll(status.newMetadata);
            // The gauge is rebuilt from the new metadata, which may carry a new maximum flow.
            energyViewBuilder.reinitGauge(status.newMetadata);
          }
          energyViewBuilder.setThresholdStatus(status.thresholdStatus);
        }

        @Override
        protected void handleDefaultStatus(Void holder) {
          // With no status, every value is cleared and the threshold is shown as not triggered.
          energyViewBuilder.setCost(null);
          energyViewBuilder.setEnergy(null, UnitEnum.LITER);
          energyViewBuilder.setTotalEnergy(null, UnitEnum.LITER);
          totalEnergyStringValue = UnitUtils.formatUnit((Double) null, UnitEnum.LITER);
          energyViewBuilder.setThresholdStatus(false);
          energyViewBuilder.setPower(null);
        }
      };
    // Subscribes to status updates for this device; tariff handling runs right after binding.
    statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject));
    handleTariffInDetailView();
  }

  public static Double getMinBoundaryFlow() {
    return 0d;
  }

  /**
   * Upper gauge bound comes from the maximum-flow metadata, else 10. Double.valueOf throws
   * NumberFormatException on a non-numeric value.
   */
  public static Double getMaxBoundaryFlow(Device device) {
    String metadataValue = getMetadataValue(device, MetadataEnum.MAXIMUM_FLOW_VALUE);
    return metadataValue != null ? Double.valueOf(metadataValue) : 10d;
  }

  @Override
  protected MeasureHistoryType getMeasureType() {
    return MeasureHistoryType.WATER;
  }

  /**
   * Only a SubscriptionV2 carries the production flag. A null or other subscription counts as
   * consumption.
   */
  protected boolean isProductionMode() {
    Subscription subscription = historyService.getSubscriptionForDevice(dataObject);
    return subscription != null && subscription instanceof SubscriptionV2 ? ((SubscriptionV2) subscription).IsProduction
      : false;
  }

  /**
   * Returns null when the device has no metadata map or lacks the key.
   */
  protected static String getNullableMetadataValue(Device device, MetadataEnum metadataEnum) {
    return device.metadata != null && device.metadata.containsKey(metadataEnum.id) ? device.metadata.get(metadataEnum.id)
      : null;
  }

  /**
   * Compares today's measures (today zoom) with all of yesterday (day zoom) in liters, using
   * server time rather than device time. The result is null when the meter has no measures or the
   * history service is not connected.
   */
  protected Double getTrendValue() {
    Double result = null;
    if (hasMeasure()) {
      Calendar today = serverTimeService.getCurrentServerTime();
      // Cloned so that shifting back one day leaves the today period untouched.
      Calendar yesterday = (Calendar) today.clone();
      yesterday.add(Calendar.DATE, -1);
      try {
        result = EnergyUtils.getCurrentTrend(historyService, serverTimeService, getMeasureType(), UnitEnum.LITER, dataObject,
          null, new Period(today, MeasureZoomMode.MEASURE_ZOOM_MODE_TODAY), new Period(yesterday,
            MeasureZoomMode.MEASURE_ZOOM_MODE_DAY));
      } catch (NotConnectedException e) {
        // Graceful degrading
      }
    }
    return result;
  }

  protected class RetryableTrendAsyncTask extends RetryableAsyncTask<Object, LoadTrendAsyncTask> {
    @Override
    protected LoadTrendAsyncTask instanciateTask(Object... params) {
      // A new task is made for each run with the helper's context, as an Android AsyncTask can be
      // executed only once.
      return new LoadTrendAsyncTask(context);
    }
  }

  protected class LoadTrendAsyncTask extends SelfBindedAsyncTask<Object, Void, Double> {
    private TrendPartViewHolder holder;
    private StatusVolumeMeterDevice status;

    public LoadTrendAsyncTask(Context context) {
      super(context);
    }

    @Override
    protected Double doInBackgroundManaged(Object... params) throws Throwable {
      // Expects exactly the trend holder and the status, in that order. Any other count fails the
      // task.
      if (params.length != 2) {
        throw new IllegalStateException();
      }
      this.holder = (TrendPartViewHolder) params[0];
      this.status = (StatusVolumeMeterDevice) params[1];
      // The trend is computed on the background thread because it queries the history service.
      return getTrendValue();
    }

    @Override
    protected void doPostExecuteWithResult(Double result) {
      super.doPostExecuteWithResult(result);
      if (result != null) {
        // The production flag decides how the trend is shown. A null result shows an empty trend
        // with production off.
        holder.trendView.setTrendValue(result, UnitEnum.PERCENTAGE, isProductionMode());
      } else {
        holder.trendView.setTrendValue(null, UnitEnum.PERCENTAGE, false);
      }
    }
  }
}
