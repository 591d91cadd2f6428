/*
 * Declares the operations that add, remove and reorder favorites for the current house, together
 * with favorite-list notifications and the subscription of listeners to favorite status.
 */
package com.welvera.android.domovea.services.favorites;

import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.connector.FavoriteListener;
import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.SubsetListenerManager;
import com.welvera.android.domovea.services.status.AbstractFavoriteObject;

public interface FavoriteService extends FavoriteListener,SubsetListenerManager<Void,AbstractFavoriteObject> {
	void addFavorite(DataObject dataObject) throws NotConnectedException;
	
	void removeFavorite(DataObject dataObject) throws NotConnectedException;
	
	/**
	 * In the implementation here, origin and destination are treated as 1-based positions.
	 */
	void changePosition(DataObject dataObject,int origin,int destination) throws NotConnectedException;
}
