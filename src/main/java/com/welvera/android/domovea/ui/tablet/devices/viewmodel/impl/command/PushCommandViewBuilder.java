/*
 * Builds the tablet view model for a push command device. A helper, made from the device and the
 * inherited command service and resources, provides stop and start commands. The layout places
 * them as two buttons, the same for cell and detail views.
 */
package com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.command;

import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.command.PushCommandViewBuilderHelper;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.abstr.AbstractGeneratedDeviceViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.tools.TabletCellsAndDetailsViewsConfig;

public class PushCommandViewBuilder extends AbstractGeneratedDeviceViewBuilder {

	private PushCommandViewBuilderHelper pushCommandViewBuilderHelper;

	public PushCommandViewBuilder(Device dataObject, ViewBuilderArgs args) {
		super(dataObject, args);

		pushCommandViewBuilderHelper = new PushCommandViewBuilderHelper(dataObject, commandService, resources);
	}

	@Override
	public int getViewModelType() {
		return DataObjectViewBuilderTypeEnum.PUSHBUTTON_VIEWMODEL_TYPE;
	}

	@Override
	protected TabletCellsAndDetailsViewsConfig getTabletConfigurationViews(boolean isDetailView) {
		final TabletCellsAndDetailsViewsConfig views = new TabletCellsAndDetailsViewsConfig();
		// Slot numbers are explicit: stop goes in slot 1 and start in slot 2 whatever the call
		// order, and isDetailView is not consulted.
		views.globalViewsConfig.addButtonCommand(1,
				pushCommandViewBuilderHelper.getStopCommand());
		views.globalViewsConfig.addButtonCommand(2, pushCommandViewBuilderHelper.getStartCommand());

		return views;
	}
}
