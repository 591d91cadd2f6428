/*
 * Builds the tablet detail view for a water meter on top of AbstractEnergyViewBuilder, with the
 * layout chosen from WaterMeterViewBuilderHelper. A leak threshold icon is shown unless the alert
 * is set to not used. A "today" period block appears when period display is allowed and the meter
 * has a volume. A litres-per-second gauge appears when it has a flow; otherwise a plain
 * total-energy text is shown. The helper receives this builder through
 * handleDetailPartForDetailView, and each value setter writes only to views the prepare methods
 * found, so values sent for a part that was not built are dropped.
 */
package com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.energy;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.AlertThresholdLeakageEnum;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.energy.WaterMeterViewBuilderHelper;
import com.welvera.android.domovea.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.ui.common.support.view.energy.EnergyGaugeView;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.energy.abstr.AbstractEnergyViewBuilder;
import com.welvera.android.domovea.utils.UnitEnum;

import java.util.Map;

public class WaterMeterViewBuilder extends AbstractEnergyViewBuilder {

	public WaterMeterViewBuilder(Device dataObject, ViewBuilderArgs args) {
		super(dataObject, args);

		// The helper is created after super() and is passed inherited fields, which are read only
		// once the base constructor has run. Later methods cast energyViewBuilderHelper back to
		// WaterMeterViewBuilderHelper and depend on this assignment.
		this.energyViewBuilderHelper = new WaterMeterViewBuilderHelper(dataObject, commandService, statusService,
				statusListener, imageWorker, resources, historyService, serverTimeService, historyListener,
				asyncTaskCleaner, context);
	}

	/**
	 * These views stay null until the matching prepare method finds them, which is why every
	 * setter tests for null before writing.
	 */
	private TextView periodTextView;
	private TextView costTextView;
	private TextView energyTextView;
	private TextView energyTotalTextView;

	private EnergyGaugeView gauge;

	/**
	 * statusThresholdView is null until the command part is inflated, while statusTreshold keeps
	 * the last threshold value received.
	 */
	private ImageView statusThresholdView;
	private boolean statusTreshold;

	@Override
	protected View prepareCommandAndStatePartForDetailView(ViewStub commandAndStatePart) {
		// Unlike the gas builder, this one always inflates a command and status part, to hold the
		// threshold icon.
		commandAndStatePart.setLayoutResource(R.layout.tablet_common_devices_energy_electric_cmdandstatus);
		View cmdAndStatePartInflated = commandAndStatePart.inflate();

		statusThresholdView = (ImageView) cmdAndStatePartInflated.findViewById(R.id.energy_status);

		// When leak alerts are not used, GONE removes the icon from the layout entirely. Any other
		// alert setting shows it, and setThresholdStatus sets its image later.
		if (((WaterMeterViewBuilderHelper) energyViewBuilderHelper).getAlertThreshold() == AlertThresholdLeakageEnum.ALERT_NOT_USED) {
			statusThresholdView.setVisibility(View.GONE);
		} else {
			statusThresholdView.setVisibility(View.VISIBLE);
		}

		return cmdAndStatePartInflated;
	}

	@Override
	protected View preparePeriodPartInDetailPart(ViewStub periodPart) {
		periodPart.setLayoutResource(R.layout.tablet_common_devices_energy_electric_period);
		// The period layout is inflated in every case. When the part cannot be shown it is set to
		// INVISIBLE, which keeps its space, and its text views stay null so setCost and setEnergy
		// do nothing.
		View periodPartInflated = periodPart.inflate();

		if (canDisplayPeriodPart() && ((WaterMeterViewBuilderHelper) energyViewBuilderHelper).hasVolume()) {

			periodTextView = (TextView) periodPartInflated.findViewById(R.id.energy_period_date);
			costTextView = (TextView) periodPartInflated.findViewById(R.id.energy_period_price);
			energyTextView = (TextView) periodPartInflated.findViewById(R.id.energy_period_energy);

			periodTextView.setText(R.string.today_maj);
		} else {
			periodPartInflated.setVisibility(View.INVISIBLE);
		}

		return periodPartInflated;
	}

	@Override
	protected View prepareGraphicPartInDetailPart(ViewStub graphicPart) {
		View graphicPartInflated;

		// Without a flow, a text total replaces the gauge and gauge stays null, so setPower does
		// nothing. With a flow, energyTotalTextView stays null, so setTotalEnergy does nothing.
		if (!((WaterMeterViewBuilderHelper) energyViewBuilderHelper).hasFlow()) {
			graphicPart.setLayoutResource(R.layout.mobile_tablet_devices_viewmodel_impl_energy_elecenergy_graphicpart);
			graphicPartInflated = graphicPart.inflate();

			energyTotalTextView = (TextView) graphicPartInflated.findViewById(R.id.energy_total);
		} else {
			graphicPart.setLayoutResource(R.layout.tablet_common_devices_energy_electric_graphics);
			graphicPartInflated = graphicPart.inflate();

			gauge = (EnergyGaugeView) graphicPartInflated.findViewById(R.id.energy_gauge);

			initGauge();

		}

		return graphicPartInflated;
	}

