/*
 * Builds the tablet cell view for a Group, handing the state part to a shared
 * GroupViewBuilderHelper and filling the command part with inline buttons chosen by whether the
 * group has lights, shutters or both. The constructor creates the helper from inherited fields.
 * The command-part method inflates a stub if needed, lets one of three private methods register
 * positioned buttons and separators on an InlineCommandViewBuilder, then renders it.
 */
package com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.group;

import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.bo.Group;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.group.GroupViewBuilderHelper;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.abstr.BasicDataObjectViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.tools.InlineCommandViewBuilder;

public class GroupViewBuilder extends BasicDataObjectViewBuilder<Group> {

	private final GroupViewBuilderHelper groupViewBuilderHelper;
	
	public GroupViewBuilder(Group dataObject, ViewBuilderArgs args) {
		super(dataObject, args);
		
		// Reads the inherited dataObject and service fields, so it has to stay after super(...).
		this.groupViewBuilderHelper = new GroupViewBuilderHelper(this.dataObject, commandService, statusService, statusListener, imageWorker, resources);
	}

	@Override
	protected String getDescription() {
		return dataObject.objectDescription;
	}
	
	@Override
	public int getViewModelType() {
		return DataObjectViewBuilderTypeEnum.GROUP_VIEWMODEL_TYPE;
	}

	@Override
	protected View prepareStatePartForCellView(View statePartView) {
		return groupViewBuilderHelper.prepareStatePartForCellView(statePartView);
	}
	
	@Override
	protected View prepareCommandPartForCellView(View commandPartView) {

		// On first use the slot is still a ViewStub and is swapped for its inflated layout; a view
		// that is already inflated is reused as is, and the returned view is the one callers
		// should keep.
		if (commandPartView instanceof ViewStub) {
			commandPartView = InlineCommandViewBuilder.inflate((ViewStub)commandPartView);
		}
		
		InlineCommandViewBuilder builder = new InlineCommandViewBuilder(resources);
		// The combined check must come first, otherwise a group with both would fall into the
		// lights-only branch; a group with neither registers nothing, yet render still runs.
		if (dataObject.hasShutter() && dataObject.hasLight()) {
			prepareShuttersAndLightsCommandView(builder);
		}
		else if (dataObject.hasLight()) {
			prepareLightsCommandView(builder);
		}
		else if (dataObject.hasShutter()) {
			prepareShuttersCommandView(builder);
		}
		// Passing true enables and binds every registered button without any rights check.
		builder.render(commandPartView, true);
		
		return commandPartView;
	}
	
	/**
	 * Lights take positions 1-2 and shutters 3-5, with separators registered at positions 2 and 5.
	 */
	private void prepareShuttersAndLightsCommandView(InlineCommandViewBuilder builder) {
		builder.addButtonCommand(1, groupViewBuilderHelper.getTurnOffLightsCommand());
		builder.addButtonCommand(2, groupViewBuilderHelper.getTurnOnLightsCommand());

		builder.addCommandSeparator(2);
		
		builder.addButtonCommand(3, groupViewBuilderHelper.getCloseShuttersCommand());
		builder.addButtonCommand(4, groupViewBuilderHelper.getStopShuttersCommand());
		builder.addButtonCommand(5, groupViewBuilderHelper.getOpenShuttersCommand());
		
		builder.addCommandSeparator(5);
	}
	
	// FIXME voir comment ajouter la séparation à gauche de la première commande
	private void prepareShuttersCommandView(InlineCommandViewBuilder builder) {
		builder.addButtonCommand(1, groupViewBuilderHelper.getCloseShuttersCommand());
		builder.addButtonCommand(2, groupViewBuilderHelper.getStopShuttersCommand());
		builder.addButtonCommand(3, groupViewBuilderHelper.getOpenShuttersCommand());
	}
	
	// FIXME voir comment ajouter la séparation à gauche de la première commande
	private void prepareLightsCommandView(InlineCommandViewBuilder builder) {
		builder.addButtonCommand(1, groupViewBuilderHelper.getTurnOffLightsCommand());
		builder.addButtonCommand(2, groupViewBuilderHelper.getTurnOnLightsCommand());
	}

	@Override
	protected boolean hasDetailPart() {
		// Paired with hideDetailArrow below, so a detail part exists but its arrow is not shown.
		return true;
	}
	
	@Override
	protected boolean hideDetailArrow() {
		return true;
	}
}
