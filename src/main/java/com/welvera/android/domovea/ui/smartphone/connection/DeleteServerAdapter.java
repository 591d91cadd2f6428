/*
 * Lists the servers in the parent ServerAdapter's serverList, with every row as an edit row. The
 * constructor hands all its arguments to ServerAdapter, placing listView before deleteAction in
 * the parent's order.
 */
package com.welvera.android.domovea.ui.smartphone.connection;

import android.content.Context;
import android.os.Bundle;

import com.welvera.android.domovea.bo.Server;
import com.welvera.android.domovea.ui.common.connection.tools.navigation.NavigationAction;
import com.welvera.android.domovea.ui.common.connection.tools.state.CheckServerAvailabilityAction;
import com.welvera.android.domovea.ui.common.support.view.dragndrop.DragRoundedRectListView;

/**
 * The saved servers of the phone's edit screen, one edit row each: rename on tap, delete with the
 * minus then the delete button, reorder with the drag handle.
 */
public class DeleteServerAdapter extends com.welvera.android.domovea.ui.common.connection.ServerAdapter {

	public DeleteServerAdapter(Context context, Bundle savedInstanceState, NavigationAction noLocalServerNavigationAction,
			NavigationAction serverNavigationAction, CheckServerAvailabilityAction checkServerAvailabilityAction,
			Runnable deleteAction, DragRoundedRectListView listView) {
		super(context, savedInstanceState, noLocalServerNavigationAction, serverNavigationAction, checkServerAvailabilityAction, listView, deleteAction);
	}

	@Override
	public int getCount() {
		// The count comes straight from serverList, and positions map directly to entries, with no
		// extra header or footer rows.
		return serverList.size();
	}

	@Override
	public Object getItem(int position) {
		return serverList.get(position);
	}

	@Override
	public long getItemId(int position) {
		Server server = serverList.get(position);
		// The row id is the server's id, or the position when that id is null; for example, 2 for
		// the third row.
		return server.id != null ? server.id : position;
	}

	@Override
	public int getItemViewType(int position) {
		// One view type for every position, so no row takes another layout.
		return VIEW_TYPE_EDIT_SERVER;
	}
}
