/*
 * Shows the ranked group hierarchy in a list fragment. Once the manager is ready, it loads the
 * groups, builds the adapter with the icon helper and the master-detail handler, and applies any
 * selection that arrived earlier. The list scroll state and the selected group are saved with the
 * instance state and restored in the same callback.
 */
package com.welvera.android.domovea.ui.tablet.devices;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Group;
import com.welvera.android.domovea.bo.RankedObject;
import com.welvera.android.domovea.services.items.ItemsService;
import com.welvera.android.domovea.services.settings.SettingsService;
import com.welvera.android.domovea.ui.common.devices.tools.IconUtils;
import com.welvera.android.domovea.ui.common.support.fragment.ImageWorkerDomoveaFragment;

import java.util.List;

public class GroupHierarchyFragment extends ImageWorkerDomoveaFragment {

	private static final String TAG = GroupHierarchyFragment.class.getSimpleName();

	private ListView groupsListView;
	private GroupHierarchyAdapter adapter;

	private IconUtils iconUtils;
	private DevicesMasterDetailHandler devicesMasterDetailHandler;
	/**
	 * Holds a selection requested before the adapter exists, until onManagerReady applies it.
	 */
	private Group selectedGroup;
	private static final String SELECTED_GROUP = "selectedGroup";
	private static final String LIST_STATE_KEY = "listState";

	/**
	 * This class must have a public constructor with no argument, it will used
	 * to restore fragments
	 */
	public GroupHierarchyFragment() {
	}

	/**
	 * Inflates the groups list layout
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated with no parent container.
		return inflater.inflate(R.layout.tablet_devices_groupslistfragment,
				null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The list view is resolved here; onManagerReady attaches the adapter and click listener
		// to this field.
		groupsListView = (ListView) getView().findViewById(R.id.groups_listView);
	}

	@Override
	protected void onManagerReady() {
		// Load all groups and display them
		ItemsService itemsService = manager
				.getBusinessService(ItemsService.class);

		try {
			List<RankedObject<Group>> groups = itemsService.getAllRankedGroup();

			iconUtils = new IconUtils(
					imageWorker,
					resourceWorker,
					resourceIdByNameResolver);

			// The adapter keeps the handler it gets here, so setDevicesMasterDetailHandler must be
			// called before this runs to affect clicks.
			adapter = new GroupHierarchyAdapter(ctx, groups, iconUtils, devicesMasterDetailHandler, groupsListView);

			groupsListView.setAdapter(adapter);
			groupsListView.setOnItemClickListener(adapter);

			// A pending selection is applied without animation.
			if (selectedGroup != null) {
				adapter.setSelectedGroup(selectedGroup, false);
			}

		} catch (Exception e) {
			// Any failure while loading leaves the adapter null. Selection requests then stay
			// pending, and the saved-group branch below is skipped.
			Log.w(TAG, "NotConnected exception ignored", e);
		}
		
		// Restore the list state before selecting the saved group
		if (savedInstanceState != null) {
			Parcelable listState = savedInstanceState.getParcelable(LIST_STATE_KEY);
			if (listState != null) {
				groupsListView.onRestoreInstanceState(listState);
			}
			
			
			SettingsService settingsService = manager.getBusinessService(SettingsService.class);
			List<String> groupIdList = settingsService.getAuthorizeGroupList();
			// The saved group is reselected only when the settings return no authorized group
			// list.
			if (groupIdList == null && adapter != null) {
				Group group = (Group) savedInstanceState.getParcelable(SELECTED_GROUP);
				adapter.setSelectedGroup(group, false);
			}			
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Each value is saved only if its owner exists, since saving can happen before the view or
		// adapter is built.
		if (groupsListView != null) {
			outState.putParcelable(LIST_STATE_KEY, groupsListView.onSaveInstanceState());
		}
		if (adapter !=null) {
			// The stored value may be null when no group was selected.
			outState.putParcelable(SELECTED_GROUP, adapter.getSelectedGroup());
		}
		super.onSaveInstanceState(outState);
	}

	public static GroupHierarchyFragment newInstance() {
		return new GroupHierarchyFragment();
	}

	public void setDevicesMasterDetailHandler(
			DevicesMasterDetailHandler devicesMasterDetailHandler) {
		this.devicesMasterDetailHandler = devicesMasterDetailHandler;
	}
	
	public void setSelectedGroup(Group group) {
		// Before the adapter exists, the request is kept and applied later without animation;
		// afterwards it is applied at once with smooth scrolling.
		if (!isManagerReady() || adapter == null) {
			this.selectedGroup = group;
		} else {
			adapter.setSelectedGroup(group, true);
		}
	}

}
