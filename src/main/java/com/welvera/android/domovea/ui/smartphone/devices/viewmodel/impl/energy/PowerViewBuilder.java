/*
 * Builds the detail view for a power meter: a power gauge, threshold status and total consumption,
 * with today and instant consumption hidden. ElectricPowerViewBuilderHelper supplies the data and
 * the gauge bounds. Each prepare override runs the base step first and then sets visibility.
 * initGauge sets the bounds, an optional red zone from the tariff and a click that sends a dynamic
 * boost, and reinitGauge reruns it after merging metadata. The action button part hides the info
 * consumption button and wires the settings button to open EnergySettingsActivity with the device
 * attached.
 */
package com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.energy;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.bo.Tariff;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.command.proxy.energy.CommandEnergyDevice;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.energy.ElectricPowerViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.BackgroundOnClickListener;
import com.welvera.android.domovea.ui.common.support.tools.IntentHelper;
import com.welvera.android.domovea.ui.common.support.view.DomoTouchListener;
import com.welvera.android.domovea.ui.common.support.view.energy.EnergyGaugeView;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.energy.abstr.AbstractEnergyViewBuilder;
import com.welvera.android.domovea.ui.smartphone.energy.settings.EnergySettingsActivity;

import java.util.Map;

/**
 * Viewbuilder for the power meter devices
 */
public class PowerViewBuilder extends AbstractEnergyViewBuilder {



    public PowerViewBuilder(Device dataObject, ViewBuilderArgs args) {

        super(dataObject, args);

        // Assigned after super() because its arguments are inherited fields that the base
        // constructor fills in.
        energyViewBuilderHelper= new ElectricPowerViewBuilderHelper(dataObject, commandService, statusService, statusListener, imageWorker, resources, historyService,
                serverTimeService, historyListener , asyncTaskCleaner, context);
    }

    @Override
    public int getViewModelType() {
        return DataObjectViewBuilderTypeEnum.POWER_VIEWMODEL_TYPE;
    }

    @Override
    protected void prepareStatePartForDetailView(View part) {
        super.prepareStatePartForDetailView(part);
        thresholdStatus.setVisibility(View.VISIBLE);
    }

    @Override
    protected void prepareTotalConsumption(final View builtDataview) {
        super.prepareTotalConsumption(builtDataview);
        // Only the total value text is hidden; totalEnergyLayout keeps whatever visibility the
        // base class gave it.
        energyTotalConsoValueText.setVisibility(View.GONE);
    }

    @Override
    protected void prepareTodayConsumptionAndTariff(final View detailPart){
        super.prepareTodayConsumptionAndTariff(detailPart);
        // energyLayout stays visible while the today and instant views below are made invisible,
        // which keeps their space in the layout.
        energyLayout.setVisibility(View.VISIBLE);
        // only total consumption is displayed on power meter
        detailPart.findViewById(R.id.today_consumption_layout).setVisibility(View.INVISIBLE);
        energyInstantConsoView.setVisibility(View.INVISIBLE);
        energyInstantCostValueText.setVisibility(View.INVISIBLE);
        energyInstantConsoValueText.setVisibility(View.INVISIBLE);

    }

    @Override
    protected void prepareEnergyGauge(final View builtDataview){
        super.prepareEnergyGauge(builtDataview);
        initGauge();
    }

    private void initGauge(){


        gauge.setStepsNumber(10,true);
        Float gaugeMinPower = new Float(ElectricPowerViewBuilderHelper.getMinBoundaryPower().doubleValue());
        Float gaugeMaxPower = new Float(ElectricPowerViewBuilderHelper.getMaxBoundaryPower(dataObject).floatValue());

        // Unlike the other energy builders, this one fixes the mode to INPUT rather than taking it
        // from getGaugeMode.
        gauge.init(gaugeMinPower, gaugeMaxPower, gauge.getCurrentValue(), true, EnergyGaugeView.ModeEnum.INPUT);
        float maxDevisePerDayValue = new Float(ElectricPowerViewBuilderHelper.getMaxDevisePerDayValue(dataObject).doubleValue());
        try {
            final Tariff tariff = historyService.getTariff(dataObject);
            if(tariff != null) {
                // For example, a max per-day value of 3 and a tariff cost of 0.25 give 1000 × 3 /
                // (24 × 0.25) = 500. The level is set only when a tariff is found, and a
                // NotConnectedException is swallowed so the rest of the gauge is still set up.
                float redZoneValue = (float) (1000.0F * maxDevisePerDayValue / (24.0 * tariff.cost));
                gauge.setRedZoneLevel(redZoneValue, true);
            }
        } catch (NotConnectedException e) {
        }
        gauge.setDrawableReferenceEnergyType(R.drawable.o_energypower,true);

        gauge.setOnTouchListener(new DomoTouchListener(0.9f));

        // setOnClickListener replaces any earlier listener, so reinitGauge can call this
        // repeatedly without duplicating boost commands.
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
        // Merged into the device first so that the boundary and per-day calls in initGauge, which
        // receive dataObject, use the new entries; existing keys are overwritten.
        dataObject.metadata.putAll(newMetadatas);
        initGauge();
    }

    @Override
    public View createActionButtonPart(ViewStub actionsButtonsPartInDetailPart) {
        // Open the energy settings screen from the settings button

        View actionButtons =  super.createActionButtonPart(actionsButtonsPartInDetailPart);

        // Both buttons are looked up in the view returned by the base class; the casts and the
        // calls below assume both ids are present in it.
        ImageButton infoConsumptionButton= ((ImageButton)actionButtons.findViewById(R.id.infoConsumptionbutton));
        ImageButton settingsButton = ((ImageButton)actionButtons.findViewById(R.id.settingsButton));
        // hide info consumption button
        infoConsumptionButton.setVisibility(View.INVISIBLE);

        settingsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                    // The device is passed as a Parcelable extra under the key DataObject, and the
                    // cast requires the device object to implement Parcelable.
                    IntentHelper.goToActivity(context, EnergySettingsActivity.class, "",
                            new IntentHelper.IntentPutExtra()
                    {
                        @Override
                        public void putExtra(Intent intent)
                        {
                            intent.putExtra("DataObject", (Parcelable) dataObject);

                        }
                    });

            }
        });

        return actionButtons;

    }
}
