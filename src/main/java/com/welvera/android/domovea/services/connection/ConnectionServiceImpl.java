/*
 * Keeps the app's one server connection in the shared ServicesContext singleton, whose connector,
 * current user and current house every method reads or clears. connectToServer builds and connects
 * a connector and wires the data services to it as listeners; openConnection then selects a house
 * and initializes notifications, time programs and settings. As a BroadcastReceiver it drops the
 * connection when the needed network disappears, and as the connector's ConnectionListener it
 * relays events to the single registered ConnectionLostListener. SharedPreferences keep the last
 * house id for resumeConnection, and autoconnect chooses local or remote from the available
 * networks and stored history.
 */
package com.welvera.android.domovea.services.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Server;
import com.welvera.android.domovea.bo.User;
import com.welvera.android.domovea.connector.ConnectionListener;
import com.welvera.android.domovea.connector.HostSettings;
import com.welvera.android.domovea.connector.ServerConnector;
import com.welvera.android.domovea.connector.ServerConnectorFactory;
import com.welvera.android.domovea.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.connector.common.Result;
import com.welvera.android.domovea.connector.common.ResultEnum;
import com.welvera.android.domovea.connector.common.ServerType;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.persistence.DatabaseManager;
import com.welvera.android.domovea.persistence.dao.ServerTable;
import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.ServicesContext;
import com.welvera.android.domovea.services.history.HistoryService;
import com.welvera.android.domovea.services.network.NetBIOSNameResolver;
import com.welvera.android.domovea.services.network.NetworkService;
import com.welvera.android.domovea.services.notifications.NotificationService;
import com.welvera.android.domovea.services.resource.ResourceService;
import com.welvera.android.domovea.services.server.ServerService;
import com.welvera.android.domovea.services.settings.SettingsService;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.services.time.ServerTimeService;
import com.welvera.android.domovea.services.timeprogram.TimeProgramService;

import java.net.InetAddress;
import java.util.List;

public class ConnectionServiceImpl extends BroadcastReceiver implements ConnectionService, ConnectionListener {

	private static final String TAG = ConnectionServiceImpl.class
			.getSimpleName();
	private static final ServicesContext servicesContext = ServicesContext
			.getInstance();
	/**
	 * Preferences file holding serverId, read by resumeConnection, and the localConnection flag
	 * written by saveConnectionState.
	 */
	private static final String CONN_PREFS = "CONN_PREFS";
	private static final String CONFIGURATOR_URL_PATTERN = "http://%s:2899/conf/index.htm";

	private final Context context;
	private final ServerService serverService;
	private final StatusService statusService;
	private final NetworkService networkService;
	private final ServerConnectorFactory connectorFactory;
	private final NotificationService notificationService;
	private final TimeProgramService timeProgramService;
	private final ResourceService resourceService;
	private final HistoryService historyService;
	private final SettingsService settingsService;
	private final ServerTimeService serverTimeService;
	/**
	 * Only one listener is held: each isConnected(listener) call replaces it, and every fire
	 * method reports to it only when it is non-null.
	 */
	private ConnectionLostListener connectionLostlistener = null;

	public ConnectionServiceImpl(Context context,
			ServerService serverService,
			StatusService statusService,
			NetworkService networkService,
			NotificationService notificationService,
			TimeProgramService timeProgramService,
			ResourceService resourceService,
			HistoryService historyService,
			SettingsService settingsService,
			ServerTimeService serverTimeService) {
		this.context = context;
		this.serverService = serverService;
		this.statusService = statusService;
		this.networkService = networkService;
		// The factory is built here from the context rather than injected, and supplies new
		// connectors in connectToServer.
		this.connectorFactory = new ServerConnectorFactory(context);

		this.notificationService = notificationService;
		this.timeProgramService = timeProgramService;
		this.resourceService = resourceService;
		this.historyService = historyService;
		this.settingsService = settingsService;
		this.serverTimeService = serverTimeService;
	}

