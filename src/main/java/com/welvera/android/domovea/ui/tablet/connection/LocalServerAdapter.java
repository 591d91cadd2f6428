/*
 * Lists local servers outside edit mode; when there are none, a single placeholder row takes their
 * place, and no delete action is passed to the base adapter.
 */
package com.welvera.android.domovea.ui.tablet.connection;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;

import com.welvera.android.domovea.bo.Server;
import com.welvera.android.domovea.ui.common.connection.ServerAdapter;
import com.welvera.android.domovea.ui.common.connection.tools.navigation.NavigationAction;
import com.welvera.android.domovea.ui.common.connection.tools.state.CheckServerAvailabilityAction;

public class LocalServerAdapter extends ServerAdapter {

	public LocalServerAdapter(Context ctx, Bundle savedInstanceState, NavigationAction noLocalServerNavigationAction, NavigationAction localServerNavigationAction, CheckServerAvailabilityAction checkLocalServerAvailabilityAction, ListView view) {
		super(ctx, savedInstanceState, noLocalServerNavigationAction,
				localServerNavigationAction, checkLocalServerAvailabilityAction, view, null);
	}

	@Override
	public int getCount() {
		// An empty list gives a count of 1, and that row maps to the placeholder with id -2 and
		// view type 1; three servers give three rows of view type 0.
		return serverList.size() != 0 ? serverList.size() : 1;
	}

	@Override
	public Object getItem(int position) {
		return serverList.size() != 0 ? serverList.get(position) : noLocalServerViewModel;
	}

	@Override
	public long getItemId(int position) {
		return serverList.size() != 0 ? serverList.get(position).id : -2;
	}

	@Override
	public int getItemViewType(int position) {
		return serverList.size() != 0 ? 0 : 1;
	}
}
