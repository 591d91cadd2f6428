/*
 * Persists the saved houses in the server table and keeps, separately for local and remote
 * servers, a 1-based ordering that insert, delete and changePosition maintain. insert appends
 * after the current maximum of the server's kind, delete shifts the later servers down by one, and
 * changePosition shifts the servers between two positions. Whole rows go through toValues on write
 * and through query on read, which mirror each other column by column, while the narrower update
 * methods touch only their own columns. Single-server lookups return the first matching row or
 * null.
 */
package com.welvera.android.domovea.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvera.android.domovea.bo.Server;
import com.welvera.android.domovea.persistence.DbUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Static access to the server table: the saved houses, local (reached on the local network) or
 * remote (reached through the portal). Within each kind the servers are ordered by the ordering
 * column, numbered from 1.
 */
public class ServerTable {

	public static final String TABLE = "server";

	/**
	 * Backs getByGuid, which filters on server_guid together with the kind.
	 */
	public static final List<String> CREATE_INDEXES = Collections.unmodifiableList(Arrays.asList(
			"CREATE INDEX IF NOT EXISTS server_guid_idx ON server (server_guid)"));

	public static final List<String> DROP_INDEXES = Collections.unmodifiableList(Arrays.asList(
			"DROP INDEX IF EXISTS server_guid_idx"));

	/**
	 * Sort shared by the list queries: servers with a NULL ordering come after every numbered one,
	 * equal orderings are broken by friendly name ignoring case, then by id. For example,
	 * orderings 2, NULL, 1 list as 1, 2, NULL.
	 */
	private static final String ORDERING = "CASE WHEN ordering IS NULL THEN 1 ELSE 0 END, ordering,"
			+ " friendly_name COLLATE NOCASE, id";

	/**
	 * Stores a new server and gives it its id. A server without ordering is put last among the
	 * servers of its kind.
	 */
	public static void insert(SQLiteDatabase db, Server server) {
		// The maximum is taken only among servers of the same kind and is 0 when there are none,
		// so the first local server gets 1, and a new one after orderings 1 to 3 gets 4.
		if (server.ordering == null) {
			server.ordering = getMaxOrdering(db, server.localServer) + 1;
		}
		ContentValues values = toValues(server);
		// toValues never writes id, so a caller-set id is added here; otherwise SQLite assigns the
		// row id, which is copied back.
		if (server.id != null) {
			values.put("id", server.id);
		}
		server.id = (int) db.insertOrThrow(TABLE, null, values);
	}

	/**
	 * Rewrites every column of the stored server of the same id.
	 */
	public static void update(SQLiteDatabase db, Server server) {
		// id is not among the written columns, so it never changes. Every other column takes the
		// object's current value, nulls included, and changing ordering here does not shift the
		// other servers the way changePosition does.
		db.update(TABLE, toValues(server), "id = ?", new String[] { String.valueOf(server.id) });
	}

	/**
	 * Stores whether the server is reachable.
	 */
	public static void updateServerDisponibility(SQLiteDatabase db, Server server, boolean online) {
		ContentValues values = new ContentValues();
		// Only is_online changes, and the passed server object's online field is left as it was.
		values.put("is_online", DbUtils.parseBoolean(online));
		db.update(TABLE, values, "id = ?", new String[] { String.valueOf(server.id) });
	}

	/**
	 * Stores the user's choices for the server: default group, default temperature sensor, default
	 * weather station and current profile.
	 */
	public static void updateSettings(SQLiteDatabase db, Server server) {
		// Only these four columns are written; root_group, favorite_root, house_status and
		// temperature_sensor keep their stored values.
		ContentValues values = new ContentValues();
		values.put("default_group", server.fkDefaultGroup);
		values.put("default_thermostat", server.fkDefaultThermostat);
		values.put("default_weatherstation", server.fkDefaultWeatherStation);
		values.put("profile_id", server.profileId);
		db.update(TABLE, values, "id = ?", new String[] { String.valueOf(server.id) });
	}

