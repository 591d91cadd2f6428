/*
 * Lists local servers in edit mode, always followed by one extra row built from the
 * no-local-server view model, and hands deleteAction to the base adapter.
 */
package com.welvera.android.domovea.ui.tablet.connection;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;

import com.welvera.android.domovea.bo.Server;
import com.welvera.android.domovea.ui.common.connection.ServerAdapter;
import com.welvera.android.domovea.ui.common.connection.tools.navigation.NavigationAction;
import com.welvera.android.domovea.ui.common.connection.tools.state.CheckServerAvailabilityAction;

public class EditLocalServerAdapter extends ServerAdapter {

	public EditLocalServerAdapter(Context ctx, Bundle savedInstanceState, NavigationAction noLocalServerNavigationAction, NavigationAction localServerNavigationAction, CheckServerAvailabilityAction checkLocalServerAvailabilityAction, ListView view, Runnable deleteAction) {
		super(ctx, savedInstanceState, noLocalServerNavigationAction, localServerNavigationAction, checkLocalServerAvailabilityAction, view, deleteAction);
	}

	@Override
	public int getCount() {
		// With two servers the count is 3: positions 0 and 1 are servers with view type 3, and
		// position 2 is the trailing row with id -2 and view type 1.
		return serverList.size() +1;
	}

	@Override
	public Object getItem(int position) {
		return position < serverList.size() ? serverList.get(position) : noLocalServerViewModel;
	}

	@Override
	public long getItemId(int position) {
		return position < serverList.size() ? serverList.get(position).id : -2;
	}

	@Override
	public int getItemViewType(int position) {
		return position < serverList.size() ? 3 : 1;
	}
}
