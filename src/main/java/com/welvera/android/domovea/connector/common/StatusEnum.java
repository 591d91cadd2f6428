package com.welvera.android.domovea.connector.common;

/**
 * Implemented by the enums sent as command parameters. The local (Ice) server and the web server
 * know each value under a different name.
 */
public interface StatusEnum {

	/**
	 * Name of the value for the local server.
	 */
	String getLocalName();

	/**
	 * Name of the value in the web server's JSON; may be null when the web server has none.
	 */
	String getRemoteName();
}
