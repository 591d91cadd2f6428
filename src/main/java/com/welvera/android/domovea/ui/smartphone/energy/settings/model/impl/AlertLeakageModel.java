/*
 * A settings row for a device's leakage alert threshold. It reads the threshold name stored in the
 * device metadata and shows its localized label. On click it opens the list screen with every
 * threshold label, with the current one marked. The screen is started through the hosting
 * DomoveaActivity with REQUEST, so that activity receives the choice; when the context is some
 * other kind, clicks do nothing.
 */
package com.welvera.android.domovea.ui.smartphone.energy.settings.model.impl;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.AlertThresholdLeakageEnum;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.connector.common.MetadataEnum;
import com.welvera.android.domovea.ui.common.support.activity.DomoveaActivity;
import com.welvera.android.domovea.ui.smartphone.energy.settings.EnergySettingsListActivity;
import com.welvera.android.domovea.ui.smartphone.energy.settings.model.EnergySettingsCellModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Alert leakage model
 * 
 */
public class AlertLeakageModel implements EnergySettingsCellModel {

    /**
     * Request code 4; the other cell models use 1, 2 and 3, so the hosting activity can tell their
     * results apart.
     */
    public static final int REQUEST = 4;

    private static final int LABEL_ID = R.string.measure_energy_threshold;

    private final Context context;
    private final Device device;

    public AlertLeakageModel(Context context, Device device) {
        super();
        this.context = context;
        this.device = device;
    }

    public String getPropertyName() {
        return context.getString(LABEL_ID);
    }

    public String getValueFirstLine() {
        // The metadata stores the threshold by name; getByName maps it back, and its label
        // resource supplies the text.
        AlertThresholdLeakageEnum leakage = AlertThresholdLeakageEnum.getByName(device.metadata.get(MetadataEnum.ALERT_THRESHOLD_LEAKAGE.id));
        return context.getString(leakage.labelId);
    }

    public String getValueSecondLine() {
        // This row has a single value line.
        return null;
    }

    public View.OnClickListener getOnClickListener() {
        return new View.OnClickListener() {

            public void onClick(View v) {
                Context ctx = context;
                if (ctx instanceof DomoveaActivity) {
                    // The list follows the enum's declaration order, so the index sent and the
                    // index returned both refer to AlertThresholdLeakageEnum.values().
                    List<AlertThresholdLeakageEnum> modelList = Arrays.asList(AlertThresholdLeakageEnum.values());
                    AlertThresholdLeakageEnum selectedItem = AlertThresholdLeakageEnum.getByName(device.metadata
                            .get(MetadataEnum.ALERT_THRESHOLD_LEAKAGE.id));

                    // indexOf gives -1 when the stored name maps to no listed value.
                    int selectedIndex = modelList.indexOf(selectedItem);

                    ArrayList<String> stringModelList = new ArrayList<String>(modelList.size());
                    // The labels are localized with the same context used for the row text, so the
                    // list matches what the row shows.
                    for (AlertThresholdLeakageEnum model : modelList)
                        stringModelList.add(context.getString(model.labelId));

                    Intent intent = new Intent();
                    intent.setClass(context, EnergySettingsListActivity.class);
                    intent.putExtra("SelectedIndex", selectedIndex);
                    intent.putStringArrayListExtra("ModelList", stringModelList);
                    intent.putExtra("TitleId", LABEL_ID);
                    intent.putExtra("Device", device);
                    ((DomoveaActivity) ctx).startActivityForResult(intent, REQUEST);
                }
            }
        };
    }
}
