/*
 * Shows the servers found on the local network and lets the user pick one to add, or switch to
 * manual entry. A discovery task listens for five seconds and streams each found server into
 * LocalServerDiscoverAdapter, then shows the count with a refresh button. Tapping a list row
 * starts the add task with that server's display name. The adapter is built only in
 * onManagerReady, and whether to search again is carried across recreation through the
 * "isSearching" bundle key. Both retryable tasks are cleaned in onDestroy.
 */
package com.welvera.android.domovea.ui.common.connection.local;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.services.Manager;
import com.welvera.android.domovea.services.network.NetworkService;
import com.welvera.android.domovea.services.network.NoLocalConnectedException;
import com.welvera.android.domovea.services.network.PortAlreadyInUseException;
import com.welvera.android.domovea.services.network.ServerDiscoverer;
import com.welvera.android.domovea.services.network.ServerDiscovererListener;
import com.welvera.android.domovea.services.network.ServerInfo;
import com.welvera.android.domovea.ui.common.support.fragment.BindedDomoveaFragment;
import com.welvera.android.domovea.ui.common.support.tools.task.BasicAsyncTask;
import com.welvera.android.domovea.ui.common.support.tools.task.RetryableAsyncTask;
import com.welvera.android.domovea.ui.common.support.view.LoadAndRetryLayout;

public class AddLocalConnectionFragment extends BindedDomoveaFragment {
	private static final String TAG = AddLocalConnectionFragment.class.getSimpleName();

	/**
	 * UPnP discovery ports tried first; the ALTERNATE pair is used only when these ports are
	 * taken.
	 */
	private static final int DEFAULT_SSDP_PORT = 8008;
	private static final int DEFAULT_EVENTSUB_PORT = 8058;
	private static final int ALTERNATE_SSDP_PORT = 8009;
	private static final int ALTERNATE_EVENTSUB_PORT = 8059;
	/**
	 * Listening time of one discovery run before it is stopped.
	 */
	private static final int SEARCH_TIMEOUT_MS = 5000;

	protected Runnable actionAddManualLocalServer;
	private LoadAndRetryLayout loadAndRetryLayout;
	private LocalServerDiscoverAdapter adapter;
	private RetryableDiscoverLocalServerAsyncTask discoverLocalServerAsyncTask = new RetryableDiscoverLocalServerAsyncTask();
	private RetryableAddLocalServerAsyncTask addLocalServerAsyncTask = new RetryableAddLocalServerAsyncTask();
	private Runnable actionIfSucceed;
	/** Indicate if the search must be triggered when the manager is ready */
	private boolean needSearchWhenManagerReader = true;

