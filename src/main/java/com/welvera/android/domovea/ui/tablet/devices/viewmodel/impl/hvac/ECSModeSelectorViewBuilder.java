/*
 * Builds the tablet views for an ECS mode selector device. The cell state part is handed to an
 * ECSModeSelectorViewBuilderHelper created in the constructor. The tablet view configuration holds
 * three button commands taken from the same helper.
 */
package com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.hvac;

import android.view.View;

import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.hvac.ECSModeSelectorViewBuilderHelper;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.abstr.AbstractGeneratedDeviceViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.tools.TabletCellsAndDetailsViewsConfig;

public class ECSModeSelectorViewBuilder extends AbstractGeneratedDeviceViewBuilder {
	
	private final ECSModeSelectorViewBuilderHelper ecsModeSelectorViewBuilderHelper;
	
	public ECSModeSelectorViewBuilder(Device dataObject, ViewBuilderArgs args) {
		super(dataObject, args);
		
		ecsModeSelectorViewBuilderHelper = new ECSModeSelectorViewBuilderHelper(dataObject, 
				commandService, 
				statusService,
				statusListener,
				imageWorker,
				resources);
	}

	@Override
	public int getViewModelType() {
		return DataObjectViewBuilderTypeEnum.ECS_MODE_SELECTOR_VIEWMODEL_TYPE;
	}
	
	@Override
	protected View prepareStatePartForCellView(View statePartView) {
		return ecsModeSelectorViewBuilderHelper.prepareStatePartForCellView(statePartView);
	}
	
	@Override
	protected TabletCellsAndDetailsViewsConfig getTabletConfigurationViews(boolean isDetailView) {

		TabletCellsAndDetailsViewsConfig viewConfig = new TabletCellsAndDetailsViewsConfig();
				
		// Positions 1 to 3 give the left-to-right order: off, automatic, restart.
		viewConfig.globalViewsConfig.addButtonCommand(1,  ecsModeSelectorViewBuilderHelper.getSwitchOffCommand());
		viewConfig.globalViewsConfig.addButtonCommand(2,  ecsModeSelectorViewBuilderHelper.getSwitchAutomaticCommand());
		viewConfig.globalViewsConfig.addButtonCommand(3,  ecsModeSelectorViewBuilderHelper.getRestartCommand());
		
		return viewConfig;
	}
}
