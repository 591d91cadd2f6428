package com.welvera.android.domovea.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Collections;
import java.util.List;

/**
 * The configuration_application table (application-wide settings row). It is keyed by its
 * primary key only, so it has no index of its own.
 */
public class ConfigurationApplicationTable {

	public static final String TABLE = "configuration_application";

	public static final List<String> CREATE_INDEXES = Collections.emptyList();

	public static final List<String> DROP_INDEXES = Collections.emptyList();

	/** Id of the single row holding the settings. */
	private static final String ROW_ID = "1";

	/**
	 * @return the stored SearchFilter id, null when none was saved
	 */
	public static Integer getSearchFilter(SQLiteDatabase db) {
		Cursor cursor = db.rawQuery("SELECT search_filter FROM configuration_application WHERE id = ?", new String[] { ROW_ID });
		try {
			return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getInt(0) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Stores the SearchFilter id, creating the settings row when it does not exist yet.
	 */
	public static void saveSearchFilter(SQLiteDatabase db, int searchFilterId) {
		ContentValues values = new ContentValues();
		values.put("search_filter", searchFilterId);
		if (db.update(TABLE, values, "id = ?", new String[] { ROW_ID }) == 0) {
			values.put("id", Integer.valueOf(ROW_ID));
			db.insertOrThrow(TABLE, null, values);
		}
	}
}
