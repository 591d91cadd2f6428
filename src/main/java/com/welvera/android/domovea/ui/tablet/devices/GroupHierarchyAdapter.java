/*
 * Supplies the tablet device screen's group list rows and tracks which group is highlighted. Each
 * row comes from a rank-tagged group: its icon loads asynchronously, its name is shown, and its
 * left padding grows with the rank. A click asks the master-detail handler to show the group. The
 * highlight changes only when setSelectedGroup is called, which also scrolls the list to that
 * group.
 */
package com.welvera.android.domovea.ui.tablet.devices;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Group;
import com.welvera.android.domovea.bo.RankedObject;
import com.welvera.android.domovea.ui.common.devices.tools.IconUtils;
import com.welvera.android.domovea.ui.common.support.adapter.DomoveaAdapter;

import java.util.List;

public class GroupHierarchyAdapter extends DomoveaAdapter implements AdapterView.OnItemClickListener {

	private final List<RankedObject<Group>> groups;
	private final IconUtils iconUtils;
	private final DevicesMasterDetailHandler devicesMasterDetailHandler;
	/**
	 * Drives the row highlight; null means no row is highlighted.
	 */
	private Group selectedGroup;
	/**
	 * Used only to scroll to a newly selected group.
	 */
	private final ListView listView;

	public GroupHierarchyAdapter(Context ctx, List<RankedObject<Group>> groups,
			IconUtils iconUtils, DevicesMasterDetailHandler devicesMasterDetailHandler, ListView listView) {
		super(ctx);

		this.groups = groups;
		this.iconUtils = iconUtils;
		this.devicesMasterDetailHandler = devicesMasterDetailHandler;
		this.listView = listView;

	}

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they do not stay with a group if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		GroupHolder holder;
		// A null convertView means a fresh row; recycled rows reuse the holder stored in their
		// tag.
		if (convertView == null) {
			holder = new GroupHolder();
			convertView = inflater.inflate(R.layout.tablet_devices_group_item,
					parent, false);

			holder.groupIcon = (ImageView) convertView
					.findViewById(R.id.groupIcon);
			holder.groupName = (TextView) convertView
					.findViewById(R.id.groupName);

			// The indent is read once per inflated row. With an indent of 20 px, rank 1 gets 0 px
			// and rank 3 gets 40 px of left padding, and top, right and bottom padding are reset
			// to 0.
			holder.groupRankIndent = ctx.getResources().getDimensionPixelSize(R.dimen.group_rank_indent);

			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}

		RankedObject<Group> rankedObject = groups.get(position);
		Group g = rankedObject.object;
		int rank = rankedObject.rank;

		iconUtils.asyncloadDataObjectIcon(g, holder.groupIcon);

		holder.groupName.setText(g.objectName);

		// Both branches set a background, so a recycled row never keeps an old highlight.
		if (g.equals(selectedGroup)) {
			convertView.setBackgroundResource(R.color.selectionBlue);
		} else {
			convertView.setBackgroundResource(R.color.greyBackground);
		}
		// Indent the item according to its depth in the hierarchy
		convertView.setPadding((rank - 1) * holder.groupRankIndent, 0, 0, 0);

		return convertView;
	}

	/**
	 * Caches row views and the indent so getView avoids repeated lookups.
	 */
	public static class GroupHolder {
		public TextView groupName;
		public ImageView groupIcon;
		public int groupRankIndent;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		@SuppressWarnings("unchecked")
		RankedObject<Group> rankedObject = (RankedObject<Group>) getItem(position);
		
		// This compares references. A click does not change the highlight itself; it only asks the
		// handler to show the clicked group.
		if (selectedGroup != rankedObject.object) {
			devicesMasterDetailHandler.show(rankedObject.object, false);
		}
	}

	public void setSelectedGroup(Group group, boolean smoothScroll) {
		this.selectedGroup = group;
		// Redraws rows so the highlight moves before the list scrolls.
		notifyDataSetChanged();
		
		int cpt = 0;
		// The loop scans every entry without stopping, and each match scrolls there, either
		// animated or as an immediate jump.
		for (RankedObject<Group> g : groups) {
			if (g.object.equals(group)) {
				if(smoothScroll) {
					listView.smoothScrollToPosition(cpt);
				} else {
					listView.setSelection(cpt);
				}
			}
			cpt++;
		}
	}

	public Group getSelectedGroup() {
		return selectedGroup;
	}
}
