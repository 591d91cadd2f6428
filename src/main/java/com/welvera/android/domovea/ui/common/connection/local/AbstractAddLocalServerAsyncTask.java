/*
 * Adds a local server from a name or address typed or picked by the user. The background step
 * turns the text into an address, checks that the host answers a NetBIOS name query, and registers
 * the server under that name through ServerService. Subclasses supply the context, Manager and
 * success callback. On success the callback runs, and on failure the exception type selects which
 * error dialog is shown.
 */
package com.welvera.android.domovea.ui.common.connection.local;

import android.content.Context;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.services.Manager;
import com.welvera.android.domovea.services.ServerAlreadyExistException;
import com.welvera.android.domovea.services.network.NetBIOSNameResolver;
import com.welvera.android.domovea.services.network.NetworkService;
import com.welvera.android.domovea.services.network.NoLocalConnectedException;
import com.welvera.android.domovea.services.server.ServerService;
import com.welvera.android.domovea.ui.common.support.tools.task.ShowLoadingAsyncTask;
import com.welvera.android.domovea.utils.network.NetworkHelper;

import java.net.InetAddress;
import java.util.Date;

public abstract class AbstractAddLocalServerAsyncTask extends ShowLoadingAsyncTask<String, Void, Void> {

	/*
	 * Private value
	 */

	private static final Integer LISTENING_PORT = 13725;

	/**
	 * Raised when no address or no NetBIOS name can be found; it is package-visible so subclasses
	 * in this package can test for it.
	 */
	static class ServerNotFoundException extends Exception {

		private static final long serialVersionUID = -3373295514924655089L;
	}

	@Override
	protected Void doInBackgroundManaged(String... serverName) throws Throwable {
		Manager manager = getManager();

		InetAddress inetAddress;

		// Only the first argument is read, so callers must pass at least one string; a numeric
		// address skips name resolution.
		if (NetworkHelper.validateIPAddress(serverName[0])) {
			inetAddress = InetAddress.getByName(serverName[0]);
		} else {
			NetworkService networkService = manager.getBusinessService(NetworkService.class);
			NetBIOSNameResolver nameResolver = networkService.getNetBIOSNameResolver();
			inetAddress = nameResolver.resolveNetBIOSName(serverName[0], LISTENING_PORT);
		}

		if (inetAddress == null) {
			throw new ServerNotFoundException();
		}

		// Both paths end here, so even a typed address is rejected unless the host answers with a
		// NetBIOS name.
		NetworkService networkService = manager.getBusinessService(NetworkService.class);
		String hostname = networkService.getServerNetBIOSName(inetAddress);
		if (hostname == null) {
			throw new ServerNotFoundException();
		}

		ServerService serverService = manager.getBusinessService(ServerService.class);
		// The resolved NetBIOS name is passed in the first and third positions and the numeric
		// address in the second, with the current time.
		serverService.createServer(hostname, inetAddress.getHostAddress(), hostname, null, null, new Date(System.currentTimeMillis()), true);

		return null;
	}

	@Override
	protected void doPostExecuteWithResult(Void result) {
		super.doPostExecuteWithResult(result);

		Runnable actionIfSucceed = getActionIfSucceed();

		// The callback is fetched only now, so the owner may set it any time before the task
		// succeeds; a missing one fails loudly instead of silently doing nothing.
		if (actionIfSucceed == null) {
			throw new IllegalStateException("Missing action if succeed, please check if activity call setActionIfSucceed() in fragment");
		}

		actionIfSucceed.run();
	}

	@Override
	protected void doPostExecuteWithError(Throwable ex) {
		super.doPostExecuteWithError(ex);
		if (ex instanceof NoLocalConnectedException) {
			showErrorDialog(getContext(), R.string.connection_failed_key);
		} else if (ex instanceof ServerNotFoundException) {
			showErrorDialog(getContext(), R.string.server_not_found_key);
		} else if (ex instanceof ServerAlreadyExistException) {
			showErrorDialog(getContext(), R.string.server_already_exist_key);
		} else {
			showErrorDialog(getContext());
		}
	}

	/*
	 * Internal
	 */

	protected abstract Context getContext();

	protected abstract Manager getManager();

	protected abstract Runnable getActionIfSucceed();

}
