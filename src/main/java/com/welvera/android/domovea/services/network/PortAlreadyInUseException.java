package com.welvera.android.domovea.services.network;

/**
 * Thrown when a local UDP port the discoverer has to listen on is already bound by another socket.
 */
public class PortAlreadyInUseException extends Exception {

	private static final long serialVersionUID = -6378813040916553211L;

	private final int port;

	public PortAlreadyInUseException(int port, Throwable cause) {
		super("Port already in use: " + port, cause);
		this.port = port;
	}

	public int getPort() {
		return port;
	}
}
