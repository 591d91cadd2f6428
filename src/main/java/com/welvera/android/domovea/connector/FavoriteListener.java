package com.welvera.android.domovea.connector;

import com.welvera.android.domovea.bo.FavoriteIdentifier;

import java.util.List;

/**
 * Receives the favourite list kept on the server (the favourite service).
 */
public interface FavoriteListener {

	/** The server's favourite list changed; favoriteList is the whole new list. */
	void fireFavoriteListUpdated(List<FavoriteIdentifier> favoriteList);

	/** Identifier of the favourite group on the server, null when unknown. */
	Integer getFavoriteId();
}
