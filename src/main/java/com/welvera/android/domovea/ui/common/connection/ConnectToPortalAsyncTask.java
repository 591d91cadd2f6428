/*
 * Connects to the portal in the background, using a password carried in per-execution params. On
 * success the params' own success action runs, then the action given at construction. Errors map
 * to dialogs, with bad credentials also deleting the stored remote password for the remote user,
 * and then the params' error action runs. The params are kept in a field because the post-execute
 * callbacks do not receive them.
 */
package com.welvera.android.domovea.ui.common.connection;

import android.content.Context;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.User;
import com.welvera.android.domovea.services.Manager;
import com.welvera.android.domovea.services.connection.BadCredentialException;
import com.welvera.android.domovea.services.connection.BadSSLVersionException;
import com.welvera.android.domovea.services.connection.ConnectionService;
import com.welvera.android.domovea.services.server.ServerService;
import com.welvera.android.domovea.ui.common.support.tools.task.BindedAsyncTask;
import com.welvera.android.domovea.ui.common.support.tools.task.RetryableBindedAsyncTask;

public class ConnectToPortalAsyncTask extends BindedAsyncTask<ConnectToPortalAsyncTask.ConnectToPortalParams, Void, Void> {
	private ConnectToPortalParams connectToPortalParams;

	public ConnectToPortalAsyncTask(Context ctx, Manager manager, Runnable actionIfSucceed) {
		super(ctx, manager, actionIfSucceed);
	}
	
	@Override
	protected Void doInBackgroundManaged(ConnectToPortalParams ...params) throws Throwable {
		// Assigned before the service call so the error path also sees it; only the first argument
		// is used.
		connectToPortalParams = params[0];
		
		ConnectionService connService = manager.getBusinessService(ConnectionService.class);
		connService.connectToPortal(connectToPortalParams.password);
		
		return null;
	}
	
	@Override
	protected void doPostExecuteWithResult(Void result) {
		super.doPostExecuteWithResult(result);
		
		// The per-execution action runs before the task-wide one from the constructor.
		if (connectToPortalParams.executionDependedActionIfSucceed != null) {
			connectToPortalParams.executionDependedActionIfSucceed.run();
		}
		
		runActionIfSucceed();
	}
	
	@Override
	protected void doPostExecuteWithError(Throwable ex) {
		super.doPostExecuteWithError(ex);
		
		// Bad credentials also delete the saved remote password of the current remote user before
		// the dialog.
		if (ex instanceof BadCredentialException) {
			ServerService serverService = manager.getBusinessService(ServerService.class);
			serverService.deleteRemotePassword(serverService.getRemoteUser().id);
			
			showErrorDialog(ctx, R.string.authentication_error);
		} else if (ex instanceof BadSSLVersionException) {
			showErrorDialog(ctx, R.string.badSSLVersion);
		} else {
			showErrorDialog(ctx, R.string.connection_failed_key);
		}
		
		// Runs after the dialog is requested, whatever the error type.
		if (connectToPortalParams.executionDependedActionIfError != null) {
			connectToPortalParams.executionDependedActionIfError.run();
		}
	}
	
	
	
	/**
	 * Either action may be null, and a null action is skipped.
	 */
	public static class ConnectToPortalParams {
		public Runnable executionDependedActionIfSucceed;
		public Runnable executionDependedActionIfError;
		public String password;

		public ConnectToPortalParams(Runnable executionDependedActionIfSucceed, Runnable executionDependedActionIfError, String password) {
			this.executionDependedActionIfSucceed = executionDependedActionIfSucceed;
			this.executionDependedActionIfError = executionDependedActionIfError;
			this.password = password;
		}
	}

	
	public static class Retryable extends RetryableBindedAsyncTask<ConnectToPortalParams, ConnectToPortalAsyncTask> {
		@Override
		protected ConnectToPortalAsyncTask instanciateTask(ConnectToPortalParams ... args) {
			// The params are not used here; they are supplied when the new task is executed.
			return new ConnectToPortalAsyncTask(ctx, manager, actionIfSucceed);
		}
	}
}
