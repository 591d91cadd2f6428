package com.welvera.android.domovea.services.server;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welvera.android.domovea.bo.Server;
import com.welvera.android.domovea.bo.User;
import com.welvera.android.domovea.connector.ServerConnector;
import com.welvera.android.domovea.connector.common.Result;
import com.welvera.android.domovea.connector.common.ResultEnum;
import com.welvera.android.domovea.connector.common.ServerType;
import com.welvera.android.domovea.connector.data.HouseData;
import com.welvera.android.domovea.connector.data.HouseDataList;
import com.welvera.android.domovea.connector.data.HouseInfoData;
import com.welvera.android.domovea.persistence.DatabaseManager;
import com.welvera.android.domovea.persistence.dao.ServerTable;
import com.welvera.android.domovea.persistence.dao.UserTable;
import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.ServerAlreadyExistException;
import com.welvera.android.domovea.services.ServicesContext;
import com.welvera.android.domovea.services.configuration.ConfigurationService;
import com.welvera.android.domovea.services.timeprogram.model.EphemerideInfoData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Saved servers and the users that connect to them, stored in SQLite; house selection and the sync
 * of the portal's houses go through the current connector. Local servers are reached with the
 * local user (a user row without mail, created on first use), remote houses with the portal user
 * (the row holding the portal login as mail).
 */
public class ServerServiceImpl implements ServerService {

	private static final String TAG = ServerServiceImpl.class.getSimpleName();

	private final ConfigurationService configurationService;

	public ServerServiceImpl(Context context, ConfigurationService configurationService) {
		this.configurationService = configurationService;
		DatabaseManager.initializeInstance(context);
	}

