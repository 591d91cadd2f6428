/*
 * A settings row for a water meter's maximum flow, shown in litres per second from the device
 * metadata. On click it opens the number editor preloaded with the raw value, that unit and the
 * max-flow data format. Launching goes through the hosting DomoveaActivity with REQUEST, so the
 * result reaches that activity; no screen opens when the context is anything else.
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
 * MaxFlowWater settings cell model
 */

public class MaxFlowWaterModel implements EnergySettingsCellModel {

    /**
     * Request code 1, kept apart from the gas model's 2 because both share the same label and
     * editor.
     */
    public static final int REQUEST = 1;

    private static final int LABEL_ID = R.string.measure_energy_maxflow;

    private final Context context;
    private final Device device;

    public MaxFlowWaterModel(Context context, Device device) {
        super();
        this.context = context;
        this.device = device;
    }

    public String getPropertyName() {
        return context.getString(LABEL_ID);
    }

    public String getValueFirstLine() {
        // A missing or non-numeric MAXIMUM_FLOW_VALUE entry makes parseDouble throw before
        // anything is formatted.
        return UnitUtils.formatUnit(Double.parseDouble(device.metadata.get(MetadataEnum.MAXIMUM_FLOW_VALUE.id)),
                UnitEnum.LITER_PER_SECOND);
    }

    public String getValueSecondLine() {
        return null;
    }

    public View.OnClickListener getOnClickListener() {
        return new View.OnClickListener() {

            public void onClick(View v) {
                // Only a DomoveaActivity can launch for a result here, so any other context makes
                // the click a no-op.
                if (context instanceof DomoveaActivity) {
                    Intent intent = new Intent();
                    intent.setClass(context, EnergySettingsNumberActivity.class);
                    intent.putExtra("Device", device);
                    intent.putExtra("Value", device.metadata.get(MetadataEnum.MAXIMUM_FLOW_VALUE.id));
                    intent.putExtra("Unit", UnitEnum.LITER_PER_SECOND);
                    intent.putExtra("TitleId", LABEL_ID);
                    intent.putExtra("MaxDigits", 0);
                    // The data format is sent as its ordinal, the same as in the gas model, so the
                    // editor reads both flow models alike.
                    intent.putExtra("DataFormat", DataFormatEnum.MAX_FLOW.ordinal());
                    ((DomoveaActivity) context).startActivityForResult(intent, REQUEST);
                }
            }
        };
    }
}
