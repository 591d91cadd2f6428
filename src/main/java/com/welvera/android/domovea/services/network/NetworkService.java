package com.welvera.android.domovea.services.network;

import com.welvera.android.domovea.bo.Server;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;

/**
 * Network state of the device and lookup of house servers on the local network.
 */
public interface NetworkService {

	/**
	 * Local UDP port NetBIOS name queries are sent from (answers come back to it). The object is
	 * also the lock callers hold so that only one lookup binds the port at a time.
	 */
	Integer LISTENING_PORT = 13725;

	/**
	 * True when a Wi-Fi or Ethernet network is connected.
	 */
	boolean hasLocalConnection();

	/**
	 * True when a mobile data network is connected.
	 */
	boolean hasMobileConnection();

	/**
	 * True when at least one local server of the list answers on the local network, found by its
	 * NetBIOS name or at its last known address. False without local connection.
	 */
	boolean isLocalServerAvailable(List<Server> serverList);

	/**
	 * Asks the host at the address for its NetBIOS name (node status query). Null when it does not
	 * answer or has no unique name.
	 */
	String getServerNetBIOSName(InetAddress address) throws NoLocalConnectedException, IOException;

	NetBIOSNameResolver getNetBIOSNameResolver();

	/**
	 * A new discoverer that listens for search answers on the local UDP port searchPort and for
	 * server announcements on the local UDP port eventPort.
	 */
	ServerDiscoverer getServerDiscoverer(int searchPort, int eventPort);
}
