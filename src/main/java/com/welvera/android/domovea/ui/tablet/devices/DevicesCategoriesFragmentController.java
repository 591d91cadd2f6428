/*
 * Lets the categories popup read the current selection, which may be null, and report a new
 * selection, sent as null when empty.
 */
package com.welvera.android.domovea.ui.tablet.devices;

import com.welvera.android.domovea.connector.common.CategoryEnum;

import java.util.List;

public interface DevicesCategoriesFragmentController extends DomoveaTabletActionBarPopupFragmentController {
	List<CategoryEnum> getCategories();

	void onSelectedCategoriesChanged(List<CategoryEnum> categories);
}
