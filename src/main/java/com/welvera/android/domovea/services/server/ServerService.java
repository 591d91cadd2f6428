package com.welvera.android.domovea.services.server;

import com.welvera.android.domovea.bo.Server;
import com.welvera.android.domovea.bo.User;
import com.welvera.android.domovea.connector.common.Result;
import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.ServerAlreadyExistException;
import com.welvera.android.domovea.services.timeprogram.model.EphemerideInfoData;

import java.util.Date;
import java.util.List;

/**
 * Service controlling the lifecycle of remote server definition
 */
public interface ServerService {

	/**
	 * Retrieve the last connected house and connect to this house unless forceMemory is true
	 * 
	 * @param forceMemory
	 *            indicate that the concerned house will be loaded from memory and not connected to
	 */
	public Server getLastConnectedHouse(boolean forceMemory);

	/**
	 * @return the houses list fetched from the Local configuration
	 */
	public List<Server> getServerList();

	/**
	 * @return the houses configured on the Remote Server
	 */
	public List<Server> getRemoteHouses();

	/**
	 * 
	 * Retrieve Server by its Id
	 * 
	 * @param id
	 */
	public Server getById(int id);

	/**
	 * Create a new server configuration and connect to it unless onlyInMemory is true
	 * 
	 * @param houseName
	 * @param localAddress
	 * @param subnameAddress
	 * @param user
	 * @param encId
	 * @param lastDateUsed
	 * @param onlyInMemory
	 *            indicate that the server configuration should only be kept in memory
	 */
	public Server createServer(String houseName, String localAddress, String subnameAddress, User user, String encId, Date lastDateUsed, boolean onlyInMemory) throws ServerAlreadyExistException;

	/**
	 * Connect to the server
	 * 
	 * @param removeServer
	 * @throws NotConnectedException
	 */
	public Result selectHouse(Server removeServer) throws NotConnectedException;

	/**
	 * Update the server configuration and select it if lastDateUsed is greater
	 * 
	 * @param houseFromConfiguration
	 */
	public void updateServer(Server houseFromConfiguration);

	/**
	 * return true is remote configuration is stored
	 */
	public boolean hasRemoteConfiguration();

	/**
	 * Sync configuration from cache and from Webservice depending on connection type.
	 * 
	 * @throws NotConnectedException
	 */
	public List<Server> syncHouses() throws NotConnectedException;

	/**
	 * Delete the remote password from storage
	 * 
	 * @param key
	 */
	public Result deleteRemotePassword(int key);

	/**
	 * Save remote configuration
	 * 
	 * @param clearLogin
	 * @param clearRemotePassword
	 * @param remember
	 */
	public void saveRemoteConfiguration(String clearLogin, String clearRemotePassword, boolean remember);

	/**
	 * Fetch the local user to use
	 */
	public User getLocalUser();

	/**
	 * Fetch the remote user
	 */
	public User getRemoteUser();

	/**
	 * Remove server from configuration including local configuration and remote configuration
	 * 
	 * @param serverToRemove
	 */
	public void removeServer(Server serverToRemove);

	/**
	 * Change order position of server and store it
	 * 
	 * @param server
	 * @param from
	 * @param to
	 */
	void changePosition(Server server, int from, int to);

	/**
	 * Retrieve ephemeride information; this is declared to throw NotConnectedException, so callers
	 * must handle the disconnected case.
	 */
	EphemerideInfoData getEphemeridInfoData() throws NotConnectedException;

}
