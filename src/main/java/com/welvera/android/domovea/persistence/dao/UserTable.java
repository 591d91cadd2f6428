package com.welvera.android.domovea.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvera.android.domovea.bo.User;
import com.welvera.android.domovea.persistence.DbUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Static access to the user table: the accounts used to connect to the servers.
 */
public class UserTable {

	public static final String TABLE = "user";

	/** The table is read by id or by name only, and holds a few rows: no index. */
	public static final List<String> CREATE_INDEXES = Collections.emptyList();

	public static final List<String> DROP_INDEXES = Collections.emptyList();

	/**
	 * Stores a new user and gives it its id.
	 */
	public static void insert(SQLiteDatabase db, User user) {
		ContentValues values = toValues(user);
		if (user.id != null) {
			values.put("id", user.id);
		}
		user.id = (int) db.insertOrThrow(TABLE, null, values);
	}

	/**
	 * Rewrites every column of the stored user of the same id.
	 */
	public static void update(SQLiteDatabase db, User user) {
		db.update(TABLE, toValues(user), "id = ?", new String[] { String.valueOf(user.id) });
	}

	/**
	 * Stores the server last connected with the user's account.
	 */
	public static void updateLastConnectedServer(SQLiteDatabase db, int userId, int serverId) {
		ContentValues values = new ContentValues();
		values.put("last_connected_server", serverId);
		db.update(TABLE, values, "id = ?", new String[] { String.valueOf(userId) });
	}

	public static void delete(SQLiteDatabase db, int id) {
		db.delete(TABLE, "id = ?", new String[] { String.valueOf(id) });
	}

	/**
	 * @return the user of this id, null when there is none
	 */
	public static User getById(SQLiteDatabase db, int id) {
		List<User> users = query(db, "SELECT * FROM user WHERE id = ?", String.valueOf(id));
		return users.isEmpty() ? null : users.get(0);
	}

	/**
	 * @return the first user of this name, null when there is none
	 */
	public static User getByUserName(SQLiteDatabase db, String userName) {
		List<User> users = query(db, "SELECT * FROM user WHERE user_name = ? ORDER BY id", userName);
		return users.isEmpty() ? null : users.get(0);
	}

	/**
	 * Every stored user, in creation order.
	 */
	public static List<User> getAll(SQLiteDatabase db) {
		return query(db, "SELECT * FROM user ORDER BY id");
	}

	private static ContentValues toValues(User user) {
		ContentValues values = new ContentValues();
		values.put("last_connected_server", user.fkLastConnectedServer);
		values.put("auto_connection", DbUtils.parseBoolean(user.autoConnection));
		values.put("is_valid", DbUtils.parseBoolean(user.valid));
		DataObjectTable.putDate(values, "last_connection_date", user.lastConnectionDate);
		values.put("save_password", DbUtils.parseBoolean(user.savePassword));
		values.put("user_mail", user.userMail);
		values.put("user_name", user.userName);
		values.put("user_password", user.userPassword);
		return values;
	}

	private static List<User> query(SQLiteDatabase db, String sql, String... args) {
		List<User> result = new ArrayList<User>();
		Cursor cursor = db.rawQuery(sql, args);
		try {
			while (cursor.moveToNext()) {
				User user = new User();
				user.id = DataObjectTable.readInteger(cursor, "id");
				Integer lastServer = DataObjectTable.readInteger(cursor, "last_connected_server");
				user.fkLastConnectedServer = lastServer != null ? lastServer : 0;
				user.autoConnection = DataObjectTable.readBoolean(cursor, "auto_connection");
				user.valid = DataObjectTable.readBoolean(cursor, "is_valid");
				user.lastConnectionDate = DataObjectTable.readDate(cursor, "last_connection_date");
				user.savePassword = DataObjectTable.readBoolean(cursor, "save_password");
				user.userMail = DataObjectTable.readString(cursor, "user_mail");
				user.userName = DataObjectTable.readString(cursor, "user_name");
				user.userPassword = DataObjectTable.readString(cursor, "user_password");
				result.add(user);
			}
		} finally {
			cursor.close();
		}
		return result;
	}
}
