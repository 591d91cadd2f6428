/*
 * Builds the water-meter variant of an energy device view by reusing the inherited energy layout
 * and changing only which parts are shown. Each override casts energyViewBuilderHelper to
 * WaterMeterViewBuilderHelper and asks it whether the device reports flow, reports volume or uses
 * a leakage alert threshold. Flow controls the gauge and hides the total-consumption block. Volume
 * controls the today-consumption block and the consumption info button. Each prepare override runs
 * the superclass version first and then adjusts the views it set up.
 */
package com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.energy;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.AlertThresholdLeakageEnum;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.energy.WaterMeterViewBuilderHelper;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.energy.abstr.AbstractEnergyViewBuilder;
import com.welvera.android.domovea.utils.UnitEnum;

import java.util.Map;

public class WaterMeterViewBuilder extends AbstractEnergyViewBuilder {


	public WaterMeterViewBuilder(Device dataObject, ViewBuilderArgs args) {
		super(dataObject, args);

		// Every cast elsewhere in this class depends on the helper being this type, so replacing
		// this assignment with another helper would make those casts throw ClassCastException.
		energyViewBuilderHelper = new WaterMeterViewBuilderHelper(dataObject,
				commandService,
				statusService,
				statusListener, imageWorker, resources, historyService,
				serverTimeService,
				historyListener, asyncTaskCleaner, context);
	}

	@Override
	public int getViewModelType() {
		return DataObjectViewBuilderTypeEnum.WATER_METER_VIEWMODEL_TYPE;
	}

	@Override
	protected void prepareStatePartForDetailView(View v) {
		super.prepareStatePartForDetailView(v);
		// The icon is hidden only when the threshold is ALERT_NOT_USED. setThresholdStatus applies
		// the same rule, so the two must stay in step.
		if (((WaterMeterViewBuilderHelper) energyViewBuilderHelper)
				.getAlertThreshold() == AlertThresholdLeakageEnum.ALERT_NOT_USED) {
			thresholdStatus.setVisibility(View.GONE);
		} else {
			thresholdStatus.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void prepareTotalConsumption(View v) {
		super.prepareTotalConsumption(v);
		// With flow present, both the total text and its layout are removed. Without flow,
		// whatever visibility the superclass set is kept.
		if (((WaterMeterViewBuilderHelper) energyViewBuilderHelper).hasFlow()) {
			energyTotalConsoValueText.setVisibility(View.GONE);
			totalEnergyLayout.setVisibility(View.GONE);
		}

	}

	@Override
	protected void prepareTodayConsumptionAndTariff(View v) {
		super.prepareTodayConsumptionAndTariff(v);
		if (((WaterMeterViewBuilderHelper) energyViewBuilderHelper)
				.hasVolume()) {
			energyLayout.setVisibility(View.VISIBLE);
			energyInstantConsoView.setVisibility(View.VISIBLE);
			energyInstantCostValueText.setVisibility(View.VISIBLE);
			energyInstantConsoValueText.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the space these blocks take, so the surrounding
			// layout does not shift.
			energyLayout.setVisibility(View.INVISIBLE);
			v.findViewById(R.id.today_consumption_layout).setVisibility(
					View.INVISIBLE);
		}

	}

	@Override
	protected void prepareEnergyGauge(View v) {
		super.prepareEnergyGauge(v);
		initGauge();
	}

	private void initGauge() {
		if (((WaterMeterViewBuilderHelper) energyViewBuilderHelper).hasFlow()) {
			// The gauge is split into ten steps over the helper's flow bounds. It keeps its
			// current reading and is shown in liters per second.
			gauge.setStepsNumber(10, true);
			Float gaugeMinPower = new Float(
					WaterMeterViewBuilderHelper.getMinBoundaryFlow().doubleValue());
			Float gaugeMaxPower = new Float(
					WaterMeterViewBuilderHelper.getMaxBoundaryFlow(dataObject).doubleValue());
			gauge.init(gaugeMinPower, gaugeMaxPower, gauge.getCurrentValue(),
					false, getGaugeMode());
			gauge.setCurrentUnit(UnitEnum.LITER_PER_SECOND, false);
			gauge.setDrawableReferenceEnergyType(
					R.drawable.state_energy_water, true);
			gauge.setVisibility(View.VISIBLE);
		} else {
			gauge.setVisibility(View.GONE);
		}
	}

	@Override
	public void reinitGauge(Map<Integer, String> newMetadatas) {
		// Incoming entries overwrite existing keys before initGauge runs, so getMaxBoundaryFlow
		// reads the updated metadata when it recomputes the range.
		dataObject.metadata.putAll(newMetadatas);

		initGauge();
	}

	@Override
	public void setThresholdStatus(Boolean thresholdStatus) {
		// Does nothing until the status view has been bound. The argument is unboxed below, so a
		// null Boolean would throw.
		if (this.thresholdStatus != null) {
			if (((WaterMeterViewBuilderHelper) energyViewBuilderHelper)
					.getAlertThreshold() == AlertThresholdLeakageEnum.ALERT_NOT_USED) {
				this.thresholdStatus.setVisibility(View.GONE);
			} else {
				this.thresholdStatus.setVisibility(View.VISIBLE);
			}
			// True selects the meter indicator and false selects the off indicator.
			this.thresholdStatus
					.setImageResource(thresholdStatus.booleanValue() ? R.drawable.stateindication_s_meter
							: R.drawable.stateindication_s_off);
		}

	}

	@Override
	public boolean canDisplayPeriodPart() {
		return true;
	}

	@Override
	protected UnitEnum getPopupUnit() {
		return UnitEnum.LITER;
	}

	@Override
	public void handleDetailPartForDetailView() {
		energyViewBuilderHelper.handleDetailPartForDetailView(this);
	}

	/**
	 * Menu buttons customization (hides the consumption info action when
	 * there is no volume).
	 */
	@Override
	public View createActionButtonPart(ViewStub actionsButtonsPartInDetailPart) {
		View actionButtonsView = super
				.createActionButtonPart(actionsButtonsPartInDetailPart);
		ImageButton infoConsumptionButton = (ImageButton) actionButtonsView
				.findViewById(R.id.infoConsumptionbutton);
		// Without volume, the button is made invisible but still takes its place in the button
		// row.
		if (!((WaterMeterViewBuilderHelper) energyViewBuilderHelper).hasVolume()) {
			infoConsumptionButton.setVisibility(View.INVISIBLE);
		}
		return actionButtonsView;
	}
}
