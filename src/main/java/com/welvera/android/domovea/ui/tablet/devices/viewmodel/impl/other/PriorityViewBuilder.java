/*
 * Builds tablet views for a priority device. The cell state part comes from a
 * PriorityViewBuilderHelper, and the stop and start commands are declared through a
 * TabletCellsAndDetailsViewsConfig instead of being inflated here.
 */
package com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.other;

import android.view.View;

import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.other.PriorityViewBuilderHelper;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.abstr.AbstractGeneratedDeviceViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.tools.TabletCellsAndDetailsViewsConfig;

/**
 * Device view builder for Priority.
 */
public class PriorityViewBuilder extends AbstractGeneratedDeviceViewBuilder  {
    /** PriorityViewBuilderHelper. */
    private final PriorityViewBuilderHelper priorityViewBuilderHelper;
    
    /**
     * Constructor
     * @param dataObject data object
     * @param args view builder arguments
     */
    public PriorityViewBuilder(Device dataObject, ViewBuilderArgs args) {
        super(dataObject, args);
        priorityViewBuilderHelper = new PriorityViewBuilderHelper(dataObject, this.commandService, this.statusService, this.statusListener,
            this.imageWorker, this.resources);
    }

    @Override
    public int getViewModelType() {
        return DataObjectViewBuilderTypeEnum.PRIORITY_VIEWMODEL_TYPE;
    }

    @Override
    protected View prepareStatePartForCellView(View v) {
        return priorityViewBuilderHelper.prepareStatePartForCellView(v);
    }

    @Override
    protected TabletCellsAndDetailsViewsConfig getTabletConfigurationViews(boolean isDetailView) {
        TabletCellsAndDetailsViewsConfig viewsConfig = new TabletCellsAndDetailsViewsConfig();
        // Stop goes in slot 1 and start in slot 2 of the global configuration, with both commands
        // provided by the helper.
        viewsConfig.globalViewsConfig.addButtonCommand(1, priorityViewBuilderHelper.getStopCommand());
        viewsConfig.globalViewsConfig.addButtonCommand(2, priorityViewBuilderHelper.getStartCommand());
        return viewsConfig;
    }
}
