/*
 * A list adapter that shows ZoneModel rows, each with a name, temperature text and two optional
 * icons. setZones replaces the adapter's own list with a copy of the given entries and notifies
 * the list. getView reads from that copy by position and reuses row views through a CellHolder
 * kept in the view tag.
 */
package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.hvac;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.R;

import java.util.ArrayList;
import java.util.List;

public class ZoneListAdapter extends BaseAdapter {

    /**
     * The adapter owns this copy, so later changes to a caller's list do not show until setZones
     * runs again.
     */
    private final List<ZoneModel> zones = new ArrayList<ZoneModel>();
    private final LayoutInflater inflater;

    public ZoneListAdapter(LayoutInflater inflater) {
        super();
        this.inflater = inflater;
    }

    /**
     * The list is cleared before adding, so afterwards it holds exactly the new entries. A null
     * argument makes addAll throw a NullPointerException.
     */
    public void setZones(List<ZoneModel> _zones) {
        zones.clear();
        zones.addAll(_zones);

        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return zones.size();
    }

    @Override
    public Object getItem(int position) {
        return zones.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids do not stay with a zone across setZones calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CellHolder statusPartViewHolder;
        if(convertView == null) {
            // Because the row is inflated with no parent, the layout parameters on the row's root
            // are not taken from the list.
            convertView = inflater.inflate(R.layout.common_devices_viewmodel_impl_global_mode_selector_zonepart, null);
            statusPartViewHolder = new CellHolder();
            statusPartViewHolder.nameView = (TextView) convertView.findViewById(R.id.zone_name);
            statusPartViewHolder.stateView = (ImageView) convertView.findViewById(R.id.zone_state);
            statusPartViewHolder.hvacModeView = (ImageView) convertView.findViewById(R.id.zone_havc_mode);
            statusPartViewHolder.temperatureView = (TextView) convertView.findViewById(R.id.zone_temperature);

            convertView.setTag(statusPartViewHolder);
        } else {
            statusPartViewHolder = (CellHolder) convertView.getTag();
        }

        final ZoneModel zone = zones.get(position);
        statusPartViewHolder.nameView.setText(zone.name);

        statusPartViewHolder.temperatureView.setText(zone.temperature);

        // A null image id hides the icon with GONE, so the row closes up its space. A non-null id
        // makes the icon visible again, which also resets recycled rows.
        final Integer zoneStateImageId = zone.zoneStateImageId;
        if(null == zoneStateImageId) {
            statusPartViewHolder.stateView.setVisibility(View.GONE);
        } else {
            statusPartViewHolder.stateView.setVisibility(View.VISIBLE);
            statusPartViewHolder.stateView.setImageResource(zoneStateImageId);
        }

        final Integer zoneHvacModeImageId = zone.zoneHvacModeImageId;
        if(null == zoneHvacModeImageId) {
            statusPartViewHolder.hvacModeView.setVisibility(View.GONE);
        } else {
            statusPartViewHolder.hvacModeView.setVisibility(View.VISIBLE);
            statusPartViewHolder.hvacModeView.setImageResource(zoneHvacModeImageId);
        }

        return convertView;
    }


    public static class CellHolder {
        public TextView nameView;
        public ImageView stateView;
        public ImageView hvacModeView;
        public TextView temperatureView;
    }
}
