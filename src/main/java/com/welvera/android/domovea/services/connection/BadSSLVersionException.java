/*
 * A ConnectionException subtype that adds no fields or behavior.
 */
package com.welvera.android.domovea.services.connection;

public class BadSSLVersionException extends ConnectionException {

}
