package com.welvera.android.domovea.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvera.android.domovea.bo.Profile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Static access to the profile_properties table: the settings of the user profiles of each house,
 * one row per (house, profile, key). The profile names are not stored.
 */
public class ProfilePropertiesTable {

	public static final String TABLE = "profile_properties";

	public static final List<String> CREATE_INDEXES = Collections.unmodifiableList(Arrays.asList(
			"CREATE INDEX IF NOT EXISTS profile_properties_server_idx ON profile_properties (server_id, profile_id)"));

	public static final List<String> DROP_INDEXES = Collections.unmodifiableList(Arrays.asList(
			"DROP INDEX IF EXISTS profile_properties_server_idx"));

	private static final String WHERE_PROFILE = "server_id = ? AND profile_id = ?";

	/**
	 * Replaces the stored properties of the profile (profile.serverId, profile.id) with
	 * profile.properties.
	 */
	public static void save(SQLiteDatabase db, Profile profile) {
		deleteProfile(db, profile.serverId, profile.id);
		if (profile.properties != null) {
			for (Map.Entry<Integer, String> property : profile.properties.entrySet()) {
				ContentValues values = new ContentValues();
				values.put("server_id", profile.serverId);
				values.put("profile_id", profile.id);
				values.put("key", property.getKey());
				values.put("value", property.getValue());
				db.insertOrThrow(TABLE, null, values);
			}
		}
	}

	/**
	 * The stored profile with its properties (no name), null when nothing is stored for it.
	 */
	public static Profile getProfile(SQLiteDatabase db, Integer serverId, int profileId) {
		Profile profile = null;
		Cursor cursor = db.rawQuery("SELECT key, value FROM profile_properties WHERE " + WHERE_PROFILE + " ORDER BY id",
				new String[] { String.valueOf(serverId), String.valueOf(profileId) });
		try {
			while (cursor.moveToNext()) {
				if (profile == null) {
					profile = new Profile();
					profile.id = profileId;
					profile.serverId = serverId;
				}
				profile.properties.put(cursor.getInt(0), cursor.getString(1));
			}
		} finally {
			cursor.close();
		}
		return profile;
	}

	/**
	 * Ids of the house's profiles that have stored properties.
	 */
	public static List<Integer> getProfileIds(SQLiteDatabase db, Integer serverId) {
		List<Integer> result = new ArrayList<Integer>();
		Cursor cursor = db.rawQuery("SELECT DISTINCT profile_id FROM profile_properties WHERE server_id = ? ORDER BY profile_id",
				new String[] { String.valueOf(serverId) });
		try {
			while (cursor.moveToNext()) {
				result.add(cursor.getInt(0));
			}
		} finally {
			cursor.close();
		}
		return result;
	}

	public static void deleteProfile(SQLiteDatabase db, Integer serverId, int profileId) {
		db.delete(TABLE, WHERE_PROFILE, new String[] { String.valueOf(serverId), String.valueOf(profileId) });
	}

	public static void deleteByServer(SQLiteDatabase db, Integer serverId) {
		db.delete(TABLE, "server_id = ?", new String[] { String.valueOf(serverId) });
	}
}
