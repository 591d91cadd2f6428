/*
 * Add-favorites screen variant that asks for eligible favorites with both flags true for the
 * default group, and leaves fast scrolling off.
 */
package com.welvera.android.domovea.ui.common.favorites;

import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.items.ItemsService;

import java.util.List;

public class AddByGroupFavoritesFragment extends AbstractAddFavoritesFragment {
	@Override
	protected List<DataObject> getItems(ItemsService itemsService, int defaultGroupId) throws NotConnectedException {
		return itemsService.getEligibleFavorites(true, true, defaultGroupId);
	}

	@Override
	protected boolean isFastScrollEnable() {
		return false;
	}
}
