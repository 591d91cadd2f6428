/*
 * Holds the server connection state (false by default) plus server, policy and client version
 * strings.
 */
package com.welvera.android.domovea.services.settings;

public class AboutInfos {
	public boolean online = false;
	/** serveur version */
	public String serverVersion;
	/** policy */
	public String domoveaPolicy;

	public String clientVersion;

}
