package com.welvera.android.domovea.ui.smartphone.menu;

import android.content.Context;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Server;
import com.welvera.android.domovea.ui.common.connection.ServerAdapter;
import com.welvera.android.domovea.ui.common.connection.tools.navigation.NavigationAction;
import com.welvera.android.domovea.ui.common.connection.tools.navigation.ServerAction;

import java.util.List;

/**
 * Rows of the house picker of the menu: one row per remote house of the session; a tap runs the
 * given server action with the house of the row.
 */
public class RemoteServerAdapter extends ServerAdapter {

	public RemoteServerAdapter(Context ctx, List<Server> serverList, ServerAction serverAction) {
		super(ctx, null, null, new NavigationAction(R.drawable.buttons_b_connect, serverAction, false), null, null, null);
		setServerList(serverList);
	}

	@Override
	public int getCount() {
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
		return VIEW_TYPE_REMOTE_SERVER;
	}
}
