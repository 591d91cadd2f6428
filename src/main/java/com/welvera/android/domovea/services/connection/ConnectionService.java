/*
 * Contract for opening, resuming and closing the current server connection, either to a local
 * server or through the remote portal, and for reporting its state. A caller registers a
 * ConnectionLostListener through isConnected(listener) and is then told of loss, configuration
 * changes, availability changes and server closing. connectToPortal and disconnectFromPortal
 * manage a portal session before any house is chosen, while openConnection and autoconnect end
 * with a selected house.
 */
package com.welvera.android.domovea.services.connection;

import com.welvera.android.domovea.bo.Server;
import com.welvera.android.domovea.bo.User;
import com.welvera.android.domovea.connector.common.ServerType;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.NotConnectedException;

public interface ConnectionService {
	
	void openConnection(Server server, String password) throws ConnectionException;
	
	void closeConnection();
	boolean isConnected(ConnectionLostListener connectionLostListener);
	boolean isConnected();
	Server getCurrentServer() throws NotConnectedException;
	
	boolean resumeConnection() throws ConnectionException;
	
	AutoconnectResult autoconnect();
	/**
	 * permet de prendre en compte les nouveaux identifiants portail
	 * 
	 */
	void connectToPortal(String password) throws Exception;
	
	/**
	 * ferme la connexion au portail
	 * 
	 */
	void disconnectFromPortal();
	
	void reset();
	
	BaseIdentifier getCurrentServerIdentifier();
	ServerType getServerType();
	String getConfiguratorAddress();
	
	Server getLastConnectedServer(User user);
	
	void unregisterConnectionLostListener(ConnectionLostListener connectionLostListener);
}