	/**
	 * Forgets the server's links to its configuration objects (root, default and favourite groups,
	 * house status, default sensors), which are about to be deleted.
	 */
	public static void cleanGroups(SQLiteDatabase db, Integer serverId) {
		// Besides the groups and default sensors, this also clears temperature_sensor; only the
		// stored row changes, and no Server object is updated here.
		ContentValues values = new ContentValues();
		values.putNull("default_group");
		values.putNull("root_group");
		values.putNull("favorite_root");
		values.putNull("house_status");
		values.putNull("temperature_sensor");
		values.putNull("default_thermostat");
		values.putNull("default_weatherstation");
		db.update(TABLE, values, "id = ?", new String[] { String.valueOf(serverId) });
	}

	/**
	 * Deletes the server and closes the gap it leaves in the ordering of its kind.
	 */
	public static void delete(SQLiteDatabase db, Server server) {
		// The row goes first; the shift below then acts only on the remaining servers of the same
		// kind.
		db.delete(TABLE, "id = ?", new String[] { String.valueOf(server.id) });
		if (server.ordering != null) {
			// For example, deleting the local server at 2 among 1 to 4 turns 3 and 4 into 2 and 3.
			// This is skipped for a server without ordering, since it leaves no gap.
			db.execSQL("UPDATE server SET ordering = ordering - 1 WHERE is_local_server = ? AND ordering > ?",
					new Object[] { DbUtils.parseBoolean(server.localServer), server.ordering });
		}
	}

	/**
	 * Moves the server from position from to position to (1-based) among the servers of its kind;
	 * the servers in between shift by one.
	 */
	public static void changePosition(SQLiteDatabase db, Server server, int from, int to) {
		// from must be the server's current ordering, or the positions of its kind stop running
		// from 1 without gaps.
		int local = DbUtils.parseBoolean(server.localServer);
		// With orderings 1 to 5 and a move from 2 to 4, this turns 3, 4 and 5 into 2, 3 and 4; the
		// moved server keeps 2, because only orderings above from shift.
		db.execSQL("UPDATE server SET ordering = ordering - 1 WHERE is_local_server = ? AND ordering > ?",
				new Object[] { local, from });
		// Continuing the example, the 4 becomes 5, leaving a free 4. For a move from 4 to 2, the
		// moved server is itself shifted here to 5, which is why the final update below is needed.
		db.execSQL("UPDATE server SET ordering = ordering + 1 WHERE is_local_server = ? AND ordering >= ?",
				new Object[] { local, to });
		ContentValues values = new ContentValues();
		values.put("ordering", to);
		// Overwrites whatever the two shifts left on the moved server, filling the free position;
		// in the move from 4 to 2 the result is again 1 to 5.
		db.update(TABLE, values, "id = ?", new String[] { String.valueOf(server.id) });
		// Keeps the object in step with the stored row, so a later delete closes the right gap.
		server.ordering = to;
	}

	/**
	 * @return the server of this id, null when there is none
	 */
	public static Server getById(SQLiteDatabase db, int id) {
		List<Server> servers = query(db, "SELECT * FROM server WHERE id = ?", String.valueOf(id));
		return servers.isEmpty() ? null : servers.get(0);
	}

	/**
	 * Every saved server, local and remote, each kind in its order.
	 */
	public static List<Server> getAll(SQLiteDatabase db) {
		// Sorted by kind first, with is_local_server descending, then by the shared ORDERING
		// within each kind.
		return query(db, "SELECT * FROM server ORDER BY is_local_server DESC, " + ORDERING);
	}

	/**
	 * The saved local (or remote) servers, in their order.
	 */
	public static List<Server> getList(SQLiteDatabase db, boolean local) {
		return query(db, "SELECT * FROM server WHERE is_local_server = ? ORDER BY " + ORDERING,
				String.valueOf(DbUtils.parseBoolean(local)));
	}

	/**
	 * The local (or remote) server of this house identifier, null when there is none.
	 */
	public static Server getByGuid(SQLiteDatabase db, String serverGuid, boolean local) {
		// If several rows share the identifier and kind, the lowest id is returned.
		List<Server> servers = query(db, "SELECT * FROM server WHERE server_guid = ? AND is_local_server = ? ORDER BY id",
				serverGuid, String.valueOf(DbUtils.parseBoolean(local)));
		return servers.isEmpty() ? null : servers.get(0);
	}