	/**
	 * Connect and prepare connection to house passed in parameter.
	 * 
	 * @param server
	 *            the server to connect
	 * @param user
	 *            the user used by the server to authenticate
	 * @return true if the configuration was updated, false otherwise
	 * @throws ConnectionException
	 *             if an error occur during opening connection
	 */
	private boolean openConnection(Server server, User user)
			throws ConnectionException {
		
		long time = System.currentTimeMillis();
		// start time of the connection, all logged durations are measured from it
		long other = time;
		// With no connector yet, connect first. Otherwise reconnect only when the existing
		// connector's kind does not match the server: a WEB connector for a local server, or a
		// non-WEB connector for a remote one. A matching connector is reused as it is, e.g. a
		// portal session opened by connectToPortal serves a remote house.
		if (ServicesContext.getInstance().currentConnector == null) {
			connectToServer(server, user.userPassword);
		} else {
			if ((ServicesContext.getInstance().currentConnector.getServerType() == ServerType.WEB && server.localServer)
					|| (ServicesContext.getInstance().currentConnector.getServerType() != ServerType.WEB && !server.localServer)) {
				// The old connector is disconnected before connectToServer replaces it in
				// ServicesContext.
				ServicesContext.getInstance().currentConnector.disconnect();
				Log.d("ConnectionService", "current connector disconnected before new connection");
				connectToServer(server, user.userPassword);
			}
		}
		time = System.currentTimeMillis() - other;
		Log.d("ConnectionService", "TIME INSPECT CONNECTION Connect Server: "+time+ " ms");
		

		// Every path that reaches the final return has assigned it; the paths that leave it unset
		// throw instead.
		Result selectHouseResult = null;
		try {
			// Sauvegarde de l'état de lanceur de l'activity
			saveConnectionState(server.localServer);
			time = System.currentTimeMillis() - other;
			Log.d("ConnectionService", "TIME INSPECT CONNECTION Save state : "+time+ " ms");

			try {
				// Get houses
				if (server.localServer) {
					// Local servers are selected directly and only this path initializes the
					// history service.
					selectHouseResult = serverService.selectHouse(server);
					historyService.init();
					time = System.currentTimeMillis() - other;
					Log.d("ConnectionService", "TIME INSPECT CONNECTION HistoryService: "+time+ " ms");
				} else {
					time = System.currentTimeMillis() - other;
					Log.d("ConnectionService", "TIME INSPECT CONNECTION "
							+ " before sync houses: "+time+ " ms");
					// Remote path: the house list is refreshed from the portal first, and the
					// house to open is picked from it.
					List<Server> serverList = serverService.syncHouses();

					time = System.currentTimeMillis() - other;
					Log.d("ConnectionService", "TIME INSPECT CONNECTION "
							+ " after sync houses: "+time+ " ms");

					if (serverList.size() > 0) {
						Server serverToOpen = null;
						// A server with a GUID is selected as given; otherwise the user's last
						// connected server, or failing that the first synced house, e.g. a user
						// whose fkLastConnectedServer is 0 opens serverList.get(0).
						if (server.serverGUID != null) {
							serverToOpen = server;
							selectHouseResult = serverService
									.selectHouse(serverToOpen);
						} else {
							serverToOpen = getLastConnectedServer(user);
							if (serverToOpen == null) {
								serverToOpen = serverList.get(0);
							}
							selectHouseResult = serverService
									.selectHouse(serverToOpen);
						}
					} else {
						Log.e(TAG, "Get houses failed");
						// Caught by the outer catch, which closes the connection and rethrows it
						// unchanged because it is a ConnectionException subtype.
						throw new NoHouseAvailableException();
					}
					// Checked before currentHouse is read, so status preloading runs only for a
					// successfully selected house.
					if (selectHouseResult.isError())
						throw new ConnectionException();
					// Check if remote house is online
					if (ServicesContext.getInstance().currentHouse.online) {
						// Statuses are preloaded only when the remote house reports online, and a
						// failed preload aborts; an offline house still connects without it.
						if (!statusService.preload())
							throw new ConnectionException();
					}
				}

				// Covers the local path, which has no earlier check.
				if (selectHouseResult.isError())
					throw new ConnectionException();

			} catch (NotConnectedException e) {
				Log.e(TAG, "Connection lost during opening operations", e);
				// A lost link during setup becomes a ConnectionException, after which the outer
				// catch closes the connection.
				throw new ConnectionException();
			}

			// Get house notifications
			try {
				// Notification, time program and settings initialization are each best effort: a
				// NotConnectedException is swallowed and opening continues.
				notificationService.init();
			} catch (NotConnectedException e) {
			}
			
			time = System.currentTimeMillis() - other;
			Log.d("ConnectionService", "TIME INSPECT CONNECTION  notificationService: "+time+ " ms");

			try {
				timeProgramService.init();
			} catch (NotConnectedException e) {
			}
			time = System.currentTimeMillis() - other;
			Log.d("ConnectionService", "TIME INSPECT CONNECTION  timeProgram: "+time+ " ms");
			
			
			try {
				settingsService.init();
			} catch (NotConnectedException e) {
			}
			time = System.currentTimeMillis() - other;
			Log.d("ConnectionService", "TIME INSPECT CONNECTION settings: "+time+ " ms");

			// Store house identifier in shared preferences to resume connection if communication is broken
			SharedPreferences sharedPref = context
					.getSharedPreferences(CONN_PREFS, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();
			// resumeConnection treats 0 as nothing saved and reopens only positive ids.
			editor.putInt("serverId", ServicesContext.getInstance().currentHouse.id);
			// commit writes synchronously, so the id is stored before the method returns.
			editor.commit();

			
			time = System.currentTimeMillis() - other;
			Log.d("ConnectionService", "TIME INSPECT CONNECTION temps de connection total : "+time+ " ms");

			Log.d(TAG, "Connection opened");
		} catch (Exception e) {
			// Everything thrown after the connect step is cleaned up first. A ConnectionException
			// is rethrown as is, anything else as IllegalStateException.
			Log.e(TAG, "Initialization error", e);
			// A failure during cleanup is only logged, so the original error still reaches the
			// caller.
			try {
				closeConnection();
			} catch (Exception ce) {
				Log.e(TAG, "Initialization error correction error", e);
			}
			if (e instanceof ConnectionException) {
				throw (ConnectionException) e;
			}
			throw new IllegalStateException(e);
		}

		// True only when house selection returned teResult_NOERROR_CONF_UPDATED; a plain success
		// returns false.
		return selectHouseResult.resultEnum == ResultEnum.teResult_NOERROR_CONF_UPDATED;
	}

	/**
	 * Update the server host ip address if server is on local network.
	 * 
	 * @param server
	 */
	private void updateIpIfNecessary(Server server) {
		// Any failure is logged and swallowed, so connecting continues with the stored host name.
		try {
			if (server.localServer) {
				NetBIOSNameResolver netBIOSNameResolver = networkService.getNetBIOSNameResolver();
				// Lookups are serialized by locking on NetworkService.LISTENING_PORT, the same
				// value passed as the port.
				synchronized (NetworkService.LISTENING_PORT) {
					InetAddress address = netBIOSNameResolver.resolveNetBIOSName(server.netbiosName, NetworkService.LISTENING_PORT);
					if (address != null) {
						String newIp = address.getHostAddress();
						// Only a changed address is written back through serverService; an
						// unchanged IP causes no update.
						if (!server.hostName.equals(newIp)) {
							Log.i(TAG, "Server IP has changed from " + server.hostName + " to " + newIp);
							server.hostName = newIp;
							serverService.updateServer(server);
						}
					} else {
						Log.w(TAG, "Can't resolve netbios name : "+ server.netbiosName+ " to check if IP has changed" + " => use last known IP : " + server.hostName);
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Unhandled error during server IP change check", e);
		}
	}

	/**
	 * Looks up the stored local or remote user for the server and opens with its saved password;
	 * with no stored user nothing is opened and false is returned. Used by resumeConnection and
	 * connectToLastLocal.
	 */
	private boolean openConnection(Server server) throws ConnectionException {
		boolean confUpdated = false;

		User currentUser = null;
		// Get user credential
		if (server.localServer) {
			currentUser = serverService.getLocalUser();
		}
		else {
			currentUser = serverService.getRemoteUser();
		} 

		if (currentUser != null) {
			confUpdated = openConnection(server, currentUser);
		}

		return confUpdated;
	}

	/**
	 * A non-null password replaces the stored remote user's password before connecting, while
	 * local users keep theirs. The configuration-updated flag is dropped, and with no stored user
	 * the call does nothing.
	 */
	@Override
	public void openConnection(Server server, String password) throws ConnectionException {
		User currentUser = null;
		// Get user credential
		if (server.localServer) {
			currentUser = serverService.getLocalUser();
		} else {
			currentUser = serverService.getRemoteUser();
			if (password != null && currentUser != null) {
				currentUser.userPassword = password;
			}
		}

		if (currentUser != null) {
			openConnection(server, currentUser);
		}
	}

	@Override
	public Server getLastConnectedServer(User user) {
		
		// A foreign key of 0 means no earlier server and gives null, which openConnection answers
		// by taking the first synced house.
		return user.fkLastConnectedServer == 0 ? null : serverService.getById(user.fkLastConnectedServer);
	}

	@Override
	public void closeConnection() {
		// Works with no connector too: that step is skipped but the user, house and dependent
		// services are still cleared.
		if (servicesContext.currentConnector != null) {
			servicesContext.currentConnector.disconnect();
			servicesContext.currentConnector = null;
			Log.d(TAG, "Connection closed");
		}
		servicesContext.currentUser = null;
		servicesContext.currentHouse = null;

		// History is cleared here as well, whereas reset clears statuses instead and keeps the
		// connection.
		notificationService.clear();
		timeProgramService.clear();
		settingsService.clear();
		historyService.clear();
	}

	@Override
	public boolean isConnected(ConnectionLostListener connectionLostListener) {
		this.connectionLostlistener = connectionLostListener;
		return ServicesContext.getInstance().currentConnector != null;
	}

	@Override
	public boolean isConnected() {
		return ServicesContext.getInstance().currentConnector != null;
	}

	@Override
	public void fireConnectionLose() {

		// Closing runs on a separate thread while the listener is told at once, so connectionLost
		// can run before ServicesContext is cleared.
		new Thread(new Runnable() {

			@Override
			public void run() {
				closeConnection();
			}
		}).start();

		if (connectionLostlistener != null) {
			connectionLostlistener.connectionLost();
		}
	}

	@Override
	public void fireConfigurationChanged(String newVersion) {
		if (connectionLostlistener != null) {
			if (ServicesContext.getInstance().currentHouse != null) {
				// Notifies only when the version differs from the house's custom configuration
				// version; "0", no current house or a null stored version always notify. E.g.
				// stored "12" with new "12" is silent, new "13" notifies.
				if (!"0".equals(newVersion)) {
					String cst = ServicesContext.getInstance().currentHouse.customConfigurationnVersion;
					if ((cst == null) || !cst.equals(newVersion)) {
						connectionLostlistener.configurationChanged();
					}
				}
				else {
					connectionLostlistener.configurationChanged();
				}
			}
			else
				connectionLostlistener.configurationChanged();
		}
	}

	@Override
	public void fireProfileChanged(List<Integer> ids) {

		if (connectionLostlistener != null) {
			// Profile changes are reported as configuration changes; the id list is not inspected.
			connectionLostlistener.configurationChanged();
		}

	}

	@Override
	public void fireServerDisponibility(boolean value) {
		if (servicesContext.currentHouse != null) {
			// Acts only on a real change, so repeated reports of the same state neither write the
			// database nor notify. The database is closed in finally even if the update throws.
			if (servicesContext.currentHouse.online.booleanValue() != value) {
				servicesContext.currentHouse.online = value;
				SQLiteDatabase database = null;
				try {
					database = DatabaseManager.getInstance().openDatabase();
					ServerTable.updateServerDisponibility(database, servicesContext.currentHouse, value);
				} finally {
					DatabaseManager.getInstance().closeDatabase();
				}

				if (connectionLostlistener != null) {
					connectionLostlistener.disponibilityChanged();
				}
			}
		}
	}

	@Override
	public Server getCurrentServer() throws NotConnectedException {
		return servicesContext != null ? servicesContext.currentHouse : null;
	}

	@Override
	public void onReceive(Context ctx, Intent intent) {

		// Every received broadcast re-checks the networks: a LOCAL_ICE connector needs a local
		// connection, a WEB connector needs local or mobile. E.g. a WEB connector with only mobile
		// left stays open, and losing both fires connection loss; other connector types never
		// trigger it here.
		boolean localConn = networkService.hasLocalConnection();
		boolean remoteConn = networkService.hasMobileConnection();
		ServerConnector currentConnector = ServicesContext.getInstance().currentConnector;


		if ((ServicesContext.getInstance().currentConnector != null)
				&& ((currentConnector.getServerType() == ServerType.LOCAL_ICE && !localConn)
				|| (currentConnector.getServerType() == ServerType.WEB && !localConn && !remoteConn))) {
			fireConnectionLose();
		}
	}

	@Override
	public boolean resumeConnection() throws ConnectionException {
		boolean confReloaded = false;
		// Get last connected server for this user
		SharedPreferences sharedPref = context.getSharedPreferences(CONN_PREFS, Context.MODE_PRIVATE);
		// 0 is the default when nothing was saved, and ids that are not positive skip reopening.
		int serverId = sharedPref.getInt("serverId", 0);
		// Reopens only when no connector exists; an existing connection is kept and only statuses
		// are refreshed.
		if (serverId > 0 && ServicesContext.getInstance().currentConnector == null) {
			Server server = serverService.getById(serverId);
			if (server != null) {
				confReloaded = openConnection(server);
			}
			else {
				// A saved id whose server is no longer stored counts as a connection failure.
				throw new ConnectionException();
			}
		}
		// Runs in every case, including when nothing was reopened.
		statusService.refreshAllStatuses();
		return confReloaded;
	}

	/**
	 * Records whether the last connection was local; openConnection calls it before selecting a
	 * house.
	 */
	private void saveConnectionState(boolean autoconnect) {
		SharedPreferences sharedPref = context.getSharedPreferences(CONN_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean("localConnection", autoconnect);
		editor.commit();
	}

	@Override
	public AutoconnectResult autoconnect() {
		// NO_DATA remains only when neither a local nor a mobile connection exists.
		AutoconnectResult result = AutoconnectResult.NO_DATA;
		
		if (networkService.hasLocalConnection()) {
			List<Server> serverList = serverService.getServerList();
			
			// With a local network but no stored servers the result is NO_REMOTE_CONF.
			if (!serverList.isEmpty()) {
				boolean histPresent = false;
				for (Server s : serverList) {
					if (s.lastConnectionDate != null) {
						histPresent = true;
						break;
					}
				}
				
				// If any server has a last connection date, only a reachable local server is tried
				// and otherwise NOT_CONNECTED is returned; without any history the remote portal
				// is the fallback. E.g. two stored servers, never connected, none reachable
				// locally, leads to connectToLastRemote.
				if (histPresent) {
					if (networkService.isLocalServerAvailable(serverList)) {
						result = connectToLastLocal();
					}
					else {
						result = AutoconnectResult.NOT_CONNECTED;
					}
				}
				else {
					if (networkService.isLocalServerAvailable(serverList)) {
						result = connectToLastLocal();
					}
					else {
						result = connectToLastRemote();
					}
				}
			}
			else {
				result = AutoconnectResult.NO_REMOTE_CONF;
			}
		}
		else if (networkService.hasMobileConnection()) {
			// Mobile only: local servers are not tried.
			result = connectToLastRemote();
		}
		return result;
	}

	private AutoconnectResult connectToLastRemote() {
		AutoconnectResult result = AutoconnectResult.NO_REMOTE_CONF;
		User currentUser = serverService.getRemoteUser();
		// Requires a stored remote user with a saved password, otherwise NO_REMOTE_CONF.
		if (currentUser != null && currentUser.savePassword) {
			// Passes false where connectToLastLocal passes true to get its house.
			Server lastcS = serverService.getLastConnectedHouse(false);
			try {
				openConnection(lastcS, currentUser);
				result = AutoconnectResult.CONNECTED;
			} catch (BadCredentialException e) {
				result = AutoconnectResult.NO_REMOTE_CONF;
			} catch (ConnectionException ce) {
				result = AutoconnectResult.NOT_CONNECTED;
			}
		} else {
			result = AutoconnectResult.NO_REMOTE_CONF;
		}
		return result;
	}

	private AutoconnectResult connectToLastLocal() {
		AutoconnectResult result = AutoconnectResult.NO_REMOTE_CONF;
		Server lastcS = serverService.getLastConnectedHouse(true);
		try {
			// Any ConnectionException, including bad credentials, gives NOT_CONNECTED; other
			// exceptions propagate to autoconnect's caller.
			openConnection(lastcS);
			result = AutoconnectResult.CONNECTED;
		} catch (ConnectionException ce) {
			result = AutoconnectResult.NOT_CONNECTED;
		}

		return result;
	}

	@Override
	public void connectToPortal(String password) throws Exception {
		// Refuses while any connector exists, so a portal session never replaces a house
		// connection.
		if (ServicesContext.getInstance().currentConnector != null) {
			throw new IllegalStateException("A connection already exists");
		}
		else {
			// first control if user exists
			User u = serverService.getRemoteUser();
			
			// A new Server() carries no house, and openConnection later reuses this connector for
			// a remote house because the kinds match.
			if (u != null) {
				connectToServer(new Server(), password);
			}
			else {
				throw new BadCredentialException();
			}
			try {
				// Fetches the house list for the new credentials; a lost link is reported as
				// ConnectionException.
				serverService.syncHouses();
			} catch (NotConnectedException e) {
				Log.e(TAG, "Connection lost during opening operations", e);
				throw new ConnectionException();
			}
		}
	}

	@Override
	public void disconnectFromPortal() {
		ServicesContext cx = ServicesContext.getInstance();
		// Only a portal session with no house selected is torn down; a house connection is left
		// for closeConnection.
		if ((cx.currentConnector != null) && (cx.currentHouse == null)){
			cx.currentConnector.disconnect();
			cx.currentConnector = null;
			cx.currentUser = null;
		}
		
	}

	@Override
	public void unregisterConnectionLostListener(ConnectionLostListener connectionLostListener) {
	}

	@Override
	public BaseIdentifier getCurrentServerIdentifier() {

		BaseIdentifier baseIdentifier = null;

		// Without a current house there is nothing to identify; otherwise the house GUID is
		// wrapped with the HOUSE_STATUS item type.
		if(ServicesContext.getInstance().currentHouse == null) return null;
		baseIdentifier = new BaseIdentifier();
		baseIdentifier.teItemType = ItemTypeEnum.HOUSE_STATUS;
		baseIdentifier.objectIdentifier = ServicesContext.getInstance().currentHouse.serverGUID;


		return baseIdentifier;
	}

	@Override
	public ServerType getServerType() {
		// null when no connector exists.
		return ServicesContext.getInstance().currentConnector != null ?
				ServicesContext.getInstance().currentConnector.getServerType() :
					null;
	}

	@Override
	public void fireServerClosing() {
		if (connectionLostlistener != null) {
			connectionLostlistener.serverClosing();
		}
	}

	@Override
	public void reset() {
		// Clears cached statuses, time programs and settings but keeps the connector, user and
		// house.
		statusService.clear();
		timeProgramService.clear();
		settingsService.clear();		
	}

	/**
	 * Builds and connects a new connector, then publishes it with the user in ServicesContext and
	 * attaches every listener. These are set only after a successful connect, so a failure changes
	 * nothing beyond any close done beforehand. A null HostSettings returns without connecting or
	 * throwing.
	 */
	private void connectToServer(Server server, String password) throws ConnectionException {
		Log.i(TAG, "Call to connectToServer");

		User currentUser = null;
		// Get user credential
		if (server.localServer) {
			currentUser = serverService.getLocalUser();
		} else {
			currentUser = serverService.getRemoteUser();
			if (password != null) {
				currentUser.userPassword = password;
			}
		}

		if ((servicesContext.currentConnector != null) && 
				((servicesContext.currentConnector.getServerType() == ServerType.LOCAL_ICE) || server.localServer)) {
			// if both are the same type of connection, or if local ice
			// if remote wli, only disconnect from portal
			Log.i(TAG,"Closing the existing connection");
			closeConnection();
		}

		// A local server's IP is refreshed before the host settings are built, so they use the
		// resolved address.
		updateIpIfNecessary(server);

		// Use a new connector
		HostSettings hostSettings = ServerConnectorFactory.buildHostSettings(server, currentUser);
		if (hostSettings != null) {
			// Both timeouts come from integer resources, in milliseconds as their names say.
			int connectTimeout = context.getResources().getInteger(R.integer.serverConnectTimeoutMs);
			int readTimeout = context.getResources().getInteger(R.integer.serverReadTimeoutMs);
			ServerConnector connector = connectorFactory.getServerConnector(hostSettings, connectTimeout, readTimeout);
			Result connectionResult = connector.connect(hostSettings);
			if (connectionResult.isError()) {
				// Authentication failure maps to BadCredentialException so connectToLastRemote can
				// report NO_REMOTE_CONF; every other error is a plain ConnectionException.
				switch (connectionResult.resultEnum) {
				case teResult_SEC_CANT_AUTHENT:
					Log.e(TAG, "Bad credential");
					throw new BadCredentialException();
				case teResult_ERR_CONNEXION:
					Log.e(TAG, "Error during connection");
					throw new ConnectionException();
				default:
					Log.e(TAG, "Unknown error during connection");
					throw new ConnectionException();
				}
			}
			// From here isConnected reports true.
			servicesContext.currentUser = currentUser;
			servicesContext.currentConnector = connector;
			// Registers this object for connection events, which arrive through the fire methods.
			connector.setConnectionListener(this);
			connector.setNotificationListener(notificationService);
			connector.setTimeProgramListener(timeProgramService);
			connector.setArchiveListener(resourceService);
			connector.setStatusListener(statusService);
			connector.setHistoryListener(historyService);
			connector.setProfileListener(settingsService);
			connector.setServerTimeListener(serverTimeService);
		}

	}
	
	@Override
	public String getConfiguratorAddress() {
		String configuratorAddress = null;

		try{
			Server currentServer = getCurrentServer();
			// Only a local server gets a configurator URL; a remote or missing server gives null.
			if(currentServer != null && currentServer.localServer) {
				String ipAdress = currentServer.hostName;
				configuratorAddress = String.format(CONFIGURATOR_URL_PATTERN, ipAdress);
			}
		}catch (NotConnectedException e) {
			Log.e(TAG, "Not connected exception");
		}

		return configuratorAddress;
	}
}
