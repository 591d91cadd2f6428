/*
 * Configures the shared electric-energy helper for a device that reports power but no energy. It
 * uses a power-specific cell layout and keeps the threshold indicator and the power-type views
 * visible. In list cells, a status handler swaps the threshold icon between the meter and off
 * drawables. In the detail view, the superclass part is set up first. A second handler is then
 * bound to the status service for this device's identifier; it pushes threshold, power, tariffs
 * and changed metadata into the EnergyViewBuilder and starts the trend load when a trend holder
 * exists.
 */
package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.energy;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.history.HistoryService;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.services.status.energy.AbstractElectricStatus;
import com.welvera.android.domovea.services.time.ServerTimeService;
import com.welvera.android.domovea.ui.common.devices.tools.HistorySubsetListener;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.energy.abstr.AbstractElectricEnergyViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.ui.common.support.tools.image.InAppBitmapWorker;
import com.welvera.android.domovea.ui.common.support.tools.task.AsyncTaskCleaner;

public class ElectricPowerViewBuilderHelper extends AbstractElectricEnergyViewBuilderHelper {

	public ElectricPowerViewBuilderHelper(Device dataObject,
			CommandService commandService, StatusService statusService,
			StatusSubsetListenerImpl statusListener,
			InAppBitmapWorker imageWorker, Resources resources,
			HistoryService historyService,
			ServerTimeService serverTimeService,
			HistorySubsetListener historyListener,
			AsyncTaskCleaner asyncTaskCleaner, Context context) {
		super(dataObject, commandService, statusService, statusListener,
				imageWorker, resources, historyService, serverTimeService,
				historyListener, asyncTaskCleaner, context);
	}
	
	@Override
	protected int getCommandPartForCellViewLayout() {
		return 
			R.layout.mobile_common_devices_viewmodel_impl_energy_command_power_part_cell;
	}


	/**
	 * Returning false here and true from hasPower marks this variant as power-only, unlike the gas
	 * helper, which derives its flags from metadata.
	 */
	@Override
	protected boolean hasEnergy() {
		return false;
	}


	@Override
	protected boolean hasPower() {
		return true;
	}


	/**
	 * Only the energy type view and its value text are looked up; the holder's other view fields
	 * are not assigned here.
	 */
	@Override
	protected EnergyStatusPartViewHolder createEnergyStatusPartviewHolder(View energyStatusPartViewHolder) {
		EnergyStatusPartViewHolder holder = new EnergyStatusPartViewHolder();
    	holder.energyTypeView = energyStatusPartViewHolder.findViewById(R.id.energy_type);
    	holder.energyTypeValueText = (TextView) energyStatusPartViewHolder.findViewById(R.id.energy_type_value);
    	return holder;
	}
	
	/**
	 * Both power views are made visible on every call, with no metadata check, because a power
	 * device always shows its reading.
	 */
	@Override
	protected void setStatePartForCellViewVisibility(EnergyStatusPartViewHolder energyStatusPartViewHolder) {
		energyStatusPartViewHolder.energyTypeView.setVisibility(View.VISIBLE);
		energyStatusPartViewHolder.energyTypeValueText.setVisibility(View.VISIBLE);
    }
	
	@Override
	protected void setStatePartForCellViewVisibility(
			StatusPartViewHolder statusPartViewHolder) {
		// The threshold indicator stays VISIBLE for this variant; its icon, not its visibility,
		// carries the state.
		statusPartViewHolder.statusThreshold.setVisibility(View.VISIBLE);
	}
	
	@Override
	public StatusHandlerPattern createStatusHandlerForCellView(
			final StatusPartViewHolder statusPartViewHolder) {
		// Each callback writes to the statusPartViewHolder captured by this factory, not to its
		// own holder argument, so a handler instance stays tied to the holder it was created for.
		return new StatusHandlerPattern<AbstractElectricStatus, StatusPartViewHolder, BaseIdentifier>() {

			@Override
			protected void handleHolderRecycling(StatusPartViewHolder holder) {
				// A recycled cell is reset to the off icon and made visible again, so it cannot
				// keep the meter icon of the device it showed before.
				statusPartViewHolder.statusThreshold.setImageResource(R.drawable.stateindication_s_off);
				statusPartViewHolder.statusThreshold.setVisibility(View.VISIBLE);

			}

			@Override
			protected void handleStatus(StatusPartViewHolder holder,
					AbstractElectricStatus status) {
				// thresholdStatus is a nullable Boolean: null and false both give the off icon,
				// and only TRUE gives the meter icon.
				statusPartViewHolder.statusThreshold.setImageResource(
						(status.thresholdStatus != null && status.thresholdStatus) ?
						R.drawable.stateindication_s_meter	: R.drawable.stateindication_s_off);
			}

			@Override
			protected void handleDefaultStatus(StatusPartViewHolder holder) {
				statusPartViewHolder.statusThreshold.setImageResource(R.drawable.stateindication_s_off);
			}
		};
	}

	
	@Override
	public void handleDetailPartForDetailView(final EnergyViewBuilder energyViewBuilder) {
		// The superclass detail part is handled before this handler is bound, so its setup comes
		// first.
		super.handleDetailPartForDetailView(energyViewBuilder);
		
    	StatusHandlerPattern<AbstractElectricStatus, Void, BaseIdentifier> statusHandlerForPart = 
    		new StatusHandlerPattern<AbstractElectricStatus, Void, BaseIdentifier>() {
    		
    		@Override
    		protected void handleHolderRecycling(Void holder) {
    			//nothing 
    		}
    		
    		@Override
    		protected void handleStatus(Void holder, AbstractElectricStatus status) {
    			// Tariffs from the latest status are stored on the helper, so later tariff
    			// handling reads current values.
    			tariffs = status.tariffs;
    			
    			energyViewBuilder.setThresholdStatus(status.thresholdStatus);
    			energyViewBuilder.setPower(status.power);
				
    			// The trend is loaded only once a trend part holder exists, and it reloads on
    			// every status with no time limit, unlike the gas helper.
    			if (trendPartViewHolder != null) {
    				loadTrendAsyncTask.execute(trendPartViewHolder, status);
				}
    			
				// When the status reports changed metadata, the new entries overwrite the same
				// keys in the device's metadata, and the gauge is rebuilt from them.
				if (status.metadatasChanged) {
					dataObject.metadata.putAll(status.newMetadata);
					energyViewBuilder.reinitGauge(status.newMetadata);
				}
    		}
    		
    		@Override
    		protected void handleDefaultStatus(Void holder) {
    			// Without a status, the threshold is shown as false and the power is cleared with
    			// null.
    			energyViewBuilder.setThresholdStatus(false);
    			energyViewBuilder.setPower(null);
    		}
    	};
    	// The handler is bound for the identifier parsed from this device; tariff handling runs
    	// only after binding.
    	statusHandlerForPart.bind(
    			statusService, 
    			statusListener,
    			BaseIdentifier.parse(dataObject));
    	handleTariffInDetailView();
	}
}
