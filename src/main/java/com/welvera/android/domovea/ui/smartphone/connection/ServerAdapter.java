/*
 * Phone list adapter for the connection screens. Its positions run through the saved servers, or a
 * single placeholder row when none are saved, followed by an optional remote-configuration row.
 */
package com.welvera.android.domovea.ui.smartphone.connection;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;

import com.welvera.android.domovea.ui.common.connection.tools.navigation.NavigationAction;
import com.welvera.android.domovea.ui.common.connection.tools.state.CheckServerAvailabilityAction;

public class ServerAdapter extends com.welvera.android.domovea.ui.common.connection.ServerAdapter {

	public ServerAdapter(Context context, Bundle savedInstanceState, NavigationAction noLocalServerNavigationAction, NavigationAction connectToLocalServer,
			CheckServerAvailabilityAction checkServerAvailabilityAction, ListView listView, Runnable deleteAction) {
		super(context, savedInstanceState, noLocalServerNavigationAction, connectToLocalServer, checkServerAvailabilityAction, listView, deleteAction);
	}

	@Override
	public int getCount() {
		// The local part counts the servers, or 1 for the placeholder, plus 1 when a remote row
		// exists: 3 servers with remote gives 4, no servers with remote gives 2.
		return (serverList.size() == 0 ? 1 : serverList.size()) + (remoteServerViewModel == null ? 0 : 1);
	}

	@Override
	public Object getItem(int position) {
		// The remote row sits right after the local part: index 3 with three servers, index 1 with
		// none.
		if (remoteServerViewModel != null && position == (serverList.size() == 0 ? 1 : serverList.size())) {
			return remoteServerViewModel;
		} else {
			return (serverList.size() == 0) ? noLocalServerViewModel : serverList.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		// Ids are -1 for the remote row, -2 for the no-server placeholder, and otherwise the
		// server's own id.
		if (remoteServerViewModel != null && position == (serverList.size() == 0 ? 1 : serverList.size())) {
			// remote configuration menu
			return -1;
		} else {
			// Local configuration
			// Test if we have any local server
			return (serverList.size() == 0) ? -2 : serverList.get(position).id;
		}
	}

	@Override
	public int getItemViewType(int position) {
		// View types are 0 for a server row, 1 for the placeholder and 2 for the remote row.
		if (remoteServerViewModel != null && position == (serverList.size() == 0 ? 1 : serverList.size())) {
			// remote configuration menu
			return 2;
		} else {
			// Local configuration
			return (serverList.size() == 0) ? 1 : 0;
		}
	}

}
