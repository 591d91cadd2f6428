/*
 * Shows the saved house servers plus a remote-configuration entry and drives connecting from that
 * list. Views are bound in onActivityCreated; onManagerReady then builds the navigation actions,
 * binds the two connection tasks, creates the ServerAdapter, fills the list through
 * showFreshContent and may start an automatic connection. showFreshContent runs again when the
 * fragment restarts with a manager ready, after a swipe delete, and every 30 seconds through a
 * Handler. onStop cancels the pending refresh.
 */
package com.welvera.android.domovea.ui.smartphone.connection;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Server;
import com.welvera.android.domovea.services.server.ServerService;
import com.welvera.android.domovea.services.settings.SettingsService;
import com.welvera.android.domovea.ui.common.connection.AbstractConnectionFragment;
import com.welvera.android.domovea.ui.common.connection.tools.navigation.NavigationAction;
import com.welvera.android.domovea.ui.common.connection.tools.navigation.NavigationActionRepository;
import com.welvera.android.domovea.ui.common.connection.tools.state.CheckLocalServerAvailabilityAction;

import java.util.List;

public class ConnectionFragment extends AbstractConnectionFragment {

    private static final String TAG = ConnectionFragment.class.getSimpleName();

    /**
     * Delay between automatic refreshes: 30000 ms reloads the list every 30 seconds while a
     * refresh stays posted.
     */
    private static final int REFRESH_TIME_MS = 30000; // 30s

    private ServerService serverService;

    private ServerAdapter adapter;
    private Handler handler = new Handler();

    private TextView title;

    /**
     * Set from the launching intent; when true it blocks the automatic connection even if the
     * setting enables it.
     */
    private boolean preventAutoconnect = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.smartphone_connection_connectionfragment, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    	Button edit_button = (Button) getView().findViewById(R.id.edit_button);
    	edit_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ctx, EditConnectionActivity.class);
				ctx.startActivity(intent);
			}
		});

        title = (TextView) getView().findViewById(R.id.title);

        Bundle b = getActivity().getIntent().getExtras();
        // Only an extra named preventAutoconnect that is present and true raises the flag; a
        // missing bundle, a missing key or a false value leaves it false.
        if (b != null && b.containsKey("preventAutoconnect") && b.getBoolean("preventAutoconnect")) {
            preventAutoconnect = true;
        }

    }

    @Override
    protected void onManagerReady() {
        serverService = manager.getBusinessService(ServerService.class);

        navigationActionRepository = new NavigationActionRepository(ctx, manager);

        // The user-triggered task is bound with the success callback, while the automatic task is
        // bound with null in that place.
        connectToServerAsyncTask.setBinding(ctx, manager, actionIfConnectionSucceed);
        autoconnectToServerAsyncTask.setBinding(ctx, manager, null);

        ListView listView = (ListView) getView().findViewById(R.id.serverlistView);

        NavigationAction noLocalNavigationAction = navigationActionRepository.getAddLocal();
        NavigationAction localNavigationAction = navigationActionRepository.getConnectToLocal(connectToServerAsyncTask);

        // The adapter must exist before showFreshContent runs, since that method feeds it the
        // server list and the remote entry.
        adapter = new ServerAdapter(ctx, savedInstanceState, noLocalNavigationAction, localNavigationAction,
                new CheckLocalServerAvailabilityAction(manager), listView, deleteAction);

        listView.setAdapter(adapter);

        showFreshContent();

        // Automatic connection?
        boolean autoconnectionSetting = manager.getBusinessService(SettingsService.class)
                .isAutomaticConnectionEnabled();
        // Both conditions are needed: for example, the setting on but the extra true gives false,
        // so no task starts.
        boolean autoconnectionEnabled = autoconnectionSetting && !preventAutoconnect;

        if (autoconnectionEnabled) {
            // The cast makes Java pass one null Server element to the varargs parameter rather
            // than a null array.
            autoconnectToServerAsyncTask.execute((Server) null);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        if (isRestartedAndManagerReady()) {
            showFreshContent();
        }
    }

    @Override
    public void onPause() {
        // The guard skips the call while no manager is set; once one exists, every pause cancels
        // the autoconnect bypass in the settings service.
        if (manager != null) {
            manager.getBusinessService(SettingsService.class).cancelAutoconnectBypass();
        }
        super.onPause();
    }

    public void onStop() {
        // Dropping the pending refresh stops the 30-second cycle while stopped; onStart restarts
        // it through showFreshContent when the fragment is restarted with a manager ready.
        handler.removeCallbacks(autoRefreshFragmentRunnable);
        super.onStop();
    }

    /**
     * Rebuilds the screen from ServerService: sets the title, gives the list to the adapter, picks
     * the remote entry, refreshes and schedules the next run. It uses manager, title and adapter,
     * so it can only run after onManagerReady.
     */
    protected void showFreshContent() {

        ServerService serverService = manager.getBusinessService(ServerService.class);

        List<Server> serverList = serverService.getServerList();
        // Update title
        if (serverList.size() == 0) {
            title.setText(R.string.add_house_key);
        } else {
            title.setText(R.string.select_house_key);
        }
        // Now we can update the adapter
        adapter.setServerList(serverList);

        // Update Remote Configuration menu
        if (!serverService.hasRemoteConfiguration()) { // No remote user has been recorded, inactive remote user
            // Add remote configuration menu
            NavigationAction navigationAction = navigationActionRepository.getAddRemote();
            adapter.setRemoteConfigurationSettings(navigationAction);
        } else {
            // A saved remote user gets the configure action when savePassword is false or
            // userPassword is null. Only savePassword true with a non-null password gets the
            // direct connect action.
            if (!serverService.getRemoteUser().savePassword || serverService.getRemoteUser().userPassword == null) {
                // A remote user has been recorded, inactive remote user
                // Remote configuration active option
                NavigationAction navigationAction = navigationActionRepository.getConfRemote();
                adapter.setRemoteConfigurationSettings(navigationAction);
            } else { // A remote user has been recorded, active remote user
                // Connect to remote menu
                NavigationAction navigationAction = navigationActionRepository
                        .getConnectToRemote(connectToServerAsyncTask);
                adapter.setRemoteConfigurationSettings(navigationAction);
            }
        }

        adapter.refresh();

        // Keep a single pending auto refresh
        handler.removeCallbacks(autoRefreshFragmentRunnable);
        // Rescheduling is the last step, so if an earlier step throws, no new refresh is posted
        // and the cycle stops until showFreshContent is called again.
        handler.postDelayed(autoRefreshFragmentRunnable, REFRESH_TIME_MS);

    }

    /**
     * Periodic refresh body; any exception is logged as a warning instead of being thrown from the
     * handler callback.
     */
    private Runnable autoRefreshFragmentRunnable = new Runnable() {
        public void run() {
            try {
                showFreshContent();
            } catch (Exception ex) {
                Log.w(TAG, "Error on autoRefresh handling", ex);
            }

        };
    };

    /**
     * Swipe-delete callback given to the adapter. It removes the swiped server from both the
     * service and the adapter's own list, then rebuilds the screen. It does nothing if no server
     * is in swipe mode or serverService is still unset.
     */
    private Runnable deleteAction = new Runnable() {
        @Override
        public void run() {

            Server server = adapter.getServerInSwipeMode();

            if (server != null && serverService != null) {
                serverService.removeServer(server);
                adapter.serverList.remove(server);
                // Must update adapter in UI thread
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showFreshContent();
                    }
                });
            }

        }
    };

}