	/**
	 * The local (or remote) server of this address, null when there is none.
	 */
	public static Server getByHostName(SQLiteDatabase db, String hostName, boolean local) {
		List<Server> servers = query(db, "SELECT * FROM server WHERE host_name = ? AND is_local_server = ? ORDER BY id",
				hostName, String.valueOf(DbUtils.parseBoolean(local)));
		return servers.isEmpty() ? null : servers.get(0);
	}

	/**
	 * The local (or remote) server connected to last, null when none has been connected to.
	 */
	public static Server getLastConnected(SQLiteDatabase db, boolean local) {
		// Servers never connected to, with a NULL date, are excluded; the most recent stored date
		// wins, and the lowest id breaks a tie.
		List<Server> servers = query(db, "SELECT * FROM server WHERE is_local_server = ? AND last_connection_date IS NOT NULL"
				+ " ORDER BY last_connection_date DESC, id LIMIT 1", String.valueOf(DbUtils.parseBoolean(local)));
		return servers.isEmpty() ? null : servers.get(0);
	}

	private static int getMaxOrdering(SQLiteDatabase db, boolean local) {
		// DataObjectTable.count is used here to read the single value of the query; IFNULL turns
		// the empty case into 0.
		return (int) DataObjectTable.count(db, "SELECT IFNULL(MAX(ordering), 0) FROM server WHERE is_local_server = ?",
				String.valueOf(DbUtils.parseBoolean(local)));
	}

	private static ContentValues toValues(Server server) {
		ContentValues values = new ContentValues();
		values.put("default_group", server.fkDefaultGroup);
		values.put("root_group", server.fkRootGroup);
		values.put("favorite_root", server.fkFavoriteRoot);
		values.put("house_status", server.fkHouseStatus);
		values.put("temperature_sensor", server.fkTemperatureSensor);
		values.put("default_thermostat", server.fkDefaultThermostat);
		values.put("default_weatherstation", server.fkDefaultWeatherStation);
		values.put("camera_url", server.cameraUrl);
		values.put("currency_symbol", server.currencySymbol);
		DataObjectTable.putDate(values, "first_connection_date", server.firstConnectionDate);
		values.put("friendly_name", server.friendlyName);
		values.put("host_name", server.hostName);
		values.put("house_configuration_version", server.houseConfigurationVersion);
		values.put("is_local_server", DbUtils.parseBoolean(server.localServer));
		// A null online is stored as offline.
		values.put("is_online", DbUtils.parseBoolean(server.online != null && server.online));
		DataObjectTable.putDate(values, "last_connection_date", server.lastConnectionDate);
		DataObjectTable.putDate(values, "last_data_update", server.lastDataUpdate);
		values.put("latitude", server.latitude);
		values.put("longitude", server.longitude);
		values.put("netbios_name", server.netbiosName);
		// May be NULL; the shared ORDERING then sorts the server after the numbered ones.
		values.put("ordering", server.ordering);
		values.put("remote_access", DbUtils.parseBoolean(server.remoteAccess));
		DataObjectTable.putDate(values, "server_date", server.serverDate);
		values.put("server_guid", server.serverGUID);
		values.put("server_urn", server.serverUrn);
		values.put("server_version", server.serverVersion);
		values.put("web_service_version", server.webServiceVersion);
		values.put("search_filter", server.searchFilter);
		values.put("fk_user", server.fkUser);
		values.put("summer_year_1", server.summerYear1);
		DataObjectTable.putDate(values, "summer_start_date_1", server.summerStartDate1);
		DataObjectTable.putDate(values, "summer_end_date_1", server.summerEndDate1);
		values.put("summer_delta_1", server.summerDelta1);
		values.put("summer_year_2", server.summerYear2);
		DataObjectTable.putDate(values, "summer_start_date_2", server.summerStartDate2);
		DataObjectTable.putDate(values, "summer_end_date_2", server.summerEndDate2);
		values.put("summer_delta_2", server.summerDelta2);
		values.put("profile_id", server.profileId);
		values.put("os", server.os);
		values.put("custom_config_version", server.customConfigurationnVersion);
		values.put("tariff_version", server.tariffVersion);
		values.put("measure_version", server.measureVersion);
		return values;
	}

