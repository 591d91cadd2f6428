/*
 * Drives list-cell and detail-view display for a gas volume meter. The constructor reads the
 * device's volume display metadata to decide whether the volume count, the flow or both are shown,
 * defaulting to both. hasVolume and hasFlow then switch the cell parts on or off. Status handlers
 * bound to the status service write the volume in cubic meters, the cost and the hourly flow into
 * cell views or an EnergyViewBuilder. The detail handler also keeps the last total count as text
 * for the popup and reruns a retryable trend task at most once per minute.
 */
package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.energy;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.welvera.android.domovea.R;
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

public class GasMeterViewBuilderHelper extends AbstractEnergyViewBuilderHelper {


	public GasMeterViewBuilderHelper(Device dataObject,
			CommandService commandService, StatusService statusService,
			StatusSubsetListenerImpl statusListener,
			InAppBitmapWorker inAppBitmapWorker, Resources resources,
			HistoryService historyService,
			ServerTimeService serverTimeService,
			HistorySubsetListener historySubsetListener,
			AsyncTaskCleaner asyncTaskCleaner, Context context) {
		super(dataObject, commandService, statusService, statusListener,
				inAppBitmapWorker, resources, historyService, serverTimeService,
				historySubsetListener, asyncTaskCleaner, context);
		// Until a status arrives, the popup total shows the zero value formatted for cubic meters.
		this.totalEnergyStringValue = UnitUtils.formatZeroValueForUnit(GAS_UNIT);
		// If the metadata map is null or lacks the display key, the mode falls back to
		// COUNT_AND_FLOW; otherwise it is looked up by name.
		final String stringVolumeDisplay = getNullableMetadataValue(dataObject, MetadataEnum.VOLUME_METER_DISPLAY);
		this.volumeMeterDisplayEnum = 	
			stringVolumeDisplay == null ?
				VolumeDisplayTypeEnum.COUNT_AND_FLOW :
			VolumeDisplayTypeEnum.getByName(stringVolumeDisplay);
	}

	@Override
	protected int getCommandPartForCellViewLayout() {
		return
		R.layout.mobile_common_devices_viewmodel_impl_energy_command_gas_mixed_part_cell;
	}

	@Override
	protected boolean hasEnergy() {
		// Energy follows the display mode, so it is true only for COUNT_AND_FLOW or ONLY_COUNT.
		return hasVolume();
	}

	@Override
	public String getTotalPopupEnergyStringValue() {
		// Returns the text last written by the detail handler, or the formatted zero set in the
		// constructor.
		return totalEnergyStringValue;
	}

	@Override
	public String getPopupTitle() {
		return resources.getString(R.string.energy_gas_consumption);
	}

	@Override
	public String getPopupMessage() {
		return resources.getString(R.string.energy_total_consumption);
	}

	@Override
	protected boolean hasPower() {
		return false;
	}

	@Override
	protected EnergyStatusPartViewHolder createEnergyStatusPartviewHolder(
			View energyStatusPartViewHolder) {
		EnergyStatusPartViewHolder holder = new EnergyStatusPartViewHolder();
		// All views are looked up, including the layout1 and layout2 containers, because the
		// visibility method toggles them as whole groups.
		holder.energyInstantConsoView = energyStatusPartViewHolder
				.findViewById(R.id.energy_instant_conso);
		holder.energyTypeView = energyStatusPartViewHolder
				.findViewById(R.id.energy_type);
		holder.energyInstantConsoValueText = (TextView) energyStatusPartViewHolder
				.findViewById(R.id.energy_instant_conso_value);
		holder.energyInstantCostValueText = (TextView) energyStatusPartViewHolder
				.findViewById(R.id.energy_instant_cost_value);
		holder.energyTypeValueText = (TextView) energyStatusPartViewHolder
				.findViewById(R.id.energy_type_value);
		holder.layout1 = energyStatusPartViewHolder.findViewById(R.id.layout_1);
		holder.layout2 = energyStatusPartViewHolder.findViewById(R.id.layout_2);

		return holder;
	}

