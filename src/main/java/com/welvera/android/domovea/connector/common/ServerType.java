package com.welvera.android.domovea.connector.common;

/**
 * Kind of connection a connector holds: a house server on the local network reached over Ice, or
 * the remote portal reached over HTTP and JSON.
 */
public enum ServerType {
	LOCAL_ICE,
	WEB
}
