/*
 * Once the business-service manager is ready, loads every item of type GROUP in device order,
 * removes the favorites root group, and shows the rest through a GroupsAdapter that also handles
 * child clicks. The host activity's "parentName" extra is passed to the adapter for the onward
 * navigation. All letter groups are expanded up front, and clicks on group headers are consumed so
 * the groups stay expanded.
 */
package com.welvera.android.domovea.ui.smartphone.others;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.bo.Group;
import com.welvera.android.domovea.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.persistence.dao.DeviceOrderType;
import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.items.ItemsService;
import com.welvera.android.domovea.services.settings.SettingsService;
import com.welvera.android.domovea.ui.common.support.fragment.BindedDomoveaFragment;

import java.util.List;

public class NavigateToGroupFragment extends BindedDomoveaFragment
{
	private static final String TAG = NavigateToGroupFragment.class.getSimpleName();

	@Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
	    // Inflate the layout for this fragment
		return inflater.inflate( R.layout.smartphone_others_navigategroupfragment, null );
	}
	
	/**
	 * getView() is used below, so the layout from onCreateView must exist by the time this runs.
	 */
	@Override
	protected void onManagerReady()
	{
		ItemsService itemsService = manager.getBusinessService(ItemsService.class);
		SettingsService settingsService = manager.getBusinessService(SettingsService.class);
		
		//on récupère la liste de tous les groupes
		List<DataObject> groups = itemsService.getListByType( DeviceOrderType.DEVICE, ItemTypeEnum.GROUP );
		
		// On exclut le groupe 'Favoris'
		try
		{
			Group favoriteRoot = itemsService.getFavoriteRoot();
			// Removal relies on the list's equals matching the favorites root; if the root is not
			// in the list, the list is unchanged.
			groups.remove( favoriteRoot );
		}
		catch ( NotConnectedException e )
		{
			// Without a connection the favorites root is unknown, so the full group list is shown
			// rather than failing.
			Log.w( TAG, "NotConnected exception ignored", e );
		}

		//On affiche la liste groups
		final ExpandableListView modifyFavoriteListView = (ExpandableListView) getView().findViewById( R.id.groupsListView );

		String parentName = getActivity().getIntent().getStringExtra( "parentName" );
		GroupsAdapter groupsAdapter = new GroupsAdapter( ctx, groups, parentName, getActivity(), settingsService );
		modifyFavoriteListView.setAdapter( groupsAdapter );
		modifyFavoriteListView.setOnChildClickListener( groupsAdapter );
		
		// on déploie tous les groupes
		for ( int group = 1, count = groupsAdapter.getGroupCount();group <= count;group++ )
		{
			modifyFavoriteListView.expandGroup( group - 1 );
		}
		modifyFavoriteListView.setOnGroupClickListener( new ExpandableListView.OnGroupClickListener()
		{
			@Override
			public boolean onGroupClick( ExpandableListView parent, View v, int groupPosition, long id )
			{
				modifyFavoriteListView.expandGroup(groupPosition);
				return true;// click handled, the group stays expanded
			}
		} );
	}
}