	protected void setStatePartForCellViewVisibility(
			EnergyStatusPartViewHolder energyStatusPartViewHolder) {
		// The volume group (consumption views and layout2) and the flow group (type views and
		// layout1) are toggled independently; for example, ONLY_FLOW hides the volume group and
		// shows the flow group.
		if (hasVolume()) {
			energyStatusPartViewHolder.energyInstantConsoView.setVisibility(View.VISIBLE);
			energyStatusPartViewHolder.energyInstantConsoValueText.setVisibility(View.VISIBLE);
			energyStatusPartViewHolder.energyInstantCostValueText.setVisibility(View.VISIBLE);
			energyStatusPartViewHolder.layout2.setVisibility(View.VISIBLE);
		} else {
			energyStatusPartViewHolder.layout2.setVisibility(View.GONE);
			energyStatusPartViewHolder.energyInstantConsoView.setVisibility(View.GONE);
			energyStatusPartViewHolder.energyInstantConsoValueText.setVisibility(View.GONE);
			energyStatusPartViewHolder.energyInstantCostValueText.setVisibility(View.GONE);
		}
		if (hasFlow()) {
			energyStatusPartViewHolder.energyTypeView.setVisibility(View.VISIBLE);
			energyStatusPartViewHolder.energyTypeValueText.setVisibility(View.VISIBLE);
			energyStatusPartViewHolder.layout1.setVisibility(View.VISIBLE);
		} else {
			energyStatusPartViewHolder.layout1.setVisibility(View.GONE);
			energyStatusPartViewHolder.energyTypeView.setVisibility(View.GONE);
			energyStatusPartViewHolder.energyTypeValueText.setVisibility(View.GONE);
		}
	}


	@Override
    public View inflateTrendPartInDetailPart(final ViewStub trendPart, int position) {
    	// Without a measure, nothing is inflated, trendPartViewHolder is not assigned and null is
    	// returned, so the detail handler skips trend loading.
    	if (hasMeasure()) {

    		trendPart.setLayoutResource(R.layout.
    				mobile_common_device_viewmodel_impl_energy_trendpartindetailpart);
        	final View convertView = trendPart.inflate();

        	trendPartViewHolder = new TrendPartViewHolder();
        	trendPartViewHolder.trendView = (TrendView) convertView
        			.findViewById(R.id.trend);
        	
        	// The trend task is registered with the cleaner only when a trend part exists, which
        	// is also the only case in which the handlers execute it.
        	asyncTaskCleaner.bind(loadTrendAsyncTask);
        	
        	return convertView;
        }
        return null;
    }
	
	protected void setStatePartForCellViewVisibility(StatusPartViewHolder statusPartViewHolder) {
		// INVISIBLE, not GONE, hides the indicator while keeping its space in the layout.
		statusPartViewHolder.statusThreshold.setVisibility(View.INVISIBLE);
	}


	
	
	@Override
	protected StatusHandlerPattern createEnergyStatusHandlerForCellView() {
		// The callbacks write to the helper's energyStatusPartViewHolder field rather than to the
		// holder argument they receive.
		return 	new StatusHandlerPattern<StatusVolumeMeterDevice, EnergyStatusPartViewHolder, BaseIdentifier>() {
			
	    	@Override
			protected void handleHolderRecycling(EnergyStatusPartViewHolder holder) {
	    		setStatePartForCellViewVisibility(energyStatusPartViewHolder);
			}
			
			@Override
			protected void handleStatus(EnergyStatusPartViewHolder holder, StatusVolumeMeterDevice status) {
				tariffs = status.tariffs;
				
		    	// Each text view is null-checked because findViewById returns null when an id is
		    	// missing from the inflated layout.
		    	if (energyStatusPartViewHolder.energyInstantConsoValueText != null) {
		    		energyStatusPartViewHolder.energyInstantConsoValueText.setText(UnitUtils.formatUnit(status.volumeCount, GAS_UNIT));
		    	}
		    	if (energyStatusPartViewHolder.energyInstantCostValueText != null) {
		    		// The cost is computed against server time, formatted as currency, and then
		    		// followed by the currency symbol.
		    		energyStatusPartViewHolder.energyInstantCostValueText.setText(
		    				UnitUtils.formatUnit(status.getTotalCost(serverTimeService), UnitEnum.CURRENCY) + UnitUtils.getCurrencySymbol());
		    	}
		    	if (energyStatusPartViewHolder.energyTypeValueText != null) {
		    		energyStatusPartViewHolder.energyTypeValueText.setText(UnitUtils.formatUnit(status.flow, GAS_UNIT_BY_HOUR));
		    	}
			}
	
			@Override
			protected void handleDefaultStatus(EnergyStatusPartViewHolder holder) {
				if (energyStatusPartViewHolder.energyInstantConsoValueText != null) {
		    		// The cast picks which formatUnit overload receives the null value.
		    		energyStatusPartViewHolder.energyInstantConsoValueText.setText(UnitUtils.formatUnit((Double) null, GAS_UNIT));
		    	}
		    	if (energyStatusPartViewHolder.energyInstantCostValueText != null) {
		    		energyStatusPartViewHolder.energyInstantCostValueText.setText(
		    				UnitUtils.formatUnit((Double) null, UnitEnum.CURRENCY) + UnitUtils.getCurrencySymbol());
		    	}
		    	if (energyStatusPartViewHolder.energyTypeValueText != null) {
		    		energyStatusPartViewHolder.energyTypeValueText.setText(UnitUtils.formatUnit((Double) null, GAS_UNIT_BY_HOUR));
		    	}
			}
		};
	}