	/**
	 * Maps each row back to a Server column by column, mirroring toValues plus the id.
	 */
	private static List<Server> query(SQLiteDatabase db, String sql, String... args) {
		List<Server> result = new ArrayList<Server>();
		Cursor cursor = db.rawQuery(sql, args);
		try {
			while (cursor.moveToNext()) {
				Server server = new Server();
				server.id = DataObjectTable.readInteger(cursor, "id");
				server.fkDefaultGroup = DataObjectTable.readInteger(cursor, "default_group");
				server.fkRootGroup = DataObjectTable.readInteger(cursor, "root_group");
				server.fkFavoriteRoot = DataObjectTable.readInteger(cursor, "favorite_root");
				server.fkHouseStatus = DataObjectTable.readInteger(cursor, "house_status");
				server.fkTemperatureSensor = DataObjectTable.readInteger(cursor, "temperature_sensor");
				server.fkDefaultThermostat = DataObjectTable.readInteger(cursor, "default_thermostat");
				server.fkDefaultWeatherStation = DataObjectTable.readInteger(cursor, "default_weatherstation");
				server.cameraUrl = DataObjectTable.readString(cursor, "camera_url");
				server.currencySymbol = DataObjectTable.readString(cursor, "currency_symbol");
				server.firstConnectionDate = DataObjectTable.readDate(cursor, "first_connection_date");
				server.friendlyName = DataObjectTable.readString(cursor, "friendly_name");
				server.hostName = DataObjectTable.readString(cursor, "host_name");
				server.houseConfigurationVersion = DataObjectTable.readString(cursor, "house_configuration_version");
				server.localServer = DataObjectTable.readBoolean(cursor, "is_local_server");
				server.online = DataObjectTable.readBoolean(cursor, "is_online");
				server.lastConnectionDate = DataObjectTable.readDate(cursor, "last_connection_date");
				server.lastDataUpdate = DataObjectTable.readDate(cursor, "last_data_update");
				server.latitude = DataObjectTable.readString(cursor, "latitude");
				server.longitude = DataObjectTable.readString(cursor, "longitude");
				server.netbiosName = DataObjectTable.readString(cursor, "netbios_name");
				server.ordering = DataObjectTable.readInteger(cursor, "ordering");
				server.remoteAccess = DataObjectTable.readBoolean(cursor, "remote_access");
				server.serverDate = DataObjectTable.readDate(cursor, "server_date");
				server.serverGUID = DataObjectTable.readString(cursor, "server_guid");
				server.serverUrn = DataObjectTable.readString(cursor, "server_urn");
				server.serverVersion = DataObjectTable.readInteger(cursor, "server_version");
				server.webServiceVersion = DataObjectTable.readString(cursor, "web_service_version");
				server.searchFilter = DataObjectTable.readInteger(cursor, "search_filter");
				server.fkUser = DataObjectTable.readInteger(cursor, "fk_user");
				server.summerYear1 = DataObjectTable.readString(cursor, "summer_year_1");
				server.summerStartDate1 = DataObjectTable.readDate(cursor, "summer_start_date_1");
				server.summerEndDate1 = DataObjectTable.readDate(cursor, "summer_end_date_1");
				server.summerDelta1 = DataObjectTable.readInt(cursor, "summer_delta_1");
				server.summerYear2 = DataObjectTable.readString(cursor, "summer_year_2");
				server.summerStartDate2 = DataObjectTable.readDate(cursor, "summer_start_date_2");
				server.summerEndDate2 = DataObjectTable.readDate(cursor, "summer_end_date_2");
				server.summerDelta2 = DataObjectTable.readInt(cursor, "summer_delta_2");
				server.profileId = DataObjectTable.readInteger(cursor, "profile_id");
				server.os = DataObjectTable.readString(cursor, "os");
				server.customConfigurationnVersion = DataObjectTable.readString(cursor, "custom_config_version");
				server.tariffVersion = DataObjectTable.readString(cursor, "tariff_version");
				server.measureVersion = DataObjectTable.readString(cursor, "measure_version");
				result.add(server);
			}
		} finally {
			// Runs even when a read throws, so the cursor is always released.
			cursor.close();
		}
		return result;
	}
}
