package com.welvera.android.domovea.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvera.android.domovea.bo.DailyMeasureEnergyHistory;
import com.welvera.android.domovea.persistence.DbUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Static access to the measure_energy_history table: one row per day of a device property's
 * energy history, keyed by house, device URN, property id and absolute day (see
 * DbUtils.getAbsoluteDay). Hourly consumption (hN) and cost (cost_hN) sit beside the day totals;
 * the per-tariff hourly data the server sent is kept serialized.
 */
public class MeasureEnergyHistoryTable {

	public static final String TABLE = "measure_energy_history";

	public static final List<String> CREATE_INDEXES = Collections.unmodifiableList(Arrays.asList(
			"CREATE INDEX IF NOT EXISTS measure_energy_history_day_idx ON measure_energy_history (fk_server_id, device_urn, device_property_id, absolute_day)",
			"CREATE INDEX IF NOT EXISTS measure_energy_history_type_idx ON measure_energy_history (fk_server_id, device_property_type, absolute_day)"));

	public static final List<String> DROP_INDEXES = Collections.unmodifiableList(Arrays.asList(
			"DROP INDEX IF EXISTS measure_energy_history_day_idx",
			"DROP INDEX IF EXISTS measure_energy_history_type_idx"));

	private static final String WHERE_DAY = "fk_server_id = ? AND device_urn = ? AND device_property_id = ? AND absolute_day = ?";

	/**
	 * Stores the day, replacing the row stored for the same day of the same property, and gives it
	 * its id.
	 */
	public static void save(SQLiteDatabase db, DailyMeasureEnergyHistory history) {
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
		for (int hour = 0; hour < 24; hour++) {
			values.put("h" + hour, hourOf(history.hourValues, hour));
			values.put("cost_h" + hour, hourOf(history.hourCosts, hour));
		}
		values.put("cost_per_day", history.costPerDay);
		values.put("consump_per_day", history.consumpPerDay);
		values.put("temporary", DbUtils.parseBoolean(history.temporary));
		values.put("file_id", history.fileId);
		values.put("day_year", history.dayYear);
		values.put("tariff_id", history.tariffId);
		values.put("raw_consumption_data", history.rawConsumptionData != null ? DbUtils.serialize(history.rawConsumptionData) : null);
		values.put("raw_cost_data", history.rawCostData != null ? DbUtils.serialize(history.rawCostData) : null);
		values.put("absolute_day", history.absoluteDay);
		history.id = (int) db.insertOrThrow(TABLE, null, values);
	}

	/**
	 * The stored day of the property, null when it is not stored.
	 */
	public static DailyMeasureEnergyHistory get(SQLiteDatabase db, Integer serverId, String deviceUrn, int devicePropertyId,
			int absoluteDay) {
		List<DailyMeasureEnergyHistory> days = query(db, "SELECT * FROM measure_energy_history WHERE " + WHERE_DAY
				+ " ORDER BY id DESC", String.valueOf(serverId), deviceUrn, String.valueOf(devicePropertyId), String.valueOf(absoluteDay));
		return days.isEmpty() ? null : days.get(0);
	}

	/**
	 * The stored days of the property from fromAbsoluteDay to toAbsoluteDay (both included), in
	 * date order.
	 */
	public static List<DailyMeasureEnergyHistory> getList(SQLiteDatabase db, Integer serverId, String deviceUrn,
			int devicePropertyId, int fromAbsoluteDay, int toAbsoluteDay) {
		return query(db, "SELECT * FROM measure_energy_history WHERE fk_server_id = ? AND device_urn = ? AND device_property_id = ?"
				+ " AND absolute_day BETWEEN ? AND ? ORDER BY absolute_day, id", String.valueOf(serverId), deviceUrn,
				String.valueOf(devicePropertyId), String.valueOf(fromAbsoluteDay), String.valueOf(toAbsoluteDay));
	}

