/*
 * Hosts the settings screen for one energy device, which is passed as a Parcelable under
 * "DataObject" and handed to EnergySettingsFragment. Edits come back through onActivityResult. The
 * request code tells which setting changed (threshold, maximum flow, maximum power or leakage
 * alert), and the matching command is sent for the device on a background thread. The device's
 * name is the action bar title.
 */
package com.welvera.android.domovea.ui.smartphone.energy.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.AlertThresholdLeakageEnum;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.command.proxy.energy.CommandGasDevice;
import com.welvera.android.domovea.services.command.proxy.energy.CommandPowerDevice;
import com.welvera.android.domovea.services.command.proxy.energy.CommandWaterDevice;
import com.welvera.android.domovea.ui.common.support.activity.actionbar.ImageButtonData;
import com.welvera.android.domovea.ui.smartphone.energy.settings.model.impl.AlertLeakageModel;
import com.welvera.android.domovea.ui.smartphone.energy.settings.model.impl.ElectricThresholdModel;
import com.welvera.android.domovea.ui.smartphone.energy.settings.model.impl.MaxFlowGasModel;
import com.welvera.android.domovea.ui.smartphone.energy.settings.model.impl.MaxFlowWaterModel;
import com.welvera.android.domovea.ui.smartphone.energy.settings.model.impl.MaxPowerModel;
import com.welvera.android.domovea.ui.smartphone.support.activity.DomoveaSmartphoneActionBarActivity;

/**
 * Class that displays energy settings
 */

public class EnergySettingsActivity extends DomoveaSmartphoneActionBarActivity {

    /**
     * Set in onCreate before any other callback reads it, and used for the title and for the
     * command identifier.
     */
    private Device device;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retrieves the DataObject
        Bundle bundle=null;
        Intent intent = getIntent();
        bundle = intent.getExtras();
        // Without the "DataObject" extra the activity cannot work, so creation fails immediately.
        if ((bundle == null) || (bundle.containsKey("DataObject") == false)) {
            throw new IllegalStateException("EnergySettingsActivity need an Intent with a DataObject or an DataObjectList");
        }
        device = (Device)bundle.getParcelable("DataObject"); // Retrieves the energy device to configure
        setContentView(R.layout.smartphone_energy_energysettingsactivity);
        // After recreation the fragment manager restores the existing fragment, so adding only on
        // a first creation avoids a duplicate "SettingsFragment".
        if (savedInstanceState == null) {
            EnergySettingsFragment fragment = EnergySettingsFragment.newInstance(device);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_layout,fragment,"SettingsFragment").commit();
        }

    }

    /**
     * No right-hand action bar button on this screen.
     */
    @Override
    public ImageButtonData getActionBarRightButton() {
        return null;
    }

    @Override
    public CharSequence getActionBarTitle() {
        return device.objectName;
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        // Cancelled or failed edits send nothing.
        if (resultCode==Activity.RESULT_OK) {
            // The service and identifier are resolved on the calling thread and captured as finals
            // for the worker thread.
            final CommandService commandService = manager.getBusinessService(CommandService.class);
            final BaseIdentifier identifier = BaseIdentifier.parse(device);

            // The command call runs off the UI thread. No result is reported back, and a request
            // code that matches none of the models sends nothing.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (requestCode == ElectricThresholdModel.REQUEST) {
                        // Value-based settings read the new value as a String under "Value".
                        CommandPowerDevice.setThreshold(commandService,identifier, data.getExtras().getString("Value"));
                    }
                    else if (requestCode == MaxFlowGasModel.REQUEST) {
                        CommandGasDevice.setMaxFlow(commandService, identifier, data.getExtras().getString("Value"));
                    }
                    else if (requestCode == MaxFlowWaterModel.REQUEST) {
                        CommandWaterDevice.setMaxFlow(commandService, identifier, data.getExtras().getString("Value"));
                    }
                    else if (requestCode == MaxPowerModel.REQUEST) {
                        CommandPowerDevice.setMaxPower(commandService, identifier, data.getExtras().getString("Value"));
                    }
                    else if (requestCode == AlertLeakageModel.REQUEST) {
                        // "Index" is an ordinal into AlertThresholdLeakageEnum.values(), and a
                        // missing extra selects the first constant.
                        AlertThresholdLeakageEnum selectedItem = AlertThresholdLeakageEnum.values()[data.getExtras().getInt("Index",0)];
                        CommandWaterDevice.setThreshold(commandService,identifier, selectedItem);
                    }
                }
            }).start();
        }
    }
}
