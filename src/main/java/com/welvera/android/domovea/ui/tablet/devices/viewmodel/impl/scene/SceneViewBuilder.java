/*
 * Builds tablet views for a scene device, where the helper's play command is the only action on
 * the cell and in global slot 1. The detail view puts a learn button before the play button, and
 * whether there is a specific detail part comes from the helper's allowLearning. Both the cell and
 * the detail buttons are rendered with RightsUtils.hasCommandRight for this device.
 */
package com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.scene;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.scene.SceneViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.ButtonCommandViewBuilder;
import com.welvera.android.domovea.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.abstr.AbstractGeneratedDeviceViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.tools.InlineCommandViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.tools.TabletCellsAndDetailsViewsConfig;

public class SceneViewBuilder extends AbstractGeneratedDeviceViewBuilder {

	private final SceneViewBuilderHelper sceneViewBuilderHelper;
	
	public SceneViewBuilder(Device dataObject, ViewBuilderArgs args) {
		super(dataObject, args);
		this.sceneViewBuilderHelper = new SceneViewBuilderHelper(dataObject, this.commandService, this.resources);
	}

	@Override
	public int getViewModelType() {
		return DataObjectViewBuilderTypeEnum.SCENE_VIEWMODEL_TYPE;
	}

	@Override
	protected View prepareCommandPartForCellView(View commandPartView) {
		// The command part can arrive as an uninflated ViewStub; it is inflated first so render
		// always works on a real view, and an already inflated view is reused as is.
		if (commandPartView instanceof ViewStub) {
			commandPartView = InlineCommandViewBuilder.inflate(
					(ViewStub) commandPartView);
		}
		
		InlineCommandViewBuilder scenePlayViewBuilder = new InlineCommandViewBuilder(
				this.resources);
		scenePlayViewBuilder.addButtonCommand(
				1, this.sceneViewBuilderHelper.getPlayCommand());
		// Rendering takes the device's command right as a flag.
		scenePlayViewBuilder.render(commandPartView,
				RightsUtils.hasCommandRight(this.dataObject));
		
		return commandPartView;
	}
	
	@Override
	protected TabletCellsAndDetailsViewsConfig getTabletConfigurationViews(boolean isDetailView) {
		// The config holds only play at slot 1, whatever isDetailView is.
		TabletCellsAndDetailsViewsConfig tabletConfig = new TabletCellsAndDetailsViewsConfig();
		tabletConfig.globalViewsConfig.addButtonCommand(
				1,
				this.sceneViewBuilderHelper.getPlayCommand());
		return tabletConfig;
	}
	
	@Override
	protected boolean hasSpecificDetailPart() {
		// Answered straight from allowLearning, so the presence of a specific detail part follows
		// the helper's learning flag.
		return this.sceneViewBuilderHelper.allowLearning();
	}
	
	@Override
	protected View prepareDetailPartForDetailView(LayoutInflater inflater,
			ViewStub stubForDetailPart) {
		stubForDetailPart.setLayoutResource(R.layout.tablet_devices_viewmodel_impl_scene_detailpart_viewmodel);
		View detailPartView = stubForDetailPart.inflate();
		
		// The command part stub lives inside the layout just inflated, so that inflate must come
		// first.
		prepareCommandDetailPart(detailPartView);
		
		return detailPartView;
	}
	
	private void prepareCommandDetailPart(View parentView) {
		// Inflated for 2 buttons, matching the two commands added below.
		View commandPart = ButtonCommandViewBuilder.inflate(
				(ViewStub) parentView.findViewById(R.id.command_part), 2);
		
		ButtonCommandViewBuilder scenePlayLearnViewBuilder = new ButtonCommandViewBuilder(
				this.resources, this.statusService, this.resourceService, this.statusListener, this.dataObject);
		// getLearnCommand needs a Context, taken from the freshly inflated command part; learn is
		// added before play, which sets their order.
		scenePlayLearnViewBuilder.addCommand(
				this.sceneViewBuilderHelper.getLearnCommand(commandPart.getContext()));
		scenePlayLearnViewBuilder.addCommand(
				this.sceneViewBuilderHelper.getPlayCommand());
		scenePlayLearnViewBuilder.render(commandPart,
				RightsUtils.hasCommandRight(this.dataObject));
	}
}
