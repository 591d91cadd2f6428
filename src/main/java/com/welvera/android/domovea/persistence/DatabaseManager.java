package com.welvera.android.domovea.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Owns the single DatabaseOpenHelper of the application and hands out one shared SQLiteDatabase.
 * Every openDatabase must be paired with a closeDatabase (in a finally block): the database is
 * really closed only when the last user closes it.
 */
public class DatabaseManager {

	private static DatabaseManager instance;

	private final DatabaseOpenHelper openHelper;
	private SQLiteDatabase database;
	private int openCounter = 0;

	private DatabaseManager(DatabaseOpenHelper openHelper) {
		this.openHelper = openHelper;
	}

	/**
	 * Creates the manager over a helper built on the application context. Later calls keep the
	 * first instance, so it is safe to call it from every entry point.
	 */
	public static synchronized void initializeInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseManager(new DatabaseOpenHelper(context.getApplicationContext()));
		}
	}

	/**
	 * @throws IllegalStateException if initializeInstance was not called first
	 */
	public static synchronized DatabaseManager getInstance() {
		if (instance == null) {
			throw new IllegalStateException(DatabaseManager.class.getSimpleName()
					+ " is not initialized, call initializeInstance(Context) first");
		}
		return instance;
	}

	/**
	 * Opens the writable database on the first call and counts the users.
	 */
	public synchronized SQLiteDatabase openDatabase() {
		openCounter++;
		if (database == null || !database.isOpen()) {
			database = openHelper.getWritableDatabase();
		}
		return database;
	}

	/**
	 * Closes the database when the last user releases it. An unbalanced call does nothing.
	 */
	public synchronized void closeDatabase() {
		if (openCounter > 0) {
			openCounter--;
			if (openCounter == 0 && database != null) {
				database.close();
				database = null;
			}
		}
	}
}
