/*
 * Disconnects from the server in the background and passes no success action. It first asks
 * settings to skip the automatic connection once, then closes the connection and resets the
 * connection service. Retryable builds a fresh task from its stored context and manager.
 */
package com.welvera.android.domovea.ui.common.connection;

import android.content.Context;

import com.welvera.android.domovea.services.Manager;
import com.welvera.android.domovea.services.connection.ConnectionService;
import com.welvera.android.domovea.services.settings.SettingsService;
import com.welvera.android.domovea.ui.common.support.tools.task.BindedAsyncTask;
import com.welvera.android.domovea.ui.common.support.tools.task.RetryableBindedAsyncTask;

public class DisconnectFromServerAsyncTask extends BindedAsyncTask<Void, Void, Void> {
	
	public DisconnectFromServerAsyncTask(Context ctx, Manager manager) {
		super(ctx, manager, null);
	}
	
	@Override
	protected Void doInBackgroundManaged(Void ...ignore) throws Throwable {
		SettingsService settingsService = manager.getBusinessService(SettingsService.class);
		// Called before closing, so the skip is recorded even if closing throws.
		settingsService.bypassAutomaticConnectionOneTime();
		
		ConnectionService connService = manager.getBusinessService(ConnectionService.class);
		connService.closeConnection();
		// Runs only if closeConnection returns without throwing.
		connService.reset();
		
		return null;
	}
	
	
	public static class Retryable extends RetryableBindedAsyncTask<Void, DisconnectFromServerAsyncTask> {
		@Override
		protected DisconnectFromServerAsyncTask instanciateTask(Void ...ignore) {
			return new DisconnectFromServerAsyncTask(ctx, manager);
		}
	}
}
