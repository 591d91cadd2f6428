/*
 * Shows a list of energy rows for one energy type (electric, water or gas), taken from one of two
 * syntheses: a usage one or a regrouping one. Each synthesis holds one gathering synthesis per
 * energy type, and each gathering synthesis holds the row data plus global and total summaries.
 * setDisplayMode picks the synthesis and switchEnergyDisplayed picks the type; both end by
 * re-resolving the rows and calling notifyDataSetChanged. getView fills recycled cells through
 * EnergyCellHolder, whose layout depends on the display mode.
 */
package com.welvera.android.domovea.ui.smartphone.energy;

import android.content.Context;
import android.content.res.Resources;
import android.text.BoringLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.energy.TrendViewUtil;
import com.welvera.android.domovea.ui.common.multienergy.data.dto.EnergySynthesis;
import com.welvera.android.domovea.ui.common.multienergy.data.dto.GatheringEnergySynthesis;
import com.welvera.android.domovea.ui.common.multienergy.data.dto.GatheringEnergyTypeEnum;
import com.welvera.android.domovea.ui.common.multienergy.data.dto.MultiEnergySynthesis;
import com.welvera.android.domovea.ui.common.support.adapter.DomoveaAdapter;
import com.welvera.android.domovea.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.utils.UnitEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * this class adapt energy elements for multi electricity display
 * 
 */
public class MultiEnergyAdapter extends DomoveaAdapter {

    /**
     * Rows backing the list. It stays null until a setter runs, and getCount treats null as empty.
     */
    private List<EnergySynthesis> currentEnergyList;

    private EnergyCellHolder headerCellViewHolder;

    /**
     * Remembered so that setDisplayMode can reapply the same energy type after swapping syntheses.
     */
    private MultiEnergySynthesis.EnergyTypeEnum energyTypeDisplayed = MultiEnergySynthesis.EnergyTypeEnum.ELECTRIC;

    /**
     * Both syntheses start as empty instances, and currentEnergySynthesis always points to one of
     * them or keeps its last value.
     */
    private MultiEnergySynthesis usageSynthesis;
    private MultiEnergySynthesis regroupementSynthesis;

    private MultiEnergySynthesis currentEnergySynthesis;

    /**
     * Source of currentEnergyList and of the global and total summaries. It can be replaced
     * directly by setCurrentGatheringEnergySynthesis.
     */
    private GatheringEnergySynthesis currentGatheringEnergySynthesis;

    public static final int USAGE_DISPLAY_MODE = 0;
    public static final int REGROUPEMENT_DISPLAY_MODE = 1;

    /**
     * Defaults to 0, which is USAGE_DISPLAY_MODE, so this matches the constructor starting on
     * usageSynthesis.
     */
    private int energyDisplayMode;

    /**
     * Starts in usage mode on the electric gathering synthesis, with no rows until a setter fills
     * currentEnergyList. The list is attached last, so any call it makes back into the adapter
     * sees initialized fields.
     */
    public MultiEnergyAdapter(Context baseContext, Resources res,
            ListView multiEnergyList) {
        super(baseContext);
        usageSynthesis = MultiEnergySynthesis
                .getEmptyInstance(GatheringEnergyTypeEnum.USAGES);
        regroupementSynthesis = MultiEnergySynthesis
                .getEmptyInstance(GatheringEnergyTypeEnum.REGOUP);

        currentEnergySynthesis = usageSynthesis;

        currentGatheringEnergySynthesis = currentEnergySynthesis
                .getGatheringEnergySynthesisByEnergyType(MultiEnergySynthesis.EnergyTypeEnum.ELECTRIC);

        multiEnergyList.setAdapter(this);

    }

    /**
     * Only replaces the row list for the given type. Unlike switchEnergyDisplayed, it leaves
     * currentGatheringEnergySynthesis unchanged and calls no notifyDataSetChanged, so the list
     * shows the change only after a later notification.
     */
    public void setDefaultDisplayedEnergy(
            MultiEnergySynthesis.EnergyTypeEnum reference) {
        energyTypeDisplayed = reference;
        switch (energyTypeDisplayed) {
        case ELECTRIC:
            currentEnergyList = currentEnergySynthesis
                    .getGatheringEnergySynthesisByEnergyType(
                            MultiEnergySynthesis.EnergyTypeEnum.ELECTRIC)
                    .getData();
            break;
        case WATER:
            currentEnergyList = currentEnergySynthesis
                    .getGatheringEnergySynthesisByEnergyType(
                            MultiEnergySynthesis.EnergyTypeEnum.WATER)
                    .getData();
            break;
        case GAS:
            currentEnergyList = currentEnergySynthesis
                    .getGatheringEnergySynthesisByEnergyType(
                            MultiEnergySynthesis.EnergyTypeEnum.GAS).getData();
            break;
        default:
            // nop
        }
    }

