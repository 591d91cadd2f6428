/*
 * Builds the cell for an alarm control device. The state part is delegated to
 * AlarmControlViewBuilderHelper, and the expandable part holds a single button wired to the
 * helper's activate command. The expandable layout is inflated from its stub once, with the
 * buttons area kept in a tagged holder. The button is rebuilt and rendered on every call, so a
 * recycled cell shows the current device and rights.
 */
package com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.alarm;

import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.alarm.AlarmControlViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.ButtonCommandViewBuilder;
import com.welvera.android.domovea.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.abstr.DeviceViewBuilder;

public class AlarmControlViewBuilder extends DeviceViewBuilder {

    public static class ExpandablePartViewHolder {
        public View buttonsPart;
    }

    private final AlarmControlViewBuilderHelper alarmControlViewBuilderHelper;

    public AlarmControlViewBuilder(Device dataObject, ViewBuilderArgs args) {
        super(dataObject, args);
        // Built after the super call, which must come first, from services, listener, image worker
        // and resources this class does not declare itself, so they come from DeviceViewBuilder.
        alarmControlViewBuilderHelper = new AlarmControlViewBuilderHelper(dataObject, commandService, statusService, statusListener, imageWorker,
                resources);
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
            // Asks for one button. The id here is button_part, unlike the buttons_part used by the
            // generic command layout.
            expandablePartViewHolder.buttonsPart = ButtonCommandViewBuilder.inflate((ViewStub) convertView.findViewById(R.id.button_part), 1);
            convertView.setTag(expandablePartViewHolder);
        } else {
            expandablePartViewHolder = (ExpandablePartViewHolder) convertView.getTag();
        }
        prepareButtonsPart(expandablePartViewHolder.buttonsPart);
        return convertView;
    }

    @Override
    protected View prepareStatePartForCellView(View convertView) {
        return alarmControlViewBuilderHelper.prepareStatePartForCellView(convertView);
    }

    /**
     * A fresh command builder per call holds just the activate command. render also receives
     * whether the user has command rights on this device.
     */
    private void prepareButtonsPart(View buttonsPart) {
        ButtonCommandViewBuilder commandViewBuilder = new ButtonCommandViewBuilder(resources, statusService, resourceService, statusListener,
                dataObject);
        commandViewBuilder.addCommand(alarmControlViewBuilderHelper.getActivateCommand());
        commandViewBuilder.render(buttonsPart, RightsUtils.hasCommandRight(dataObject));
    }

    @Override
    public int getViewModelType() {
        return DataObjectViewBuilderTypeEnum.ALARM_VIEWMODEL_TYPE;
    }

}