	@Override
	protected StatusHandlerPattern createStatusHandlerForCellView(
			final StatusPartViewHolder statusPartViewHolder) {
		return new StatusHandlerPattern<StatusVolumeMeterDevice, StatusPartViewHolder, BaseIdentifier>() {

			@Override
			protected void handleHolderRecycling(StatusPartViewHolder holder) {
				// A gas meter shows no threshold, so every callback keeps the indicator invisible.
				holder.statusThreshold.setVisibility(View.INVISIBLE);
			}

			@Override
			protected void handleStatus(StatusPartViewHolder holder,
					StatusVolumeMeterDevice status) {
				holder.statusThreshold.setVisibility(View.INVISIBLE);
			}

			@Override
			protected void handleDefaultStatus(StatusPartViewHolder holder) {
				holder.statusThreshold.setVisibility(View.INVISIBLE);
			}
		};
	}
	
	
    private static final UnitEnum GAS_UNIT = UnitEnum.GAS_CUBIC_METER;
    private static final UnitEnum GAS_UNIT_BY_HOUR = UnitEnum.GAS_CUBIC_METER_PER_HOUR;

    public boolean hasVolume() {
    	// equals is called on the constants, so a null display mode makes both hasVolume and
    	// hasFlow return false.
    	return 	
    		VolumeDisplayTypeEnum.COUNT_AND_FLOW.equals(volumeMeterDisplayEnum) ||
    		VolumeDisplayTypeEnum.ONLY_COUNT.equals(volumeMeterDisplayEnum);
	}
	
	
	public boolean hasFlow() {
		return 	
    		VolumeDisplayTypeEnum.COUNT_AND_FLOW.equals(volumeMeterDisplayEnum) ||
    		VolumeDisplayTypeEnum.ONLY_FLOW.equals(volumeMeterDisplayEnum);
	}
	
	
	
	@Override
	public void handleDetailPartForDetailView(final EnergyViewBuilder energyViewBuilder) {
    	StatusHandlerPattern<StatusVolumeMeterDevice, Void, BaseIdentifier> statusHandlerForPart = 
    		new StatusHandlerPattern<StatusVolumeMeterDevice, Void, BaseIdentifier>() {
    		
    		// The timestamp is kept per handler instance and starts at 0, so the first status seen
    		// with a trend holder always triggers a load.
    		private long lastStatusTimestamp = 0;
    		
    		@Override
    		protected void handleHolderRecycling(Void holder) {
    			//nothing 
    		}
    		
    		@Override
    		protected void handleStatus(Void holder, StatusVolumeMeterDevice status) {
    			tariffs = status.tariffs;
    			
    			energyViewBuilder.setCost(status.getTotalCost(serverTimeService));
    			energyViewBuilder.setEnergy(status.volumeCount, GAS_UNIT);
    			energyViewBuilder.setTotalEnergy(status.count, GAS_UNIT);
    			// The popup total text is refreshed from each status's count.
    			totalEnergyStringValue = 
    					UnitUtils.formatUnit(status.count, GAS_UNIT);
    			
    			if (trendPartViewHolder != null) {
    				// Reload the trend at most once per minute
    				if (Calendar.getInstance().getTimeInMillis() - lastStatusTimestamp > 60000) {
    					loadTrendAsyncTask.execute(trendPartViewHolder, status);
    					lastStatusTimestamp = Calendar.getInstance().getTimeInMillis();
    				}
				}
    			// The gas flow is passed to setPower, so the power gauge shows flow.
    			energyViewBuilder.setPower(status.flow);
    			
				if (status.metadatasChanged) {
					dataObject.metadata.putAll(status.newMetadata);
					energyViewBuilder.reinitGauge(status.newMetadata);
				}
    		}
    		
    		@Override
    		protected void handleDefaultStatus(Void holder) {
    			// Without a status, every value is cleared, and the popup total shows the null
    			// formatting for cubic meters.
    			energyViewBuilder.setCost(null);
    			energyViewBuilder.setEnergy(null, GAS_UNIT);
    			energyViewBuilder.setTotalEnergy(null, GAS_UNIT);
    			totalEnergyStringValue = 
    					UnitUtils.formatUnit((Double) null, GAS_UNIT);
    			energyViewBuilder.setPower(null);
    		}
    	};
    	statusHandlerForPart.bind(
    			statusService, 
    			statusListener,
    			BaseIdentifier.parse(dataObject));
    	handleTariffInDetailView();
    	
	}
	
	
	public static Double getMinBoundaryFlow() {
		// The flow range always starts at zero.
		return 0d;
	}
	

	
	
