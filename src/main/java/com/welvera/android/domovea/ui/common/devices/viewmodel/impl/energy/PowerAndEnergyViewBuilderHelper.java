/*
 * Fills the power-and-energy variant of the electric energy helper by reporting both energy and
 * power, picking the mixed command cell layout and looking up and showing the energy status views.
 * In the detail view it first runs the inherited detail handling, then binds a status handler for
 * the device's identifier that pushes cost, energy, total energy, threshold and power into the
 * EnergyViewBuilder, or clears them when no status is available. Each status also replaces the
 * inherited tariffs and the cached total energy text. Tariff handling is started only after the
 * status handler is bound.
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
import com.welvera.android.domovea.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.ui.common.support.tools.image.InAppBitmapWorker;
import com.welvera.android.domovea.ui.common.support.tools.task.AsyncTaskCleaner;
import com.welvera.android.domovea.utils.UnitEnum;

public class PowerAndEnergyViewBuilderHelper extends AbstractElectricEnergyViewBuilderHelper {

	public PowerAndEnergyViewBuilderHelper(Device dataObject, CommandService commandService,
			StatusService statusService, StatusSubsetListenerImpl statusListener, InAppBitmapWorker imageWorker,
			Resources r, HistoryService historyService, ServerTimeService serverTimeService,
			HistorySubsetListener historyListener, AsyncTaskCleaner asyncTaskCleaner, Context context) {
		super(dataObject, commandService, statusService, statusListener, imageWorker, r, historyService,
				serverTimeService, historyListener, asyncTaskCleaner, context);
	}

	/**
	 * Both hasEnergy and hasPower return true, so this helper takes both the energy and the power
	 * paths wherever the inherited code checks them.
	 */
	@Override
	protected boolean hasEnergy() {
		return true;
	}

	@Override
	protected boolean hasPower() {
		return true;
	}

	@Override
	protected int getCommandPartForCellViewLayout() {
		return R.layout.mobile_common_devices_viewmodel_impl_energy_command_mixed_part_cell;
	}

	/**
	 * Forces every energy status view to VISIBLE, whatever visibility the layout gave it.
	 */
	@Override
	protected void setStatePartForCellViewVisibility(EnergyStatusPartViewHolder statusHolder) {
		statusHolder.energyInstantConsoView.setVisibility(View.VISIBLE);
		statusHolder.energyInstantConsoValueText.setVisibility(View.VISIBLE);
		statusHolder.energyInstantCostValueText.setVisibility(View.VISIBLE);
		statusHolder.energyTypeView.setVisibility(View.VISIBLE);
		statusHolder.energyTypeValueText.setVisibility(View.VISIBLE);
	}

	@Override
	protected void setStatePartForCellViewVisibility(StatusPartViewHolder statusHolder) {
		statusHolder.statusThreshold.setVisibility(View.VISIBLE);
	}

	/**
	 * Each lookup depends on the ids existing in the inflated cell layout; an id that is absent
	 * leaves its holder field null.
	 */
	@Override
	protected EnergyStatusPartViewHolder createEnergyStatusPartviewHolder(View view) {
		EnergyStatusPartViewHolder ret = new EnergyStatusPartViewHolder();
		ret.energyInstantConsoView = view.findViewById(R.id.energy_instant_conso);
		ret.energyTypeView = view.findViewById(R.id.energy_type);

		ret.energyInstantConsoValueText = (TextView) view.findViewById(R.id.energy_instant_conso_value);
		ret.energyInstantCostValueText = (TextView) view.findViewById(R.id.energy_instant_cost_value);
		ret.energyTypeValueText = (TextView) view.findViewById(R.id.energy_type_value);

		return ret;
	}

	/**
	 * The value comes from the detail-view status handler below, so it reflects the last status or
	 * default status handled there.
	 */
	@Override
	public String getTotalPopupEnergyStringValue() {
		return totalEnergyStringValue;
	}

	@Override
	public void handleDetailPartForDetailView(final EnergyViewBuilder energyViewBuilder) {
		// The inherited detail handling runs before this status pattern is bound.
		super.handleDetailPartForDetailView(energyViewBuilder);

		// --- status pattern
		StatusHandlerPattern<AbstractElectricStatus, Void, BaseIdentifier> statusPattern = new StatusHandlerPattern<AbstractElectricStatus, Void, BaseIdentifier>() {

			@Override
			protected void handleHolderRecycling(Void objectToEnrich) {
				// nothing to do
			}

			// Updates the builder and the helper's shared fields from one status; the object to
			// enrich is Void because nothing per holder is filled.
			@Override
			protected void handleStatus(Void objectToEnrich, AbstractElectricStatus status) {

				// Replaces the inherited tariffs with the ones carried by this status.
				tariffs = status.tariffs;

				energyViewBuilder.setCost(status.getTotalCost(serverTimeService));
				energyViewBuilder.setEnergy(status.energy, UnitEnum.WATT_HOUR);
				energyViewBuilder.setTotalEnergy(status.totalEnergy, UnitEnum.WATT_HOUR);
				// Cached as formatted text so the total energy popup can show it without
				// reformatting.
				totalEnergyStringValue = UnitUtils.formatUnit(status.totalEnergy, UnitEnum.WATT_HOUR);
				// The trend is loaded only when a trend holder exists, and it is given this
				// status.
				if (trendPartViewHolder != null) {
					loadTrendAsyncTask.execute(trendPartViewHolder, status);
				}

				energyViewBuilder.setThresholdStatus(status.thresholdStatus);

				energyViewBuilder.setPower(status.power);

				// refresh the device metadata
				if (status.metadatasChanged) {
					dataObject.metadata.putAll(status.newMetadata);
					energyViewBuilder.reinitGauge(status.newMetadata);
				}
			}

			// Resets every value the status branch sets except tariffs, metadata and the trend,
			// using null for amounts and false for the threshold.
			@Override
			protected void handleDefaultStatus(Void objectToEnrich) {
				energyViewBuilder.setCost(null);
				energyViewBuilder.setEnergy(null, UnitEnum.WATT_HOUR);
				energyViewBuilder.setTotalEnergy(null, UnitEnum.WATT_HOUR);
				// The cast fixes which formatUnit overload receives the null, giving the same
				// placeholder path as a missing total energy.
				totalEnergyStringValue = UnitUtils.formatUnit((Double) null, UnitEnum.WATT_HOUR);

				energyViewBuilder.setThresholdStatus(false);

				energyViewBuilder.setPower(null);
			}
		};

		// lauch the status pattern
		statusPattern.bind(statusService, statusListener, BaseIdentifier.parse(dataObject));

		// let's handle tariffs now
		handleTariffInDetailView();
	}
}
