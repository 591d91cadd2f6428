package com.welvera.android.domovea.bo;

import com.welvera.android.domovea.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.connector.data.BaseIdentifier;

/**
 * One entry of the favourite list the server sends: the object's identifier and its position in
 * the list.
 */
public class FavoriteIdentifier extends BaseIdentifier {

	/** Position of the favourite, from 0. */
	public int order;

	public FavoriteIdentifier() {
	}

	public FavoriteIdentifier(String identifier, ItemTypeEnum itemType, int order) {
		super(identifier, itemType);
		this.order = order;
	}

	@Override
	public int hashCode() {
		return 31 * super.hashCode() + order;
	}

	@Override
	public boolean equals(Object obj) {
		return super.equals(obj) && order == ((FavoriteIdentifier) obj).order;
	}
}
