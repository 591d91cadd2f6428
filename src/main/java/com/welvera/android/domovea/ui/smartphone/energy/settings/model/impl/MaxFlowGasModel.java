/*
 * A settings row for a gas meter's maximum flow, showing the stored metadata value in cubic metres
 * per hour. On click it opens the number editor with that raw value, the unit and the max-flow
 * data format. The editor is started from the hosting DomoveaActivity with REQUEST, so that
 * activity handles the answer; clicks are ignored in any other context.
 */
package com.welvera.android.domovea.ui.smartphone.energy.settings.model.impl;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataFormatEnum;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.connector.common.MetadataEnum;
import com.welvera.android.domovea.ui.common.support.activity.DomoveaActivity;
import com.welvera.android.domovea.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.ui.smartphone.energy.settings.EnergySettingsNumberActivity;
import com.welvera.android.domovea.ui.smartphone.energy.settings.model.EnergySettingsCellModel;
import com.welvera.android.domovea.utils.UnitEnum;

/**
 * MaxFlowGas settings cell model
 */
public class MaxFlowGasModel implements EnergySettingsCellModel {

    /**
     * Request code 2; MaxFlowWaterModel uses 1 with the same label and editor, so only the code
     * tells gas results from water results.
     */
    public static final int REQUEST = 2;

    private static final int LABEL_ID = R.string.measure_energy_maxflow;

    private final Context context;
    private final Device device;

    public MaxFlowGasModel(Context context, Device device) {
        super();
        this.context = context;
        this.device = device;
    }

    public String getPropertyName() {
        return context.getString(LABEL_ID);
    }

    public String getValueFirstLine() {
        // The parsed number is paired with the gas flow unit; a missing or non-numeric metadata
        // entry makes parseDouble throw.
        return UnitUtils.formatUnit(Double.parseDouble(device.metadata.get(MetadataEnum.MAXIMUM_FLOW_VALUE.id)),
                UnitEnum.GAS_CUBIC_METER_PER_HOUR);
    }

    public String getValueSecondLine() {
        return null;
    }

    public View.OnClickListener getOnClickListener() {
        return new View.OnClickListener() {

            public void onClick(View v) {
                Context ctx = context;
                if (ctx instanceof DomoveaActivity) {
                    Intent intent = new Intent();
                    intent.setClass(context, EnergySettingsNumberActivity.class);
                    intent.putExtra("Device", device);
                    intent.putExtra("Value", device.metadata.get(MetadataEnum.MAXIMUM_FLOW_VALUE.id));
                    intent.putExtra("Unit", UnitEnum.GAS_CUBIC_METER_PER_HOUR);
                    intent.putExtra("TitleId", LABEL_ID);
                    // Zero digits, together with the MAX_FLOW data format, which is sent as an
                    // ordinal, so the editor has to map it back using the same enum order.
                    intent.putExtra("MaxDigits", 0);
                    intent.putExtra("DataFormat", DataFormatEnum.MAX_FLOW.ordinal());
                    ((DomoveaActivity) ctx).startActivityForResult(intent, REQUEST);
                }
            }
        };
    }
}
