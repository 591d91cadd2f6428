package com.welvera.android.domovea.services.network;

/**
 * Thrown when a local network operation (discovery, NetBIOS lookup) is asked for while the device
 * has no Wi-Fi or Ethernet connection.
 */
public class NoLocalConnectedException extends Exception {

	private static final long serialVersionUID = 4903361287015240617L;

	public NoLocalConnectedException() {
		super("No local (Wi-Fi or Ethernet) connection");
	}
}
