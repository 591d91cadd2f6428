/*
 * Stores and lists the position presets of cameras in the preset table, linked to a camera by
 * camera_id. insert writes one row and getByCameraId returns a camera's rows in display order.
 * deleteByServer reaches the house's rows through the data_object table, so it must run while
 * those data objects still exist.
 */
package com.welvera.android.domovea.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvera.android.domovea.bo.Preset;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Static access to the preset table: the position presets of the PTZ cameras.
 */
public class PresetTable {

	public static final String TABLE = "preset";

	/**
	 * Serves both the camera_id filter of getByCameraId and the IN filter of deleteByServer.
	 */
	public static final List<String> CREATE_INDEXES = Collections.unmodifiableList(Arrays.asList(
			"CREATE INDEX IF NOT EXISTS preset_camera_idx ON preset (camera_id)"));

	public static final List<String> DROP_INDEXES = Collections.unmodifiableList(Arrays.asList(
			"DROP INDEX IF EXISTS preset_camera_idx"));

	/**
	 * Stores the preset and gives it its id.
	 */
	public static void insert(SQLiteDatabase db, Preset preset) {
		ContentValues values = new ContentValues();
		// An id already set on the preset is kept; otherwise SQLite assigns the row id that
		// insertOrThrow returns, and it is written back.
		if (preset.id != null) {
			values.put("id", preset.id);
		}
		values.put("camera_id", preset.fkCameraId);
		values.put("preset_id", preset.presetId);
		values.put("preset_name", preset.presetName);
		values.put("preview_path", preset.previewPath);
		values.put("rank", preset.rank);
		preset.id = (int) db.insertOrThrow(TABLE, null, values);
	}

	/**
	 * The camera's presets, by rank then preset number.
	 */
	public static List<Preset> getByCameraId(SQLiteDatabase db, int cameraId) {
		List<Preset> result = new ArrayList<Preset>();
		// Presets with equal rank fall back to preset number and then id, so the order is the same
		// on every call.
		Cursor cursor = db.rawQuery("SELECT * FROM preset WHERE camera_id = ? ORDER BY rank, preset_id, id",
				new String[] { String.valueOf(cameraId) });
		try {
			while (cursor.moveToNext()) {
				Preset preset = new Preset();
				preset.id = DataObjectTable.readInteger(cursor, "id");
				preset.fkCameraId = DataObjectTable.readInteger(cursor, "camera_id");
				preset.presetId = DataObjectTable.readInt(cursor, "preset_id");
				preset.presetName = DataObjectTable.readString(cursor, "preset_name");
				preset.previewPath = DataObjectTable.readString(cursor, "preview_path");
				preset.rank = DataObjectTable.readInt(cursor, "rank");
				result.add(preset);
			}
		} finally {
			cursor.close();
		}
		return result;
	}

	/**
	 * Deletes the presets of the house's cameras. To be called before the house's data objects
	 * are deleted.
	 */
	public static void deleteByServer(SQLiteDatabase db, Integer serverId) {
		// The house link goes only through data_object rows with that fk_server_id, so presets
		// whose camera row is already gone are not matched.
		db.delete(TABLE, "camera_id IN (SELECT id FROM data_object WHERE fk_server_id = ?)",
				new String[] { String.valueOf(serverId) });
	}
}