	/**
	 * Sets up 10 steps and a range from the helper's minimum flow to the maximum flow computed for
	 * this device, keeping the current needle value. Expects gauge to have been found by the flow
	 * branch of prepareGraphicPartInDetailPart.
	 */
	private void initGauge() {

		gauge.setStepsNumber(10, false);

		Float gaugeMinPower = new Float(WaterMeterViewBuilderHelper.getMinBoundaryFlow().doubleValue());
		Float gaugeMaxPower = new Float(WaterMeterViewBuilderHelper.getMaxBoundaryFlow(dataObject).doubleValue());

		gauge.init(gaugeMinPower, gaugeMaxPower, gauge.getCurrentValue(), true, getGaugeMode());

		gauge.setCurrentUnit(UnitEnum.LITER_PER_SECOND, true);
		gauge.setDrawableReferenceEnergyType(R.drawable.state_energy_water, true);
	}

	@Override
	public void reinitGauge(Map<Integer, String> newMetadatas) {
		// Incoming metadata overwrites entries with the same key in the device's map before the
		// range is rebuilt, so the maximum is computed from the updated device.
		dataObject.metadata.putAll(newMetadatas);

		initGauge();
	}

	@Override
	protected View prepareActionsPartInDetailPart(ViewStub actionsPart) {
		View actionsPartInflated = super.prepareActionsPartInDetailPart(actionsPart);

		ImageButton infoBtn = (ImageButton) actionsPartInflated.findViewById(R.id.infoConsumptionbutton);

		// When water has no volume, we don't know period energy, this button
		// can't be displayed
		if (!((WaterMeterViewBuilderHelper) energyViewBuilderHelper).hasVolume()) {
			infoBtn.setVisibility(View.INVISIBLE);
		}

		return actionsPartInflated;
	}

	@Override
	protected void handleDetailPartForDetailView() {
		energyViewBuilderHelper.handleDetailPartForDetailView(this);
	}

	@Override
	public void setEnergy(Double energyValue, UnitEnum energyUnit) {

		if (energyTextView != null) {
			energyTextView.setText(UnitUtils.formatUnit(energyValue, energyUnit));
		}
	}

	@Override
	public void setCost(Double instantCosts) {

		if (costTextView != null) {
			// The amount is formatted as a currency value and the currency symbol is appended
			// after it.
			costTextView.setText(UnitUtils.formatUnit(instantCosts, UnitEnum.CURRENCY)
					+ UnitUtils.getCurrencySymbol());
		}
	}

	@Override
	public void setTotalEnergy(Double energyValue, UnitEnum energyUnit) {

		if (energyTotalTextView != null) {
			energyTotalTextView.setText(UnitUtils.formatUnit(energyValue, energyUnit));
		}
	}

	@Override
	public void setPower(Double power) {

		if (gauge != null) {
			// A missing power reading puts the needle at 0 rather than leaving the previous value.
			gauge.setCurrentValue(power != null ? power.floatValue() : 0.0F, true);
		}
	}

	@Override
	public void setThresholdStatus(Boolean thresholdStatus) {
		// A null thresholdStatus is stored as false. Before the command part is inflated, the
		// value is only stored.
		this.statusTreshold = thresholdStatus != null ? thresholdStatus : false;

		// Visibility is recomputed from the helper's current alert setting on each update. The
		// icon shows the meter image when the status is true and the off image when it is false or
		// was null.
		if (statusThresholdView != null) {
			if (((WaterMeterViewBuilderHelper) energyViewBuilderHelper).getAlertThreshold() == AlertThresholdLeakageEnum.ALERT_NOT_USED) {
				statusThresholdView.setVisibility(View.GONE);
			} else {
				statusThresholdView.setVisibility(View.VISIBLE);
			}
			statusThresholdView.setImageResource(statusTreshold ? R.drawable.stateindication_s_meter
					: R.drawable.stateindication_s_off);
		}
	}

	@Override
	public int getViewModelType() {
		return DataObjectViewBuilderTypeEnum.WATER_METER_DEVICE_VIEW_MODEL_TYPE;
	}

	@Override
	protected UnitEnum getPopupUnit() {
		// Volume unit handed to the base class for its popup.
		return UnitEnum.LITER;
	}

}
