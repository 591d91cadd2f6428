/*
 * Reads and writes the measure_history rows, one per day of a device property, and deletes them by
 * house, by temporary flag, by start day or by history file. The history-file helper is also used
 * by MeasureEnergyHistoryTable for its own table. save removes any row with the same house, URN,
 * property id and absolute day before inserting, and get takes the highest id when several rows
 * match, so a reader sees the latest stored version of a day. Every read goes through query, which
 * maps each row, including the three columns of each of the 24 hours, back to a MeasureHistory.
 */
package com.welvera.android.domovea.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvera.android.domovea.bo.HourValue;
import com.welvera.android.domovea.bo.MeasureHistory;
import com.welvera.android.domovea.persistence.DbUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Static access to the measure_history table: one row per day of a device property's measure
 * history (temperature, humidity ...), keyed by house, device URN, property id and absolute day
 * (see DbUtils.getAbsoluteDay). Each hour holds a fixed value (hN) or a min/max pair (hN_min,
 * hN_max).
 */
public class MeasureHistoryTable {

	public static final String TABLE = "measure_history";

	/**
	 * The column order matches WHERE_DAY and begins with the three equality columns that getList
	 * filters on before its absolute_day range.
	 */
	public static final List<String> CREATE_INDEXES = Collections.unmodifiableList(Arrays.asList(
			"CREATE INDEX IF NOT EXISTS measure_history_day_idx ON measure_history (fk_server_id, device_urn, device_property_id, absolute_day)"));

	public static final List<String> DROP_INDEXES = Collections.unmodifiableList(Arrays.asList(
			"DROP INDEX IF EXISTS measure_history_day_idx"));

	/**
	 * Shared by save's delete and by get, so both address the same row for a key; arguments bind
	 * in the order house id, URN, property id, absolute day.
	 */
	private static final String WHERE_DAY = "fk_server_id = ? AND device_urn = ? AND device_property_id = ? AND absolute_day = ?";

	/**
	 * Stores the day, replacing the row stored for the same day of the same property, and gives it
	 * its id.
	 */
	public static void save(SQLiteDatabase db, MeasureHistory history) {
		// The delete runs before the insert, so a caller that needs the replacement to be
		// all-or-nothing must wrap the call in a transaction.
		db.delete(TABLE, WHERE_DAY, new String[] { String.valueOf(history.fkServerId), history.deviceUrn,
				String.valueOf(history.devicePropertyId), String.valueOf(history.absoluteDay) });
		ContentValues values = new ContentValues();
		values.put("fk_server_id", history.fkServerId);
		values.put("device_urn", history.deviceUrn);
		values.put("device_property_id", history.devicePropertyId);
		values.put("device_property_type", history.devicePropertyType);
		values.put("year", history.year);
		values.put("month", history.month);
		values.put("day", history.day);
		values.put("min", history.min);
		values.put("max", history.max);
		for (int hour = 0; hour < 24; hour++) {
			// A null array, or one shorter than 24, stores NULL in all three columns of each
			// missing hour; for example, an array of length 12 leaves h12 to h23 empty.
			HourValue hourValue = history.hourValues != null && hour < history.hourValues.length ? history.hourValues[hour] : null;
			values.put("h" + hour, hourValue != null ? hourValue.fixed : null);
			values.put("h" + hour + "_min", hourValue != null ? hourValue.min : null);
			values.put("h" + hour + "_max", hourValue != null ? hourValue.max : null);
		}
		values.put("temporary", DbUtils.parseBoolean(history.temporary));
		values.put("file_id", history.fileId);
		values.put("day_year", history.dayYear);
		values.put("absolute_day", history.absoluteDay);
		// insertOrThrow returns the new row id as a long, which is narrowed to int; it throws on
		// failure, and history.id is then not set.
		history.id = (int) db.insertOrThrow(TABLE, null, values);
	}

	/**
	 * The stored day of the property, null when it is not stored.
	 */
	public static MeasureHistory get(SQLiteDatabase db, Integer serverId, String deviceUrn, int devicePropertyId, int absoluteDay) {
		// The descending id order makes the most recently inserted row win if several rows share
		// the key.
		List<MeasureHistory> days = query(db, "SELECT * FROM measure_history WHERE " + WHERE_DAY + " ORDER BY id DESC",
				String.valueOf(serverId), deviceUrn, String.valueOf(devicePropertyId), String.valueOf(absoluteDay));
		return days.isEmpty() ? null : days.get(0);
	}