	/**
	 * forceMemory true gives the last connected local server (the first one when none was
	 * connected yet), read from storage only. False gives the last connected remote house, or a
	 * blank remote server when none is known (the connection then opens the user's last or first
	 * house); it is selected at once when a connector is open.
	 */
	@Override
	public Server getLastConnectedHouse(boolean forceMemory) {
		boolean local = forceMemory;
		Server server = null;
		SQLiteDatabase db;
		try {
			db = DatabaseManager.getInstance().openDatabase();
			User user = findUser(db, local);
			if (user != null && user.fkLastConnectedServer != 0) {
				Server last = ServerTable.getById(db, user.fkLastConnectedServer);
				if (last != null && last.localServer == local) {
					server = last;
				}
			}
			if (server == null) {
				server = ServerTable.getLastConnected(db, local);
			}
			if (server == null && local) {
				List<Server> servers = ServerTable.getList(db, true);
				server = servers.isEmpty() ? null : servers.get(0);
			}
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
		if (server == null && !local) {
			server = new Server();
		}
		if (!forceMemory && server.serverGUID != null && ServicesContext.getInstance().currentConnector != null) {
			try {
				selectHouse(server);
			} catch (NotConnectedException e) {
				Log.w(TAG, "Connection lost while selecting the last connected house", e);
			}
		}
		return server;
	}

	@Override
	public List<Server> getServerList() {
		SQLiteDatabase db;
		try {
			db = DatabaseManager.getInstance().openDatabase();
			return ServerTable.getList(db, true);
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	@Override
	public List<Server> getRemoteHouses() {
		SQLiteDatabase db;
		try {
			db = DatabaseManager.getInstance().openDatabase();
			return ServerTable.getList(db, false);
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	@Override
	public Server getById(int id) {
		SQLiteDatabase db;
		try {
			db = DatabaseManager.getInstance().openDatabase();
			return ServerTable.getById(db, id);
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	/**
	 * A server with a local address is a local server (houseName is its friendly name,
	 * subnameAddress its NetBIOS name); without one it is a remote house whose identifier is encId.
	 * The server is always stored; onlyInMemory true only skips the selection.
	 * 
	 * @throws ServerAlreadyExistException
	 *             when a local server of the same address or NetBIOS name, or a remote house of the
	 *             same identifier, is already stored
	 */
	@Override
	public Server createServer(String houseName, String localAddress, String subnameAddress, User user, String encId, Date lastDateUsed, boolean onlyInMemory) throws ServerAlreadyExistException {
		Server server = new Server();
		server.localServer = localAddress != null;
		server.friendlyName = houseName;
		server.hostName = localAddress;
		server.netbiosName = subnameAddress;
		server.serverGUID = encId;
		server.fkUser = user != null ? user.id : null;
		server.lastConnectionDate = lastDateUsed;

		SQLiteDatabase db;
		try {
			db = DatabaseManager.getInstance().openDatabase();
			if (server.localServer) {
				for (Server existing : ServerTable.getList(db, true)) {
					if (localAddress.equals(existing.hostName)
							|| (subnameAddress != null && subnameAddress.equalsIgnoreCase(existing.netbiosName))) {
						throw new ServerAlreadyExistException();
					}
				}
			} else if (encId != null && ServerTable.getByGuid(db, encId, false) != null) {
				throw new ServerAlreadyExistException();
			}
			ServerTable.insert(db, server);
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
		Log.i(TAG, "Server created: " + server);

		if (!onlyInMemory) {
			try {
				selectHouse(server);
			} catch (NotConnectedException e) {
				Log.w(TAG, "Not connected, the new server is not selected", e);
			}
		}
		return server;
	}

	/**
	 * Opens the house of the server on the current connector: reads the house information, loads
	 * the house configuration when its version changed (result teResult_NOERROR_CONF_UPDATED),
	 * stores the server and makes it the current house.
	 */
	@Override
	public Result selectHouse(Server server) throws NotConnectedException {
		ServicesContext servicesContext = ServicesContext.getInstance();
		ServerConnector connector = servicesContext.currentConnector;
		if (connector == null || server == null) {
			throw new NotConnectedException();
		}

		String houseGuid = server.serverGUID;
		if (houseGuid == null) {
			// A local server added by its address: its house is the one it reports.
			HouseDataList houseList = connector.getHouseList();
			if (houseList == null) {
				throw new NotConnectedException();
			}
			if (houseList.isError()) {
				return houseList;
			}
			if (houseList.datas == null || houseList.datas.isEmpty()) {
				Log.e(TAG, "The server has no house");
				return new Result(ResultEnum.teResult_ERR_UNKNOWN);
			}
			houseGuid = houseList.datas.get(0).houseId;
		}

		HouseInfoData houseInfo = connector.getHouseInfo(houseGuid);
		if (houseInfo == null) {
			throw new NotConnectedException();
		}
		if (houseInfo.isError()) {
			return houseInfo;
		}

		Result result = new Result();
		SQLiteDatabase db;
		try {
			db = DatabaseManager.getInstance().openDatabase();
			Server house = server.id != null ? ServerTable.getById(db, server.id) : null;
			if (house == null) {
				house = ServerTable.getByGuid(db, houseGuid, server.localServer);
			}
			if (house == null) {
				house = server;
				house.id = null;
				house.ordering = null;
				ServerTable.insert(db, house);
			}
			house.serverGUID = houseGuid;
			applyHouseInfo(house, houseInfo);
			Date now = new Date();
			if (house.firstConnectionDate == null) {
				house.firstConnectionDate = now;
			}
			house.lastConnectionDate = now;
			User user = servicesContext.currentUser;
			if (user != null && user.id != null) {
				house.fkUser = user.id;
			}

			boolean configurationStored = house.fkRootGroup != null;
			boolean configurationChanged = houseInfo.versionConfiguration == null
					|| !houseInfo.versionConfiguration.equals(house.houseConfigurationVersion);
			if (!configurationStored || configurationChanged) {
				if (house.localServer || house.online) {
					db.beginTransaction();
					try {
						Result loadResult = configurationService.loadHouseConfiguration(house, db);
						if (loadResult.isError()) {
							return loadResult;
						}
						house.houseConfigurationVersion = houseInfo.versionConfiguration;
						house.lastDataUpdate = now;
						ServerTable.update(db, house);
						db.setTransactionSuccessful();
					} finally {
						db.endTransaction();
					}
					result = new Result(ResultEnum.teResult_NOERROR_CONF_UPDATED);
				} else if (!configurationStored) {
					Log.e(TAG, "House offline and no configuration stored: " + house);
					return new Result(ResultEnum.teResult_ERR_CONNEXION);
				}
			}
			ServerTable.update(db, house);
			if (user != null && user.id != null) {
				UserTable.updateLastConnectedServer(db, user.id, house.id);
				user.fkLastConnectedServer = house.id;
			}
			servicesContext.currentHouse = house;
			Log.i(TAG, "House selected: " + house);
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
		return result;
	}

	/**
	 * Stores the server. When its last connection date is later than the stored one, it becomes the
	 * last connected server of its user.
	 */
	@Override
	public void updateServer(Server houseFromConfiguration) {
		SQLiteDatabase db;
		try {
			db = DatabaseManager.getInstance().openDatabase();
			Server stored = null;
			if (houseFromConfiguration.id != null) {
				stored = ServerTable.getById(db, houseFromConfiguration.id);
			} else if (houseFromConfiguration.serverGUID != null) {
				stored = ServerTable.getByGuid(db, houseFromConfiguration.serverGUID, houseFromConfiguration.localServer);
				if (stored != null) {
					houseFromConfiguration.id = stored.id;
				}
			}
			if (stored != null && houseFromConfiguration.ordering == null) {
				houseFromConfiguration.ordering = stored.ordering;
			}
			if (stored == null) {
				ServerTable.insert(db, houseFromConfiguration);
			} else {
				ServerTable.update(db, houseFromConfiguration);
			}
			Date newDate = houseFromConfiguration.lastConnectionDate;
			boolean newer = newDate != null && (stored == null || stored.lastConnectionDate == null || newDate.after(stored.lastConnectionDate));
			if (newer && houseFromConfiguration.fkUser != null) {
				UserTable.updateLastConnectedServer(db, houseFromConfiguration.fkUser, houseFromConfiguration.id);
			}
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	@Override
	public boolean hasRemoteConfiguration() {
		return getRemoteUser() != null;
	}

	/**
	 * With the portal connector, stores the portal's houses as the remote servers (adding new ones,
	 * renaming known ones and removing the ones no longer listed) and returns them; with a local
	 * connector, returns the stored local servers.
	 */
	@Override
	public List<Server> syncHouses() throws NotConnectedException {
		ServerConnector connector = ServicesContext.getInstance().currentConnector;
		if (connector == null) {
			throw new NotConnectedException();
		}
		if (connector.getServerType() != ServerType.WEB) {
			return getServerList();
		}

		HouseDataList houseList = connector.getHouseList();
		if (houseList == null || houseList.isError()) {
			throw new NotConnectedException();
		}

		User remoteUser = getRemoteUser();
		List<Server> removed = new ArrayList<Server>();
		List<Server> result;
		SQLiteDatabase db;
		try {
			db = DatabaseManager.getInstance().openDatabase();
			Set<String> houseIds = new HashSet<String>();
			if (houseList.datas != null) {
				for (HouseData houseData : houseList.datas) {
					if (houseData.houseId == null) {
						continue;
					}
					houseIds.add(houseData.houseId);
					Server server = ServerTable.getByGuid(db, houseData.houseId, false);
					if (server == null) {
						server = new Server();
						server.localServer = false;
						server.serverGUID = houseData.houseId;
						server.friendlyName = houseData.houseName;
						server.online = houseData.online;
						server.fkUser = remoteUser != null ? remoteUser.id : null;
						ServerTable.insert(db, server);
					} else {
						server.friendlyName = houseData.houseName;
						server.online = houseData.online;
						if (remoteUser != null) {
							server.fkUser = remoteUser.id;
						}
						ServerTable.update(db, server);
					}
				}
			}
			for (Server server : ServerTable.getList(db, false)) {
				if (server.serverGUID == null || !houseIds.contains(server.serverGUID)) {
					removed.add(server);
				}
			}
			for (Server server : removed) {
				deleteServer(db, server);
			}
			result = ServerTable.getList(db, false);
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
		return result;
	}

	/**
	 * Forgets the stored password of the user whose id is key; an error result when there is no
	 * such user.
	 */
	@Override
	public Result deleteRemotePassword(int key) {
		SQLiteDatabase db;
		try {
			db = DatabaseManager.getInstance().openDatabase();
			User user = UserTable.getById(db, key);
			if (user == null) {
				return new Result(ResultEnum.teResult_ERR_UNKNOWN);
			}
			user.userPassword = null;
			UserTable.update(db, user);
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
		return new Result();
	}

	/**
	 * Stores the portal login (as name and mail) and, when remember is true, the password. A
	 * different login replaces the previous account: its remote houses are forgotten.
	 */
	@Override
	public void saveRemoteConfiguration(String clearLogin, String clearRemotePassword, boolean remember) {
		SQLiteDatabase db;
		try {
			db = DatabaseManager.getInstance().openDatabase();
			User user = findUser(db, false);
			if (user != null && user.userMail != null && !user.userMail.equals(clearLogin)) {
				for (Server server : ServerTable.getList(db, false)) {
					deleteServer(db, server);
				}
				user.fkLastConnectedServer = 0;
			}
			if (user == null) {
				user = new User();
			}
			user.userName = clearLogin;
			user.userMail = clearLogin;
			user.savePassword = remember;
			user.userPassword = remember ? clearRemotePassword : null;
			user.valid = true;
			if (user.id == null) {
				UserTable.insert(db, user);
			} else {
				UserTable.update(db, user);
			}
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	/**
	 * The local user, created on first use.
	 */
	@Override
	public User getLocalUser() {
		SQLiteDatabase db;
		try {
			db = DatabaseManager.getInstance().openDatabase();
			User user = findUser(db, true);
			if (user == null) {
				user = new User();
				user.valid = true;
				UserTable.insert(db, user);
			}
			return user;
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	/**
	 * The portal user, null when no remote configuration was saved.
	 */
	@Override
	public User getRemoteUser() {
		SQLiteDatabase db;
		try {
			db = DatabaseManager.getInstance().openDatabase();
			return findUser(db, false);
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	/**
	 * Deletes the server with its stored house configuration; the users no longer point to it as
	 * their last connected server.
	 */
	@Override
	public void removeServer(Server serverToRemove) {
		if (serverToRemove == null || serverToRemove.id == null) {
			return;
		}
		SQLiteDatabase db;
		try {
			db = DatabaseManager.getInstance().openDatabase();
			Server stored = ServerTable.getById(db, serverToRemove.id);
			if (stored != null) {
				deleteServer(db, stored);
			}
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	@Override
	public void changePosition(Server server, int from, int to) {
		if (from == to) {
			return;
		}
		SQLiteDatabase db;
		try {
			db = DatabaseManager.getInstance().openDatabase();
			ServerTable.changePosition(db, server, from, to);
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	/**
	 * Sunrise and sunset of today at the current house's position; null when the house has no
	 * position.
	 */
	@Override
	public EphemerideInfoData getEphemeridInfoData() throws NotConnectedException {
		Server house = ServicesContext.getInstance().currentHouse;
		if (house == null || ServicesContext.getInstance().currentConnector == null) {
			throw new NotConnectedException();
		}
		return EphemerideInfoData.compute(Calendar.getInstance(), house.latitude, house.longitude);
	}

	/**
	 * The local user (no mail) or the remote user (with the portal login as mail), null when not
	 * stored.
	 */
	private static User findUser(SQLiteDatabase db, boolean local) {
		for (User user : UserTable.getAll(db)) {
			if ((user.userMail == null) == local) {
				return user;
			}
		}
		return null;
	}

	private void deleteServer(SQLiteDatabase db, Server server) {
		db.beginTransaction();
		try {
			configurationService.removeHouseConfiguration(server, db);
			ServerTable.delete(db, server);
			for (User user : UserTable.getAll(db)) {
				if (server.id != null && user.fkLastConnectedServer == server.id) {
					UserTable.updateLastConnectedServer(db, user.id, 0);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		Log.i(TAG, "Server removed: " + server);
	}

	private static void applyHouseInfo(Server house, HouseInfoData info) {
		if (house.friendlyName == null && house.netbiosName != null) {
			house.friendlyName = house.netbiosName;
		}
		house.cameraUrl = info.cameraUrl;
		house.currencySymbol = info.currencySymbol;
		house.remoteAccess = info.remoteAccess;
		house.latitude = info.latitude;
		house.longitude = info.longitude;
		house.serverUrn = info.serverUrn;
		house.webServiceVersion = info.versionWS;
		house.serverVersion = parseVersion(info.versionServer);
		// A local server is reached directly, so it is online while connected.
		house.online = house.localServer || info.isOnline;
		house.serverDate = info.dateHBOX != null ? new Date(info.dateHBOX) : null;
		house.os = info.osServer;
		house.summerYear1 = info.timeZoneInformationYear1;
		house.summerStartDate1 = info.timeZoneInformationStartSummerYear1;
		house.summerEndDate1 = info.timeZoneInformationEndSummerYear1;
		house.summerDelta1 = info.timeZoneInformationDeltaYear1;
		house.summerYear2 = info.timeZoneInformationYear2;
		house.summerStartDate2 = info.timeZoneInformationStartSummerYear2;
		house.summerEndDate2 = info.timeZoneInformationEndSummerYear2;
		house.summerDelta2 = info.timeZoneInformationDeltaYear2;
	}

	/**
	 * Leading number of a version text ("3.2.1" gives 3), null when there is none.
	 */
	private static Integer parseVersion(String version) {
		if (version == null) {
			return null;
		}
		int end = 0;
		String text = version.trim();
		while (end < text.length() && Character.isDigit(text.charAt(end))) {
			end++;
		}
		if (end == 0 || end > 9) {
			return null;
		}
		return Integer.valueOf(text.substring(0, end));
	}
}
