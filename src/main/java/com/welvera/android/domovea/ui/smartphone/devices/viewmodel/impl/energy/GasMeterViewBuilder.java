/*
 * Builds the detail view for a gas meter, whose layout depends on two checks of
 * GasMeterViewBuilderHelper: hasFlow and hasVolume. With flow, the gauge is shown in cubic meters
 * per hour and the total consumption block is hidden; without flow, the gauge is removed. With
 * volume, today consumption and instant values are shown; without it, they are made invisible and
 * the info consumption button is hidden. Every override calls the base version first and then
 * adjusts visibility.
 */
package com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.energy;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.energy.GasMeterViewBuilderHelper;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.energy.abstr.AbstractEnergyViewBuilder;
import com.welvera.android.domovea.utils.UnitEnum;

import java.util.Map;

/**
 * Viewbuilder for the gas meter devices
 */
public class GasMeterViewBuilder extends AbstractEnergyViewBuilder {



    public GasMeterViewBuilder(Device dataObject, ViewBuilderArgs args) {

        super(dataObject, args);

        // Every cast to GasMeterViewBuilderHelper in this class relies on this assignment; putting
        // a helper of another type here would make those casts throw ClassCastException.
        energyViewBuilderHelper= new GasMeterViewBuilderHelper(dataObject, commandService, statusService, statusListener, imageWorker, resources, historyService,
                serverTimeService, historyListener , asyncTaskCleaner, context);

    }

    @Override
    public int getViewModelType() {
        return DataObjectViewBuilderTypeEnum.GAS_METER_VIEWMODEL_TYPE;
    }

    @Override
    protected void prepareStatePartForDetailView(View part) {
        super.prepareStatePartForDetailView(part);
        thresholdStatus.setVisibility(View.GONE);

    }


    @Override
    protected void prepareTotalConsumption(final View builtDataview) {
        super.prepareTotalConsumption(builtDataview);
        // A gas meter that reports flow hides its total consumption; one without flow keeps what
        // the base class set.
        if (((GasMeterViewBuilderHelper)energyViewBuilderHelper).hasFlow()) {
            energyTotalConsoValueText.setVisibility(View.GONE);
            totalEnergyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void prepareTodayConsumptionAndTariff(final View detailPart){
        super.prepareTodayConsumptionAndTariff(detailPart);

        if (((GasMeterViewBuilderHelper)energyViewBuilderHelper).hasVolume()) {
            energyLayout.setVisibility(View.VISIBLE);
            energyInstantConsoView.setVisibility(View.VISIBLE);
            energyInstantCostValueText.setVisibility(View.VISIBLE);
            energyInstantConsoValueText.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the space of these views, so the surrounding layout
            // does not shift.
            energyLayout.setVisibility(View.INVISIBLE);
            detailPart.findViewById(R.id.today_consumption_layout).setVisibility(View.INVISIBLE);

        }
    }

    @Override
    protected void prepareEnergyGauge(final View builtDataview) {
        super.prepareEnergyGauge(builtDataview);
        initGauge();
    }

    private void initGauge() {
        if (((GasMeterViewBuilderHelper) energyViewBuilderHelper).hasFlow()) {
            gauge.setStepsNumber(10, true);
// Use Cubic Meter per Hour on initialization because this is the unit formatter used by the helper
            Float gaugeMinPower = new Float(GasMeterViewBuilderHelper.getMinBoundaryFlow().doubleValue());
            Float gaugeMaxPower = new Float(GasMeterViewBuilderHelper.getMaxBoundaryFlow(dataObject).doubleValue());

            // The fourth argument is false here, unlike in the electric builders, and the unit is
            // then set explicitly on the next line.
            gauge.init(gaugeMinPower, gaugeMaxPower, gauge.getCurrentValue(), false, getGaugeMode());
            gauge.setCurrentUnit(UnitEnum.GAS_CUBIC_METER_PER_HOUR, false);
            gauge.setDrawableReferenceEnergyType(R.drawable.state_energy_gas, true);
            gauge.setVisibility(View.VISIBLE);
        } else {
            // Without flow, the gauge is removed from the layout and takes no space.
            gauge.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean canDisplayPeriodPart() {
        return true;
    }

    @Override
    public void handleDetailPartForDetailView(){
        energyViewBuilderHelper.handleDetailPartForDetailView(this);
    }

    @Override
    public void reinitGauge(Map<Integer, String> newMetadatas) {
        // New metadata is merged into the device before initGauge reruns the flow check and the
        // boundary calls that take dataObject.
        dataObject.metadata.putAll(newMetadatas);
                initGauge();
    }

    @Override
    protected UnitEnum getPopupUnit() {
            // Popup values are shown in cubic meters, while the gauge uses cubic meters per hour.
            return UnitEnum.GAS_CUBIC_METER;
        }

    @Override
    public View createActionButtonPart(ViewStub actionsButtonsPartInDetailPart) {
        View actionButtons =  super.createActionButtonPart(actionsButtonsPartInDetailPart);

        ImageButton infoConsumptionButton= ((ImageButton)actionButtons.findViewById(R.id.infoConsumptionbutton));
       // hide info consumption when no volume is available
        if(!((GasMeterViewBuilderHelper)energyViewBuilderHelper).hasVolume()) {
            infoConsumptionButton.setVisibility(View.INVISIBLE);
        }
        return actionButtons;

    }
}