	/**
	 * The stored days, from fromAbsoluteDay to toAbsoluteDay (both included), of the properties of
	 * the given measure family (MeasureHistoryType id) of the given devices, in date order.
	 */
	public static List<DailyMeasureEnergyHistory> getListByUrns(SQLiteDatabase db, Integer serverId, List<String> deviceUrns,
			int devicePropertyType, int fromAbsoluteDay, int toAbsoluteDay) {
		List<DailyMeasureEnergyHistory> result = new ArrayList<DailyMeasureEnergyHistory>();
		if (deviceUrns == null || deviceUrns.isEmpty()) {
			return result;
		}
		List<String> args = new ArrayList<String>();
		args.add(String.valueOf(serverId));
		args.add(String.valueOf(devicePropertyType));
		args.add(String.valueOf(fromAbsoluteDay));
		args.add(String.valueOf(toAbsoluteDay));
		args.addAll(deviceUrns);
		return query(db, "SELECT * FROM measure_energy_history WHERE fk_server_id = ? AND device_property_type = ?"
				+ " AND absolute_day BETWEEN ? AND ? AND device_urn IN (" + DataObjectTable.placeholders(deviceUrns.size())
				+ ") ORDER BY absolute_day, device_urn, id", args.toArray(new String[args.size()]));
	}

	/**
	 * Deletes the house's days that were not over when stored, so they are fetched again.
	 */
	public static void deleteTemporary(SQLiteDatabase db, Integer serverId) {
		db.delete(TABLE, "fk_server_id = ? AND temporary = 1", new String[] { String.valueOf(serverId) });
	}

	public static void deleteByServer(SQLiteDatabase db, Integer serverId) {
		db.delete(TABLE, "fk_server_id = ?", new String[] { String.valueOf(serverId) });
	}

	/**
	 * Deletes the house's days that do not come from one of these history files (file_id).
	 */
	public static void deleteOtherFiles(SQLiteDatabase db, Integer serverId, List<Integer> fileIds) {
		MeasureHistoryTable.deleteOtherFiles(db, TABLE, serverId, fileIds);
	}

	/**
	 * Deletes the house's days from fromAbsoluteDay on, so they are fetched again.
	 */
	public static void deleteFromDay(SQLiteDatabase db, Integer serverId, int fromAbsoluteDay) {
		db.delete(TABLE, "fk_server_id = ? AND absolute_day >= ?",
				new String[] { String.valueOf(serverId), String.valueOf(fromAbsoluteDay) });
	}

	private static Double hourOf(Double[] values, int hour) {
		return values != null && hour < values.length ? values[hour] : null;
	}

	@SuppressWarnings("unchecked")
	private static HashMap<Integer, Double[]> readRawData(Cursor cursor, String column) {
		int index = cursor.getColumnIndexOrThrow(column);
		if (cursor.isNull(index)) {
			return null;
		}
		Object stored = DbUtils.deserialize(cursor.getBlob(index));
		return stored instanceof HashMap ? (HashMap<Integer, Double[]>) stored : null;
	}

	private static List<DailyMeasureEnergyHistory> query(SQLiteDatabase db, String sql, String... args) {
		List<DailyMeasureEnergyHistory> result = new ArrayList<DailyMeasureEnergyHistory>();
		Cursor cursor = db.rawQuery(sql, args);
		try {
			while (cursor.moveToNext()) {
				DailyMeasureEnergyHistory history = new DailyMeasureEnergyHistory();
				history.id = DataObjectTable.readInteger(cursor, "id");
				history.fkServerId = DataObjectTable.readInteger(cursor, "fk_server_id");
				history.deviceUrn = DataObjectTable.readString(cursor, "device_urn");
				history.devicePropertyId = DataObjectTable.readInt(cursor, "device_property_id");
				history.devicePropertyType = DataObjectTable.readInt(cursor, "device_property_type");
				history.year = DataObjectTable.readInt(cursor, "year");
				history.month = DataObjectTable.readInt(cursor, "month");
				history.day = DataObjectTable.readInt(cursor, "day");
				for (int hour = 0; hour < 24; hour++) {
					history.hourValues[hour] = DataObjectTable.readDouble(cursor, "h" + hour);
					history.hourCosts[hour] = DataObjectTable.readDouble(cursor, "cost_h" + hour);
				}
				history.costPerDay = DataObjectTable.readDouble(cursor, "cost_per_day");
				history.consumpPerDay = DataObjectTable.readDouble(cursor, "consump_per_day");
				history.temporary = DataObjectTable.readBoolean(cursor, "temporary");
				history.fileId = DataObjectTable.readInteger(cursor, "file_id");
				history.dayYear = DataObjectTable.readInt(cursor, "day_year");
				history.tariffId = DataObjectTable.readInteger(cursor, "tariff_id");
				history.rawConsumptionData = readRawData(cursor, "raw_consumption_data");
				history.rawCostData = readRawData(cursor, "raw_cost_data");
				history.absoluteDay = DataObjectTable.readInt(cursor, "absolute_day");
				result.add(history);
			}
		} finally {
			cursor.close();
		}
		return result;
	}
}
