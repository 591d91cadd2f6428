/*
 * Lists the groups for the default-group choice. The root group comes first if getAllRankedGroup
 * does not include it, then each ranked group follows with one INDENT per rank. The row whose id
 * equals getDefaultGroupId is checked, and saveChoice stores the picked id. A
 * NotConnectedException is logged, and the rows built before it are kept.
 */
package com.welvera.android.domovea.ui.common.settings;

import android.util.Log;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Group;
import com.welvera.android.domovea.bo.RankedObject;
import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.items.ItemsService;
import com.welvera.android.domovea.services.settings.SettingsService;
import com.welvera.android.domovea.ui.common.settings.CheckableAdapter.CheckableViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses the group the devices screens open on: the house's groups, indented by depth.
 */
public class DefaultGroupFragment extends AbstractChoiceSettingsFragment {

	private static final String TAG = DefaultGroupFragment.class.getSimpleName();
	/**
	 * One indent per rank. For example, rank 2 "Kitchen" becomes eight spaces followed by
	 * "Kitchen".
	 */
	private static final String INDENT = "    ";

	@Override
	protected List<CheckableViewModel> buildViewModels() {
		List<CheckableViewModel> viewModels = new ArrayList<CheckableViewModel>();
		ItemsService itemsService = manager.getBusinessService(ItemsService.class);
		SettingsService settingsService = manager.getBusinessService(SettingsService.class);
		try {
			Integer defaultGroupId = settingsService.getDefaultGroupId();
			Group root = itemsService.getRootGroup();
			List<RankedObject<Group>> rankedGroups = itemsService.getAllRankedGroup();
			boolean rootListed = false;
			// Only checks whether the root is already among the ranked groups.
			for (RankedObject<Group> ranked : rankedGroups) {
				if (root != null && root.id != null && root.id.equals(ranked.object.id)) {
					rootListed = true;
				}
			}
			if (root != null && !rootListed) {
				// An unlisted root is added with no indent, ahead of the ranked groups.
				viewModels.add(new CheckableViewModel(root.id, root.objectName, root.id.equals(defaultGroupId)));
			}
			for (RankedObject<Group> ranked : rankedGroups) {
				Group group = ranked.object;
				StringBuilder name = new StringBuilder();
				for (int i = 0; i < ranked.rank; i++) {
					name.append(INDENT);
				}
				name.append(group.objectName);
				// A null default id matches no row, so nothing is checked.
				viewModels.add(new CheckableViewModel(group.id, name.toString(), group.id.equals(defaultGroupId)));
			}
		} catch (NotConnectedException e) {
			Log.w(TAG, "NotConnected exception ignored", e);
		}
		return viewModels;
	}

	@Override
	protected void saveChoice(int id) {
		try {
			// A NotConnectedException is logged and the choice is not stored.
			manager.getBusinessService(SettingsService.class).setDefaultGroupId(id);
		} catch (NotConnectedException e) {
			Log.w(TAG, "NotConnected exception ignored", e);
		}
	}

	@Override
	protected int getEmptyTextResource() {
		return R.string.settings_no_group;
	}
}
