/*
 * Tablet detail view for a meter that shows live power only. It reuses the electric status layout
 * and gauge but hides the period texts and the info and measure buttons, and it has no trend part.
 * A power helper feeds readings back through setPower and setThresholdStatus. initGauge derives
 * the gauge range and red-zone level from the device and its tariff and also wires the
 * tap-to-boost action, and reinitGauge reruns it after merging new metadata into the device.
 */
package com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.energy;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.bo.Tariff;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.command.proxy.energy.CommandEnergyDevice;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.energy.ElectricPowerViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.energy.PowerAndEnergyViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.BackgroundOnClickListener;
import com.welvera.android.domovea.ui.common.support.view.DomoTouchListener;
import com.welvera.android.domovea.ui.common.support.view.energy.EnergyGaugeView;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.abstr.AbstractDeviceWithMeasureViewBuilder;

import java.util.Map;

public class ElectricPowerViewBuilder extends MixedElectricMeterViewBuilder {

    /**
     * Widget énergie
     */

    protected EnergyGaugeView gauge;

    protected ImageView statusThresholdView;

    /**
     * Boxed and starting at FALSE, so the command part can unbox it even before any status
     * arrives.
     */
    protected Boolean statusTreshold = Boolean.FALSE;

    public ElectricPowerViewBuilder(Device dataObject, ViewBuilderArgs args) {
        super(dataObject, args);

        this.energyViewBuilderHelper = new ElectricPowerViewBuilderHelper(dataObject, commandService, statusService,
                statusListener, imageWorker, resources, historyService, serverTimeService, historyListener,
                asyncTaskCleaner, context);
    }

    /**
     * pages is assigned after the chained constructor, so it is unset while the helper is built.
     */
    public ElectricPowerViewBuilder(final Device dataObject, final ViewBuilderArgs args, final Map<Integer, AbstractDeviceWithMeasureViewBuilder.LazyLoadableView> pages) {
        this(dataObject, args);
        this.pages = pages;
    }


    @Override
    public int getViewModelType() {
        return DataObjectViewBuilderTypeEnum.POWER_VIEWMODEL_TYPE;
    }

    @Override
    protected View prepareCommandAndStatePartForDetailView(final ViewStub viewStub) {
        viewStub.setLayoutResource(R.layout.tablet_common_devices_energy_electric_cmdandstatus);
        final View v = viewStub.inflate();

        statusThresholdView = (ImageView) v.findViewById(R.id.energy_status);

        // Shows the last state received, because setThresholdStatus may run before this view is
        // inflated.
        statusThresholdView.setImageResource(statusTreshold.booleanValue() ? R.drawable.stateindication_s_meter
                : R.drawable.stateindication_s_off);

        return v;
    }

    @Override
    protected View preparePeriodPartInDetailPart(final ViewStub viewStub) {
        viewStub.setLayoutResource(R.layout.tablet_common_devices_energy_electric_period);
        // The layout is still inflated and returned, only hidden, so it keeps its space in the
        // detail view.
        final View v = viewStub.inflate();

        // On n'affiche pas la conso courante
        v.setVisibility(View.INVISIBLE);

        return v;
    }

    @Override
    protected View prepareGraphicPartInDetailPart(ViewStub viewStub) {
        viewStub.setLayoutResource(R.layout.tablet_common_devices_energy_electric_graphics);
        final View v = viewStub.inflate();
        gauge = (EnergyGaugeView) v.findViewById(R.id.energy_gauge);
        // The gauge field must be assigned before initGauge reads it.
        initGauge();
        return v;
    }

    @Override
    public void reinitGauge(final Map<Integer, String> newMetadatas) {
        // Merged into the device's metadata, overwriting values for keys already present, because
        // initGauge recomputes the bounds from dataObject.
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
        // The current value is passed back in, so it carries over into the new range.
        gauge.init(gaugeMinPower, gaugeMaxPower, gauge.getCurrentValue(), true, getGaugeMode());
        float devisePerDay = PowerAndEnergyViewBuilderHelper.getMaxDevisePerDayValue(dataObject).floatValue();
        // If not connected, the red-zone level is left as it was and setup continues with the
        // drawable and listeners.
        try {
            final Tariff tariff = historyService.getTariff(dataObject);
            if (tariff != null) {
                // Spreads the per-day amount over 24 hours, divides by the tariff cost and scales
                // by 1000; for example, 2.4 per day at cost 0.1 gives 2400 / 2.4 = 1000. A zero
                // cost gives an infinite level.
                float meterPowerNorm = (float) ((devisePerDay * 1000.0f) / (24.0 * tariff.cost));
                gauge.setRedZoneLevel(meterPowerNorm, true);
            }
        } catch (final NotConnectedException e) {
        }
        gauge.setDrawableReferenceEnergyType(
                R.drawable.o_energypower, true);
        // Because the listeners are set inside initGauge, each reinitGauge installs fresh listener
        // instances that replace the previous ones.
        gauge.setOnTouchListener(new DomoTouchListener(0.9f));
        gauge.setOnClickListener(new BackgroundOnClickListener(new Runnable() {
            @Override
            public void run() {
                // The identifier is parsed from dataObject at tap time.
                CommandEnergyDevice.dynamicBoost(commandService, BaseIdentifier.parse(dataObject));
            }
        }));
    }

    @Override
    protected View prepareActionsPartInDetailPart(final ViewStub viewStub) {
        // Reuses the superclass actions part and only hides two of its buttons; INVISIBLE keeps
        // their space.
        final View v = super.prepareActionsPartInDetailPart(viewStub);

        final ImageButton infoBtn = (ImageButton) v.findViewById(R.id.infoConsumptionbutton);
        final ImageButton measuresBtn = (ImageButton) v.findViewById(R.id.measureButton);

        // On n'affiche pas les boutons d'info et de mesures
        infoBtn.setVisibility(View.INVISIBLE);
        measuresBtn.setVisibility(View.INVISIBLE);

        return v;
    }

    @Override
    protected View prepareTrendPartInDetailPart(final ViewStub viewStub) {
        // pas de tendance
        return null;
    }

    @Override
    protected void handleDetailPartForDetailView() {
        energyViewBuilderHelper.handleDetailPartForDetailView(this);
    }

    @Override
    public void setThresholdStatus(final Boolean thresholdStatus) {
        // A null status is treated as FALSE, so it clears an earlier true state instead of keeping
        // it.
        statusTreshold = thresholdStatus != null ? thresholdStatus : Boolean.FALSE;
        if (statusThresholdView != null) {
            statusThresholdView.setImageResource(statusTreshold ? R.drawable.stateindication_s_meter
                    : R.drawable.stateindication_s_off);
        }
    }

    @Override
    public void setPower(Double power) {
        // A null reading is drawn as zero.
        gauge.setCurrentValue(power != null ? power.floatValue() : 0f, true);
    }

}
