/*
 * Lets the user manage saved house servers in two lists: a drag-sortable list of saved servers
 * with per-row delete, and a second list holding the add-local and add-remote entries. Drag/drop
 * listeners are attached in onCreateView and the other views are found in onActivityCreated.
 * onManagerReady then creates both adapters and fills them through showFreshContent, which runs
 * again when the fragment restarts with a manager ready. Reordering and deleting write to
 * ServerService first and then update the delete adapter.
 */
package com.welvera.android.domovea.ui.smartphone.connection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Server;
import com.welvera.android.domovea.services.server.ServerService;
import com.welvera.android.domovea.ui.common.connection.AbstractConnectionFragment;
import com.welvera.android.domovea.ui.common.connection.tools.navigation.NavigationAction;
import com.welvera.android.domovea.ui.common.connection.tools.navigation.NavigationActionRepository;
import com.welvera.android.domovea.ui.common.support.view.dragndrop.DragRoundedRectListView;
import com.welvera.android.domovea.ui.common.support.view.dragndrop.DragSortListView;

import java.util.List;

public class EditConnectionFragment extends AbstractConnectionFragment implements DragSortListView.TouchInterceptor {

	private ServerService serverService;
	private DeleteServerAdapter deleteAdapter;
	private ServerAdapter voidAdapter;
	private TextView title;

	private DragRoundedRectListView deleteServerListView;
	private ListView voidServerListView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.smartphone_connection_editconnectionfragment, null);

		deleteServerListView = (DragRoundedRectListView) view.findViewById(R.id.deleteLocalServerlistView);

		// The listeners are attached before any adapter exists; the drop listener does nothing
		// until onManagerReady sets serverService.
		deleteServerListView.setDragListener(dragListener);
		deleteServerListView.setDropListener(dropListener);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Button ok_button = (Button) getView().findViewById(R.id.ok_button);
		ok_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		voidServerListView = (ListView) getView().findViewById(R.id.voidServerlistView);

		title = (TextView) getView().findViewById(R.id.title);
	}

	@Override
	protected void onManagerReady() {
		serverService = manager.getBusinessService(ServerService.class);

		navigationActionRepository = new NavigationActionRepository(ctx, manager);

		connectToServerAsyncTask.setBinding(ctx, manager, actionIfConnectionSucceed);

		deleteAdapter = new DeleteServerAdapter(ctx, savedInstanceState, null, null, null, deleteAction, deleteServerListView);
		deleteServerListView.setAdapter(deleteAdapter);
		// Each adapter is also its list's item click listener, so row taps are handled inside the
		// adapters.
		deleteServerListView.setOnItemClickListener(deleteAdapter);
		
		NavigationAction noLocalNavigationAction = navigationActionRepository.getAddLocal();
		// This adapter gets the add-local action and nulls for the connect-to-local action and the
		// availability check.
		voidAdapter = new ServerAdapter(ctx, savedInstanceState, noLocalNavigationAction, null, null,
				voidServerListView, deleteAction);
		voidServerListView.setAdapter(voidAdapter);
		voidServerListView.setOnItemClickListener(voidAdapter);

		showFreshContent();
	}

	@Override
	public void onStart() {
		super.onStart();
		if (isRestartedAndManagerReady()) {
			showFreshContent();
		}
	}

	/**
	 * With at least one saved server, the title reads my-houses and the delete list is shown and
	 * refilled. With none, the title asks to add a house and the list is hidden without resetting
	 * its adapter. The second list gets the add-remote action on every call.
	 */
	protected void showFreshContent() {
		List<Server> serverList = serverService.getServerList();
		if (serverList.size() > 0) {
			title.setText(R.string.my_houses_key);
			deleteServerListView.setVisibility(View.VISIBLE);
			deleteAdapter.setServerList(serverList);
			deleteAdapter.refresh();
		} else {
			title.setText(R.string.add_house_key);
			deleteServerListView.setVisibility(View.GONE);
		}

		// Add remote server menu
		NavigationAction remoteNavigationAction = navigationActionRepository.getAddRemote();
		voidAdapter.setRemoteConfigurationSettings(remoteNavigationAction);
		voidAdapter.refresh();

	}

	@Override
	public void onDestroy() {
		connectToServerAsyncTask.clean();
		super.onDestroy();
	}

	private final DragRoundedRectListView.DragListener dragListener = new DragRoundedRectListView.DragListener() {
		@Override
		public void drag(int from, int to) {
		}
	};

	private final DragRoundedRectListView.DropListener dropListener = new DragRoundedRectListView.DropListener() {
		@Override
		public void drop(int from, int to) {

			// The move is saved before the adapter is reordered, and the item is read while from
			// still points at the moved server. Adapter positions start at 0 and changePosition
			// gets them plus one, so dragging the first row to the third calls
			// changePosition(server, 1, 3).
			if (serverService != null) {
				Server serverMoved = (Server) deleteAdapter.getItem(from);
				serverService.changePosition(serverMoved, from + 1, to + 1);
				deleteAdapter.switchItems(from, to);
			}

		}
	};

	@Override
	public boolean cancelTouch() {
		return false;
	}

	private Runnable deleteAction = new Runnable() {
		@Override
		public void run() {

			// Removes the server marked for deletion from the service and the adapter list, then
			// only notifies the adapter; the title and list visibility are recomputed only by the
			// next showFreshContent.
			Server server = deleteAdapter.getServerInDeleteMode();

			if (server != null && serverService != null) {
				serverService.removeServer(server);
				deleteAdapter.serverList.remove(server);
				// Must update adapter in UI thread
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						deleteAdapter.notifyDataSetChanged();
					}
				});
			}

		}
	};

}
