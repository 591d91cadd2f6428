package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.services.resource.ResourceService;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;

/**
 * The standard row of 1 to 6 command buttons.
 */
public class ButtonCommandViewBuilder extends AbstractButtonCommandViewBuilder {

	private static final int[] LAYOUTS = { R.layout.common_devices_viewmodel_impl_tools_1buttonscommand,
			R.layout.common_devices_viewmodel_impl_tools_2buttonscommand, R.layout.common_devices_viewmodel_impl_tools_3buttonscommand,
			R.layout.common_devices_viewmodel_impl_tools_4buttonscommand, R.layout.common_devices_viewmodel_impl_tools_5buttonscommand,
			R.layout.common_devices_viewmodel_impl_tools_6buttonscommand };

	public ButtonCommandViewBuilder(Resources resources, StatusService statusService, ResourceService resourceService,
			StatusSubsetListenerImpl statusListener, DataObject dataObject) {
		super(resources, statusService, resourceService, statusListener, dataObject);
	}

	/**
	 * Inflates the standard row of numberOfButtons buttons in the stub.
	 */
	public static View inflate(ViewStub viewStub, int numberOfButtons) {
		if (numberOfButtons < 1 || numberOfButtons > LAYOUTS.length) {
			throw new IllegalArgumentException("Unexpected number of buttons (1 to " + LAYOUTS.length + ") : " + numberOfButtons);
		}
		return inflate(viewStub, numberOfButtons, LAYOUTS[numberOfButtons - 1], new ButtonCommandViewHolder());
	}

	/**
	 * Inflates the layout of the given name, with numberOfButtons slots.
	 */
	protected static View inflateViewWithName(String layoutName, ViewStub viewStub, int numberOfButtons) {
		int layoutResource = viewStub.getResources().getIdentifier(layoutName, "layout", viewStub.getContext().getPackageName());
		if (layoutResource == 0) {
			throw new IllegalArgumentException("No layout named " + layoutName);
		}
		return inflate(viewStub, numberOfButtons, layoutResource, new ButtonCommandViewHolder());
	}
}
