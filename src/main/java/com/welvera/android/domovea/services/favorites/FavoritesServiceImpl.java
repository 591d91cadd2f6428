/*
 * Keeps the current house's favorites as ordered child rows under the server's favorite root group
 * in the local SQLite database, and relays favorite-list updates to subscribed status listeners.
 * Each write method first checks that a house is selected. It then opens the shared database, runs
 * its GroupChildTable steps in one transaction, and ends the transaction and closes the database
 * in finally. The write methods are synchronized on this instance, while the listener list is
 * guarded by its own lock, so notifications and subscriptions are not held up by that monitor.
 */
package com.welvera.android.domovea.services.favorites;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.bo.FavoriteIdentifier;
import com.welvera.android.domovea.bo.GroupChild;
import com.welvera.android.domovea.bo.Server;
import com.welvera.android.domovea.persistence.DatabaseManager;
import com.welvera.android.domovea.persistence.dao.GroupChildTable;
import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.ServicesContext;
import com.welvera.android.domovea.services.settings.SettingsService;
import com.welvera.android.domovea.services.status.AbstractPropertyObject;
import com.welvera.android.domovea.services.status.StatusSubsetListener;
import com.welvera.android.domovea.services.status.common.FavoriteStatus;

import java.util.ArrayList;
import java.util.List;

public class FavoritesServiceImpl implements FavoriteService {

	private final Context context;

	/**
	 * Replaced wholesale by fireFavoriteListUpdated with the list it receives; nothing here copies
	 * it.
	 */
	private List<FavoriteIdentifier> favoriteIdentifierList = new ArrayList<FavoriteIdentifier>();

	private List<StatusSubsetListener> subsetListeners = new ArrayList<StatusSubsetListener>();

	private Integer remoteFavoriteId;

	public FavoritesServiceImpl(Context context, SettingsService settingsService) {
		this.context = context;
	}

	@Override
	public synchronized void addFavorite(DataObject dataObject) throws NotConnectedException {
		// Without a selected house there is no favorite root to write under, so the call fails
		// with NotConnectedException before the database is opened.
		if (ServicesContext.getInstance().currentHouse == null) {
			throw new NotConnectedException();
		}

		Server currentServer = ServicesContext.getInstance().currentHouse;

		SQLiteDatabase db = null;
		try {

			db = DatabaseManager.getInstance().openDatabase();
			db.beginTransaction();

			// New favorites go to the end: with a current maximum order of 4, the favorite is
			// stored at order 5.
			int order = GroupChildTable.getMaxOrder(db, currentServer.fkFavoriteRoot);

			GroupChildTable.saveGroupChild(db, currentServer.fkFavoriteRoot, dataObject.id, order + 1);

			// endTransaction commits only when the transaction was marked successful; an exception
			// from either table call skips this line, so the insert is rolled back.
			db.setTransactionSuccessful();
		} finally {
			if (db != null) {
				db.endTransaction();
			}
			// closeDatabase runs on every exit path, including when openDatabase itself threw and
			// db stayed null.
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	@Override
	public synchronized void removeFavorite(DataObject dataObject) throws NotConnectedException {
		if (ServicesContext.getInstance().currentHouse == null) {
			throw new NotConnectedException();
		}
		Server currentServer = ServicesContext.getInstance().currentHouse;

		SQLiteDatabase db = null;
		try {

			db = DatabaseManager.getInstance().openDatabase();
			db.beginTransaction();
			// delete groupchild and reorder order position
			GroupChild groupchild = GroupChildTable.getGroupChild(db, currentServer.fkFavoriteRoot, dataObject.id);
			// The row is read before it is deleted so that its order is still known;
			// fillOrderPosition then uses that order to close the gap left in the sequence.
			GroupChildTable.deleteGroupChild(db, currentServer.fkFavoriteRoot, dataObject.id);
			GroupChildTable.fillOrderPosition(db, currentServer.fkFavoriteRoot, groupchild.order);

			db.setTransactionSuccessful();
		} finally {
			if (db != null) {
				db.endTransaction();
			}
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	@Override
	public synchronized void changePosition(DataObject dataObject, int origin, int destination) throws NotConnectedException {
		if (ServicesContext.getInstance().currentHouse == null) {
			throw new NotConnectedException();
		}
		Server currentServer = ServicesContext.getInstance().currentHouse;

		SQLiteDatabase db = null;
		try {

			db = DatabaseManager.getInstance().openDatabase();
			db.beginTransaction();

			// The order matters: the old slot at origin is closed first, then a slot is opened at
			// destination, and only then is the favorite moved into it. Positions start at 1, the
			// stored orders at 0.
			GroupChildTable.fillOrderPosition(db, currentServer.fkFavoriteRoot, origin - 1);
			// Moving a favorite from position 3 to position 1 closes stored slot 2, frees stored
			// slot 0, and then writes the favorite at order 0.
			GroupChildTable.freeOrderPosition(db, currentServer.fkFavoriteRoot, destination - 1);
			GroupChildTable.updatePosition(db, currentServer.fkFavoriteRoot, dataObject.id, destination - 1);

			db.setTransactionSuccessful();
		} finally {
			if (db != null) {
				db.endTransaction();
			}
			DatabaseManager.getInstance().closeDatabase();
		}

	}

	@Override
	public void getAsyncDevicesStatus(List identifiers) {
	}

	@Override
	public AbstractPropertyObject getSyncDeviceStatus(Void identifier) {
		return null;
	}

	@Override
	public void fireFavoriteListUpdated(List<FavoriteIdentifier> favoriteList) {
		this.favoriteIdentifierList = favoriteList;

		// Each listener gets its own FavoriteStatus built over the same list, and the loop holds
		// the listener lock so no subscription can change the list mid-iteration.
		synchronized (subsetListeners) {
			for (StatusSubsetListener listener : subsetListeners) {
				listener.statusChanged(new FavoriteStatus(favoriteList));
			}
		}
	}

	@Override
	public Integer getFavoriteId() {
		return remoteFavoriteId;
	}

	@Override
	public void subcribeToDeviceStatus(StatusSubsetListener listener) {
		// Subscribing shares the lock used while notifying, so a listener added during a
		// notification is only called from the next one.
		synchronized (subsetListeners) {
			subsetListeners.add(listener);
		}
	}

	@Override
	public void unsubscribeToDeviceStatus(StatusSubsetListener listener) {
		synchronized (subsetListeners) {
			// ArrayList.remove drops the first equal entry only, so a listener subscribed twice
			// stays subscribed once after one unsubscribe.
			subsetListeners.remove(listener);
		}
	}
}
