package com.welvera.android.domovea.connector;

import com.welvera.android.domovea.connector.common.ServerType;
import com.welvera.android.domovea.connector.data.BaseIdentifier;

import java.util.Map;

/**
 * Receives the status events of a connector (the status service).
 */
public interface StatusListener {

	/**
	 * New status of an item.
	 *
	 * @param identifier     the item
	 * @param datas          status values by name, as the server sent them
	 * @param serverType     kind of server that sent them (the names differ between kinds)
	 * @param statusListened true when the item is among the items listened to
	 * @param metadatas      metadata sent with the status by local name, may be null or empty
	 */
	void statusChanged(BaseIdentifier identifier, Map<String, String> datas, ServerType serverType,
			boolean statusListened, Map<String, String> metadatas);

	/** The next occurrences of the sequences changed. */
	void nextSequenceOccurenceChanged();
}
