package com.welvera.android.domovea.connector;

/**
 * What a connector needs to reach and log in to a server: built from a Server and its User by
 * ServerConnectorFactory.buildHostSettings. Ports and the portal address are settings read by
 * the factory, not part of these.
 */
public class HostSettings {

	/** True for a house server on the local network, false for the remote portal. */
	public boolean localServer;

	/** Host name or IP address of a local server; null for the portal. */
	public String hostName;

	/** Login of the user. */
	public String userName;

	/** Password of the user. */
	public String userPassword;

	/** Identifier of the house to open, null when only logging in to the portal. */
	public String serverGUID;
}
