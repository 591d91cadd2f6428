/*
 * Base for device cells whose expandable part is a row of command buttons. On the first call it
 * inflates the layout and asks ButtonCommandViewBuilder for a buttons area sized by
 * getCommandNumber. It caches that area in a holder stored as the view's tag. On every call, first
 * or recycled, it then hands the area to prepareButtonsPart so the subclass can fill it for the
 * current device.
 */
package com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.abstr.command;

import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.ButtonCommandViewBuilder;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.abstr.DeviceViewBuilder;

public abstract class CommandViewBuilder extends DeviceViewBuilder {

    public CommandViewBuilder(Device dataObject, ViewBuilderArgs args) {
        super(dataObject, args);
    }

    @Override
    protected boolean hasExpandablePart() {
        return true;
    }

    @Override
    protected View prepareExpandablePartForCellView(View convertView) {
        ExpandablePartViewHolder expandablePartViewHolder;
        // A stub means this cell has not been inflated yet. Otherwise the view is the layout
        // inflated earlier, and its tag must hold this class's holder or the cast fails.
        if (convertView instanceof ViewStub) {
            ((ViewStub) convertView).setLayoutResource(R.layout.smartphone_devices_viewmodel_impl_command_expandablepart_viewmodel);
            convertView = ((ViewStub) convertView).inflate();
            expandablePartViewHolder = new ExpandablePartViewHolder();
            expandablePartViewHolder.buttonsPart = ButtonCommandViewBuilder.inflate(
                    (ViewStub) convertView.findViewById(R.id.buttons_part), getCommandNumber());

            convertView.setTag(expandablePartViewHolder);
        } else {
            expandablePartViewHolder = (ExpandablePartViewHolder) convertView.getTag();
        }
        prepareButtonsPart(expandablePartViewHolder.buttonsPart);

        return convertView;
    }

    protected abstract int getCommandNumber();

    protected abstract void prepareButtonsPart(View buttonsPart);

    public static class ExpandablePartViewHolder {
        public View buttonsPart;
    }

}