	/**
	 * Without MAXIMUM_FLOW_VALUE metadata the maximum is 10, widened to 10.0; a present value must
	 * parse as a double, or Double.valueOf throws NumberFormatException.
	 */
	public static Double getMaxBoundaryFlow(Device dataObject) {
		final String metadatavalue = 
				getMetadataValue(dataObject, MetadataEnum.MAXIMUM_FLOW_VALUE);
		//Default value	
		return metadatavalue != null ? Double.valueOf(metadatavalue) : 10;
	}
	

	@Override
	protected MeasureHistoryType getMeasureType() {
		return MeasureHistoryType.GAS;
	}
	
    
    
    protected static String getNullableMetadataValue(Device dataObject, MetadataEnum metadata) {
		// Returns null when the map is null, the key is absent or the stored value is null; unlike
		// a plain lookup, it never throws on a null map.
		if (dataObject.metadata != null && dataObject.metadata.containsKey(metadata.id)) {
			return dataObject.metadata.get(metadata.id);
		} else {
			return null;
		}
	}
    
    private final VolumeDisplayTypeEnum volumeMeterDisplayEnum;
	
	
	/**
	 * Each instanciateTask call supplies a new LoadTrendAsyncTask bound to the helper's context
	 * and ignores the given arguments.
	 */
	protected class RetryableLoadTrendAsyncTask extends RetryableAsyncTask<Object, LoadTrendAsyncTask> {


		@Override
		protected LoadTrendAsyncTask instanciateTask(Object... objects) {
			
			return new LoadTrendAsyncTask(context);
		}
	}
	

	/**
	 * A single instance is shared by trend inflation and the detail status handler.
	 */
	protected RetryableLoadTrendAsyncTask loadTrendAsyncTask = new RetryableLoadTrendAsyncTask();

	protected class LoadTrendAsyncTask extends SelfBindedAsyncTask<Object, Void, Double> {
		
		private TrendPartViewHolder holder;
		private StatusVolumeMeterDevice status;
		
		public LoadTrendAsyncTask(Context context) {
			super(context);
		}

		@Override
		protected Double doInBackgroundManaged(Object... objects) throws Throwable {
			// The task expects exactly two arguments: the trend holder first, then the status; any
			// other count throws IllegalStateException.
			if (objects.length != 2) {
				throw new IllegalStateException();
			}
			holder = (TrendPartViewHolder) objects[0];
			status = (StatusVolumeMeterDevice) objects[1];
			
			return getTrendValue();
		}

		@Override
		protected void doPostExecuteWithResult(Double trendValue) {
			super.doPostExecuteWithResult(trendValue);
			// A null trend, such as when the service is not connected, is passed to the view as
			// null.
			if (trendValue != null) {
    			holder.trendView
				.setTrendValue(trendValue, UnitEnum.PERCENTAGE, false);
			} else {
				holder.trendView
				.setTrendValue(null, UnitEnum.PERCENTAGE, false);
			}
		}
	}


	/**
	 * Compares today (server time) against the whole of yesterday (server time minus one day).
	 * Returns null when the device has no measure or the service is not connected.
	 */
	protected Double getTrendValue() {
		Double value = null;
		if (hasMeasure()) {
			// Example: at server time 10:00 on the 3rd, yesterday's period is built from 10:00 on
			// the 2nd with the whole-day zoom, while today uses a fresh server time with the today
			// zoom.
			final Calendar calendarYesterday = serverTimeService.getCurrentServerTime();
			calendarYesterday.add(Calendar.DAY_OF_MONTH, -1);
			try {
				value = EnergyUtils.getCurrentTrend(historyService, serverTimeService, getMeasureType(),
        				UnitEnum.GAS_CUBIC_METER, dataObject, null, new Period(serverTimeService.getCurrentServerTime(),
        				MeasureZoomMode.MEASURE_ZOOM_MODE_TODAY),
        					new Period(calendarYesterday, MeasureZoomMode.MEASURE_ZOOM_MODE_DAY));
			} catch (NotConnectedException e) {
				//Ignore silently
			}
		} 
		return value;
	}
}
