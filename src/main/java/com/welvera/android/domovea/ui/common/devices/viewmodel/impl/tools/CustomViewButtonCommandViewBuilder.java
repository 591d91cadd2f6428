package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.services.resource.ResourceService;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;

/**
 * Command buttons in a layout chosen by the caller (dashboard tiles), whose slot containers may
 * take the taps.
 */
public class CustomViewButtonCommandViewBuilder extends AbstractButtonCommandViewBuilder {

	public CustomViewButtonCommandViewBuilder(Resources resources, StatusService statusService, ResourceService resourceService,
			StatusSubsetListenerImpl statusListener, DataObject dataObject) {
		super(resources, statusService, resourceService, statusListener, dataObject);
	}

	/**
	 * Inflates layoutResource, which holds numberOfButtons slots, in the stub.
	 */
	public static View inflate(ViewStub viewStub, int numberOfButtons, int layoutResource) {
		return inflate(viewStub, numberOfButtons, layoutResource, new ButtonCommandViewHolder());
	}

	/**
	 * Binds the commands on the slot containers rather than on the buttons alone.
	 */
	public void renderLayoutClickable(View view, boolean hasRights) {
		render(view, hasRights, true);
	}
}
