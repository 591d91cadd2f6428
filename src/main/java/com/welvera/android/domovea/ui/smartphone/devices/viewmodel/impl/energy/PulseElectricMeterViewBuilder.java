/*
 * Builds the detail view for a pulse electric meter, which shows only total consumption. After
 * each base prepare step, the overrides hide the threshold status, the tariff and energy layouts
 * and the gauge, and show the total consumption block. The class also reports a specific detail
 * part and returns false for the period part. reinitGauge does nothing because the gauge is always
 * hidden.
 */
package com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.energy;

import android.view.View;

import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.energy.ElectricEnergyViewBuilderHelper;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.energy.abstr.AbstractEnergyViewBuilder;

import java.util.Map;

/**
 * Viewbuilder for the pulse electric meter devices
 */
public class PulseElectricMeterViewBuilder extends AbstractEnergyViewBuilder {



    public PulseElectricMeterViewBuilder(Device dataObject, ViewBuilderArgs args) {

        super(dataObject, args);

        energyViewBuilderHelper=new ElectricEnergyViewBuilderHelper(dataObject, commandService, statusService, statusListener, imageWorker, resources, historyService,
                serverTimeService, historyListener , asyncTaskCleaner, context);
    }


    @Override
    public int getViewModelType() {
        // Returned as a literal rather than through DataObjectViewBuilderTypeEnum, like the 11 in
        // PulseCommandViewBuilder.
        return 12;
    }

    @Override
    protected void prepareStatePartForDetailView(View part) {
        super.prepareStatePartForDetailView(part);
        thresholdStatus.setVisibility(View.GONE);
    }


    @Override
    protected void prepareTotalConsumption(final View builtDataview) {
        super.prepareTotalConsumption(builtDataview);
        energyTotalConsoValueText.setVisibility(View.VISIBLE);
        totalEnergyLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void prepareTodayConsumptionAndTariff(final View detailPart){
        super.prepareTodayConsumptionAndTariff(detailPart);
        // Both layouts are set GONE, so neither the tariff nor the energy layout takes space.
        energyTarifLayout.setVisibility(View.GONE);
        energyLayout.setVisibility(View.GONE);
    }

    @Override
    protected void prepareEnergyGauge(final View builtDataview){
        super.prepareEnergyGauge(builtDataview);
        gauge.setVisibility(View.GONE);
    }

    @Override
    protected boolean hasSpecificDetailPart() {
        return true;
    }

    @Override
    public boolean canDisplayPeriodPart() {
        // False, unlike the other energy builders in this package, so this meter reports that it
        // cannot display the period part.
        return false;
    }

    @Override
    public void reinitGauge(Map<Integer, String> newMetadatas) {
    }
}
