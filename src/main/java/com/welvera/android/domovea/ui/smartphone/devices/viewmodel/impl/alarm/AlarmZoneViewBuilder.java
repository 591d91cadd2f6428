/*
 * Builds the cell for one alarm zone device. AlarmZoneViewBuilderHelper supplies the state part
 * and the off and on commands. It is also given two callbacks that open CodeKeyboardActivity for
 * this device, one with startCommand false and one with true. The expandable part inflates the
 * shared alarm layout once, with a two-button area cached in a tagged holder. It then refills
 * those buttons with the off and on commands on every call, rendered according to the user's
 * command rights.
 */
package com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.alarm;

import android.content.Intent;
import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.alarm.AlarmZoneViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.ButtonCommandViewBuilder;
import com.welvera.android.domovea.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.ui.common.support.tools.IntentHelper;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.abstr.DeviceViewBuilder;
import com.welvera.android.domovea.ui.smartphone.security.CodeKeyboardActivity;

public class AlarmZoneViewBuilder extends DeviceViewBuilder {

    private AlarmZoneViewBuilderHelper alarmZoneViewBuilderHelper;

    public AlarmZoneViewBuilder(Device dataObject, ViewBuilderArgs args) {
        super(dataObject, args);
        // The two Runnables are handed to the helper, which decides when to run them. Each opens
        // the code keypad with the device as extra "DataObject". The first sets "startCommand" to
        // false, the second sets it to true.
        alarmZoneViewBuilderHelper = new AlarmZoneViewBuilderHelper(dataObject, itemsService, commandService, statusService,
                statusListener, imageWorker, resources, new Runnable() {
                    @Override
                    public void run() {
                        intentHelper.goToActivity(CodeKeyboardActivity.class, new IntentHelper.IntentPutExtra() {
                            @Override
                            public void putExtra(Intent intent) {
                                intent.putExtra("DataObject", dataObject);
                                intent.putExtra("startCommand", false);
                            }
                        });
                    }
                }, new Runnable() {
            @Override
            public void run() {
                intentHelper.goToActivity(CodeKeyboardActivity.class, new IntentHelper.IntentPutExtra() {
                    @Override
                    public void putExtra(Intent intent) {
                        intent.putExtra("DataObject", dataObject);
                        intent.putExtra("startCommand", true);
                    }
                });
            }
        }
        );
    }

    @Override
    public int getViewModelType() {
        return DataObjectViewBuilderTypeEnum.ALARM_ZONE_VIEWMODEL_TYPE;
    }

    @Override
    protected boolean hasExpandablePart() {
        return true;
    }

    @Override
    protected View prepareExpandablePartForCellView(View convertView) {
        ExpandablePartViewHolder expandablePartViewHolder;
        if (convertView instanceof ViewStub) {
            ((ViewStub) convertView).setLayoutResource(R.layout.smartphone_devices_viewmodel_impl_alarm_expandablepart_viewmodel);
            convertView = ((ViewStub) convertView).inflate();

            expandablePartViewHolder = new ExpandablePartViewHolder();
            // Two buttons are requested, matching the two commands added in prepareOnOffPart.
            expandablePartViewHolder.onOffPart = ButtonCommandViewBuilder.inflate((ViewStub) convertView.findViewById(R.id.button_part), 2);
            convertView.setTag(expandablePartViewHolder);
        } else {
            expandablePartViewHolder = (ExpandablePartViewHolder) convertView.getTag();
        }
        prepareOnOffPart(expandablePartViewHolder.onOffPart);

        return convertView;
    }

    /**
     * Adds the off command before the on command to a builder made fresh on each call. The buttons
     * are therefore filled for this builder's device even when the cell view is recycled from
     * another one.
     */
    private void prepareOnOffPart(View view) {
        ButtonCommandViewBuilder commandViewBuilder = new ButtonCommandViewBuilder(resources, statusService,
                resourceService, statusListener, dataObject);
        commandViewBuilder.addCommand(alarmZoneViewBuilderHelper.getAlarmOffCommand());
        commandViewBuilder.addCommand(alarmZoneViewBuilderHelper.getAlarmOnCommand());
        commandViewBuilder.render(view, RightsUtils.hasCommandRight(dataObject));
    }

    @Override
    protected View prepareStatePartForCellView(View convertView) {
        return alarmZoneViewBuilderHelper.prepareStatePartForCellView(convertView);
    }

    /**
     * Stored as the tag of the inflated expandable layout. onOffPart is the two-button area reused
     * when the cell is recycled.
     */
    public static class ExpandablePartViewHolder {
        public View onOffPart;
    }

}
