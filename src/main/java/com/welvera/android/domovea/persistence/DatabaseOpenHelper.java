/*
 * Creates and upgrades the app's SQLite database through Android's SQLiteOpenHelper, which calls
 * onCreate for a database that has no schema yet and onUpgrade when the stored version is lower
 * than VERSION. onCreate builds all eleven tables at the version 6 layout in one pass, then adds
 * each table's indexes from the CREATE_INDEXES lists held by the DAO table classes. onUpgrade
 * instead chains step migrations from the stored version up to the new one, so an old database
 * passes through every intermediate schema in order. Each of the five migration steps first nulls
 * house_configuration_version on all server rows before changing the schema.
 */
package com.welvera.android.domovea.persistence;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welvera.android.domovea.persistence.dao.ConfigurationApplicationTable;
import com.welvera.android.domovea.persistence.dao.DataObjectTable;
import com.welvera.android.domovea.persistence.dao.GroupChildTable;
import com.welvera.android.domovea.persistence.dao.MeasureEnergyHistoryTable;
import com.welvera.android.domovea.persistence.dao.MeasureHistoryTable;
import com.welvera.android.domovea.persistence.dao.PresetTable;
import com.welvera.android.domovea.persistence.dao.ProfilePropertiesTable;
import com.welvera.android.domovea.persistence.dao.ServerTable;
import com.welvera.android.domovea.persistence.dao.SubscriptionHistoryTable;
import com.welvera.android.domovea.persistence.dao.TariffTable;
import com.welvera.android.domovea.persistence.dao.UserTable;

import java.util.List;

public class DatabaseOpenHelper extends SQLiteOpenHelper {

	/**
	 * File name of the database; opening under another name gives a new empty database that goes
	 * through onCreate.
	 */
	private static final String NAME = "DomoveaDB";
	/**
	 * SQLiteOpenHelper compares this with the version stored in the database file. Raising it
	 * needs a new migration step, a matching guard in onUpgrade and the same change in onCreate,
	 * because fresh installs never run the migrations. A lower value goes to onDowngrade, whose
	 * default implementation throws.
	 */
	private static final int VERSION = 6;

