package com.welvera.android.domovea.ui.common.connection.tools.state;

import com.welvera.android.domovea.bo.Server;
import com.welvera.android.domovea.services.Manager;
import com.welvera.android.domovea.services.network.NetworkService;

/**
 * A remote house is available when the device has a network and the portal last reported the
 * house online.
 */
public class CheckRemoteServerAvailabilityAction extends CheckServerAvailabilityAction {

	public CheckRemoteServerAvailabilityAction(Manager manager) {
		super(manager);
	}

	@Override
	protected boolean isServerAvailable(Server server) {
		NetworkService networkService = manager.getBusinessService(NetworkService.class);
		boolean network = networkService.hasLocalConnection() || networkService.hasMobileConnection();
		return network && Boolean.TRUE.equals(server.online);
	}
}
