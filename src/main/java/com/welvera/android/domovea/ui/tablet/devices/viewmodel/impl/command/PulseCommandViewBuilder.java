/*
 * Builds the tablet view model for a pulse command device. A helper, created from the device and
 * the inherited command service and resources, supplies a single pulse command. That command
 * becomes the only button of both the cell and the detail layout.
 */
package com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.command;

import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.command.PulseCommandViewBuilderHelper;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.abstr.AbstractGeneratedDeviceViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.tools.TabletCellsAndDetailsViewsConfig;

public class PulseCommandViewBuilder extends AbstractGeneratedDeviceViewBuilder {

	private PulseCommandViewBuilderHelper pulseCommandViewBuilderHelper;

	public PulseCommandViewBuilder(Device dataObject, ViewBuilderArgs args) {
		super(dataObject, args);

		// Built after super returns, so the inherited commandService and resources are available
		// to it.
		pulseCommandViewBuilderHelper = new PulseCommandViewBuilderHelper(dataObject, commandService, resources);
	}

	@Override
	public int getViewModelType() {
		return DataObjectViewBuilderTypeEnum.PULSEBUTTON_VIEWMODEL_TYPE;
	}

	@Override
	protected TabletCellsAndDetailsViewsConfig getTabletConfigurationViews(boolean isDetailView) {
		final TabletCellsAndDetailsViewsConfig views = new TabletCellsAndDetailsViewsConfig();
		// Only slot 1 is filled, and isDetailView is ignored, so both view kinds show the same
		// single button.
		views.globalViewsConfig.addButtonCommand(1,
				pulseCommandViewBuilderHelper.getPulseCommand());

		return views;
	}
}
