package com.welvera.android.domovea.ui.tablet.connection.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.ui.common.support.view.dragndrop.DragRoundedRectListView;
import com.welvera.android.domovea.ui.tablet.connection.EditLocalServerAdapter;
import com.welvera.android.domovea.ui.tablet.connection.LocalServerAdapter;

/**
 * The card of the local servers: their list (tap to connect), and in editing mode the list that
 * renames, deletes and reorders them. Its summary tells how many servers are saved.
 */
public class LocalConnectionServerItemView extends ConnectionServerItemView {

	private final ListView serverListView;
	private final DragRoundedRectListView editServerListView;
	private LocalServerAdapter localServerAdapter;

	public LocalConnectionServerItemView(Context context, AttributeSet attrs) {
		super(context, attrs, R.layout.tablet_connection_view_localconnectionserveritemview);
		serverListView = (ListView) findViewById(R.id.local_server_list_view);
		editServerListView = (DragRoundedRectListView) findViewById(R.id.edit_local_server_list_view);
		editServerListView.setVisibility(View.GONE);
		updateSummary();
	}

	/**
	 * The list of the saved servers, for tapping one to connect.
	 */
	public ListView getServerListView() {
		return serverListView;
	}

	/**
	 * The list shown in editing mode.
	 */
	public DragRoundedRectListView getEditServerListView() {
		return editServerListView;
	}

	/**
	 * Shows the adapters in the two lists; their rows handle the taps.
	 */
	public void initBackView(LocalServerAdapter localServerAdapter, EditLocalServerAdapter editLocalServerAdapter) {
		this.localServerAdapter = localServerAdapter;
		serverListView.setAdapter(localServerAdapter);
		serverListView.setOnItemClickListener(localServerAdapter);
		editServerListView.setAdapter(editLocalServerAdapter);
		editServerListView.setOnItemClickListener(editLocalServerAdapter);
		localServerAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				updateSummary();
			}
		});
		updateSummary();
	}

	@Override
	protected void onEditingModeApplied(boolean isEditing) {
		serverListView.setVisibility(isEditing ? View.GONE : View.VISIBLE);
		editServerListView.setVisibility(isEditing ? View.VISIBLE : View.GONE);
		if (!isEditing && localServerAdapter != null) {
			// Names and order may have changed while editing.
			localServerAdapter.notifyDataSetChanged();
		}
	}

	private void updateSummary() {
		int count = localServerAdapter != null ? localServerAdapter.serverList.size() : 0;
		summaryText.setText(getResources().getString(R.string.saved_houses_count_key, count));
	}
}
