/*
 * Builds the tablet view model for a dead-man command device. The constructor wraps the device in
 * a helper that supplies the commands. getViewModelType tags the result with the dead-man button
 * type. getTabletConfigurationViews asks the helper for two commands and places them as buttons.
 */
package com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.command;

import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.command.DeadManCommandViewBuilderHelper;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.abstr.AbstractGeneratedDeviceViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.tools.TabletCellsAndDetailsViewsConfig;

public class DeadManCommandViewBuilder extends AbstractGeneratedDeviceViewBuilder {

	private final DeadManCommandViewBuilderHelper deadManCommandViewBuilderHelper;

	public DeadManCommandViewBuilder(final Device dataObject, final ViewBuilderArgs args) {
		super(dataObject, args);

		// The helper receives the inherited commandService and resources, which the superclass
		// constructor has set by this point.
		deadManCommandViewBuilderHelper = new DeadManCommandViewBuilderHelper(dataObject, commandService, resources);
	}

	@Override
	public int getViewModelType() {
		return DataObjectViewBuilderTypeEnum.DEADMANBUTTON_VIEWMODEL_TYPE;
	}

	@Override
	protected TabletCellsAndDetailsViewsConfig getTabletConfigurationViews(final boolean isDetailView) {
		final TabletCellsAndDetailsViewsConfig views = new TabletCellsAndDetailsViewsConfig();
		// isDetailView is not read, so cell and detail views get the same layout: the down command
		// in slot 1 and the up command in slot 2.
		views.globalViewsConfig.addButtonCommand(1,
				deadManCommandViewBuilderHelper.getDownCommand());
		views.globalViewsConfig.addButtonCommand(2, deadManCommandViewBuilderHelper.getUpCommand());

		return views;
	}
}
