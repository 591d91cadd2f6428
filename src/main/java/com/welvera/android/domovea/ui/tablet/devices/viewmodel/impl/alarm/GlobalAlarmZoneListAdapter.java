/*
 * Shows alarm zones as list cells, each with the zone name, an on/off state icon and off/on
 * command buttons that appear only in the selected cell. setZones replaces the data and resets the
 * selection, and onItemClick moves it. Both call notifyDataSetChanged, so getView redraws the
 * visible cells. getView reuses recycled views through a CellHolder tag and rebuilds the commands
 * on every call. It then disables them while the zone is blocked and hides the third command slot.
 * Selection changes only if the adapter is also registered as the list's item click listener.
 */
package com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.alarm;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.services.resource.ResourceService;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.alarm.GlobalAlarmZoneModel;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.ButtonCommandViewBuilder;
import com.welvera.android.domovea.ui.common.support.tools.image.InAppBitmapWorker;

import java.util.ArrayList;
import java.util.List;

public class GlobalAlarmZoneListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener  {

	/**
	 * The adapter's own list of zone references: setZones clears and refills it, so later changes
	 * to the caller's list are not seen here.
	 */
	private final List<GlobalAlarmZoneModel> zones = new ArrayList<GlobalAlarmZoneModel>();
	
	/**
	 * Position of the selected row, compared with getView's position; -1 means no row is selected,
	 * as at construction or after an empty setZones.
	 */
	private int selectedId = -1;
	
	private final LayoutInflater inflater;
	private final InAppBitmapWorker imageWorker;
	private final Resources resources;
	private final StatusService statusService;
	private final ResourceService resourceService;
	private final StatusSubsetListenerImpl statusListener;
	private final DataObject dataObject;
	
	public GlobalAlarmZoneListAdapter(LayoutInflater inflater, InAppBitmapWorker imageWorker, Resources resources, StatusService statusService, ResourceService resourceService, StatusSubsetListenerImpl statusListener, DataObject dataObject) {
		
		this.inflater = inflater;
		this.imageWorker = imageWorker;
		this.resources = resources;
		this.statusService = statusService;
		this.resourceService = resourceService;
		this.statusListener = statusListener;
		this.dataObject = dataObject;
	}
	
	/**
	 * A non-empty list selects row 0, so the first zone shows its buttons at once; for example
	 * three zones give selectedId 0, and an empty list gives -1.
	 */
	public void setZones(List<GlobalAlarmZoneModel> zonesList) {
		zones.clear();
		zones.addAll(zonesList);
		
		if (zonesList.size() > 0) {
			selectedId = 0;
		} else {
			selectedId = -1;
		}
		notifyDataSetChanged();
	}
	
	public int getCount() {
		return zones.size();
	}

	public Object getItem(int position) {
		return zones.get(position);
	}

	/**
	 * Ids are just positions, so they do not follow a zone when setZones reorders or replaces the
	 * list.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * partId is the row position; it indexes zones and is compared with selectedId to decide which
	 * cell shows its commands.
	 */
	public View getView(final int partId, View convertView, final ViewGroup containerView) {
		View view = convertView;
		CellHolder statusPartViewHolder;
		
		if (view == null) {
			view = inflater.inflate(R.layout.tablet_devices_viewmodel_impl_global_alarm_zone_cellview, null);
			
			statusPartViewHolder = new CellHolder();
			statusPartViewHolder.nameView = (TextView)view.findViewById(R.id.zone_name);
			statusPartViewHolder.stateView = (ImageView)view.findViewById(R.id.zone_state);
			
			// Inflates a three-slot command bar; only two commands are added below and the third
			// slot's layout is hidden.
			statusPartViewHolder.commandsView = ButtonCommandViewBuilder.inflate((ViewStub)view.findViewById(R.id.commands), 3);
			
			statusPartViewHolder.button1 = (ImageButton)statusPartViewHolder.commandsView.findViewById(R.id.button_1);
			statusPartViewHolder.text1 = (TextView)statusPartViewHolder.commandsView.findViewById(R.id.text_1);
			
			statusPartViewHolder.button2 = (ImageButton)statusPartViewHolder.commandsView.findViewById(R.id.button_2);
			statusPartViewHolder.text2 = (TextView)statusPartViewHolder.commandsView.findViewById(R.id.text_2);
			
			// Caching the looked-up views on the tag lets recycled views skip findViewById on
			// later calls.
			view.setTag(statusPartViewHolder);
		} else {
			statusPartViewHolder = (CellHolder)view.getTag();
		}
		
		GlobalAlarmZoneModel zone = zones.get(partId);
		
		statusPartViewHolder.nameView.setText(zone.objectName);
		
		if (zone.alarmState) {
			imageWorker.loadImage(R.drawable.stateindication_s_alarmon, statusPartViewHolder.stateView);
		}else {
			imageWorker.loadImage(R.drawable.stateindication_s_alarmoff, statusPartViewHolder.stateView);
		}
		
		// A fresh builder each call binds the commands of the zone now shown, since a recycled
		// view may have held another zone.
		ButtonCommandViewBuilder buttonCommandViewBuilder = new ButtonCommandViewBuilder(resources, statusService, resourceService, statusListener, dataObject);
		
		buttonCommandViewBuilder.addCommand(R.drawable.buttons_b_alarmoff, R.string.label_pushButton_action_off, zone.disableCommand);
		buttonCommandViewBuilder.addCommand(R.drawable.buttons_b_alarmon, R.string.label_pushButton_action_on, zone.enableCommand);
		
		// Enabled state and visibility are set after render so they apply on top of what render
		// produced.
		buttonCommandViewBuilder.render(statusPartViewHolder.commandsView, true);
		
		// Commands are disabled while the zone is blocked
		statusPartViewHolder.button1.setEnabled(!zone.isBlocked);
		statusPartViewHolder.button2.setEnabled(!zone.isBlocked);
		
		// The third slot has no command, so its layout is removed from the cell.
		statusPartViewHolder.commandsView.findViewById(R.id.layout_3).setVisibility(View.GONE);
		
		
		// Only the selected row gets the lighter background and visible buttons and labels; other
		// rows use GONE, so their command area takes no space.
		if (selectedId == partId) {
			view.setBackgroundColor(this.resources.getColor(R.color.greyBackground));
		
			statusPartViewHolder.button1.setVisibility(View.VISIBLE);
			statusPartViewHolder.button2.setVisibility(View.VISIBLE);
			
			statusPartViewHolder.text1.setVisibility(View.VISIBLE);
			statusPartViewHolder.text2.setVisibility(View.VISIBLE);		
		} else {
			view.setBackgroundColor(this.resources.getColor(R.color.darkerGreyBackground));
		
			statusPartViewHolder.button1.setVisibility(View.GONE);
			statusPartViewHolder.button2.setVisibility(View.GONE);
			
			statusPartViewHolder.text1.setVisibility(View.GONE);
			statusPartViewHolder.text2.setVisibility(View.GONE);	
		}
		
		return view;
	}

	/**
	 * Any click selects that row; clicking the selected row again keeps it selected, and the
	 * redraw collapses the previously selected row.
	 */
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		selectedId = position;
		notifyDataSetChanged();
	}

	/**
	 * Per-cell view references stored in the row's tag so getView can rebind without lookups.
	 */
	public static class CellHolder {
		public View commandsView;
		public TextView nameView;
		public ImageView stateView;
		
		public ImageButton button1;
		public TextView text1;
		public ImageButton button2;
		
		public TextView text2;
	}
}
