/*
 * Builds list-cell and detail views for a scene device; both show a launch row of command buttons
 * taken from SceneViewBuilderHelper. The cell always gets the play command alone. The detail view
 * adds a learn command ahead of play when the helper allows learning, and otherwise falls back to
 * the inherited detail expandable part.
 */
package com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.scene;

import android.os.Handler;
import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.scene.SceneViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.ButtonCommandViewBuilder;
import com.welvera.android.domovea.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.abstr.DeviceViewBuilder;

public class SceneViewBuilder extends DeviceViewBuilder {

	private final Handler handler = new Handler();

	/**
	 * Built once from the device, the command service and the resources. It supplies the play and
	 * learn commands and the allowLearning decision.
	 */
	private final SceneViewBuilderHelper sceneViewBuilderHelper;

	public SceneViewBuilder(final Device dataObject, final ViewBuilderArgs viewBuilderArgs) {
		super(dataObject, viewBuilderArgs);
		this.sceneViewBuilderHelper = new SceneViewBuilderHelper(dataObject, commandService, resources);
	}

	@Override
	public int getViewModelType() {
		return DataObjectViewBuilderTypeEnum.SCENE_VIEWMODEL_TYPE;
	}

	@Override
	protected boolean hasExpandablePart() {
		return true;
	}

	/**
	 * The first call inflates the stub and caches the holder in the tag, and later calls on a
	 * recycled view reuse it. Passing false keeps the cell to the play button only.
	 */
	@Override
	protected View prepareExpandablePartForCellView(final View inflatedView) {
		final ExpandablePartViewHolder viewHolder;
		View view = inflatedView;
		if (view instanceof ViewStub) {
			((ViewStub) view).setLayoutResource(R.layout.smartphone_devices_viewmodel_impl_scene_expandablepart_viewmodel);
			view = ((ViewStub) view).inflate();
			viewHolder = new ExpandablePartViewHolder();

			// The 1 equals the single play command added for the cell.
			viewHolder.launchPart = ButtonCommandViewBuilder.inflate((ViewStub) view.findViewById(R.id.launch_part), 1);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ExpandablePartViewHolder) view.getTag();
		}

		prepareLaunchPart(viewHolder.launchPart, false);

		return view;
	}

	@Override
	protected View prepareExpandablePartForDetailView(final ViewStub viewStub) {
		final View inflatedView;
		// Only the learning branch inflates the scene layout, here with 2, matching the learn and
		// play commands.
		if (sceneViewBuilderHelper.allowLearning()) {
			viewStub.setLayoutResource(R.layout.smartphone_devices_viewmodel_impl_scene_expandablepart_viewmodel);
			inflatedView = viewStub.inflate();
			prepareLaunchPart(ButtonCommandViewBuilder.inflate((ViewStub) inflatedView.findViewById(R.id.launch_part), 2), true);
		} else {
			inflatedView = super.prepareExpandablePartForDetailView(viewStub);
		}

		return inflatedView;
	}

	/**
	 * The learn command, when requested, is added before play so it comes first, and it takes the
	 * row's context. The render flag is the user's command right on this device.
	 */
	private void prepareLaunchPart(final View inflatedView, final boolean withLearnCommand) {
		final ButtonCommandViewBuilder commandViewBuilder = new ButtonCommandViewBuilder(resources, statusService, resourceService, statusListener, dataObject);
		if (withLearnCommand) {
			commandViewBuilder.addCommand(sceneViewBuilderHelper.getLearnCommand(inflatedView.getContext()));
		}
		commandViewBuilder.addCommand(sceneViewBuilderHelper.getPlayCommand());
		commandViewBuilder.render(inflatedView, RightsUtils.hasCommandRight(dataObject));
	}

	public static class ExpandablePartViewHolder {
		View launchPart;
	}
}
