/*
 * A settings row for an electric meter's daily maximum spend. It shows the metadata number
 * formatted as currency, followed by a per-day currency symbol. On click it opens the number
 * editor preloaded with the raw stored string. The editor is launched through the hosting
 * DomoveaActivity with REQUEST, so that activity gets the entered value; nothing opens in any
 * other context.
 */
package com.welvera.android.domovea.ui.smartphone.energy.settings.model.impl;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.connector.common.MetadataEnum;
import com.welvera.android.domovea.ui.common.support.activity.DomoveaActivity;
import com.welvera.android.domovea.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.ui.smartphone.energy.settings.EnergySettingsNumberActivity;
import com.welvera.android.domovea.ui.smartphone.energy.settings.model.EnergySettingsCellModel;
import com.welvera.android.domovea.utils.UnitEnum;

/**
 * Electric threshold settings model value
 * 
 */
public class ElectricThresholdModel implements EnergySettingsCellModel {

    /**
     * Request code 3, distinct from the other cell models (1, 2 and 4).
     */
    public static final int REQUEST = 3;

    /**
     * This label is the same string resource that AlertLeakageModel uses.
     */
    private static final int LABEL_ID = R.string.measure_energy_threshold;
    private final Context context;
    private final Device device;

    public ElectricThresholdModel(Context context, Device device) {
        super();
        this.context = context;
        this.device = device;
    }

    public String getPropertyName() {
        return context.getString(LABEL_ID);
    }

    public String getValueFirstLine() {
        // The metadata value is a string, and parseDouble makes it a number for formatting, so a
        // missing or non-numeric entry throws here.
        return UnitUtils.formatValue(Double.parseDouble(device.metadata.get(MetadataEnum.MIXED_ELECTRIC_METER_MAXIMUM_DEVISE_PER_DAY.id)),
                UnitEnum.CURRENCY)
                + " " + UnitUtils.getCurrencySymbolPerDay(context);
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
                    intent.putExtra("Value",
                            device.metadata.get(MetadataEnum.MIXED_ELECTRIC_METER_MAXIMUM_DEVISE_PER_DAY.id));
                    intent.putExtra("Unit", UnitEnum.CURRENCY);
                    intent.putExtra("UnitLabel", UnitUtils.getCurrencySymbolPerDay(context));
                    intent.putExtra("TitleId", LABEL_ID);
                    // Allows 10 digits, as the tariff cost editor does; no DataFormat extra is
                    // sent, unlike the flow models.
                    intent.putExtra("MaxDigits", 10);
                    ((DomoveaActivity) ctx).startActivityForResult(intent, REQUEST);
                }
            }
        };
    }

}
