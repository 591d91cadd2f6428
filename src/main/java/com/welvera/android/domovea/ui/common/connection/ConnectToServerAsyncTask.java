/*
 * Opens a connection to a given server with a password in the background, behind a loading dialog.
 * When forceDisconnect is set, the existing connection is closed first. Success runs the action
 * given at construction. Errors map to dialogs by type: bad credentials also delete the stored
 * remote password, and a missing house combines two messages. Retryable builds a fresh task from
 * its stored context, manager and success action.
 */
package com.welvera.android.domovea.ui.common.connection;

import android.content.Context;
import android.util.Log;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Server;
import com.welvera.android.domovea.bo.User;
import com.welvera.android.domovea.services.Manager;
import com.welvera.android.domovea.services.connection.BadCredentialException;
import com.welvera.android.domovea.services.connection.BadSSLVersionException;
import com.welvera.android.domovea.services.connection.ConnectionService;
import com.welvera.android.domovea.services.connection.NoHouseAvailableException;
import com.welvera.android.domovea.services.server.ServerService;
import com.welvera.android.domovea.ui.common.support.tools.task.BindedAsyncTask;
import com.welvera.android.domovea.ui.common.support.tools.task.RetryableBindedAsyncTask;

public class ConnectToServerAsyncTask extends BindedAsyncTask<ConnectToServerAsyncTask.ConnectToServerParams, Void, Void> {
	private static final String TAG = ConnectToServerAsyncTask.class.getSimpleName();
	
	public ConnectToServerAsyncTask(Context ctx, Manager manager, Runnable actionIfSucceed) {
		super(ctx, manager, actionIfSucceed);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		handleLoadingDialog(ctx, Integer.valueOf(R.string.label_connexionInProgress_display_key), true, false);
	}

	@Override
	protected Void doInBackgroundManaged(ConnectToServerParams ...params) throws Throwable {
		// Only the first parameter object is used.
		ConnectToServerParams connectToServerParams = params[0];
		ConnectionService connService = manager.getBusinessService(ConnectionService.class);

		// With the flag, the old connection is closed before opening; without it, openConnection
		// runs on whatever connection state exists.
		if (connectToServerParams.forceDisconnect) {
			connService.closeConnection();
		}
		
		// Any exception from here or from closeConnection reaches doPostExecuteWithError.
		connService.openConnection(connectToServerParams.server, connectToServerParams.password);
		
		return null;
	}
	
	@Override
	protected void doPostExecuteWithResult(Void result) {
		super.doPostExecuteWithResult(result);
		
		runActionIfSucceed();
	}
		
	@Override
	protected void doPostExecuteWithError(Throwable ex) {
		super.doPostExecuteWithError(ex);
		
		if (ex instanceof BadCredentialException) {
			ServerService serverService = manager.getBusinessService(ServerService.class);
			serverService.deleteRemotePassword(serverService.getRemoteUser().id);
			
			showErrorDialog(ctx, R.string.authentication_error);
		} else if (ex instanceof BadSSLVersionException) {
			showErrorDialog(ctx, R.string.badSSLVersion);
		} else if (ex instanceof NoHouseAvailableException) {
			// Joins the connection-failed text and the no-house text with the platform line
			// separator, giving two lines in one dialog.
			String message = ctx.getString(R.string.connection_failed_key) + 
					System.getProperty("line.separator") +
					ctx.getString(R.string.message_noHouseDefinedForAccount_key);
			
			showErrorDialog(ctx, message, null);
		} else {
			// Only this fallback branch also logs the exception.
			showErrorDialog(ctx, R.string.connection_failed_key);
			Log.e(TAG, "Connection error", ex);
		}
	}

	
	
	public static class ConnectToServerParams {
		public Server server;
		public String password;
		/**
		 * Defaults to false, which leaves any current connection untouched before opening.
		 */
		public boolean forceDisconnect = false;
	}
	
	public static class Retryable extends RetryableBindedAsyncTask<ConnectToServerParams, ConnectToServerAsyncTask> {
		@Override
		protected ConnectToServerAsyncTask instanciateTask(ConnectToServerParams ... params) {
			return new ConnectToServerAsyncTask(ctx, manager, actionIfSucceed);
		}
	}
}
