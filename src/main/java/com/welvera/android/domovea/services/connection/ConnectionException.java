/*
 * Checked base failure for opening, resuming or authenticating a server connection.
 */
package com.welvera.android.domovea.services.connection;

public class ConnectionException extends Exception {

	private static final long serialVersionUID = 2030921635871573825L;
}
