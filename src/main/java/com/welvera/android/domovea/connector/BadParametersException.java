package com.welvera.android.domovea.connector;

/**
 * Thrown by a connector when a request's parameters are refused before it is sent (for example an
 * archive search whose end precedes its start).
 */
public class BadParametersException extends Exception {

	private static final long serialVersionUID = -3417645338311573215L;

	public BadParametersException(String message) {
		super(message);
	}
}
