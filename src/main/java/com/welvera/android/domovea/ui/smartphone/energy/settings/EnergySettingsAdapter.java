/*
 * Lists energy setting rows from a list of EnergySettingsCellModel. Each row shows a property
 * name, a first value line and an optional second line. The adapter also serves as the item click
 * listener, and passes each click to the listener carried by the row's model. Views are recycled
 * through a CellViewHolder kept in the view tag.
 */
package com.welvera.android.domovea.ui.smartphone.energy.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.ui.common.support.adapter.DomoveaAdapter;
import com.welvera.android.domovea.ui.smartphone.energy.settings.model.EnergySettingsCellModel;

import java.util.List;

public class EnergySettingsAdapter extends DomoveaAdapter implements AdapterView.OnItemClickListener {

    /**
     * Held by reference and not copied, so changes to the caller's list show after the next
     * notification.
     */
    private List<EnergySettingsCellModel> modelList;

    public EnergySettingsAdapter(Context context,List<EnergySettingsCellModel> modelList) {
        super(context);
        this.modelList = modelList;
    }

    @Override
    public int getCount() {
        return modelList.size();
    }

    @Override
    public Object getItem(int position) {
        return modelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        CellViewHolder holder = null;
        if (convertView == null) {
            // Inflated without a parent, and the three TextViews are looked up once per new view
            // and cached in the holder.
            convertView = LayoutInflater.from(ctx).inflate(R.layout.smartphone_energy_energysettingscell, null);

            holder = new CellViewHolder();

            holder.propertyName = (TextView)convertView.findViewById(R.id.property_name);
            holder.valueFirstLine = (TextView)convertView.findViewById(R.id.value_first_line);
            holder.valueSecondLine = (TextView)convertView.findViewById(R.id.value_second_line);

            convertView.setTag(holder);
        } else {
            holder = (CellViewHolder)convertView.getTag();
        }

        EnergySettingsCellModel model = modelList.get(position);
        holder.propertyName.setText(model.getPropertyName());
        holder.valueFirstLine.setText(model.getValueFirstLine());
        // Visibility is set in both branches because a recycled view may have been hidden for an
        // earlier row without a second line.
        if (model.getValueSecondLine() != null) {
            holder.valueSecondLine.setText(model.getValueSecondLine());
            holder.valueSecondLine.setVisibility(View.VISIBLE);
        }
        else {
            holder.valueSecondLine.setVisibility(View.GONE);
        }
        return convertView;
    }

    public class CellViewHolder
    {
        public TextView propertyName;
        public TextView valueFirstLine;
        public TextView valueSecondLine;
    }

    /**
     * The clicked row's view is passed on to the listener, and a row whose model has no listener
     * ignores the click.
     */
    @Override public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
        EnergySettingsCellModel model = modelList.get(position);
        View.OnClickListener listener = model.getOnClickListener();
        if (listener != null) {
            listener.onClick(v);
        }
    }
}
