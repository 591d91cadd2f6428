/*
 * Builds the cell for an ECS mode selector. The state part is drawn by an
 * ECSModeSelectorViewBuilderHelper. The expandable part holds a button row with three commands
 * from that helper: switch off, switch automatic and restart. Each button row is rendered with the
 * command right for the device.
 */
package com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.hvac;

import android.view.View;

import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.hvac.ECSModeSelectorViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.ButtonCommandViewBuilder;
import com.welvera.android.domovea.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.abstr.command.CommandViewBuilder;

/**
 * ViewModel class for Mode selectors for ECS.
 */
public class ECSModeSelectorViewBuilder extends CommandViewBuilder {
	private final ECSModeSelectorViewBuilderHelper ecsModeSelectorViewBuilderHelper;

	/**
	 * Constructor for ECSModeSelectorViewBuilder
	 * 
	 * @param dataObject
	 *            the DataObject
	 * @param viewBuilderArgs
	 *            the ViewBuilderArgs
	 */
	public ECSModeSelectorViewBuilder(Device dataObject,
			ViewBuilderArgs viewBuilderArgs) {
		super(dataObject, viewBuilderArgs);
		// Created after super(...) so the inherited services, listener and resources are already
		// set.
		ecsModeSelectorViewBuilderHelper = new ECSModeSelectorViewBuilderHelper(
				dataObject, commandService, statusService, statusListener,
				imageWorker, resources);
	}

	@Override
	protected boolean hasExpandablePart() {
		return true;
	}

	@Override
	protected int getCommandNumber() {
		// Reports 3, the number of commands prepareButtonsPart adds; keep the two in step when
		// changing the button set.
		return 3;
	}

	@Override
	protected View prepareStatePartForCellView(View view) {
		return ecsModeSelectorViewBuilderHelper
				.prepareStatePartForCellView(view);
	}

	@Override
	protected void prepareButtonsPart(View view) {
		// A new ButtonCommandViewBuilder is made on each call, and the rights flag given to render
		// is computed from the device at that moment.
		ButtonCommandViewBuilder commandViewBuilder = new ButtonCommandViewBuilder(
				resources, statusService, resourceService, statusListener,
				dataObject);
		commandViewBuilder.addCommand(ecsModeSelectorViewBuilderHelper
				.getSwitchOffCommand());
		commandViewBuilder.addCommand(ecsModeSelectorViewBuilderHelper
				.getSwitchAutomaticCommand());
		commandViewBuilder.addCommand(ecsModeSelectorViewBuilderHelper
				.getRestartCommand());
		commandViewBuilder.render(view,
				RightsUtils.hasCommandRight(dataObject));
	}

	@Override
	public int getViewModelType() {
		return DataObjectViewBuilderTypeEnum.ECS_MODE_SELECTOR_VIEWMODEL_TYPE;
	}
}
