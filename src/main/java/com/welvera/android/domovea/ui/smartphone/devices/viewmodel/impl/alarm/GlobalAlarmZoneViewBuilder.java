/*
 * Builds the list-cell view for a global alarm zone: a cell part with name, description and an
 * alarm state icon, plus an expandable part with two command buttons. Each prepare method takes
 * either a ViewStub, which it inflates once and tags with a holder of the child views, or an
 * already inflated view whose tag holds that holder, and then rebinds data from dataObject. The
 * state icon is reached through the cell part's holder. The buttons are built by a
 * ButtonCommandViewBuilder that receives the separate globalAlarmControl object along with the
 * zone model's disable and enable commands. No detail part is produced.
 */
package com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.alarm;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.alarm.GlobalAlarmZoneModel;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.ButtonCommandViewBuilder;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.abstr.StandardModelViewBuilder;

public class GlobalAlarmZoneViewBuilder extends StandardModelViewBuilder<GlobalAlarmZoneModel> {

    /**
     * Handed to every ButtonCommandViewBuilder this class creates, separate from the zone model
     * whose commands the buttons carry.
     */
    private final DataObject globalAlarmControl;

    public GlobalAlarmZoneViewBuilder(DataObject globalAlarmControl, GlobalAlarmZoneModel dataObject,
        ViewBuilderArgs viewBuilderArgs) {
        super(dataObject, viewBuilderArgs);
        this.globalAlarmControl = globalAlarmControl;
    }

    @Override
    protected boolean hasExpandablePart() {
        // Reports an expandable part, which prepareExpandablePartForCellView fills with the off
        // and on buttons.
        return true;
    }

    @Override
    public int getViewModelType() {
        return DataObjectViewBuilderTypeEnum.GLOBAL_ALARM_ZONE_VIEWMODEL_TYPE;
    }

    @Override
    protected View prepareCellPartForCellView(View cellPart) {
        CellPartViewHolder holder;

        // A ViewStub means the part has not been inflated yet; inflate replaces the stub in its
        // parent, so the inflated view is returned and later binds get it back with its holder in
        // the tag.
        if (cellPart instanceof ViewStub) {
            ((ViewStub) cellPart).setLayoutResource(R.layout.smartphone_devices_viewmodel_impl_global_alarm_zone_cellpart);
            cellPart = ((ViewStub) cellPart).inflate();
            holder = new CellPartViewHolder();
            holder.deviceName = (TextView) cellPart.findViewById(R.id.device_name);
            holder.deviceDescription = (TextView) cellPart.findViewById(R.id.device_description);
            holder.statePart = cellPart.findViewById(R.id.state_part);
            cellPart.setTag(holder);
        } else {
            holder = (CellPartViewHolder) cellPart.getTag();
        }

        holder.deviceName.setText(dataObject.objectName);
        holder.deviceDescription.setText(dataObject.objectDescription);

        // holder.statePart starts as the stub from the layout; storing the inflated view makes
        // later binds take the tag branch of prepareStatePartForCellView instead of inflating a
        // stub that has already been used up.
        final View preparedStatePart = prepareStatePartForCellView(holder.statePart);
        if (preparedStatePart != null) {
            holder.statePart = preparedStatePart;
        }

        return cellPart;
    }

    @Override
    protected View prepareExpandablePartForCellView(View expandablePart) {
        AlarmZoneViewBuilder.ExpandablePartViewHolder holder;

        // Same stub-or-reused pattern as the cell part, with the holder type shared with
        // AlarmZoneViewBuilder.
        if (expandablePart instanceof ViewStub) {
            ((ViewStub) expandablePart).setLayoutResource(R.layout.smartphone_devices_viewmodel_impl_alarm_expandablepart_viewmodel);
            expandablePart = ((ViewStub) expandablePart).inflate();
            holder = new AlarmZoneViewBuilder.ExpandablePartViewHolder();
            holder.onOffPart = ButtonCommandViewBuilder.inflate((ViewStub) expandablePart.findViewById(R.id.button_part),
                2);
            expandablePart.setTag(holder);
        } else {
            holder = (AlarmZoneViewBuilder.ExpandablePartViewHolder) expandablePart.getTag();
        }

        prepareOnOffPart(holder.onOffPart);

        return expandablePart;
    }

    private void prepareOnOffPart(View buttonPart) {
        // A fresh builder on every bind, so the two commands are added once per render and never
        // pile up on a reused builder.
        ButtonCommandViewBuilder buttonCommandViewBuilder = new ButtonCommandViewBuilder(
            resources, statusService, resourceService, statusListener, globalAlarmControl);
        buttonCommandViewBuilder.addCommand(R.drawable.buttons_b_alarmoff, R.string.label_pushButton_action_off,
            dataObject.disableCommand);
        buttonCommandViewBuilder.addCommand(R.drawable.buttons_b_alarmon, R.string.label_pushButton_action_on,
            dataObject.enableCommand);
        buttonCommandViewBuilder.render(buttonPart, true);

        // Set after render on every bind, so a zone that stops being blocked gets both buttons
        // enabled again.
        buttonPart.findViewById(R.id.button_1).setEnabled(!dataObject.isBlocked);
        buttonPart.findViewById(R.id.button_2).setEnabled(!dataObject.isBlocked);
    }

    @Override
    protected View prepareDetailPartForDetailView(LayoutInflater layoutInflater, ViewStub detailViewStub) {

        // Global alarm zones have no detail part, so null is returned.
        return null;
    }

    protected View prepareStatePartForCellView(View statePart) {
        StatusPartViewHolder holder;

        if (statePart instanceof ViewStub) {
            ((ViewStub) statePart).setLayoutResource(R.layout.smartphone_devices_viewmodel_impl_global_alarm_zone_statepart);
            statePart = ((ViewStub) statePart).inflate();
            holder = new StatusPartViewHolder();
            holder.status = (ImageView) statePart.findViewById(R.id.status);
            statePart.setTag(holder);
        } else {
            holder = (StatusPartViewHolder) statePart.getTag();
        }

        // True shows the alarm-on icon, false the alarm-off icon, loaded through the inherited
        // imageWorker.
        if (dataObject.alarmState) {
            imageWorker.loadImage(R.drawable.stateindication_s_alarmon, holder.status);
        } else {
            imageWorker.loadImage(R.drawable.stateindication_s_alarmoff, holder.status);
        }

        return statePart;
    }

    /**
     * Stored in the cell part's tag; statePart holds the stub until the first bind and the
     * inflated state view afterwards.
     */
    public static class CellPartViewHolder {
        public TextView deviceName;
        public TextView deviceDescription;
        public View statePart;
    }

    /**
     * Stored in the state part's tag so rebinds find the status icon without a lookup.
     */
    private static class StatusPartViewHolder {
        ImageView status;
    }
}
