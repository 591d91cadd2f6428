/*
 * Raised by openConnection when the portal sync returns no houses.
 */
package com.welvera.android.domovea.services.connection;

public class NoHouseAvailableException extends ConnectionException {

	private static final long serialVersionUID = 2735139115976738639L;

}
