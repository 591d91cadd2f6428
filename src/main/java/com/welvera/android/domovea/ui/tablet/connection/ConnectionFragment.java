/*
 * Drives the tablet connection screen, where two expandable panels list local and remote servers.
 * An edit mode lets local servers be deleted or reordered by drag and drop, and an add entry opens
 * a separate activity. Views are wired in onViewCreated, but adapters, async tasks and services
 * are built only in onManagerReady. After that, showFreshContent reloads the lists and posts
 * itself again every 30 seconds until onStop. Edit mode is kept in step across both panels through
 * onEditingModeChanged, and the host's success action is wrapped so that both panels also close
 * after a connection.
 */
package com.welvera.android.domovea.ui.tablet.connection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Server;
import com.welvera.android.domovea.services.server.ServerService;
import com.welvera.android.domovea.services.settings.SettingsService;
import com.welvera.android.domovea.ui.common.connection.AbstractConnectionFragment;
import com.welvera.android.domovea.ui.common.connection.ConnectToPortalAsyncTask;
import com.welvera.android.domovea.ui.common.connection.tools.navigation.NavigationAction;
import com.welvera.android.domovea.ui.common.connection.tools.navigation.NavigationActionRepository;
import com.welvera.android.domovea.ui.common.connection.tools.navigation.ServerAction;
import com.welvera.android.domovea.ui.common.connection.tools.state.CheckLocalServerAvailabilityAction;
import com.welvera.android.domovea.ui.common.connection.tools.state.CheckRemoteServerAvailabilityAction;
import com.welvera.android.domovea.ui.common.support.view.dragndrop.DragRoundedRectListView;
import com.welvera.android.domovea.ui.tablet.connection.local.AddLocalConnectionActivity;
import com.welvera.android.domovea.ui.tablet.connection.view.ConnectionServerItemView;
import com.welvera.android.domovea.ui.tablet.connection.view.LocalConnectionServerItemView;
import com.welvera.android.domovea.ui.tablet.connection.view.RemoteConnectionServerItemView;

import java.util.List;

public class ConnectionFragment extends AbstractConnectionFragment implements ConnectionServerItemView.EditModeChangedListener {
	private static final String TAG = ConnectionFragment.class.getSimpleName();
	private static final int ADD_SERVER_REQUEST = 1;
	/**
	 * Delay between automatic reloads of the server lists, in milliseconds (30 seconds).
	 */
	private static final int REFRESH_TIME_MS = 30000;
	/**
	 * Minimum gap, in dp, between the root view height and the main layout height for the soft
	 * keyboard to be taken as shown.
	 */
	private static final int KEYBOARD_DETECTION_SENSIBILITY_DP = 100;

	/**
	 * Created along with the fragment, so its posts run on the looper of the thread that built it;
	 * both the refresh loop and the post-delete refresh go through it.
	 */
	private Handler handler = new Handler();
	private Runnable actionIfConnectionSucceed;
	private ConnectToPortalAsyncTask.Retryable connectToPortalAsyncTask = new ConnectToPortalAsyncTask.Retryable();
	private RemoteServerAdapter remoteServerAdapter;
	private LocalServerAdapter localServerAdapter;
	private EditLocalServerAdapter editLocalServerAdapter;
	private RemoteConnectionServerItemView remoteServerItem;
	private LocalConnectionServerItemView localServerItem;
	private ServerService serverService;
	private Button editButton;
	private Button okButton;
	private View backgroundView;

	private Runnable autoRefreshFragmentRunnable = new Runnable(){
		public void run() {
			// The exception is logged and swallowed, but showFreshContent posts this runnable
			// again only as its last step, so a failure ends the refresh cycle until
			// showFreshContent is next called.
			try{
				showFreshContent();
			}catch (Exception e) {
				Log.w(TAG,"Error on autoRefresh handling",e);
			}
		}
	};

	private Runnable deleteAction = new Runnable() {
		@Override
		public void run() {
			// Does nothing if no server is marked for deletion or the service is not yet fetched.
			// Otherwise it removes the server from the service and from both local adapters'
			// lists, then posts the refresh so both lists redraw after this runnable returns.
			Server server = editLocalServerAdapter.getServerInDeleteMode();
			if (server != null) {
				if (serverService != null) {
					serverService.removeServer(server);
					localServerAdapter.serverList.remove(server);
					editLocalServerAdapter.serverList.remove(server);

					handler.post(new Runnable() {
						@Override
						public void run() {
							editLocalServerAdapter.refresh();
							localServerAdapter.refresh();
						}
					});
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.tablet_connection_connectionfragment, null);
	}

	@Override
	public void setConnectionAction(Runnable actionIfConnectionSucceed) {
		// Stores a wrapper so that a successful connection also folds both panels and leaves edit
		// mode. Inside it, actionIfConnectionSucceed names the parameter, which shadows the field,
		// so the wrapper calls the given action and not itself.
		this.actionIfConnectionSucceed = new Runnable() {
			@Override
			public void run() {
				// Exécuter l'action initiale
				actionIfConnectionSucceed.run();
				localServerItem.closeItemView(new Runnable() {
					@Override
					public void run() {
						localServerItem.setEditingMode(false);
					}
				});

				remoteServerItem.closeItemView(new Runnable() {
					@Override
					public void run() {
						remoteServerItem.setEditingMode(false);
					}
				});
			}
		};
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		editButton = (Button) view.findViewById(R.id.edit_button);
		okButton = (Button) view.findViewById(R.id.ok_button);
		localServerItem = (LocalConnectionServerItemView) view.findViewById(R.id.local_servers_item);
		remoteServerItem = (RemoteConnectionServerItemView) view.findViewById(R.id.remote_servers_item);
		backgroundView = view.findViewById(R.id.background_view);

		localServerItem.setEditModeChangedListener(this);
		remoteServerItem.setEditModeChangedListener(this);

		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both panels enter edit mode together, but they are opened only when both are
				// closed; if one is already open, neither is opened.
				localServerItem.setEditingMode(true);
				remoteServerItem.setEditingMode(true);
				if (!localServerItem.isOpen() && !remoteServerItem.isOpen()) {
					localServerItem.openItemView();
					remoteServerItem.openItemView();
				}
			}
		});

