/*
 * Supplies the rows of a dropdown of energy syntheses, each row drawn from the item's global
 * figures in one of two layouts picked once at construction. The display mode fixes both the row
 * layout and the view type, so every row of one adapter shares a type. Choosing an item moves it
 * to the head of the list before the base adapter records the choice. Each row's icon follows the
 * unit of its consumption measure.
 */
package com.welvera.android.domovea.ui.tablet.energy.popup.dropdown;

import android.content.Context;
import android.view.View;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.ui.common.multienergy.data.dto.EnergySynthesis;
import com.welvera.android.domovea.ui.common.multienergy.data.dto.GatheringEnergySynthesis;
import com.welvera.android.domovea.ui.common.support.adapter.DomoveaDropdownAdapter;
import com.welvera.android.domovea.ui.smartphone.energy.EnergyCellsUtil;
import com.welvera.android.domovea.ui.smartphone.energy.MultiEnergyAdapter;
import com.welvera.android.domovea.utils.UnitEnum;

import java.util.List;

public class EnergyDropDownAdapter extends DomoveaDropdownAdapter<GatheringEnergySynthesis> {
    public enum DisplayMode {USAGE, GATHERING}

    ;

    /**
     * Set only in the constructor; it decides both the row layout and the view type reported to
     * the list.
     */
    private DisplayMode displayMode;

    public EnergyDropDownAdapter(Context context, List<GatheringEnergySynthesis> model, DisplayMode displayMode) {
        super(context, model);
        this.displayMode = displayMode;
    }

    @Override
    protected int getMainViewResourceId() {
        switch (displayMode) {
            case USAGE:
                return R.layout.tablet_energy_popup_dropdown_usage_item;
            case GATHERING:
                return R.layout.tablet_energy_popup_dropdown_regroup_item;
            default:
                // Reached only if a DisplayMode constant is added without a matching layout here.
                throw new IllegalStateException("unsupported DisplayMode");
        }
    }

    @Override
    protected void fillCellView(int position, View view) {
        MultiEnergyAdapter.EnergyCellHolder cellHolder = new MultiEnergyAdapter.EnergyCellHolder();
        // A new holder is built on every fill and bound to the cell's main layout inside the row
        // view.
        EnergyCellsUtil.setCellHolder(cellHolder, view.findViewById(R.id.multi_energy_cell_mainlayout));

        final EnergySynthesis energySynthesis = model.get(position).getGlobal();
        cellHolder.setEnergySynthesis(energySynthesis);
        cellHolder.iconView.setImageResource(imageEnergyType(energySynthesis.getConsumption().getUnit()));

        // Later rows keep their spacer INVISIBLE, which still takes room, while row 0 uses GONE so
        // the spacer takes none and the list starts flush.
        if (position > 0)
            view.findViewById(R.id.spacer).setVisibility(View.INVISIBLE);
        else
            view.findViewById(R.id.spacer).setVisibility(View.GONE);
    }

    @Override
    public void setSelectedItem(GatheringEnergySynthesis selectedItem) {
        int index = model.indexOf(selectedItem);
        // Removing and then inserting at index 0 moves the chosen item to the top, so it is drawn
        // as row 0 without a spacer; for A, B, C, choosing C gives C, A, B. The base call only
        // runs after this reorder.
        model.remove(selectedItem);
        model.add(0, selectedItem);
        super.setSelectedItem(selectedItem);
    }

    @Override
    public int getItemViewType(int position) {
        // The ordinal is 0 or 1, inside the range 0 to getViewTypeCount() minus one that Android
        // adapters require, so recycled views of the two layouts are never mixed.
        return displayMode.ordinal();
    }

    @Override
    public int getViewTypeCount() {
        return DisplayMode.values().length;
    }

    private int imageEnergyType(UnitEnum unitenum) {
        switch (unitenum) {
            case WATT_HOUR:
                return R.drawable.b_electricity;
            case GAS_CUBIC_METER:
                return R.drawable.b_gas;
            case LITER:
                return R.drawable.b_water;
            default:
                // Any consumption unit other than watt-hours, gas cubic metres or litres makes the
                // row fail to draw.
                throw new IllegalStateException("unknow unitenum type");
        }
    }
}
