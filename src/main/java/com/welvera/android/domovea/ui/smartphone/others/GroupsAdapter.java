/*
 * Feeds an ExpandableListView with objects bucketed by the upper-cased first letter of their
 * normalized name, one header per letter in sorted order. It also serves as the list's child-click
 * listener and its fast-scroll section indexer. The constructor builds the letter map once, and
 * the header array is taken from the same map, which keeps section indices aligned with group
 * positions. A child click opens DevicesActivity for that Group and finishes the host activity.
 * When group protection is enabled in settings, a ProtectionCodeFragment must accept the code
 * first.
 */
package com.welvera.android.domovea.ui.smartphone.others;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.bo.Group;
import com.welvera.android.domovea.services.settings.SettingsService;
import com.welvera.android.domovea.ui.common.settings.ProtectionCodeFragment;
import com.welvera.android.domovea.ui.common.support.tools.IntentHelper;
import com.welvera.android.domovea.ui.smartphone.devices.DevicesActivity;
import com.welvera.android.domovea.utils.text.TextHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class GroupsAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnChildClickListener, SectionIndexer
{
	private static final String TAG = GroupsAdapter.class.getSimpleName();

	protected Context ctx;
	protected LayoutInflater inflater;
	private final Activity activity;
	
	/**
	 * Maps each letter to its bucket; as a TreeMap, its values iterate in ascending letter order,
	 * and that order defines the group positions.
	 */
	private final Map<Character, List<DataObject>> orderedData;
	private final Object[] sections;

	private String parentName;

	/**
	 * Non-null only while group protection is enabled and not yet passed; only whether it is null
	 * is checked here.
	 */
	private List<String> authorizedGroupList = null;
	
	public GroupsAdapter( final Context context,
                          final List<DataObject> data,
                          String parentName,
                          Activity activity,
                          SettingsService settingsService)
	{
		this.ctx = context;
		this.parentName = parentName;
		this.activity = activity;
		orderedData = groupByFirstLetter(data);
		sections = orderedData.keySet().toArray();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (settingsService.isProtectGroupEnabled())
		{
			authorizedGroupList = settingsService.getAuthorizeGroupList();
		}
	}

	/**
	 * Each object name must normalize to at least one character, because charAt(0) is read.
	 * Example: if the normalized names start with c, C and s, the result has bucket 'C' holding
	 * the first two in input order and bucket 'S' holding the last.
	 */
	private Map<Character, List<DataObject>> groupByFirstLetter(List<DataObject> data)
	{
		// les items seront classés par première lettre
		Map<Character, List<DataObject>> newData = new TreeMap<Character, List<DataObject>>();
		
		for (DataObject dataObject : data)
		{
			Character firstLetter = TextHelper.normalize(dataObject.objectName).toUpperCase().charAt(0);
			if (newData.containsKey(firstLetter))
			{
				newData.get(firstLetter).add(dataObject);
			}
			else
			{
				// nouvelle lettre, on crée une sous liste
				ListWithFirstLetter<DataObject> newList = new ListWithFirstLetter<DataObject>();
				newList.firstLetter = firstLetter;
				newList.add(dataObject);
				newData.put(firstLetter, newList);
			}
		}
		return newData;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		List<String> names = (List<String>) getGroup( groupPosition );
		return names.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		// Ids are just positions, consistent with hasStableIds returning false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View view, ViewGroup parent)
	{
		ChildViewHolder viewHolder = null;
		// Row views are recycled: a new row is inflated and its TextView cached in a holder tag
		// only when no old view is offered.
		if (view == null)
		{
			view = inflater.inflate(R.layout.smartphone_others_groups_list_item, null);
			viewHolder = new ChildViewHolder();
			viewHolder.text = (TextView) view.findViewById( android.R.id.text1 );
			view.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ChildViewHolder) view.getTag();
		}
		
		Group group = (Group)getChild(groupPosition, childPosition);
      	viewHolder.text.setText(group.objectName);
		
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		List<String> names = (List<String>)getGroup( groupPosition );
		return names.size();
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		int pos = 0;
		List<DataObject> list = null;
		// Walks the map values in key order up to the requested index, so each call is linear in
		// the number of letters; an index past the end yields null.
		for (Iterator<List<DataObject>> iterator = orderedData.values().iterator(); iterator.hasNext(); pos++)
		{
			list = iterator.next();
			if (pos == groupPosition)
				return list;
		}
		return null;
	}

	@Override
	public int getGroupCount()
	{
		return orderedData.size();
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent)
	{
		GroupViewHolder viewHolder = null;
		if (view == null)
		{
			view = inflater.inflate(R.layout.smartphone_others_groups_list_group, null);
			viewHolder = new GroupViewHolder();
			viewHolder.text = (TextView) view.findViewById( android.R.id.text1 );
			view.setTag(viewHolder);
		}
		else
		{
			viewHolder = (GroupViewHolder) view.getTag();
		}
		
		// The header text comes from the letter stored on the bucket itself.
		ListWithFirstLetter list = (ListWithFirstLetter<DataObject>)getGroup(groupPosition);
		viewHolder.text.setText(String.valueOf(list.firstLetter));
		return view;
	}

	@Override
	public boolean hasStableIds()
	{
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
	{
		final Group group = (Group)getChild(groupPosition, childPosition);
		if (group == null)
			throw new IllegalStateException("Group is null. We call DevicesActivity with a null value in DataObject extra");
		
		// When protection applies, navigation waits for the correct code. Clearing the list
		// afterwards means later clicks through this adapter go straight to the group.
		if (authorizedGroupList != null)
		{
			// groupe protégé.
			final ProtectionCodeFragment protectionFragment = ProtectionCodeFragment.newInstance();
			protectionFragment.setController(new ProtectionCodeFragment.Controller()
			{
				@Override
				public void onPopupShown()
				{
				}
				
				@Override
				public void onPopupClosed()
				{
				}
				
				@Override
				public void onCorrectCodeTyped()
				{
					authorizedGroupList = null; // on n'a plus besoin de la liste
					protectionFragment.dismiss();
					
					gotoGroup(group);
				}
			});
			// The host activity must be a FragmentActivity so the dialog can use its support
			// fragment manager.
			protectionFragment.show(((FragmentActivity)activity).getSupportFragmentManager(), "ProtectionCode");
		}
		else
		{
			gotoGroup(group);
		}
		return true;
	}
	
	/**
	 * Passes parentName, and the Group under the "DataObject" extra, to IntentHelper for
	 * DevicesActivity, then finishes the host so it does not stay behind the device screen.
	 */
	private void gotoGroup(final Group group)
	{
		// on lance l'activity devices
		IntentHelper.goToActivity( ctx, DevicesActivity.class, parentName, new IntentHelper.IntentPutExtra() {
			@Override
			public void putExtra( Intent intent )
			{
				intent.putExtra( "DataObject", group );
			}
		} );
		
		activity.finish();
	}
	
	
	/**
	 * A bucket list that carries its own letter, so a header can be labelled from getGroup alone.
	 */
	public class ListWithFirstLetter<T> extends ArrayList<T>
	{
		public Character firstLetter;
	}

	public class ChildViewHolder
	{	
		public TextView text;
	}
	
	public class GroupViewHolder
	{
		public TextView text;
	}

	@Override
	public int getPositionForSection(int section)
	{
        // Clamps the requested section into range; for example, with 3 letters, 5 becomes 2 and -1
        // becomes 0. Sections map one-to-one onto group positions.
        if (section < 0) 
        {
           section = 0;
        }
        if (section >= sections.length) 
        {
           section = sections.length - 1;
        }
        return section;
	}

	@Override
	public int getSectionForPosition(int position)
	{
		return position;
	}

	@Override
	public Object[] getSections()
	{
		return sections;
	}

}