		// Shared by the OK button and the background: it swaps OK back to Edit, closes both panels
		// with edit mode switched off from the close callback, and hides the soft keyboard for the
		// tapped view's window.
		View.OnClickListener resetState = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				okButton.setVisibility(View.GONE);
				editButton.setVisibility(View.VISIBLE);
				localServerItem.closeItemView(new Runnable() {
					@Override
					public void run() {
						localServerItem.setEditingMode(false);
					}
				});

				remoteServerItem.closeItemView(new Runnable() {
					@Override
					public void run() {
						remoteServerItem.setEditingMode(false);
					}
				});

				InputMethodManager imm = (InputMethodManager)ctx.getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		};

		okButton.setOnClickListener(resetState);
		backgroundView.setOnClickListener(resetState);

		localServerItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Tapping a closed panel opens it and closes the other; tapping an open panel does
				// nothing.
				if (!localServerItem.isOpen()) {
					localServerItem.openItemView();
					if (remoteServerItem.isOpen()) {
						remoteServerItem.closeItemView();
					}
				}
			}
		});


		remoteServerItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!remoteServerItem.isOpen()) {
					remoteServerItem.openItemView();

					if (localServerItem.isOpen()) {
						localServerItem.closeItemView();
					}
				}
			}
		});

		final View mainLayout = view.findViewById(R.id.main_layout);
		final View bottomBar = view.findViewById(R.id.bottom_bar);
		// Converted once from dp to pixels; at a density of 2.0 the threshold is 200 px.
		final float keyboardDetectionSensibilityPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, KEYBOARD_DETECTION_SENSIBILITY_DP, getResources().getDisplayMetrics());
		mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// A gap above the threshold is read as the keyboard taking screen space: with a
				// root of 1600 px, a main layout of 1300 px and a 200 px threshold, the 300 px gap
				// hides the bottom bar.
				int heightDiff = mainLayout.getRootView().getHeight() - mainLayout.getHeight();
				if (heightDiff > keyboardDetectionSensibilityPx) {
					// keyboard probably just became visible
					bottomBar.setVisibility(View.GONE);
				} else {
					// keyboard probably just became hidden
					bottomBar.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	protected void onManagerReady() {
		// Order matters here: the repository and task bindings feed the navigation actions built
		// below, and showFreshContent uses all three adapters, so it has to come after they exist.
		// The connect task gets the wrapped success action, while the portal and autoconnect tasks
		// get none.
		navigationActionRepository = new NavigationActionRepository(ctx,manager);

		connectToServerAsyncTask.setBinding(ctx,manager,this.actionIfConnectionSucceed);
		connectToPortalAsyncTask.setBinding(ctx,manager,null);
		autoconnectToServerAsyncTask.setBinding(ctx,manager,null);

		this.serverService = manager.getBusinessService(ServerService.class);

		NavigationAction remoteNavigationAction = navigationActionRepository.getConnectToRemote(connectToServerAsyncTask, true);
		CheckRemoteServerAvailabilityAction checkRemoteServerAvailabilityAction = new CheckRemoteServerAvailabilityAction(manager);


		remoteServerAdapter = new RemoteServerAdapter(ctx, savedInstanceState, remoteNavigationAction, checkRemoteServerAvailabilityAction);
		remoteServerItem.initBackView(manager, remoteServerAdapter, connectToPortalAsyncTask);

		// Action for the local lists' no-server entry; it starts AddLocalConnectionActivity for a
		// result handled in onActivityResult.
		NavigationAction noLocalNavigationAction = new NavigationAction(R.drawable.buttons_b_add, new ServerAction() {
			@Override
			public void run(Server server) {
				Intent i = new Intent();
				i.setClass(ctx,AddLocalConnectionActivity.class);
				startActivityForResult(i, ADD_SERVER_REQUEST);
			}
		}, false);

		NavigationAction localNavigationAction = navigationActionRepository.getConnectToLocal(connectToServerAsyncTask);

		// Each local adapter gets its own availability check instance; only the edit adapter gets
		// deleteAction and the draggable list.
		localServerAdapter = new LocalServerAdapter(ctx, savedInstanceState, noLocalNavigationAction, localNavigationAction, new CheckLocalServerAvailabilityAction(manager), localServerItem.getServerListView());
		DragRoundedRectListView editServerListView = localServerItem.getEditServerListView();

		editServerListView.setDragListener(dragListener);
		editServerListView.setDropListener(dropListener);

		editLocalServerAdapter = new EditLocalServerAdapter(ctx, savedInstanceState, noLocalNavigationAction, localNavigationAction, new CheckLocalServerAvailabilityAction(manager), editServerListView, deleteAction);

		localServerItem.initBackView(localServerAdapter, editLocalServerAdapter);

		// Charger la liste des serveurs et lancer le rafraîchissement périodique
		this.showFreshContent();

		// Autoconnexion si nécessaire
		SettingsService settingsService = manager.getBusinessService(SettingsService.class);

		boolean autoconnect = settingsService.isAutomaticConnectionEnabled();

		// Runs after the lists are loaded, with a null server argument.
		if (autoconnect)
			autoconnectToServerAsyncTask.execute((Server) null);
	}

	@Override
	protected void onRestartAndManagerReady() {
		// Restarts the reload cycle that onStop cancelled.
		showFreshContent();
	}

	@Override
	public void onPause() {
		if(manager != null){
			// The null check covers a pause before the manager is ready; otherwise the autoconnect
			// bypass is cancelled on every pause.
			manager.getBusinessService(SettingsService.class).cancelAutoconnectBypass();
		}
		super.onPause();
	}

	@Override
	public void onStop() {
		// Removes every pending auto-refresh post so no reload runs while the fragment is stopped.
		handler.removeCallbacks(autoRefreshFragmentRunnable);
		super.onStop();
	}

	@Override
	public void onDestroy() {
		connectToPortalAsyncTask.clean();
		super.onDestroy();
	}

	protected void showFreshContent() {
		// Both local adapters receive the same list returned by the service; the next reload is
		// scheduled last, REFRESH_TIME_MS later.
		List<Server> serverList = serverService.getServerList();
		localServerAdapter.setServerList(serverList);
		editLocalServerAdapter.setServerList(serverList);
		editLocalServerAdapter.refresh();
		localServerAdapter.refresh();
		remoteServerAdapter.refresh();
		handler.postDelayed(autoRefreshFragmentRunnable,REFRESH_TIME_MS);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only ADD_SERVER_REQUEST is expected, and any other request code throws. A result other
		// than RESULT_OK leaves the screen unchanged.
		switch (requestCode) {
			case ADD_SERVER_REQUEST:
				if(resultCode==Activity.RESULT_OK) {
					localServerItem.setEditingMode(false);
					showFreshContent();
				}
				break;
			default:
				throw new IllegalStateException("Unhandled requestCode : "+requestCode);
		}
	}

	@Override
	public void onEditingModeChanged(boolean isEditing, ConnectionServerItemView connectionServerItemView) {

		// The buttons follow the changed panel's new state, and the change is forwarded to the
		// other panel so that both stay in the same mode.
		if (isEditing) {
			editButton.setVisibility(View.GONE);
			okButton.setVisibility(View.VISIBLE);
		} else {
			okButton.setVisibility(View.GONE);
			editButton.setVisibility(View.VISIBLE);
		}

		if (connectionServerItemView == localServerItem) {
			dispatchEditingModeChanged(isEditing, remoteServerItem);
		} else {
			dispatchEditingModeChanged(isEditing, localServerItem);
		}

	}

	private void dispatchEditingModeChanged(boolean isEditing, final ConnectionServerItemView connectionServerItemView) {
		// Leaving edit mode closes the other panel only if it is still editing, and turns its edit
		// mode off from the close callback; entering sets its edit mode without opening it.
		if (!isEditing) {
			if (connectionServerItemView.isEditing()) {
				connectionServerItemView.closeItemView(new Runnable() {
					@Override
					public void run() {
						connectionServerItemView.setEditingMode(false);
					}
				});
			}
		} else {
			connectionServerItemView.setEditingMode(true);
		}

	}

	/**
	 * Intermediate drag positions are ignored; only the drop is acted on.
	 */
	private final DragRoundedRectListView.DragListener dragListener = new DragRoundedRectListView.DragListener() {
		@Override
		public void drag(int from, int to) {

		}
	};

	private final DragRoundedRectListView.DropListener dropListener = new DragRoundedRectListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			// Ignored until onManagerReady has fetched the service. A drop onto the trailing entry
			// is skipped because that item is not a Server. Positions go to the service one-based:
			// moving row 0 to row 2 calls changePosition with 1 and 3, and then the adapter swaps
			// the two items.
			if (serverService == null) {
				return;
			}
			Object item = editLocalServerAdapter.getItem(to);
			if (item instanceof Server) {
				Server sourceServer = (Server) editLocalServerAdapter.getItem(from);
				serverService.changePosition(sourceServer, from+1, to+1);
				editLocalServerAdapter.switchItems(from, to);
			}
		}
	};
}
