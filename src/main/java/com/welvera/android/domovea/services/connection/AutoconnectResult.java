/*
 * Outcomes that autoconnect reports after trying a local or remote connection.
 */
package com.welvera.android.domovea.services.connection;

public enum AutoconnectResult {

	NO_DATA, CONNECTED, NOT_CONNECTED, NO_REMOTE_CONF;
	
}
