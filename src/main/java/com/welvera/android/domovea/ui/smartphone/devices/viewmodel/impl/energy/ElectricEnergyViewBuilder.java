/*
 * Builds the energy detail layout for an electric energy device on top of
 * AbstractEnergyViewBuilder. Each prepare override lets the base class prepare its part first and
 * then adjusts visibility. The threshold status and the gauge are hidden, while the total
 * consumption, today consumption and instant cost views are shown. Because the gauge stays hidden,
 * reinitGauge ignores new metadata.
 */
package com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.energy;

import android.view.View;

import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.energy.ElectricEnergyViewBuilderHelper;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.energy.abstr.AbstractEnergyViewBuilder;

import java.util.Map;

/**
 * Help to build the energy layout for the total consumption device
 * 
 */
public class ElectricEnergyViewBuilder extends AbstractEnergyViewBuilder {

    public ElectricEnergyViewBuilder(Device dataObject, ViewBuilderArgs args) {

        super(dataObject, args);
        // Created after super() because every argument except dataObject is an inherited field
        // that the base constructor sets.
        energyViewBuilderHelper=new ElectricEnergyViewBuilderHelper(dataObject, commandService, statusService, statusListener, imageWorker, resources, historyService,
                serverTimeService, historyListener , asyncTaskCleaner, context);
    }


    @Override
    public int getViewModelType() {
        return DataObjectViewBuilderTypeEnum.ENERGY_VIEWMODEL_TYPE;
    }

    @Override
    protected void prepareStatePartForDetailView(View part) {
        super.prepareStatePartForDetailView(part);
        // Runs after the base preparation so this visibility overrides whatever the base set.
        thresholdStatus.setVisibility(View.GONE);
    }


    @Override
    protected void prepareTotalConsumption(final View builtDataview) {
        super.prepareTotalConsumption(builtDataview);
        energyTotalConsoValueText.setVisibility(View.VISIBLE);
        totalEnergyLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void prepareTodayConsumptionAndTariff(View detailPart) {
        super.prepareTodayConsumptionAndTariff(detailPart);
        energyLayout.setVisibility(View.VISIBLE);
        energyInstantConsoView.setVisibility(View.VISIBLE);
        energyInstantCostValueText.setVisibility(View.VISIBLE);
        energyInstantConsoValueText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void prepareEnergyGauge(final View builtDataview){
        super.prepareEnergyGauge(builtDataview);
        // GONE removes the gauge from the layout entirely, so it takes no space.
        gauge.setVisibility(View.GONE);
    }

    @Override
    public boolean canDisplayPeriodPart() {
        return true;
    }

    @Override
    protected boolean showDetailPart() {
        return true;
    }

    @Override
    public void reinitGauge(Map<Integer, String> newMetadatas) {
    }
}
