/*
 * Add-favorites screen variant that asks for eligible favorites with the first flag false and the
 * second flag true for the default group, and turns fast scrolling on.
 */
package com.welvera.android.domovea.ui.common.favorites;

import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.items.ItemsService;

import java.util.List;

public class AddAllFavoritesFragment extends AbstractAddFavoritesFragment {
	@Override
	protected List<DataObject> getItems(ItemsService itemsService, int defaultGroupId) throws NotConnectedException {
		return itemsService.getEligibleFavorites(false, true, defaultGroupId);
	}

	@Override
	protected boolean isFastScrollEnable() {
		return true;
	}
}
