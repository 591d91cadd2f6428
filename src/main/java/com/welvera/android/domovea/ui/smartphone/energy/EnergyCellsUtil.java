package com.welvera.android.domovea.ui.smartphone.energy;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.R;

/**
 * Utility class to provide cell layout and attributes according to the current energy display mode.
 */
public class EnergyCellsUtil {

    /**
     *
     * @param energyDisplayMode 0 for the usage cell layout, 1 for the regroupement cell layout
     * @param inflater inflater used to build the cell view
     * @return the layout corresponding to one of the energy display modes
     */
    public static View energyLayoutForDisplayMode(int energyDisplayMode, LayoutInflater inflater){
        // Any mode other than 0 or 1 falls back to the usage layout. Inflating with a null parent
        // means the root's layout_ attributes are ignored.
        View convertView;
        switch (energyDisplayMode) {
            case MultiEnergyAdapter.USAGE_DISPLAY_MODE:
                convertView = inflater.inflate(R.layout.common_energy_multienergy_cell_usage, null);
                break;
            case MultiEnergyAdapter.REGROUPEMENT_DISPLAY_MODE:
                convertView = inflater.inflate(R.layout.common_energy_multienergy_cell_regroupement, null);
                break;
            default:
                convertView = inflater.inflate(R.layout.common_energy_multienergy_cell_usage, null);
        }

        return convertView;
    }

    /**
     * Fills the holder from a view made by energyLayoutForDisplayMode. An id absent from that view
     * leaves its field null, and a view of another widget type throws ClassCastException.
     */
    public static void setCellHolder(MultiEnergyAdapter.EnergyCellHolder cellHolder, View convertView) {
        cellHolder.iconView = (ImageView) convertView.findViewById(R.id.mEnergyCellIcon);
        cellHolder.priceRate = (TextView) convertView.findViewById(R.id.mEnergyCellPriceRate);
        cellHolder.powerValue = (TextView) convertView.findViewById(R.id.mEnergyPowerValue);
        cellHolder.description = (TextView) convertView.findViewById(R.id.mDescription);
        cellHolder.trendArrow = (ImageView) convertView.findViewById(R.id.trend_arrow);
        cellHolder.trendText = (TextView) convertView.findViewById(R.id.trend_value);
    }
}