	public DatabaseOpenHelper(Context context) {
		// The null factory makes queries return the platform's default cursors.
		super(context, NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// onCreate must produce the same tables, columns and indexes as running every migration
		// from version 1, since new installs only take this path. SQLite ignores declared type
		// names beyond their affinity: TIMESTAMP columns get NUMERIC affinity, so millisecond
		// longs such as those from DbUtils.parseDate are kept as integers.
		db.execSQL("CREATE TABLE configuration_application (last_local_server INTEGER, last_distant_server INTEGER, favorite_server INTEGER, id INTEGER PRIMARY KEY, language TEXT, preferred_font_size INTEGER, server_switch_mode INTEGER, sorting_mode INTEGER, theme_name TEXT, search_filter INTEGER)");
		// Under SQLite's affinity rules the declared type NONE gets NUMERIC affinity, but byte
		// arrays such as those from DbUtils.serialize are stored as BLOBs unchanged.
		db.execSQL("CREATE TABLE data_object (fk_server_id INTEGER, id INTEGER PRIMARY KEY, cam_still_image_stream TEXT, cam_pulse_button_urn TEXT, cam_mjpeg_stream TEXT, cam_media_type TEXT, cam_light_urn TEXT, cam_jump_delay NUMERIC, cam_is_zoom NUMERIC, cam_is_tilt NUMERIC, cam_is_preset_enabled NUMERIC, cam_is_pan NUMERIC, cam_is_door_open NUMERIC, cam_display_pulse_button NUMERIC, cam_display_light_button NUMERIC, cam_camera_password TEXT, cam_camera_login TEXT, cam_bell_urn TEXT, dev_urn TEXT, dev_metadata NONE, dev_is_excluded_from_group_commands NUMERIC, rights INTEGER, object_name TEXT, object_normalized_name TEXT, icon_path TEXT, is_visible NUMERIC, object_description TEXT, object_id TEXT, object_type INTEGER, data_object_type INTEGER, menu_order INTEGER, menu_rank INTEGER, camera_order INTEGER, sequence_order INTEGER, device_order INTEGER, unique_id TEXT, group_custom_order TEXT)");
		// Besides the rowid this table declares no key, so this statement alone does not stop the
		// same parent and child pair from being stored twice.
		db.execSQL("CREATE TABLE group_child (data_object_id INTEGER, parent_id INTEGER, child_order INTEGER)");
		db.execSQL("CREATE TABLE preset (camera_id INTEGER, id INTEGER PRIMARY KEY, preset_id INTEGER, preset_name TEXT, preview_path TEXT, rank INTEGER)");
		db.execSQL("CREATE TABLE server (default_group INTEGER, root_group INTEGER, favorite_root INTEGER, house_status INTEGER, temperature_sensor INTEGER, default_thermostat INTEGER, id INTEGER PRIMARY KEY, camera_url TEXT, currency_symbol TEXT, first_connection_date TIMESTAMP, friendly_name TEXT, host_name TEXT, house_configuration_version TEXT, is_local_server NUMERIC, is_online NUMERIC, last_connection_date TIMESTAMP, last_data_update TIMESTAMP, latitude TEXT, longitude TEXT, netbios_name TEXT, ordering INTEGER, remote_access NUMERIC, server_date TIMESTAMP, server_guid TEXT, server_urn TEXT, server_version INTEGER, web_service_version TEXT, search_filter INTEGER, fk_user INTEGER, summer_year_1 TEXT, summer_start_date_1 TIMESTAMP, summer_end_date_1 TIMESTAMP, summer_delta_1 INTEGER, summer_year_2 TEXT, summer_start_date_2 TIMESTAMP, summer_end_date_2 TIMESTAMP, summer_delta_2 INTEGER, profile_id INTEGER, os TEXT, custom_config_version TEXT, tariff_version TEXT, default_weatherstation INTEGER, measure_version TEXT)");
		db.execSQL("CREATE TABLE user (last_connected_server INTEGER, id INTEGER PRIMARY KEY, auto_connection NUMERIC, is_valid NUMERIC, last_connection_date TIMESTAMP, save_password NUMERIC, user_mail TEXT, user_name TEXT, user_password TEXT)");
		// One row per device property and day, with 24 hourly values h0 to h23 and per-hour _min
		// and _max columns. DbUtils.getHourValue reads hN first and falls back to the hN_min and
		// hN_max pair only when hN is NULL. migrate3to4 and migrate4to5 repeat this statement, and
		// they must stay identical to it.
		db.execSQL("CREATE TABLE measure_history (id INTEGER PRIMARY KEY, fk_server_id INTEGER, device_urn TEXT, device_property_id INTEGER, device_property_type INTEGER, year INTEGER, month INTEGER,day INTEGER,min REAL,max REAL,h0 REAL,h1 REAL,h2 REAL,h3 REAL,h4 REAL,h5 REAL,h6 REAL,h7 REAL,h8 REAL,h9 REAL,h10 REAL,h11 REAL,h12 REAL,h13 REAL,h14 REAL,h15 REAL,h16 REAL,h17 REAL,h18 REAL,h19 REAL,h20 REAL,h21 REAL,h22 REAL,h23 REAL,h0_min REAL,h1_min REAL,h2_min REAL,h3_min REAL,h4_min REAL,h5_min REAL,h6_min REAL,h7_min REAL,h8_min REAL,h9_min REAL,h10_min REAL,h11_min REAL,h12_min REAL,h13_min REAL,h14_min REAL,h15_min REAL,h16_min REAL,h17_min REAL,h18_min REAL,h19_min REAL,h20_min REAL,h21_min REAL,h22_min REAL,h23_min REAL,h0_max REAL,h1_max REAL,h2_max REAL,h3_max REAL,h4_max REAL,h5_max REAL,h6_max REAL,h7_max REAL,h8_max REAL,h9_max REAL,h10_max REAL,h11_max REAL,h12_max REAL,h13_max REAL,h14_max REAL,h15_max REAL,h16_max REAL,h17_max REAL,h18_max REAL,h19_max REAL,h20_max REAL,h21_max REAL,h22_max REAL,h23_max REAL,temporary INTEGER,file_id INTEGER,day_year INTEGER,absolute_day INTEGER)");
		db.execSQL("CREATE TABLE profile_properties (server_id INTEGER, profile_id INTEGER, id INTEGER PRIMARY KEY, key INTEGER, value TEXT)");
		db.execSQL("CREATE TABLE tariff (id INTEGER PRIMARY KEY, tariff_id INTEGER, label TEXT, cost REAL, fk_server_id INTEGER, version TEXT, device_tariff_id INTEGER)");
		db.execSQL("CREATE TABLE subscription (id INTEGER PRIMARY KEY, fk_server_id INTEGER, subscription_type INTEGER, type_id INTEGER, tarif_id INTEGER,tariffYearChanged INTEGER,tariffMonthChanged INTEGER,tariffDayChanged INTEGER,tariffSecondSinceMidnightChanged INTEGER,tariffSecondSinceMidnightEnd INTEGER,cost REAL,day_year INTEGER,subscription_id INTEGER)");
		// Like measure_history but holding hourly consumption h0 to h23 with a matching cost_h0 to
		// cost_h23 column per hour, plus daily totals.
		db.execSQL("CREATE TABLE measure_energy_history (id INTEGER PRIMARY KEY, fk_server_id INTEGER, device_urn TEXT, device_property_id INTEGER, device_property_type INTEGER, year INTEGER, month INTEGER,day INTEGER,h0 REAL,h1 REAL,h2 REAL,h3 REAL,h4 REAL,h5 REAL,h6 REAL,h7 REAL,h8 REAL,h9 REAL,h10 REAL,h11 REAL,h12 REAL,h13 REAL,h14 REAL,h15 REAL,h16 REAL,h17 REAL,h18 REAL,h19 REAL,h20 REAL,h21 REAL,h22 REAL,h23 REAL,cost_h0 REAL,cost_h1 REAL,cost_h2 REAL,cost_h3 REAL,cost_h4 REAL,cost_h5 REAL,cost_h6 REAL,cost_h7 REAL,cost_h8 REAL,cost_h9 REAL,cost_h10 REAL,cost_h11 REAL,cost_h12 REAL,cost_h13 REAL,cost_h14 REAL,cost_h15 REAL,cost_h16 REAL,cost_h17 REAL,cost_h18 REAL,cost_h19 REAL,cost_h20 REAL,cost_h21 REAL,cost_h22 REAL,cost_h23 REAL,cost_per_day REAL,consump_per_day REAL,temporary INTEGER,file_id INTEGER,day_year INTEGER,tariff_id INTEGER,raw_consumption_data NONE,raw_cost_data NONE,absolute_day INTEGER)");

		// Indexes come after every table exists, because the DAO index statements refer to these
		// tables and columns by name.
		execMultiSQL(ConfigurationApplicationTable.CREATE_INDEXES, db);
		execMultiSQL(DataObjectTable.CREATE_INDEXES, db);
		execMultiSQL(GroupChildTable.CREATE_INDEXES, db);
		execMultiSQL(PresetTable.CREATE_INDEXES, db);
		execMultiSQL(ServerTable.CREATE_INDEXES, db);
		execMultiSQL(UserTable.CREATE_INDEXES, db);
		execMultiSQL(MeasureHistoryTable.CREATE_INDEXES, db);
		execMultiSQL(ProfilePropertiesTable.CREATE_INDEXES, db);
		execMultiSQL(TariffTable.CREATE_INDEXES, db);
		execMultiSQL(SubscriptionHistoryTable.CREATE_INDEXES, db);
		execMultiSQL(MeasureEnergyHistoryTable.CREATE_INDEXES, db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The guards are separate ifs, not else-ifs, so all needed steps run in ascending order.
		// With oldVersion 3 and newVersion 6, the first two guards fail and migrate3to4,
		// migrate4to5 and migrate5to6 run in turn, each relying on tables or columns added by the
		// step before. SQLiteOpenHelper runs onUpgrade inside one transaction, so a throwing
		// statement rolls back the whole upgrade and the stored version stays unchanged.
		if(oldVersion <= 1 && newVersion > 1){
			migrate1to2(db);
		}
		if(oldVersion <= 2 && newVersion > 2){
			migrate2to3(db);
		}	
		if(oldVersion <= 3 && newVersion > 3){
			migrate3to4(db);
		}	
		if(oldVersion <= 4 && newVersion > 4){
			migrate4to5(db);
		}
		if(oldVersion <= 5 && newVersion > 5){
			migrate5to6(db);
		}
	}

	private void migrate1to2(SQLiteDatabase db) {
		// The UPDATE comes first and only touches house_configuration_version, which already
		// exists in version 1 databases.
		db.execSQL(forceConfigurationReloadRequest());
		// ALTER TABLE ADD COLUMN fails if the column already exists, so each step must run at most
		// once per database, which the version guards in onUpgrade ensure.
		db.execSQL("ALTER TABLE server ADD COLUMN server_urn TEXT");
	}

	/**
	 * memo summer time GMT
	 * 
	 * @param db
	 */
	private void migrate2to3(SQLiteDatabase db) {
		db.execSQL(forceConfigurationReloadRequest());
		// Two groups of four columns, suffixed _1 and _2, with the same year, start, end and delta
		// layout.
		db.execSQL("ALTER TABLE server ADD COLUMN summer_year_1 TEXT");
		db.execSQL("ALTER TABLE server ADD COLUMN summer_start_date_1 TIMESTAMP");
		db.execSQL("ALTER TABLE server ADD COLUMN summer_end_date_1 TIMESTAMP");
		db.execSQL("ALTER TABLE server ADD COLUMN summer_delta_1 INTEGER");
		db.execSQL("ALTER TABLE server ADD COLUMN summer_year_2 TEXT");
		db.execSQL("ALTER TABLE server ADD COLUMN summer_start_date_2 TIMESTAMP");
		db.execSQL("ALTER TABLE server ADD COLUMN summer_end_date_2 TIMESTAMP");
		db.execSQL("ALTER TABLE server ADD COLUMN summer_delta_2 INTEGER");
	}	
	
	private void migrate3to4(SQLiteDatabase db) {
		db.execSQL(forceConfigurationReloadRequest());
		db.execSQL("ALTER TABLE data_object ADD COLUMN menu_rank INTEGER");
		db.execSQL("ALTER TABLE data_object ADD COLUMN menu_order INTEGER");		
		
		// measure_history first appears here. The plain CREATE TABLE has no IF NOT EXISTS, so it
		// relies on a version 3 or older database not having the table.
		db.execSQL("CREATE TABLE measure_history (id INTEGER PRIMARY KEY, fk_server_id INTEGER, device_urn TEXT, device_property_id INTEGER, device_property_type INTEGER, year INTEGER, month INTEGER,day INTEGER,min REAL,max REAL,h0 REAL,h1 REAL,h2 REAL,h3 REAL,h4 REAL,h5 REAL,h6 REAL,h7 REAL,h8 REAL,h9 REAL,h10 REAL,h11 REAL,h12 REAL,h13 REAL,h14 REAL,h15 REAL,h16 REAL,h17 REAL,h18 REAL,h19 REAL,h20 REAL,h21 REAL,h22 REAL,h23 REAL,h0_min REAL,h1_min REAL,h2_min REAL,h3_min REAL,h4_min REAL,h5_min REAL,h6_min REAL,h7_min REAL,h8_min REAL,h9_min REAL,h10_min REAL,h11_min REAL,h12_min REAL,h13_min REAL,h14_min REAL,h15_min REAL,h16_min REAL,h17_min REAL,h18_min REAL,h19_min REAL,h20_min REAL,h21_min REAL,h22_min REAL,h23_min REAL,h0_max REAL,h1_max REAL,h2_max REAL,h3_max REAL,h4_max REAL,h5_max REAL,h6_max REAL,h7_max REAL,h8_max REAL,h9_max REAL,h10_max REAL,h11_max REAL,h12_max REAL,h13_max REAL,h14_max REAL,h15_max REAL,h16_max REAL,h17_max REAL,h18_max REAL,h19_max REAL,h20_max REAL,h21_max REAL,h22_max REAL,h23_max REAL,temporary INTEGER,file_id INTEGER,day_year INTEGER,absolute_day INTEGER)");
		execMultiSQL(MeasureHistoryTable.CREATE_INDEXES, db);
	}
	
	private void migrate4to5(SQLiteDatabase db) {
		db.execSQL(forceConfigurationReloadRequest());
		db.execSQL("ALTER TABLE data_object ADD COLUMN camera_order INTEGER");
		db.execSQL("ALTER TABLE data_object ADD COLUMN device_order INTEGER");		
		db.execSQL("ALTER TABLE data_object ADD COLUMN sequence_order INTEGER");
		
		// Indexes are dropped, then the table, then both are recreated, so every measure_history
		// row stored under version 4 is discarded in this step.
		execMultiSQL(MeasureHistoryTable.DROP_INDEXES, db);
		db.execSQL("DROP TABLE IF EXISTS measure_history");		
		db.execSQL("CREATE TABLE measure_history (id INTEGER PRIMARY KEY, fk_server_id INTEGER, device_urn TEXT, device_property_id INTEGER, device_property_type INTEGER, year INTEGER, month INTEGER,day INTEGER,min REAL,max REAL,h0 REAL,h1 REAL,h2 REAL,h3 REAL,h4 REAL,h5 REAL,h6 REAL,h7 REAL,h8 REAL,h9 REAL,h10 REAL,h11 REAL,h12 REAL,h13 REAL,h14 REAL,h15 REAL,h16 REAL,h17 REAL,h18 REAL,h19 REAL,h20 REAL,h21 REAL,h22 REAL,h23 REAL,h0_min REAL,h1_min REAL,h2_min REAL,h3_min REAL,h4_min REAL,h5_min REAL,h6_min REAL,h7_min REAL,h8_min REAL,h9_min REAL,h10_min REAL,h11_min REAL,h12_min REAL,h13_min REAL,h14_min REAL,h15_min REAL,h16_min REAL,h17_min REAL,h18_min REAL,h19_min REAL,h20_min REAL,h21_min REAL,h22_min REAL,h23_min REAL,h0_max REAL,h1_max REAL,h2_max REAL,h3_max REAL,h4_max REAL,h5_max REAL,h6_max REAL,h7_max REAL,h8_max REAL,h9_max REAL,h10_max REAL,h11_max REAL,h12_max REAL,h13_max REAL,h14_max REAL,h15_max REAL,h16_max REAL,h17_max REAL,h18_max REAL,h19_max REAL,h20_max REAL,h21_max REAL,h22_max REAL,h23_max REAL,temporary INTEGER,file_id INTEGER,day_year INTEGER,absolute_day INTEGER)");
		execMultiSQL(MeasureHistoryTable.CREATE_INDEXES, db);
		// server gains profile_id, matching the new profile_properties table created at the end of
		// this step.
		db.execSQL("ALTER TABLE server ADD COLUMN profile_id INTEGER");
		
		db.execSQL("ALTER TABLE data_object ADD COLUMN unique_id TEXT");
		db.execSQL("ALTER TABLE data_object ADD COLUMN group_custom_order INTEGER");
		
		// Created with profile_id already present, so the hasColumn check in migrate5to6 finds it
		// on databases upgraded through this step.
		db.execSQL("CREATE TABLE profile_properties (server_id INTEGER, profile_id INTEGER, id INTEGER PRIMARY KEY, key INTEGER, value TEXT)");
	}
	
	private void migrate5to6(SQLiteDatabase db) {
		// Adds five server columns, three new tables each followed by its indexes, and then brings
		// measure_history and profile_properties up to the version 6 layout.
		db.execSQL(forceConfigurationReloadRequest());
		
		db.execSQL("ALTER TABLE server ADD COLUMN os TEXT");
		db.execSQL("ALTER TABLE server ADD COLUMN custom_config_version TEXT");
		db.execSQL("ALTER TABLE server ADD COLUMN tariff_version TEXT");
		db.execSQL("ALTER TABLE server ADD COLUMN default_weatherstation TEXT");		
		db.execSQL("ALTER TABLE server ADD COLUMN measure_version TEXT");
		db.execSQL("CREATE TABLE tariff (id INTEGER PRIMARY KEY, tariff_id INTEGER, label TEXT, cost REAL, fk_server_id INTEGER, version TEXT, device_tariff_id INTEGER)");
		execMultiSQL(TariffTable.CREATE_INDEXES, db);
		db.execSQL("CREATE TABLE subscription (id INTEGER PRIMARY KEY, fk_server_id INTEGER, subscription_type INTEGER, type_id INTEGER, tarif_id INTEGER,tariffYearChanged INTEGER,tariffMonthChanged INTEGER,tariffDayChanged INTEGER,tariffSecondSinceMidnightChanged INTEGER,tariffSecondSinceMidnightEnd INTEGER,cost REAL,day_year INTEGER,subscription_id INTEGER)");
		execMultiSQL(SubscriptionHistoryTable.CREATE_INDEXES, db);
		db.execSQL("CREATE TABLE measure_energy_history (id INTEGER PRIMARY KEY, fk_server_id INTEGER, device_urn TEXT, device_property_id INTEGER, device_property_type INTEGER, year INTEGER, month INTEGER,day INTEGER,h0 REAL,h1 REAL,h2 REAL,h3 REAL,h4 REAL,h5 REAL,h6 REAL,h7 REAL,h8 REAL,h9 REAL,h10 REAL,h11 REAL,h12 REAL,h13 REAL,h14 REAL,h15 REAL,h16 REAL,h17 REAL,h18 REAL,h19 REAL,h20 REAL,h21 REAL,h22 REAL,h23 REAL,cost_h0 REAL,cost_h1 REAL,cost_h2 REAL,cost_h3 REAL,cost_h4 REAL,cost_h5 REAL,cost_h6 REAL,cost_h7 REAL,cost_h8 REAL,cost_h9 REAL,cost_h10 REAL,cost_h11 REAL,cost_h12 REAL,cost_h13 REAL,cost_h14 REAL,cost_h15 REAL,cost_h16 REAL,cost_h17 REAL,cost_h18 REAL,cost_h19 REAL,cost_h20 REAL,cost_h21 REAL,cost_h22 REAL,cost_h23 REAL,cost_per_day REAL,consump_per_day REAL,temporary INTEGER,file_id INTEGER,day_year INTEGER,tariff_id INTEGER,raw_consumption_data NONE,raw_cost_data NONE,absolute_day INTEGER)");
		execMultiSQL(MeasureEnergyHistoryTable.CREATE_INDEXES, db);

		// The check keeps the step from failing with a duplicate column: measure_history recreated
		// in migrate4to5 already has absolute_day, and ALTER TABLE ADD COLUMN would throw on it.
		if (!hasColumn(db, "measure_history", "absolute_day")) {
			db.execSQL("ALTER TABLE measure_history ADD COLUMN absolute_day INTEGER");
		}
		// Dropping and recreating rebuilds the measure_history indexes from MeasureHistoryTable's
		// current lists once absolute_day is sure to exist.
		execMultiSQL(MeasureHistoryTable.DROP_INDEXES, db);
		execMultiSQL(MeasureHistoryTable.CREATE_INDEXES, db);
		
		// Same guard as for absolute_day; profile_properties from migrate4to5 already has
		// profile_id, so the ALTER only runs when it is missing.
		if (!hasColumn(db, "profile_properties", "profile_id")) {
			db.execSQL("ALTER TABLE profile_properties ADD COLUMN profile_id TEXT");
		}
		// A null where clause deletes every row of profile_properties; the returned row count is
		// not used.
		db.delete("profile_properties", null, null);
	}
	
	private String forceConfigurationReloadRequest() {
		// The statement has no WHERE clause, so it affects every server row, and it is the first
		// statement of all five migration steps.
		return "UPDATE server SET house_configuration_version = null";
	}

	private boolean hasColumn(SQLiteDatabase db, String table, String column) {
		// LIMIT 0 returns no rows, but the cursor still carries the table's column names, which is
		// all getColumnIndex needs. The table name is joined into the SQL text, so callers pass
		// only fixed table names, as both call sites in migrate5to6 do.
		Cursor cursor = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
		try {
			// getColumnIndex returns -1 when the column is absent. The finally block closes the
			// cursor after the result has been computed.
			return cursor.getColumnIndex(column) != -1;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Exécution des requêtes multiples.
	 * 
	 * @param requestList
	 *            la liste de requêtes à exécuter
	 * @param db
	 *            la base de données sur laquelle les requêtes sont <br/>
	 *            exécutées.
	 */
	private void execMultiSQL(List<String> requestList, SQLiteDatabase db) {
		// Statements run in list order, and an empty list runs nothing. The first statement that
		// throws stops the loop and the exception leaves onCreate or onUpgrade, which rolls back
		// that call's transaction.
		for (String request : requestList) {
			db.execSQL(request);
		}
	}

}
