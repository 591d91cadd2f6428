// Stand-in for the house-server maker's client library (com.welvera.open.client), which no
// registry serves: a small replacement written from its callers in this project.
package com.welvera.open.client.utils;

/**
 * Thrown when a text is not a valid ISO 8601 date.
 */
public class ISOParseException extends Exception {

	private static final long serialVersionUID = 1L;

	public ISOParseException(String message) {
		super(message);
	}

	public ISOParseException(String message, Throwable cause) {
		super(message, cause);
	}
}
