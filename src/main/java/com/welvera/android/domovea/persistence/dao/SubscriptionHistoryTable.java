/*
 * Stores the tariff-change rows of each house (fk_server_id) and subscription, reads them back in
 * the order the changes happened, and deletes them by subscription or by whole house. Both reads
 * build raw SQL and pass it to query, which turns each row into a SubscriptionHistory and closes
 * the cursor. CREATE_INDEXES and DROP_INDEXES hold the statements for the index on (fk_server_id,
 * subscription_id), which the filtered reads and deletes use.
 */
package com.welvera.android.domovea.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvera.android.domovea.bo.SubscriptionHistory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Static access to the subscription table: the history of the tariff changes of each energy
 * subscription of a house.
 */
public class SubscriptionHistoryTable {

	public static final String TABLE = "subscription";

	/**
	 * The index columns match the WHERE of getListBySubscription and deleteBySubscription, and
	 * fk_server_id comes first, so reads and deletes by house alone can use it too.
	 */
	public static final List<String> CREATE_INDEXES = Collections.unmodifiableList(Arrays.asList(
			"CREATE INDEX IF NOT EXISTS subscription_server_idx ON subscription (fk_server_id, subscription_id)"));

	public static final List<String> DROP_INDEXES = Collections.unmodifiableList(Arrays.asList(
			"DROP INDEX IF EXISTS subscription_server_idx"));

	/**
	 * Year, then month, then day, then second since midnight gives the order in time of the
	 * change. The id sorts rows of the same instant by insertion order.
	 */
	private static final String CHANGE_ORDER = " ORDER BY tariffYearChanged, tariffMonthChanged, tariffDayChanged,"
			+ " tariffSecondSinceMidnightChanged, id";

	/**
	 * Stores the change and gives it its id.
	 */
	public static void insert(SQLiteDatabase db, SubscriptionHistory history) {
		ContentValues values = new ContentValues();
		// A null id is left out so the database assigns one; an id that is set is written as
		// given.
		if (history.id != null) {
			values.put("id", history.id);
		}
		values.put("fk_server_id", history.fkServerId);
		values.put("subscription_type", history.subscriptionType);
		values.put("type_id", history.typeId);
		values.put("tarif_id", history.tariffId);
		values.put("tariffYearChanged", history.tariffYearChanged);
		values.put("tariffMonthChanged", history.tariffMonthChanged);
		values.put("tariffDayChanged", history.tariffDayChanged);
		values.put("tariffSecondSinceMidnightChanged", history.tariffSecondSinceMidnightChanged);
		values.put("tariffSecondSinceMidnightEnd", history.tariffSecondSinceMidnightEnd);
		values.put("cost", history.cost);
		values.put("day_year", history.dayYear);
		values.put("subscription_id", history.subscriptionId);
		// insertOrThrow returns the new row id as a long, narrowed here to int. It throws
		// SQLException instead of returning -1 when the insert fails, so the id is set only after
		// a successful insert.
		history.id = (int) db.insertOrThrow(TABLE, null, values);
	}

	/**
	 * The changes of the house's subscription, oldest first.
	 */
	public static List<SubscriptionHistory> getListBySubscription(SQLiteDatabase db, Integer serverId, int subscriptionId) {
		// Both values are bound as text parameters rather than concatenated into the SQL.
		return query(db, "SELECT * FROM subscription WHERE fk_server_id = ? AND subscription_id = ?" + CHANGE_ORDER,
				String.valueOf(serverId), String.valueOf(subscriptionId));
	}

	/**
	 * Every change of every subscription of the house, oldest first.
	 */
	public static List<SubscriptionHistory> getListByServer(SQLiteDatabase db, Integer serverId) {
		return query(db, "SELECT * FROM subscription WHERE fk_server_id = ?" + CHANGE_ORDER, String.valueOf(serverId));
	}

	public static void deleteBySubscription(SQLiteDatabase db, Integer serverId, int subscriptionId) {
		db.delete(TABLE, "fk_server_id = ? AND subscription_id = ?",
				new String[] { String.valueOf(serverId), String.valueOf(subscriptionId) });
	}

	public static void deleteByServer(SQLiteDatabase db, Integer serverId) {
		db.delete(TABLE, "fk_server_id = ?", new String[] { String.valueOf(serverId) });
	}

	private static List<SubscriptionHistory> query(SQLiteDatabase db, String sql, String... args) {
		List<SubscriptionHistory> result = new ArrayList<SubscriptionHistory>();
		Cursor cursor = db.rawQuery(sql, args);
		try {
			// The cursor starts before the first row, so the loop visits each row once, and an
			// empty result gives an empty list.
			while (cursor.moveToNext()) {
				SubscriptionHistory history = new SubscriptionHistory();
				history.id = DataObjectTable.readInteger(cursor, "id");
				history.fkServerId = DataObjectTable.readInteger(cursor, "fk_server_id");
				history.subscriptionType = DataObjectTable.readInt(cursor, "subscription_type");
				history.typeId = DataObjectTable.readInt(cursor, "type_id");
				history.tariffId = DataObjectTable.readInt(cursor, "tarif_id");
				history.tariffYearChanged = DataObjectTable.readInt(cursor, "tariffYearChanged");
				history.tariffMonthChanged = DataObjectTable.readInt(cursor, "tariffMonthChanged");
				history.tariffDayChanged = DataObjectTable.readInt(cursor, "tariffDayChanged");
				history.tariffSecondSinceMidnightChanged = DataObjectTable.readInt(cursor, "tariffSecondSinceMidnightChanged");
				history.tariffSecondSinceMidnightEnd = DataObjectTable.readInt(cursor, "tariffSecondSinceMidnightEnd");
				// Cost is read with getDouble directly; getColumnIndexOrThrow throws
				// IllegalArgumentException when the column is absent from the result.
				history.cost = cursor.getDouble(cursor.getColumnIndexOrThrow("cost"));
				history.dayYear = DataObjectTable.readInt(cursor, "day_year");
				history.subscriptionId = DataObjectTable.readInt(cursor, "subscription_id");
				result.add(history);
			}
		} finally {
			// Closing in finally releases the cursor even when reading a row throws.
			cursor.close();
		}
		return result;
	}
}
