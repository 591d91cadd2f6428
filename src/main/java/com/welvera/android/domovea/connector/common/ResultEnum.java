package com.welvera.android.domovea.connector.common;

/**
 * Outcome codes of a server request. Only the teResult_NOERROR* codes are successes.
 */
public enum ResultEnum {
	/** Request done. */
	teResult_NOERROR(false),
	/** Request done, and the house configuration was reloaded on the way. */
	teResult_NOERROR_CONF_UPDATED(false),
	/** The server could not be reached or the connection broke. */
	teResult_ERR_CONNEXION(true),
	/** The server refused the credentials. */
	teResult_SEC_CANT_AUTHENT(true),
	/** Any other failure. */
	teResult_ERR_UNKNOWN(true);

	public final boolean error;

	ResultEnum(boolean error) {
		this.error = error;
	}
}
