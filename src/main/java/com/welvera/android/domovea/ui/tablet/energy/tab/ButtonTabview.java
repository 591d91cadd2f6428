/*
 * Draws one tab of an energy tab bar: an inflated layout with the energy type icon, cost,
 * consumption and a trend icon with text, all filled by setEnergySynthesis. The tab turns touches
 * into clicks itself: the listener kept by setOnClickListener is called from dispatchTouchEvent
 * when a touch ends anywhere in the tab, not by the base View click handling. The selected look is
 * passed to the inner button through setTabSelected. A null synthesis or energy type hides the
 * tab's content instead of clearing it.
 */
package com.welvera.android.domovea.ui.tablet.energy.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.energy.TrendViewUtil;
import com.welvera.android.domovea.ui.common.multienergy.data.dto.EnergySynthesis;
import com.welvera.android.domovea.ui.common.multienergy.data.dto.Measure;
import com.welvera.android.domovea.ui.common.multienergy.data.dto.MultiEnergySynthesis;
import com.welvera.android.domovea.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.utils.UnitEnum;

public class ButtonTabview extends LinearLayout {

    private Button btn;
    private ImageView energyTypeImage;
    private TextView energyPriceTextView;
    private TextView energyPowerTextView;
    private ImageView trendImage;
    private TextView trendTextView;
    private OnClickListener listener;
    private RelativeLayout mainLayout;

    /**
     * The constructors that take attributes inflate energy_tab_button into this layout and look up
     * the child views that the setters below use.
     */
    public ButtonTabview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context, attrs, defStyle);
    }

    public ButtonTabview(Context context) {
        super(context);
    }

    public ButtonTabview(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context, attrs, 0);
    }

    private void initWithContext(Context ctx, AttributeSet attrs, int defstyle) {
        LayoutInflater layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = layoutInflater.inflate(R.layout.energy_tab_button, this);

        mainLayout = (RelativeLayout) v.findViewById(R.id.tab_button_main_layout);
        btn = (Button) v.findViewById(R.id.buttonTab);
        energyTypeImage = (ImageView) v.findViewById(R.id.tabEnergyTypeImage);
        energyPriceTextView = (TextView) v.findViewById(R.id.tabEnergyPrice);
        energyPowerTextView = (TextView) v.findViewById(R.id.tabEnergyConso);
        trendImage = (ImageView) v.findViewById(R.id.tabEnergyTrend);
        trendTextView = (TextView) v.findViewById(R.id.trendtext);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Fires on ACTION_UP before the children receive the event, so the click runs even when a
        // child consumes the touch; super is still called so children keep their own touch
        // handling.
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null)
            listener.onClick(this);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        return super.dispatchKeyEvent(keyEvent);
    }

    @Override
    public void setOnClickListener(OnClickListener _listener) {
        // Held here rather than passed to super, so the base View never treats it as a click
        // listener and dispatchTouchEvent alone triggers it.
        listener = _listener;
    }

    public void setTabSelected(boolean selected) {
        btn.setSelected(selected);
    }

    public void setEnergySynthesis(EnergySynthesis energySynthesis, MultiEnergySynthesis.EnergyTypeEnum energy) {
        // Only the main layout is hidden; the old texts remain and show again on the next valid
        // call, which sets it VISIBLE.
        if (energySynthesis == null || energy == null) {
            mainLayout.setVisibility(GONE);
            return;
        }

        Measure consumptionMeasure = energySynthesis.getConsumption();
        Measure trendMeasure = energySynthesis.getTrend();
        energyTypeImage.setImageResource(imageReferencedRessourceforEnergySynthesis(energy));
        // The cost is formatted as a currency amount and the currency symbol is appended after it.
        energyPriceTextView.setText(UnitUtils.formatUnit(energySynthesis.getCost(), UnitEnum.CURRENCY)
                + UnitUtils.getCurrencySymbol());
        energyPowerTextView.setText(UnitUtils.formatUnit(consumptionMeasure.getValue(), consumptionMeasure.getUnit()));

        Double trendValue = trendMeasure.getValue();

        trendImage.setImageResource(TrendViewUtil.getTrendImage(trendValue, trendMeasure.getUnit(), false));

        // A NaN or infinite trend hides the icon with INVISIBLE, so it still keeps its space in
        // the layout.
        if (trendValue.isNaN() || trendValue.isInfinite())
            trendImage.setVisibility(INVISIBLE);
        else
            trendImage.setVisibility(VISIBLE);

        trendTextView.setText(TrendViewUtil.getTrendText(trendMeasure));
        mainLayout.setVisibility(VISIBLE);
    }

    private int imageReferencedRessourceforEnergySynthesis(MultiEnergySynthesis.EnergyTypeEnum energyType) {
        // Electricity is the fallback for every type that is not GAS or WATER.
        int resourceReferenced = R.drawable.b_electricity;
        switch (energyType) {
            case GAS:
                resourceReferenced = R.drawable.b_gas;
                break;
            case WATER:
                resourceReferenced = R.drawable.b_water;
                break;
            default:
                break;
        }
        return resourceReferenced;
    }


}
