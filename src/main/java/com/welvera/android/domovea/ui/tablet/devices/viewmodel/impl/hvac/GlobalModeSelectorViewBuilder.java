/*
 * Builds the tablet views for a global mode selector device that has only stop and start commands.
 * The cell row shows them as inline buttons. The detail view shows them as a two-button command
 * part next to the state. The state and detail parts are delegated to
 * GlobalModeSelectorViewBuilderHelper, so the cell and the detail view share one state rendering.
 */
package com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.hvac;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.hvac.GlobalModeSelectorViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.ButtonCommandViewBuilder;
import com.welvera.android.domovea.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.abstr.AbstractGeneratedDeviceViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.tools.InlineCommandViewBuilder;

public class GlobalModeSelectorViewBuilder extends
		AbstractGeneratedDeviceViewBuilder {
	/**
	 * Supplies the two commands and the state and detail rendering. It is the only builder here
	 * that receives resourceIdByNameResolver.
	 */
	private final GlobalModeSelectorViewBuilderHelper globalModeSelectorViewBuilderHelper;

	public GlobalModeSelectorViewBuilder(Device dataObject,
			ViewBuilderArgs viewBuilderArgs) {
		super(dataObject, viewBuilderArgs);
		globalModeSelectorViewBuilderHelper = new GlobalModeSelectorViewBuilderHelper(
				dataObject, commandService, statusService, statusListener,
				imageWorker, resources, resourceIdByNameResolver);
	}

	@Override
	public int getViewModelType() {
		return DataObjectViewBuilderTypeEnum.GLOBAL_MODE_SELECTOR_VIEWMODEL_TYPE;
	}

	@Override
	protected boolean hasSpecificDetailPart() {
		// A detail part is always shown, with no display flags involved.
		return true;
	}

	@Override
	protected View prepareCommandPartForCellView(View commandPartView) {
		// On first use, the stub is inflated with a layout specific to this device. Recycled rows
		// are only re-bound.
		if (commandPartView instanceof ViewStub) {
			commandPartView = InlineCommandViewBuilder
					.inflate((ViewStub) commandPartView,
							R.layout.tablet_gms_viewmodel_impl_tools_inlinecommand);
		}
		InlineCommandViewBuilder inlineCommandViewBuilder = new InlineCommandViewBuilder(
				resources);

		// Stop goes in slot 1 and start in slot 3; slot 2 is not filled here.
		inlineCommandViewBuilder.addButtonCommand(1,
				globalModeSelectorViewBuilderHelper.getStopCommand());

		inlineCommandViewBuilder.addButtonCommand(3,
				globalModeSelectorViewBuilderHelper.getStartCommand());
		inlineCommandViewBuilder.render(commandPartView, RightsUtils.hasCommandRight(dataObject));
		return commandPartView;
	}

	@Override
	protected View prepareCommandAndStatePartForDetailView(
			ViewStub genericPartHolderView) {
		genericPartHolderView
				.setLayoutResource(R.layout.tablet_devices_viewmodel_impl_globalmodeselector_detailcommandstatepart_viewmodel);
		View globalmodeselectorDetailpart = genericPartHolderView.inflate();

		// The commands stub in the inflated detail layout is turned into the button view before
		// the builder renders into it.
		View buttonCommandView = ButtonCommandViewBuilder
				.inflate((ViewStub) globalmodeselectorDetailpart
						.findViewById(R.id.commands), 2);

		ButtonCommandViewBuilder buttonCommandViewBuilder = new ButtonCommandViewBuilder(
				resources, statusService, resourceService, statusListener,
				dataObject);
		buttonCommandViewBuilder
				.addCommand(globalModeSelectorViewBuilderHelper
						.getStopCommand());
		buttonCommandViewBuilder
				.addCommand(globalModeSelectorViewBuilderHelper
						.getStartCommand());
		buttonCommandViewBuilder.render(buttonCommandView,
				RightsUtils.hasCommandRight(dataObject));
		// The state child of the detail layout is filled by the same helper method used for the
		// cell, so both show the same state.
		globalModeSelectorViewBuilderHelper
				.prepareStatePartForCellView(globalmodeselectorDetailpart
						.findViewById(R.id.state));
		return globalmodeselectorDetailpart;
	}

	@Override
	protected View prepareStatePartForCellView(View view) {
		return globalModeSelectorViewBuilderHelper
				.prepareStatePartForCellView(view);
	}

	@Override
	protected View prepareDetailPartForDetailView(LayoutInflater inflater,
			ViewStub detailPartHolderView) {
		// The detail page is built entirely by the helper.
		return globalModeSelectorViewBuilderHelper
				.prepareDetailPartForDetailCellView(inflater,
						detailPartHolderView);
	}

}
