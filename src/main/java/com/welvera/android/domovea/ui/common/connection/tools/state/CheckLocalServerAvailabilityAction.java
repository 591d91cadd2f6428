package com.welvera.android.domovea.ui.common.connection.tools.state;

import com.welvera.android.domovea.bo.Server;
import com.welvera.android.domovea.services.Manager;
import com.welvera.android.domovea.services.network.NetworkService;

import java.util.Collections;

/**
 * A local server is available when it answers on the local network (by its NetBIOS name or at its
 * last known address).
 */
public class CheckLocalServerAvailabilityAction extends CheckServerAvailabilityAction {

	public CheckLocalServerAvailabilityAction(Manager manager) {
		super(manager);
	}

	@Override
	protected boolean isServerAvailable(Server server) {
		NetworkService networkService = manager.getBusinessService(NetworkService.class);
		return networkService.isLocalServerAvailable(Collections.singletonList(server));
	}
}
