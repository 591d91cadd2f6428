/*
 * A thermostat view builder helper that adds nothing of its own. Its constructor passes the
 * device, the command, status and resource services, the status listener, the image worker and the
 * Android resources to HeatingCoolingThermostatViewBuilderHelper, so all behaviour comes from that
 * parent.
 */
package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.hvac;

import android.content.res.Resources;

import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.resource.ResourceService;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.support.tools.image.InAppBitmapWorker;

public class ATCViewBuilderHelper extends HeatingCoolingThermostatViewBuilderHelper {

	public ATCViewBuilderHelper(Device dataObject,
			CommandService commandService, StatusService statusService,
			ResourceService resourceService,
			StatusSubsetListenerImpl statusListener,
			InAppBitmapWorker imageWorker, Resources resources) {
		// Arguments are forwarded unchanged and in the order they were received.
		super(dataObject, commandService, statusService, resourceService,
				statusListener, imageWorker, resources);
	}

}
