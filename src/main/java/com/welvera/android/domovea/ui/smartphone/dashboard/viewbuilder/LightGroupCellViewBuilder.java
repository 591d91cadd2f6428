/*
 * Builds the light group dashboard cell. The state image comes from the base class, and the
 * expandable part holds an on/off command row and a preset row. The first bind inflates the light
 * layout and both button rows into a tag holder. Every bind then rebuilds the on/off buttons from
 * the helper's turn-off and turn-on commands and hides the preset row. helper must be a
 * DashboardLightGroupHelper, because both the base state part and prepareOnOffPart cast it.
 */
package com.welvera.android.domovea.ui.smartphone.dashboard.viewbuilder;

import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.ui.common.dashboard.helper.DashboardLightGroupHelper;
import com.welvera.android.domovea.ui.common.dashboard.model.DashboardGroupModel;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.ButtonCommandViewBuilder;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.DataObjectViewBuilderTypeEnum;

public class LightGroupCellViewBuilder extends GroupCellViewBuilder{

    private final DataObject group;

    public LightGroupCellViewBuilder(DashboardGroupModel dataObject, ViewBuilderArgs args) {
        super(dataObject, args);
        // The model's data object is kept for the helper and for each ButtonCommandViewBuilder
        // built on bind.
        group = dataObject.dataObject;
        helper = new DashboardLightGroupHelper(group,commandService, statusService, statusListener, imageWorker, resources);
    }

    @Override
    protected View prepareExpandablePartForCellView(View expandablePart) {
        ExpandablePartViewHolder holder;

        // Only the first bind inflates the layout and its two button rows; later binds take the
        // holder from the view's tag.
        if (expandablePart instanceof ViewStub) {
            ((ViewStub) expandablePart).setLayoutResource(R.layout.smartphone_devices_viewmodel_impl_light_expandablepart_viewmodel);
            expandablePart = ((ViewStub) expandablePart).inflate();

            holder = new ExpandablePartViewHolder();
            holder.onOffPart = ButtonCommandViewBuilder.inflate((ViewStub) expandablePart.findViewById(R.id.on_off_part), 2);
            holder.presetPart = ButtonCommandViewBuilder.inflate((ViewStub) expandablePart.findViewById(R.id.preset_part), 4);

            expandablePart.setTag(holder);
        }
        else{
            holder = (ExpandablePartViewHolder)expandablePart.getTag();
        }

        prepareOnOffPart(holder.onOffPart);
        preparePresetPart(holder.presetPart);

        return expandablePart;
    }

    private void prepareOnOffPart(View onOffPart) {
        // A new builder is made on each bind; the off command is added before the on command, and
        // render draws both into the row.
        ButtonCommandViewBuilder builder = new ButtonCommandViewBuilder(resources, statusService, resourceService, statusListener, group);
        builder.addCommand(((DashboardLightGroupHelper)helper).getTurnOffCommand());
        builder.addCommand(((DashboardLightGroupHelper)helper).getTurnOnCommand());

        builder.render(onOffPart, true);
    }

    private void preparePresetPart(View presetPart) {
        // The preset row is inflated but always hidden here.
        presetPart.setVisibility(View.GONE);
    }

    @Override
    protected int getImageRessource() {
        return R.drawable.icons_dashboard_o_dashboardligths;
    }


    @Override
    public int getViewModelType() {
        return DataObjectViewBuilderTypeEnum.DASHBOARD_LIGHT_VIEWMODEL_TYPE;
    }


    /**
     * Tag holder that lets a reused expandable part reach its two rows without looking them up
     * again.
     */
    public static class ExpandablePartViewHolder {
        public View onOffPart;
        public View presetPart;
    }
}
