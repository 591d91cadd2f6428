package com.welvera.android.domovea.services.network;

/**
 * Receives the results of a {@link ServerDiscoverer}. Both methods are called on the discoverer's
 * own receiving threads, never on the UI thread, one call at a time and never after
 * {@link ServerDiscoverer#stopDiscoveringServer()} has returned.
 */
public interface ServerDiscovererListener {

	/**
	 * A server answered the search or announced itself, or a known server changed its data.
	 */
	void serverDiscovered(ServerInfo serverInfo);

	/**
	 * A server reported before announced that it leaves the network.
	 */
	void serverDisappeared(String udn);
}
