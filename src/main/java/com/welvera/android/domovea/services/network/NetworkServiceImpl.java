/*
 * Reports network state through Android's ConnectivityManager and checks whether a stored local
 * house server answers, through one NetBIOSNameResolver built from the resource settings. The
 * resolver gets this instance back and calls hasLocalConnection before each query.
 * isLocalServerAvailable first requires that connection, then probes servers one by one with a
 * broadcast name query and, failing that, a node status query to the last known host.
 */
package com.welvera.android.domovea.services.network;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Server;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;

/**
 * Network state from Android's ConnectivityManager, and the local server lookups. The discovery
 * broadcast address and port and the NetBIOS port are the settings
 * {@code R.string.discovery_broadcast_address}, {@code R.integer.discovery_port} and
 * {@code R.integer.netbios_port}.
 */
public class NetworkServiceImpl implements NetworkService {

	private static final String TAG = NetworkServiceImpl.class.getSimpleName();

	private final Context context;
	private final String broadcastAddress;
	private final int discoveryPort;
	private final NetBIOSNameResolver netBIOSNameResolver;

	public NetworkServiceImpl(Context context) {
		this.context = context;
		Resources resources = context.getResources();
		this.broadcastAddress = resources.getString(R.string.discovery_broadcast_address);
		this.discoveryPort = resources.getInteger(R.integer.discovery_port);
		this.netBIOSNameResolver = new NetBIOSNameResolver(this, broadcastAddress, resources.getInteger(R.integer.netbios_port));
	}

	@Override
	public boolean hasLocalConnection() {
		return isConnected(ConnectivityManager.TYPE_WIFI) || isConnected(ConnectivityManager.TYPE_ETHERNET);
	}

	@Override
	public boolean hasMobileConnection() {
		return isConnected(ConnectivityManager.TYPE_MOBILE);
	}

	@SuppressWarnings("deprecation")
	private boolean isConnected(int networkType) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without a connectivity service, every network type reads as not connected instead of
		// failing.
		if (connectivityManager == null) {
			return false;
		}
		NetworkInfo networkInfo = connectivityManager.getNetworkInfo(networkType);
		return networkInfo != null && networkInfo.isConnected();
	}

	@Override
	public boolean isLocalServerAvailable(List<Server> serverList) {
		if (serverList == null || !hasLocalConnection()) {
			return false;
		}
		for (Server server : serverList) {
			// Only servers whose localServer flag is TRUE are probed, and a null flag counts as
			// not local; the first server that answers ends the loop, so later ones are never
			// queried.
			if (server != null && Boolean.TRUE.equals(server.localServer) && answers(server)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A server answers when its NetBIOS name resolves, or when its last known address gives back
	 * its NetBIOS name (any name if none is stored).
	 */
	private boolean answers(Server server) {
		try {
			if (server.netbiosName != null && server.netbiosName.length() > 0) {
				// The shared LISTENING_PORT object serializes lookups that bind the fixed port; if
				// the port is taken anyway, the resolver falls back to a free one.
				synchronized (LISTENING_PORT) {
					if (netBIOSNameResolver.resolveNetBIOSName(server.netbiosName, LISTENING_PORT) != null) {
						return true;
					}
				}
			}
			if (server.hostName != null && server.hostName.length() > 0) {
				// The node status query is sent from a free port, so it needs no lock.
				String name = netBIOSNameResolver.getNetBIOSName(InetAddress.getByName(server.hostName));
				// A stored name "HOUSE" accepts an answer "house" but not "OFFICE"; an empty
				// stored name accepts any answer.
				return name != null && (server.netbiosName == null || server.netbiosName.length() == 0 || name.equalsIgnoreCase(server.netbiosName));
			}
		} catch (NoLocalConnectedException e) {
			return false;
		} catch (IOException e) {
			// An unknown host or a socket error is logged and counts as not answering.
			Log.w(TAG, "Local server check failed for " + server.hostName, e);
		}
		return false;
	}

	@Override
	public String getServerNetBIOSName(InetAddress address) throws NoLocalConnectedException, IOException {
		return netBIOSNameResolver.getNetBIOSName(address);
	}

	@Override
	public NetBIOSNameResolver getNetBIOSNameResolver() {
		return netBIOSNameResolver;
	}

	@Override
	public ServerDiscoverer getServerDiscoverer(int searchPort, int eventPort) {
		// Each call builds a new discoverer with the stored broadcast address and discovery port.
		return new ServerDiscoverer(this, broadcastAddress, discoveryPort, searchPort, eventPort);
	}
}
