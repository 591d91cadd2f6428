package com.welvera.android.domovea.ui.common.connection.tools.navigation;

import android.content.Context;
import android.content.Intent;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Server;
import com.welvera.android.domovea.services.Manager;
import com.welvera.android.domovea.services.connection.ConnectionService;
import com.welvera.android.domovea.ui.common.connection.ConnectToServerAsyncTask;
import com.welvera.android.domovea.ui.smartphone.connection.remote.AddRemoteConnectionActivity;

/**
 * Builds the actions of the connection screens' rows: add a local house, connect to a local
 * server, add or configure the remote access, connect to a remote house.
 */
public class NavigationActionRepository {

	private final Context ctx;
	private final Manager manager;

	public NavigationActionRepository(Context ctx, Manager manager) {
		this.ctx = ctx;
		this.manager = manager;
	}

	/**
	 * Opens the screen that finds or types a local server (the phone or the tablet one).
	 */
	public NavigationAction getAddLocal() {
		return new NavigationAction(R.drawable.buttons_b_add, R.string.add_local_house_key, new ServerAction() {
			@Override
			public void run(Server server) {
				Intent intent = new Intent();
				if (ctx.getResources().getBoolean(R.bool.isTablet)) {
					intent.setClass(ctx, com.welvera.android.domovea.ui.tablet.connection.local.AddLocalConnectionActivity.class);
				} else {
					intent.setClass(ctx, com.welvera.android.domovea.ui.smartphone.connection.local.AddLocalConnectionActivity.class);
				}
				ctx.startActivity(intent);
			}
		}, false);
	}

	/**
	 * Connects to the local server of the row. An open connection is closed first, since the
	 * connector of another local server cannot reach this one.
	 */
	public NavigationAction getConnectToLocal(final ConnectToServerAsyncTask.Retryable connectToServerAsyncTask) {
		return new NavigationAction(R.drawable.buttons_b_connect, new ServerAction() {
			@Override
			public void run(Server server) {
				ConnectToServerAsyncTask.ConnectToServerParams params = new ConnectToServerAsyncTask.ConnectToServerParams();
				params.server = server;
				params.forceDisconnect = manager.getBusinessService(ConnectionService.class).isConnected();
				connectToServerAsyncTask.execute(params);
			}
		}, true);
	}

	/**
	 * Opens the portal login screen to record a remote access.
	 */
	public NavigationAction getAddRemote() {
		return new NavigationAction(R.drawable.buttons_b_add, R.string.add_remote_access_key, openRemoteConfiguration(), false);
	}

	/**
	 * Opens the portal login screen for a recorded remote access whose password is not stored.
	 */
	public NavigationAction getConfRemote() {
		return new NavigationAction(R.drawable.buttons_b_settings, R.string.remote_access_conf_key, openRemoteConfiguration(), false);
	}

	/**
	 * Connects through the portal with the stored remote access, to the user's last house (or the
	 * first one).
	 */
	public NavigationAction getConnectToRemote(ConnectToServerAsyncTask.Retryable connectToServerAsyncTask) {
		return getConnectToRemote(connectToServerAsyncTask, false);
	}

	/**
	 * Connects through the portal with the stored remote access.
	 * 
	 * @param toRowHouse
	 *            true for rows that each hold a remote house: that house is opened; false for the
	 *            single remote row: the user's last house (or the first one) is opened
	 */
	public NavigationAction getConnectToRemote(final ConnectToServerAsyncTask.Retryable connectToServerAsyncTask, final boolean toRowHouse) {
		return new NavigationAction(R.drawable.buttons_b_connect, R.string.remote_access_key, new ServerAction() {
			@Override
			public void run(Server server) {
				ConnectToServerAsyncTask.ConnectToServerParams params = new ConnectToServerAsyncTask.ConnectToServerParams();
				if (toRowHouse && server != null) {
					params.server = server;
				} else {
					// No house given: the connection service opens the last or the first house.
					Server remote = new Server();
					remote.localServer = false;
					params.server = remote;
				}
				connectToServerAsyncTask.execute(params);
			}
		}, toRowHouse);
	}

	private ServerAction openRemoteConfiguration() {
		return new ServerAction() {
			@Override
			public void run(Server server) {
				Intent intent = new Intent();
				intent.setClass(ctx, AddRemoteConnectionActivity.class);
				ctx.startActivity(intent);
			}
		};
	}
}
