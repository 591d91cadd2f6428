/*
 * Builds the phone view of a global mode selector on top of the command builder: a row of two
 * buttons, stop then start, plus state and detail parts. Every part goes through one
 * GlobalModeSelectorViewBuilderHelper created in the constructor, so the buttons, the cell state
 * and the detail all read the same device through it. Only the buttons part is assembled here; the
 * state and detail parts are handed straight to the helper.
 */
package com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.hvac;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.hvac.GlobalModeSelectorViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.ButtonCommandViewBuilder;
import com.welvera.android.domovea.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.abstr.command.CommandViewBuilder;

/**
 * ViewModel class for the global mode selector: stop and start commands, its state, and its zones
 * in the detail.
 */
public class GlobalModeSelectorViewBuilder extends CommandViewBuilder {
	private final GlobalModeSelectorViewBuilderHelper globalModeSelectorViewBuilderHelper;

	public GlobalModeSelectorViewBuilder(Device dataObject,
			ViewBuilderArgs viewBuilderArgs) {
		super(dataObject, viewBuilderArgs);
		// Created after super(...) because it takes the services and the resolver inherited from
		// CommandViewBuilder.
		globalModeSelectorViewBuilderHelper = new GlobalModeSelectorViewBuilderHelper(
				dataObject, commandService, statusService, statusListener,
				imageWorker, resources, resourceIdByNameResolver);
	}

	@Override
	protected int getCommandNumber() {
		// Must match the two commands added in prepareButtonsPart: stop, then start.
		return 2;
	}

	@Override
	protected void prepareButtonsPart(View view) {
		ButtonCommandViewBuilder commandViewBuilder = new ButtonCommandViewBuilder(
				resources, statusService, resourceService, statusListener,
				dataObject);
		commandViewBuilder.addCommand(globalModeSelectorViewBuilderHelper
				.getStopCommand());
		commandViewBuilder.addCommand(globalModeSelectorViewBuilderHelper
				.getStartCommand());
		// Both buttons are rendered in one call with the device's command right, so the pair
		// shares one rights check.
		commandViewBuilder.render(view,
				RightsUtils.hasCommandRight(dataObject));
	}

	@Override
	protected View prepareStatePartForCellView(View view) {
		return globalModeSelectorViewBuilderHelper
				.prepareStatePartForCellView(view);
	}

	@Override
	protected View prepareDetailPartForDetailView(LayoutInflater inflater,
			ViewStub detailView) {
		// Forwards to the helper's prepareDetailPartForDetailCellView, passing the inflater and
		// the stub unchanged.
		return globalModeSelectorViewBuilderHelper
				.prepareDetailPartForDetailCellView(inflater, detailView);
	}

	@Override
	public int getViewModelType() {
		return DataObjectViewBuilderTypeEnum.GLOBAL_MODE_SELECTOR_VIEWMODEL_TYPE;
	}
}
