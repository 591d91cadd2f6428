/*
 * Builds the smartphone list cell for a priority device: a state part delegated to a helper and an
 * expandable part holding a stop/start button row. The helper is created once in the constructor
 * from the inherited services and supplies both commands and the state view. On first display, the
 * expandable part inflates its layout and button row and keeps the row in a holder set as the
 * view's tag; later calls read the holder back and prepare the buttons again.
 */
package com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.other;

import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.other.PriorityViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.ButtonCommandViewBuilder;
import com.welvera.android.domovea.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.abstr.DeviceViewBuilder;

/**
 *
 * View model pour les priorités.
 *
 */
public class PriorityViewBuilder extends DeviceViewBuilder {

    /**
     * Source of the stop and start commands and of the cell state part.
     */
    private final PriorityViewBuilderHelper priorityViewBuilderHelper;

    public PriorityViewBuilder(Device dataObject, ViewBuilderArgs args) {
        super(dataObject, args);

        // Needs super to have run, since it reads the inherited services and resources.
        priorityViewBuilderHelper = new PriorityViewBuilderHelper(dataObject, commandService, statusService, statusListener, imageWorker, resources);
    }

    @Override
    protected boolean hasExpandablePart() {
        return true;
    }

    @Override
    protected View prepareExpandablePartForCellView(View expandablePartView) {

        ExpandablePartViewHolder expandablePartViewHolder;

        // A ViewStub marks the first use: inflate the priority layout, inflate its on/off stub
        // into a button row, and tag the view with a holder for reuse; otherwise the existing
        // holder is taken from the tag.
        if (expandablePartView instanceof ViewStub) {
            ((ViewStub) expandablePartView).setLayoutResource(R.layout.smartphone_devices_viewmodel_impl_priority_expandablepart_viewmodel);
            expandablePartView = ((ViewStub) expandablePartView).inflate();

            expandablePartViewHolder = new ExpandablePartViewHolder();
            expandablePartViewHolder.onOffPart = ButtonCommandViewBuilder.inflate((ViewStub) expandablePartView.findViewById(R.id.on_off_part), 2);
            expandablePartView.setTag(expandablePartViewHolder);

        } else {
            expandablePartViewHolder = (ExpandablePartViewHolder) expandablePartView.getTag();
        }

        // Runs on both the new and the reused view, so the buttons always reflect this builder's
        // device and rights.
        prepareOnOffPart(expandablePartViewHolder.onOffPart);

        return expandablePartView;
    }

    /**
     * Adds stop before start, then renders the row with whether the user holds the command right
     * on this device.
     */
    private void prepareOnOffPart(View onOffPart) {
        // Command
        ButtonCommandViewBuilder commandViewBuilder = new ButtonCommandViewBuilder(resources, statusService, resourceService, statusListener, dataObject);

        // Stop
        commandViewBuilder.addCommand(priorityViewBuilderHelper.getStopCommand());

        // Start
        commandViewBuilder.addCommand(priorityViewBuilderHelper.getStartCommand());

        // Rendu
        commandViewBuilder.render(onOffPart, RightsUtils.hasCommandRight(dataObject));
    }

    @Override
    protected View prepareStatePartForCellView(View statePart) {
        return priorityViewBuilderHelper.prepareStatePartForCellView(statePart);
    }

    @Override
    public int getViewModelType() {
        return DataObjectViewBuilderTypeEnum.PRIORITY_VIEWMODEL_TYPE;
    }
    
    /**
     * Keeps the inflated button row of an expandable part so a reused cell skips inflation.
     */
    public static class ExpandablePartViewHolder {
        View onOffPart;
    }
}
