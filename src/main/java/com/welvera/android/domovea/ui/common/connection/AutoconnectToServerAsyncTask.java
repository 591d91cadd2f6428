/*
 * Runs automatic server connection in the background behind a loading dialog. The result from the
 * connection service decides the outcome: CONNECTED opens the home screen using the tablet flag
 * from resources, NO_DATA shows a connection-failed dialog, and any other value does nothing more.
 * A thrown error shows a generic error dialog. Retryable builds a fresh task from its stored
 * context, manager and success action.
 */
package com.welvera.android.domovea.ui.common.connection;

import android.content.Context;
import android.content.Intent;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Server;
import com.welvera.android.domovea.services.Manager;
import com.welvera.android.domovea.services.connection.AutoconnectResult;
import com.welvera.android.domovea.services.connection.ConnectionService;
import com.welvera.android.domovea.ui.common.support.activity.DomoveaActivity;
import com.welvera.android.domovea.ui.common.support.tools.task.BindedAsyncTask;
import com.welvera.android.domovea.ui.common.support.tools.task.RetryableBindedAsyncTask;

public class AutoconnectToServerAsyncTask extends BindedAsyncTask<Server, Void, AutoconnectResult> {

	public AutoconnectToServerAsyncTask(Context ctx, Manager manager, Runnable actionIfSucceed) {
		super(ctx, manager, actionIfSucceed);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		handleLoadingDialog(ctx, Integer.valueOf(R.string.label_connexionInProgress_display_key), true, false);
	}

	@Override
	protected AutoconnectResult doInBackgroundManaged(Server ...args) throws Throwable {
		// The Server arguments are not used; autoconnect takes no input from this task.
		ConnectionService connService = manager.getBusinessService(ConnectionService.class);
		return connService.autoconnect();
	}
	
	@Override
	protected void doPostExecuteWithResult(AutoconnectResult result) {
		super.doPostExecuteWithResult(result);
		
		switch (result) {
		case CONNECTED:
			// The boolean resource selects the phone or the tablet home intent.
			Intent i = DomoveaActivity.getGotoHomeIntent(ctx, ctx.getResources().getBoolean(R.bool.isTablet));
			ctx.startActivity(i);
			break;
			
		case NO_DATA:
			showErrorDialog(ctx, R.string.connection_failed_key);
			break;

		// Any other result ends after the superclass handling with no dialog or navigation.
		default:
			break;
		}
	}
	
	@Override
	protected void doPostExecuteWithError(Throwable ex) {
		super.doPostExecuteWithError(ex);
		
		showErrorDialog(ctx);
	}
	
	
	public static class Retryable extends RetryableBindedAsyncTask<Server, AutoconnectToServerAsyncTask> {
		@Override
		protected AutoconnectToServerAsyncTask instanciateTask(Server ...server) {
			return new AutoconnectToServerAsyncTask(ctx, manager, actionIfSucceed);
		}
	}
}
