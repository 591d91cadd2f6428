/*
 * Builds the detail view for an electric meter that shows both a power gauge and energy figures,
 * using PowerAndEnergyViewBuilderHelper for data and gauge boundaries. The base class's prepare
 * steps run first, and each override then adjusts visibility: threshold status shown, total
 * consumption hidden, instant consumption and cost shown. initGauge sets up the gauge from the
 * helper's boundaries, adds an optional tariff-based red zone and installs a click that sends a
 * dynamic boost. reinitGauge reruns initGauge after merging new metadata into the device.
 */
package com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.energy;

import android.view.View;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.bo.Tariff;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.command.proxy.energy.CommandEnergyDevice;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.energy.PowerAndEnergyViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.BackgroundOnClickListener;
import com.welvera.android.domovea.ui.common.support.view.DomoTouchListener;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.energy.abstr.AbstractEnergyViewBuilder;

import java.util.Map;

/**
 * Viewbuilder for the electric meter devices
 */
public class ElectricMeterViewBuilder extends AbstractEnergyViewBuilder {



    public ElectricMeterViewBuilder(Device dataObject, ViewBuilderArgs args) {

        super(dataObject, args);
        energyViewBuilderHelper= new PowerAndEnergyViewBuilderHelper(dataObject, commandService, statusService, statusListener, imageWorker, resources, historyService,
                                    serverTimeService, historyListener , asyncTaskCleaner, context);
    }

    @Override
    public int getViewModelType() {
        return DataObjectViewBuilderTypeEnum.MIXED_ENERGY_VIEWMODEL_TYPE;
    }

    @Override
    protected void prepareStatePartForDetailView(View view) {
        super.prepareStatePartForDetailView(view);
        thresholdStatus.setVisibility(View.VISIBLE);
    }

    @Override
    protected void prepareTotalConsumption(final View builtDataview) {
        super.prepareTotalConsumption(builtDataview);
        energyTotalConsoValueText.setVisibility(View.GONE);
        totalEnergyLayout.setVisibility(View.GONE);
    }

    @Override
    protected void prepareTodayConsumptionAndTariff(final View detailPart){
        super.prepareTodayConsumptionAndTariff(detailPart);
        energyLayout.setVisibility(View.VISIBLE);
        energyInstantConsoView.setVisibility(View.VISIBLE);
        energyInstantCostValueText.setVisibility(View.VISIBLE);
        energyInstantConsoValueText.setVisibility(View.VISIBLE);

    }

    @Override
    protected void prepareEnergyGauge(final View builtDataview){
        super.prepareEnergyGauge(builtDataview);
        initGauge();
    }

    private void initGauge(){
        gauge.setStepsNumber(10,true);
        // Both bounds are requested from the helper, the maximum with dataObject, so they are
        // recomputed on every initGauge call.
        Float gaugeMinPower = new Float(PowerAndEnergyViewBuilderHelper.getMinBoundaryPower().doubleValue());
        Float gaugeMaxPower = new Float(PowerAndEnergyViewBuilderHelper.getMaxBoundaryPower(dataObject).doubleValue());

        // Passing the gauge's own current value back keeps the displayed reading when the gauge is
        // reinitialised with new bounds.
        gauge.init(gaugeMinPower, gaugeMaxPower, gauge.getCurrentValue(), true, getGaugeMode());
        float maxDevisePerDayValue = PowerAndEnergyViewBuilderHelper.getMaxDevisePerDayValue(dataObject).floatValue();
        try {
            // If the tariff cannot be fetched because the service is not connected, the exception
            // is swallowed and the gauge is set up without a red zone.
            final Tariff tariff = historyService.getTariff(dataObject);
            if(tariff != null) {
                // For example, a max per-day value of 2.4 and a tariff cost of 0.2 give 1000 × 2.4
                // / (24 × 0.2) = 500. A null tariff leaves the red zone unset, and a cost of zero
                // makes the double division yield infinity.
                float redZoneValue = (float) (1000.0F*maxDevisePerDayValue / (24.0*tariff.cost));
                gauge.setRedZoneLevel(redZoneValue, true);
            }
        } catch (NotConnectedException e) {
        }
        gauge.setDrawableReferenceEnergyType(R.drawable.o_energypower,true);

        gauge.setOnTouchListener(new DomoTouchListener(0.9f));

        // setOnClickListener replaces the previous listener, so repeated reinitGauge calls do not
        // stack boost commands.
        gauge.setOnClickListener(new BackgroundOnClickListener(new Runnable() {
            @Override
            public void run() {
                CommandEnergyDevice.dynamicBoost(commandService, BaseIdentifier.parse(dataObject));

            }
        }));

        gauge.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean canDisplayPeriodPart() {
        return true;
    }

    @Override
    public void reinitGauge(Map<Integer, String> newMetadatas) {
        // Metadata is merged into the device before initGauge runs, so the helper calls that take
        // dataObject see the new entries; existing keys are overwritten.
        dataObject.metadata.putAll(newMetadatas);
        initGauge();
    }

    @Override
    public void handleDetailPartForDetailView(){
        energyViewBuilderHelper.handleDetailPartForDetailView(this);
    }

}
