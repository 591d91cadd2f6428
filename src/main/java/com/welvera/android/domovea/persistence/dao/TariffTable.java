/*
 * Keeps the tariffs of each house (fk_server_id), where a tariff is found by the pair of house and
 * server tariff id rather than by its local id. insert, update and updateCost write rows, delete
 * and deleteByServer remove them, and getByTariffId and getListByServer read them back. The reads
 * go through query, and the writes share the column mapping in toValues.
 */
package com.welvera.android.domovea.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvera.android.domovea.bo.Tariff;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Static access to the tariff table: the energy tariffs of each house, keyed within a house by
 * their server tariff id.
 */
public class TariffTable {

	public static final String TABLE = "tariff";

	public static final List<String> CREATE_INDEXES = Collections.unmodifiableList(Arrays.asList(
			"CREATE INDEX IF NOT EXISTS tariff_server_idx ON tariff (fk_server_id, tariff_id)"));

	public static final List<String> DROP_INDEXES = Collections.unmodifiableList(Arrays.asList(
			"DROP INDEX IF EXISTS tariff_server_idx"));

	/**
	 * Matches by house and server tariff id. update, updateCost, delete and getByTariffId use it,
	 * so if several rows share that pair, all of them are changed or deleted.
	 */
	private static final String WHERE_TARIFF = "fk_server_id = ? AND tariff_id = ?";

	/**
	 * Stores the tariff and gives it its id.
	 */
	public static void insert(SQLiteDatabase db, Tariff tariff) {
		// toValues never writes id, so it is added here only when the tariff already has one.
		// Otherwise the database assigns it.
		ContentValues values = toValues(tariff);
		if (tariff.id != null) {
			values.put("id", tariff.id);
		}
		tariff.id = (int) db.insertOrThrow(TABLE, null, values);
	}

	/**
	 * Rewrites the stored tariff of the same house and server tariff id.
	 */
	public static void update(SQLiteDatabase db, Tariff tariff) {
		// The local id is not in the values, so the matching rows keep theirs. The WHERE takes
		// fkServerId and tariffId from the object itself, so changing either field in the object
		// makes the update target other rows.
		db.update(TABLE, toValues(tariff), WHERE_TARIFF,
				new String[] { String.valueOf(tariff.fkServerId), String.valueOf(tariff.tariffId) });
	}

	/**
	 * Sets the cost of the house's tariff.
	 */
	public static void updateCost(SQLiteDatabase db, Integer serverId, int tariffId, double cost) {
		ContentValues values = new ContentValues();
		values.put("cost", cost);
		// Only the cost column changes; name, version and the device tariff id stay as stored.
		db.update(TABLE, values, WHERE_TARIFF, new String[] { String.valueOf(serverId), String.valueOf(tariffId) });
	}

	public static void delete(SQLiteDatabase db, Integer serverId, int tariffId) {
		db.delete(TABLE, WHERE_TARIFF, new String[] { String.valueOf(serverId), String.valueOf(tariffId) });
	}

	public static void deleteByServer(SQLiteDatabase db, Integer serverId) {
		db.delete(TABLE, "fk_server_id = ?", new String[] { String.valueOf(serverId) });
	}

	/**
	 * The house's tariff of this server tariff id, null when there is none.
	 */
	public static Tariff getByTariffId(SQLiteDatabase db, Integer serverId, int tariffId) {
		// When several rows share the pair, ORDER BY id makes the lowest local id win. For
		// example, with rows of id 4 and 9, the row with id 4 is returned.
		List<Tariff> tariffs = query(db, "SELECT * FROM tariff WHERE " + WHERE_TARIFF + " ORDER BY id",
				String.valueOf(serverId), String.valueOf(tariffId));
		return tariffs.isEmpty() ? null : tariffs.get(0);
	}

	/**
	 * The house's tariffs, by server tariff id.
	 */
	public static List<Tariff> getListByServer(SQLiteDatabase db, Integer serverId) {
		// Ordered by server tariff id, and by local id when two rows share it.
		return query(db, "SELECT * FROM tariff WHERE fk_server_id = ? ORDER BY tariff_id, id", String.valueOf(serverId));
	}

	/**
	 * insert and update both use this mapping. It leaves out id, so each caller decides how the id
	 * is handled.
	 */
	private static ContentValues toValues(Tariff tariff) {
		ContentValues values = new ContentValues();
		values.put("tariff_id", tariff.tariffId);
		values.put("label", tariff.name);
		values.put("cost", tariff.cost);
		values.put("fk_server_id", tariff.fkServerId);
		values.put("version", tariff.version);
		values.put("device_tariff_id", tariff.deviceTariffId);
		return values;
	}

	private static List<Tariff> query(SQLiteDatabase db, String sql, String... args) {
		List<Tariff> result = new ArrayList<Tariff>();
		Cursor cursor = db.rawQuery(sql, args);
		try {
			while (cursor.moveToNext()) {
				Tariff tariff = new Tariff();
				tariff.id = DataObjectTable.readInteger(cursor, "id");
				tariff.tariffId = DataObjectTable.readInt(cursor, "tariff_id");
				tariff.name = DataObjectTable.readString(cursor, "label");
				tariff.cost = cursor.getDouble(cursor.getColumnIndexOrThrow("cost"));
				tariff.fkServerId = DataObjectTable.readInteger(cursor, "fk_server_id");
				tariff.version = DataObjectTable.readString(cursor, "version");
				tariff.deviceTariffId = DataObjectTable.readInt(cursor, "device_tariff_id");
				result.add(tariff);
			}
		} finally {
			cursor.close();
		}
		return result;
	}
}
