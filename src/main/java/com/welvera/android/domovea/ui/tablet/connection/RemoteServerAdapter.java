/*
 * Lists remote servers with no placeholder row, list view or delete action. It keeps its own typed
 * reference to the remote availability check so that refresh can clear that check's cache.
 */
package com.welvera.android.domovea.ui.tablet.connection;

import android.content.Context;
import android.os.Bundle;

import com.welvera.android.domovea.ui.common.connection.ServerAdapter;
import com.welvera.android.domovea.ui.common.connection.tools.navigation.NavigationAction;
import com.welvera.android.domovea.ui.common.connection.tools.state.CheckRemoteServerAvailabilityAction;

public class RemoteServerAdapter extends ServerAdapter {
	private final CheckRemoteServerAvailabilityAction checkServerAvailabilityAction;

	public RemoteServerAdapter(Context ctx, Bundle savedInstanceState, NavigationAction serverNavigationAction, CheckRemoteServerAvailabilityAction checkRemoteServerAvailabilityAction) {
		super(ctx, savedInstanceState, null, serverNavigationAction,checkRemoteServerAvailabilityAction, null, null);
		this.checkServerAvailabilityAction = checkRemoteServerAvailabilityAction;
	}

	@Override
	public int getCount() {
		// An empty list shows no rows, and every row uses view type 4.
		return serverList.size();
	}

	@Override
	public Object getItem(int position) {
		return serverList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return serverList.get(position).id;
	}

	@Override
	public int getItemViewType(int position) {
		return 4;
	}

	@Override
	public void refresh(){
		// The cache is cleared before the base refresh, so that refresh does not reuse results
		// cached by an earlier pass.
		checkServerAvailabilityAction.resetCache();
		super.refresh();
	}

	public NavigationAction getServerNavigationAction() {
		return serverNavigationAction;
	}
}
