/*
 * Creates the ModelViewBuilder for a data object, given the groups that directly contain it.
 */
package com.welvera.android.domovea.ui.common.devices.viewmodel;

import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.bo.Group;
import com.welvera.android.domovea.ui.common.favorites.SwipeAction;

import java.util.List;

public interface ViewBuilderFactory {

	public ModelViewBuilder createModelViewBuilder(DataObject dataObject, List<Group> directParents, Runnable runToDetail, SwipeAction
			runSwipeAction);

	/**
	 * Overload that takes no detail or swipe callbacks.
	 */
	public ModelViewBuilder createModelViewBuilder(DataObject dataObject, List<Group> directParents);
}
