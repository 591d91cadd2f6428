/*
 * Raised when the server rejects the user's credentials while connecting.
 */
package com.welvera.android.domovea.services.connection;

public class BadCredentialException extends ConnectionException {

	private static final long serialVersionUID = -1482478671737150644L;
}