	private class DiscoverLocalServerAsyncTask extends BasicAsyncTask<Void, ServerInfo, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadAndRetryLayout.showLoading(R.string.label_searchrunning_display_key);
		}

		private void startDiscover(ServerDiscoverer serverDiscover) throws NoLocalConnectedException, PortAlreadyInUseException {
			// Each discovered server is handed to publishProgress, which delivers it to
			// onProgressUpdate; disappearance is not handled, so entries stay until refresh clears
			// the list.
			serverDiscover.startDiscoveringServer(new ServerDiscovererListener() {
				@Override
				public void serverDisappeared(String udn) {
				}

				@Override
				public void serverDiscovered(ServerInfo serverInfo) {
					publishProgress(serverInfo);
				}
			});
		}

		@Override
		protected Void doInBackgroundManaged(Void... params) throws Throwable {
			NetworkService networkService = manager.getBusinessService(NetworkService.class);

			ServerDiscoverer serverDiscover = networkService.getServerDiscoverer(DEFAULT_SSDP_PORT, DEFAULT_EVENTSUB_PORT);

			// If the default ports are in use, one retry on the alternate ports is made; a second
			// PortAlreadyInUseException propagates out of the task.
			try {
				startDiscover(serverDiscover);
			} catch (PortAlreadyInUseException ex) {
				Log.e(TAG, "UPnP discoverer : default port already in use, try alternate port.", ex);
				serverDiscover = networkService.getServerDiscoverer(ALTERNATE_SSDP_PORT, ALTERNATE_EVENTSUB_PORT);
				startDiscover(serverDiscover);
			}

			// Discovery runs on its own, so the task just waits; an interrupt, allowed by
			// mayInterruptIfRunning, only ends the wait early and the discoverer is still stopped
			// below.
			try {
				Thread.sleep(SEARCH_TIMEOUT_MS);
			} catch (InterruptedException e) {
				//Ignore
			}

			serverDiscover.stopDiscoveringServer();

			return null;
		}

		@Override
		protected void onProgressUpdate(ServerInfo... serverInfoArray) {
			adapter.addServerInfoArray(serverInfoArray);
		}

		@Override
		protected void doFinallyAfterInBackground() {
			super.doFinallyAfterInBackground();
			// Replaces the loading view with the server count and a refresh button so the user can
			// search again.
			loadAndRetryLayout.hideLoading();
			loadAndRetryLayout.showRetry(generateResultMessage(), R.string.refresh_key);
		}

		@Override
		protected void doPostExecuteWithError(Throwable ex) {
			super.doPostExecuteWithError(ex);
			if (ex instanceof NoLocalConnectedException) {
				showErrorDialog(ctx, R.string.connection_failed_key);
			} else {
				showErrorDialog(ctx);
			}
		}

		@Override
		protected boolean mayInterruptIfRunning() {
			return true;
		}
	}

	/*
	 * Constructor and accessor
	 */

	public void setAddmanualLocalAction(Runnable addmanualLocalAction) {
		this.actionAddManualLocalServer = addmanualLocalAction;
	}

	/*
	 * Fragment
	 */

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.common_connection_local_addlocalconnectionfragment, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Button addHouseButton = (Button) getView().findViewById(R.id.add_house_button);
		addHouseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// actionAddManualLocalServer must be set through setAddmanualLocalAction before
				// the button is tapped.
				actionAddManualLocalServer.run();
			}
		});

		loadAndRetryLayout = (LoadAndRetryLayout) getView().findViewById(R.id.load_and_retry_layout);
		loadAndRetryLayout.setOnRetryClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list is emptied before a new search so servers that have gone away do not
				// linger.
				adapter.clear();
				discoverLocalServerAsyncTask.retry();
			}
		});

		if (savedInstanceState != null && savedInstanceState.containsKey("isSearching")) {
			needSearchWhenManagerReader = savedInstanceState.getBoolean("isSearching");
		}
	}

	@Override
	protected void onManagerReady() {
		//Init Discovered server list
		ListView serverInfoListView = (ListView) getView().findViewById(R.id.serverInfolistView);
		// savedInstanceState here is a field of the base fragment, not a parameter; it lets the
		// adapter restore the servers found before recreation.
		adapter = new LocalServerDiscoverAdapter(ctx, savedInstanceState, addLocalServerAsyncTask);
		serverInfoListView.setAdapter(adapter);
		serverInfoListView.setOnItemClickListener(adapter);

		//Run discover
		if (needSearchWhenManagerReader) {
			// A fresh fragment, or one saved while a search was running, starts discovery.
			discoverLocalServerAsyncTask.execute();
		} else {
			// Otherwise the restored list is shown with its count and a refresh button, without
			// searching.
			loadAndRetryLayout.showRetry(generateResultMessage(), R.string.refresh_key);
		}
	}

	@Override
	public void onDestroy() {
		discoverLocalServerAsyncTask.clean();
		addLocalServerAsyncTask.clean();
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outBundle) {
		super.onSaveInstanceState(outBundle);
		// Before onManagerReady the adapter is null, so the pending search flag is saved
		// unchanged; after it, the running state of the discovery task is saved instead.
		if (adapter != null) {
			adapter.saveState(outBundle);
		}

		//Save whether a UPnP search is running, so it is restarted when the manager is ready
		outBundle.putBoolean("isSearching", adapter == null ? needSearchWhenManagerReader : discoverLocalServerAsyncTask.isRunning());
	}

	/*
	 * Public 
	 */

	public void setActionIfSucceed(Runnable actionIfSucceed) {
		this.actionIfSucceed = actionIfSucceed;
	}

	/*
	 * Private 
	 */

	private String generateResultMessage() {
		// Picks the singular string for zero or one server and the plural one otherwise; for
		// example, 0 gives "0 " plus the singular text and 3 gives "3 " plus the plural text. The
		// adapter must already exist.
		int serverFound = adapter.count();
		String resultMessage = String.valueOf(serverFound);
		if (serverFound <= 1) {
			resultMessage += " " + getResources().getString(R.string.discovered_server_key);
		} else {
			resultMessage += " " + getResources().getString(R.string.discovered_servers_key);
		}
		return resultMessage;
	}

	/*
	 * Inner and Anonymous class
	 */

	private class RetryableDiscoverLocalServerAsyncTask extends RetryableAsyncTask<Void, DiscoverLocalServerAsyncTask> {
		@Override
		protected DiscoverLocalServerAsyncTask instanciateTask(Void... params) {
			// Returns a new DiscoverLocalServerAsyncTask on every call, so each search or retry
			// works with a fresh task object.
			return new DiscoverLocalServerAsyncTask();
		}
	}

	/**
	 * Public because LocalServerDiscoverAdapter receives it and starts it on row clicks.
	 */
	public class RetryableAddLocalServerAsyncTask extends RetryableAsyncTask<String, AddLocalServerAsyncTask> {
		@Override
		protected AddLocalServerAsyncTask instanciateTask(String... params) {
			return new AddLocalServerAsyncTask();
		}
	}

	/**
	 * Binds the shared add logic to this fragment's context, manager and success callback; the
	 * callback field is read when the task succeeds, so setActionIfSucceed must have been called
	 * by then.
	 */
	private class AddLocalServerAsyncTask extends AbstractAddLocalServerAsyncTask {

		@Override
		protected Context getContext() {
			return ctx;
		}

		@Override
		protected Manager getManager() {
			return manager;
		}

		@Override
		protected Runnable getActionIfSucceed() {
			return actionIfSucceed;
		}

		@Override
		protected void onPreExecute() {
			handleLoadingDialog(ctx, true, false);
			super.onPreExecute();
		}
	}
}