    /**
     * The synthesis must be swapped before switchEnergyDisplayed runs, because that call re-reads
     * the gathering synthesis and rows from currentEnergySynthesis. An unknown mode is still
     * stored but keeps the previous synthesis.
     */
    public void setDisplayMode(int displayMode) {

        energyDisplayMode = displayMode;
        switch (energyDisplayMode) {
        case USAGE_DISPLAY_MODE:
            currentEnergySynthesis = usageSynthesis;
            break;
        case REGROUPEMENT_DISPLAY_MODE:
            currentEnergySynthesis = regroupementSynthesis;
            break;
        default:
            // nop
        }
        // Also triggers notifyDataSetChanged. The mode change alters getItemViewType, so cells are
        // rebuilt with the matching layout.
        switchEnergyDisplayed(energyTypeDisplayed);
    }

    /**
     * Switch between electricity to water and so on
     * 
     * @param energyType
     *            New displayed type
     */
    public void switchEnergyDisplayed(MultiEnergySynthesis.EnergyTypeEnum energyType) {
        energyTypeDisplayed = energyType;
        switch (energyTypeDisplayed) {
        case ELECTRIC:
            currentGatheringEnergySynthesis = currentEnergySynthesis
                    .getGatheringEnergySynthesisByEnergyType(
                            MultiEnergySynthesis.EnergyTypeEnum.ELECTRIC);
            currentEnergyList = currentGatheringEnergySynthesis.getData();
            break;
        case WATER:
            currentGatheringEnergySynthesis = currentEnergySynthesis
                    .getGatheringEnergySynthesisByEnergyType(
                            MultiEnergySynthesis.EnergyTypeEnum.WATER);
            currentEnergyList = currentGatheringEnergySynthesis.getData();

            break;
        case GAS:
            currentGatheringEnergySynthesis = currentEnergySynthesis
                    .getGatheringEnergySynthesisByEnergyType(
                            MultiEnergySynthesis.EnergyTypeEnum.GAS);
            currentEnergyList = currentGatheringEnergySynthesis.getData();

            break;
        // Any other type keeps the previous gathering synthesis and rows, but the list is still
        // notified.
        default:
            // nop
        }

        notifyDataSetChanged();
    }

    /**
     * A null argument gives an empty list, so getCount returns 0 and getView is never asked for a
     * row. No notification is sent here.
     */
    public void setCurrentGatheringEnergySynthesis(GatheringEnergySynthesis newGatheringEnergySynthesis) {
        currentGatheringEnergySynthesis = newGatheringEnergySynthesis;

        currentEnergyList = (currentGatheringEnergySynthesis != null) ? currentGatheringEnergySynthesis.getData() :
            new ArrayList<EnergySynthesis>();
    }

    /**
     * Values holder to limit number of findViewById
     * 
     */
    public static class EnergyCellHolder {
        /**
         * Filled by EnergyCellsUtil.setCellHolder. iconView, description and trendArrow are
         * null-checked, so a layout may lack them. priceRate, powerValue and trendText are used
         * unconditionally, so every cell layout must provide them.
         */
        public TextView description;

        public TextView priceRate;

        public TextView powerValue;

        public TextView trendText;

        public ImageView iconView;

        public ImageView trendArrow;

