/*
 * Light-device variant of the button command view builder: construction passes all dependencies
 * straight to the parent, and a static helper inflates the two-button image layout into a
 * placeholder.
 */
package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.services.resource.ResourceService;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.ButtonCommandViewBuilder;

public class LightButtonCommandViewBuilder extends ButtonCommandViewBuilder {

	public LightButtonCommandViewBuilder(Resources resources, StatusService statusService, ResourceService resourceService, StatusSubsetListenerImpl statusListener,
			DataObject dataObject) {
		super(resources, statusService, resourceService, statusListener, dataObject);
	}
	
	/**
	 * Looks the layout up by its resource name through the inherited inflateViewWithName, passing
	 * the given stub as the target along with the count argument 2.
	 */
	public static View inflate2ButtonsWithImage(ViewStub viewPlaceholder) {
		return inflateViewWithName("common_devices_viewmodel_impl_light_2buttonscommand_image", viewPlaceholder, 2);
	}
}
