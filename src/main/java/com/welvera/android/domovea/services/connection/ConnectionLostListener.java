/*
 * Callbacks the connection service invokes on link loss, configuration, availability and
 * server-closing events.
 */
package com.welvera.android.domovea.services.connection;

public interface ConnectionLostListener {
	void connectionLost();
	void configurationChanged();
	void disponibilityChanged();
	void serverClosing();
}
