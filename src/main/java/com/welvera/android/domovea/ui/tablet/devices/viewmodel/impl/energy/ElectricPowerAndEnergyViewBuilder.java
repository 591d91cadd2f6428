/*
 * Tablet detail view for a meter that shows both live power and daily energy. The constructor
 * installs a power-and-energy helper, and the prepare methods inflate the status icon, the period
 * texts and an energy gauge into stubs. The helper pushes readings back through setPower,
 * setEnergy, setCost and setThresholdStatus. initGauge derives the gauge range and red-zone level
 * from the device and its tariff, and reinitGauge reruns it after merging new metadata into the
 * device.
 */
package com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.energy;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.bo.Tariff;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.command.proxy.energy.CommandEnergyDevice;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.energy.PowerAndEnergyViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.BackgroundOnClickListener;
import com.welvera.android.domovea.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.ui.common.support.view.DomoTouchListener;
import com.welvera.android.domovea.ui.common.support.view.energy.EnergyGaugeView;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.utils.UnitEnum;

import java.util.Map;

public class ElectricPowerAndEnergyViewBuilder extends MixedElectricMeterViewBuilder {

    /**
     * Widget énergie
     */
    private EnergyGaugeView gauge;

    private TextView periodTextView;
    private TextView energyTextView;
    private TextView costTextView;
    private ImageView statusThresholdView;
    /**
     * Last known threshold state; it starts false and is kept while the icon is not yet inflated,
     * so the command part can show it when built.
     */
    private boolean statusTreshold;

    public ElectricPowerAndEnergyViewBuilder(Device dataObject, ViewBuilderArgs args) {
        super(dataObject, args);

        this.energyViewBuilderHelper = new PowerAndEnergyViewBuilderHelper(dataObject, commandService, statusService,
                statusListener, imageWorker, resources, historyService, serverTimeService, historyListener,
                asyncTaskCleaner, context);
    }

    @Override
    public int getViewModelType() {
        return DataObjectViewBuilderTypeEnum.MIXED_ENERGY_VIEWMODEL_TYPE;
    }

    @Override
    protected View prepareCommandAndStatePartForDetailView(final ViewStub viewStub) {
        viewStub.setLayoutResource(R.layout.tablet_common_devices_energy_electric_cmdandstatus);
        final View v = viewStub.inflate();

        statusThresholdView = (ImageView) v.findViewById(R.id.energy_status);

        // Uses the state already received, since setThresholdStatus may have run before this view
        // existed.
        statusThresholdView.setImageResource(statusTreshold ? R.drawable.stateindication_s_meter
                : R.drawable.stateindication_s_off);

        return v;
    }

    @Override
    protected View preparePeriodPartInDetailPart(final ViewStub viewStub) {
        viewStub.setLayoutResource(R.layout.tablet_common_devices_energy_electric_period);
        final View v = viewStub.inflate();

        // If the period part cannot be shown, the three text views are never looked up and the
        // whole layout is hidden but keeps its space.
        if (canDisplayPeriodPart()) {
            periodTextView = (TextView) v.findViewById(R.id.energy_period_date);
            costTextView = (TextView) v.findViewById(R.id.energy_period_price);
            energyTextView = (TextView) v.findViewById(R.id.energy_period_energy);

            periodTextView.setText(R.string.today_maj);
        } else {
            v.setVisibility(View.INVISIBLE);
        }

        return v;
    }

    @Override
    protected View prepareGraphicPartInDetailPart(ViewStub viewStub) {
        viewStub.setLayoutResource(R.layout.tablet_common_devices_energy_electric_graphics);
        final View v = viewStub.inflate();
        gauge = (EnergyGaugeView) v.findViewById(R.id.energy_gauge);

        initGauge();
        // The touch listener and the boost click listener are attached once here; reinitGauge does
        // not replace them.
        gauge.setOnTouchListener(new DomoTouchListener(0.9f));
        gauge.setOnClickListener(new BackgroundOnClickListener(new Runnable() {
            @Override
            public void run() {
                // The device identifier is parsed from dataObject when the gauge is tapped, not
                // when the listener is created.
                CommandEnergyDevice.dynamicBoost(commandService, BaseIdentifier.parse(dataObject));
            }
        }));

        return v;
    }

    @Override
    protected void handleDetailPartForDetailView() {
        energyViewBuilderHelper.handleDetailPartForDetailView(this);
    }

    @Override
    public void setEnergy(Double energy, UnitEnum unit) {
        energyTextView.setText(UnitUtils.formatUnit(energy, unit));
    }

    @Override
    public void setCost(Double cost) {
        costTextView.setText(UnitUtils.formatUnit(cost, UnitEnum.CURRENCY) + UnitUtils.getCurrencySymbol());
    }

    @Override
    public void setPower(Double power) {
        // A null reading is drawn as zero.
        gauge.setCurrentValue(power != null ? power.floatValue() : 0f, true);
    }

    @Override
    public void reinitGauge(final Map<Integer, String> newMetadatas) {
        // Merged into the device's own metadata, replacing values for keys already present,
        // because initGauge recomputes the bounds from dataObject.
        dataObject.metadata.putAll(newMetadatas);
        initGauge();
    }

    /**
     * Initialise la jauge avec les valeurs appropriées
     */
    private void initGauge() {
        gauge.setStepsNumber(10, false);
        final Float gaugeMinPower = new Float(PowerAndEnergyViewBuilderHelper.getMinBoundaryPower().doubleValue());
        final Float gaugeMaxPower = new Float(PowerAndEnergyViewBuilderHelper.getMaxBoundaryPower(dataObject).doubleValue());
        // The gauge's present value is passed back in, so it carries over into the new range.
        gauge.init(gaugeMinPower, gaugeMaxPower, gauge.getCurrentValue(), true, getGaugeMode());
        float devisePerDay = PowerAndEnergyViewBuilderHelper.getMaxDevisePerDayValue(dataObject).floatValue();
        // If not connected, the red-zone level is left unchanged and the rest of the setup still
        // runs.
        try {
            final Tariff tariff = historyService.getTariff(dataObject);
            if (tariff != null) {
                // Spreads the per-day amount over 24 hours, divides by the tariff cost and scales
                // by 1000; for example, 2.4 per day at cost 0.1 gives 2400 / 2.4 = 1000. A zero
                // cost gives an infinite level under floating-point division.
                float meterPowerNorm = (float) ((devisePerDay * 1000.0f) / (24.0 * tariff.cost));
                gauge.setRedZoneLevel(meterPowerNorm, true);
            }
        } catch (final NotConnectedException e) {
        }
        gauge.setDrawableReferenceEnergyType(R.drawable.o_energypower, true);
    }

    @Override
    public void setThresholdStatus(final Boolean thresholdStatus) {
        // A null status is ignored and the previous state kept; the icon is updated only once it
        // has been inflated.
        if (thresholdStatus != null) {
            statusTreshold = thresholdStatus;
            if (statusThresholdView != null) {
                statusThresholdView.setImageResource(statusTreshold ? R.drawable.stateindication_s_meter
                        : R.drawable.stateindication_s_off);
            }
        }
    }

}