	/**
	 * The stored days of the property from fromAbsoluteDay to toAbsoluteDay (both included), in
	 * date order.
	 */
	public static List<MeasureHistory> getList(SQLiteDatabase db, Integer serverId, String deviceUrn, int devicePropertyId,
			int fromAbsoluteDay, int toAbsoluteDay) {
		// BETWEEN includes both ends, so 100 to 102 covers three days; when from is greater than
		// to, the list is empty.
		return query(db, "SELECT * FROM measure_history WHERE fk_server_id = ? AND device_urn = ? AND device_property_id = ?"
				+ " AND absolute_day BETWEEN ? AND ? ORDER BY absolute_day, id", String.valueOf(serverId), deviceUrn,
				String.valueOf(devicePropertyId), String.valueOf(fromAbsoluteDay), String.valueOf(toAbsoluteDay));
	}

	/**
	 * Deletes the house's days that were not over when stored, so they are fetched again.
	 */
	public static void deleteTemporary(SQLiteDatabase db, Integer serverId) {
		// Matches the 1 that parseBoolean wrote for temporary days in save.
		db.delete(TABLE, "fk_server_id = ? AND temporary = 1", new String[] { String.valueOf(serverId) });
	}

	public static void deleteByServer(SQLiteDatabase db, Integer serverId) {
		db.delete(TABLE, "fk_server_id = ?", new String[] { String.valueOf(serverId) });
	}

	/**
	 * Deletes the house's days that do not come from one of these history files (file_id).
	 */
	public static void deleteOtherFiles(SQLiteDatabase db, Integer serverId, List<Integer> fileIds) {
		deleteOtherFiles(db, TABLE, serverId, fileIds);
	}

	/**
	 * Shared with the energy table, which passes its own table name. With a null or empty list,
	 * only the house filter remains, so every row of the house is deleted.
	 */
	static void deleteOtherFiles(SQLiteDatabase db, String table, Integer serverId, List<Integer> fileIds) {
		List<String> args = new ArrayList<String>();
		args.add(String.valueOf(serverId));
		String where = "fk_server_id = ?";
		if (fileIds != null && !fileIds.isEmpty()) {
			where += " AND (file_id IS NULL OR file_id NOT IN (" + DataObjectTable.placeholders(fileIds.size()) + "))";
			for (Integer fileId : fileIds) {
				args.add(String.valueOf(fileId));
			}
		}
		db.delete(table, where, args.toArray(new String[args.size()]));
	}

	private static List<MeasureHistory> query(SQLiteDatabase db, String sql, String... args) {
		List<MeasureHistory> result = new ArrayList<MeasureHistory>();
		Cursor cursor = db.rawQuery(sql, args);
		try {
			while (cursor.moveToNext()) {
				MeasureHistory history = new MeasureHistory();
				history.id = DataObjectTable.readInteger(cursor, "id");
				history.fkServerId = DataObjectTable.readInteger(cursor, "fk_server_id");
				history.deviceUrn = DataObjectTable.readString(cursor, "device_urn");
				history.devicePropertyId = DataObjectTable.readInt(cursor, "device_property_id");
				history.devicePropertyType = DataObjectTable.readInt(cursor, "device_property_type");
				history.year = DataObjectTable.readInt(cursor, "year");
				history.month = DataObjectTable.readInt(cursor, "month");
				history.day = DataObjectTable.readInt(cursor, "day");
				history.min = DataObjectTable.readDouble(cursor, "min");
				history.max = DataObjectTable.readDouble(cursor, "max");
				for (int hour = 0; hour < 24; hour++) {
					// DbUtils.getHourValue builds each hour from the indexes of its fixed, min and
					// max columns, the same three columns that save writes.
					history.hourValues[hour] = DbUtils.getHourValue(cursor, cursor.getColumnIndexOrThrow("h" + hour),
							cursor.getColumnIndexOrThrow("h" + hour + "_min"), cursor.getColumnIndexOrThrow("h" + hour + "_max"));
				}
				history.temporary = DataObjectTable.readBoolean(cursor, "temporary");
				history.fileId = DataObjectTable.readInteger(cursor, "file_id");
				history.dayYear = DataObjectTable.readInt(cursor, "day_year");
				history.absoluteDay = DataObjectTable.readInt(cursor, "absolute_day");
				result.add(history);
			}
		} finally {
			// Runs even when a read throws, so the cursor is never left open.
			cursor.close();
		}
		return result;
	}
}