        /**
         * Set current energy synthesis
         * 
         * @param energySynthesis
         *            synthesis shown in the cell
         */
        public void setEnergySynthesis(
                EnergySynthesis energySynthesis) {
            if (energySynthesis != null) {

                int imgIcon = getIconForUsage(energySynthesis);
                String cellCost = UnitUtils.formatUnit(
                        energySynthesis.getCost(), UnitEnum.CURRENCY)
                        + UnitUtils.getCurrencySymbol();
                String cellPower = UnitUtils.formatUnit(energySynthesis
                        .getConsumption().getValue(), energySynthesis
                        .getConsumption().getUnit());
                String synthesis_desc = energySynthesis.getDescription();

                if (iconView != null) {
                    iconView.setImageResource(imgIcon);
                }
                if (description != null) {
                    description.setText(synthesis_desc);
                }
                priceRate.setText(cellCost);

                // Shift the cost text down by 1dp when it cannot be laid out as a boring single line
                final BoringLayout.Metrics boring = BoringLayout.isBoring(cellCost, new TextPaint(TextPaint.ANTI_ALIAS_FLAG));
                if (boring == null) {
                    // Converts 1dp to pixels for the screen density and truncates. For example,
                    // density 2.0 gives 2px, and density 0.75 gives 0px, which means no shift.
                    int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            1, priceRate.getResources().getDisplayMetrics());
                    // The cast requires priceRate to sit in a LinearLayout. The margin is reset to
                    // 0 below when the new cost text is boring, so a recycled cell drops the shift.
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) priceRate.getLayoutParams();
                    layoutParams.setMargins(0, px, 0, 0);
                    priceRate.setLayoutParams(layoutParams);
                } else {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) priceRate.getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, 0);
                    priceRate.setLayoutParams(layoutParams);
                }
                powerValue.setText(cellPower);

                if (trendArrow != null) {
                    trendArrow.setImageResource(TrendViewUtil.getTrendImage(
                            energySynthesis.getTrend().getValue(),
                            energySynthesis.getTrend().getUnit(), false));
                    // INVISIBLE rather than GONE keeps the arrow's space, so the row layout does
                    // not move when the trend is NaN or infinite.
                    Double trendValue = energySynthesis.getTrend().getValue();
                    if (trendValue.isNaN() || trendValue.isInfinite()) {
                        trendArrow.setVisibility(View.INVISIBLE);
                    } else {
                        trendArrow.setVisibility(View.VISIBLE);
                    }
                }
                trendText
                        .setText(TrendViewUtil
                                .getTrendText(energySynthesis.getTrend()));
            }
        }

    }

    /**
     * Picks an icon from the last character of the description. For example, a description ending
     * in "0" gets o_sun, "1" gets o_snow, "2" gets o_plug and "4" gets o_other. "3", any other
     * ending or a null description keeps o_hotwater, and a null synthesis returns 0.
     */
    private static int getIconForUsage(
            EnergySynthesis energySynthesis) {
        int imgIcon = R.drawable.o_hotwater;
        if (energySynthesis != null) {

            if (energySynthesis.getDescription() != null) {
                if (energySynthesis.getDescription().endsWith("0")) {
                    imgIcon = R.drawable.o_sun;
                } else {
                    if (energySynthesis.getDescription().endsWith("1")) {
                        imgIcon = R.drawable.o_snow;
                    } else {
                        if (energySynthesis.getDescription().endsWith("2")) {
                            imgIcon = R.drawable.o_plug;
                        } else {
                            if (energySynthesis.getDescription().endsWith("3")) {
                                // keep default value
                            } else {
                                if (energySynthesis.getDescription().endsWith(
                                        "4")) {
                                    imgIcon = R.drawable.o_other;
                                }
                            }
                        }
                    }
                }
            }
        } else {
            imgIcon = 0;
        }

        return imgIcon;
    }

    @Override
    public int getCount() {
        return (currentEnergyList == null) ? 0 : currentEnergyList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses convertView when given. ListView passes only views of the same getItemViewType, so
     * the tag cast and holder fields fit the layout inflated for the current display mode.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        EnergyCellHolder cellHolder = null;

        if (convertView == null) {
            cellHolder = new EnergyCellHolder();
            convertView = EnergyCellsUtil.energyLayoutForDisplayMode(
                    energyDisplayMode, inflater);
            EnergyCellsUtil.setCellHolder(cellHolder, convertView);
            convertView.setTag(cellHolder);

        } else {
            cellHolder = (EnergyCellHolder) convertView.getTag();
        }

        EnergySynthesis synth = currentEnergyList.get(position);
        cellHolder.setEnergySynthesis(synth);

        return convertView;
    }

    /**
     * One view type per display mode, which matches the two values getItemViewType can return.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = 0;
        // Every position shares the mode's type: regrouping gives 1, and usage or an unknown mode
        // gives 0.
        switch (energyDisplayMode) {
        case REGROUPEMENT_DISPLAY_MODE:
            viewType = 1;
            break;
        default:
            // nop
        }
        return viewType;
    }



    /**
     * Returns null when there is no gathering synthesis. Otherwise the global summary is used
     * unless its consumption is null or NaN or its cost is null or NaN. For example, a global with
     * NaN consumption yields getTotal() instead, which may itself be null.
     */
    public EnergySynthesis getGlobalEnergySynthesis() {
        EnergySynthesis globalEnergySynthesis;
        if (currentGatheringEnergySynthesis == null) {
            globalEnergySynthesis = null;
        }
        else {
            globalEnergySynthesis = currentGatheringEnergySynthesis.getGlobal();
            // Fall back to the total synthesis when the global one lacks consumption or cost
            if (globalEnergySynthesis != null &&
                    (globalEnergySynthesis.getConsumption().getValue() == null || globalEnergySynthesis.getConsumption().getValue()
                            .isNaN() ||
                            globalEnergySynthesis.getCost() == null || globalEnergySynthesis.getCost().isNaN())) {
                globalEnergySynthesis = currentGatheringEnergySynthesis.getTotal();
            }
        }
        return globalEnergySynthesis;
    }

    public EnergySynthesis getTotalEnergySynthesis() {
        return currentGatheringEnergySynthesis.getTotal();
    }
}
