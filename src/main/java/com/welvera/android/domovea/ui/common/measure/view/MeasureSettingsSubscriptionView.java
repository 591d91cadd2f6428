/*
 * Edits the cost and validity date of a list of tariffs: init fills a dropdown with the tariffs,
 * and each selection loads that tariff's cost, scaled by coeff, and a date into the two editors. A
 * cost edit divides the shown value by coeff, writes it back into the selected Tariff, and records
 * the current time for that tariff in changedValue. A date edit only records the chosen date. The
 * dropdown, the adapter and both editors act on the same selected tariff, and getChangedValue
 * exposes the map of edits. prepareSettingsPart must run before init, and edits made before init
 * are ignored because the adapter is still null.
 */
package com.welvera.android.domovea.ui.common.measure.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Tariff;
import com.welvera.android.domovea.ui.common.multienergy.view.SelectDateTextView;
import com.welvera.android.domovea.ui.common.multienergy.view.SelectNumberTextView;
import com.welvera.android.domovea.ui.common.support.adapter.DomoveaDropdownAdapter;
import com.welvera.android.domovea.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.ui.common.support.view.DropDownList;
import com.welvera.android.domovea.utils.UnitEnum;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Special Item for subscription settings part of {@link MeasureSettingsContainer}
 */
public class MeasureSettingsSubscriptionView extends MeasureSettingsContainer {

    /** SelectNumber view for subscription cost */
    private SelectNumberTextView costTextValue;

    /** SelectDate view for subscription date */
    private SelectDateTextView dateTextValue;

    /**
     * Lists the tariffs and triggers updateTariffFields on each change of selection.
     */
    private DropDownList<Tariff> tariffDropDownList;

    /**
     * Stays null until init; both editor listeners test for null to ignore input that arrives
     * before a list is bound.
     */
    private DomoveaDropdownAdapter<Tariff> adapter;

    /**
     * Maps each edited tariff to its validity date, with the latest edit for a tariff replacing
     * earlier ones; updateTariffFields reads it back when that tariff is selected again.
     */
    private Map<Tariff, Calendar> changedValue = new HashMap<Tariff, Calendar>();

    /**
     * When null, the cost shows the currency symbol alone; otherwise it shows "symbol/unitLabel".
     */
    private String unitLabel;

    /**
     * Displayed cost equals tariff.cost × coeff; for example, a cost of 0.15 with coeff 100 shows
     * 15.0.
     */
    private int coeff;

    public MeasureSettingsSubscriptionView(Context context) {
        super(context);
    }

    public MeasureSettingsSubscriptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeasureSettingsSubscriptionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getMeasureContainerTitleId() {
        return R.string.subscription_key;
    }

    /**
     * Fill settingsPart with real settings view
     * 
     * @param settingsPart
     *            the stub view aspecting the settings
     */
    @Override
    protected View prepareSettingsPart(View settingsPart) {
        ((ViewStub) settingsPart).setLayoutResource(R.layout.tablet_measure_measuresettingssubscriptionview_settings);
        View v = ((ViewStub) settingsPart).inflate();

        tariffDropDownList = (DropDownList<Tariff>) v.findViewById(R.id.spinner);
        costTextValue = (SelectNumberTextView) v.findViewById(R.id.cost_value);
        costTextValue.setListener(new SelectNumberTextView.Listener() {

            @Override
            public void onValueChanged(double value) {
                if (adapter != null) {
                    Tariff tariff = adapter.getSelectedItem();
                    // Converts the displayed value back to the stored unit: 15.0 with coeff 100
                    // stores 0.15.
                    tariff.cost = value / coeff;

                    // A cost edit sets the tariff's recorded date to now, which overwrites any
                    // date chosen earlier for that tariff.
                    changedValue.put(tariff, Calendar.getInstance());
                }
            }
        });

        // initialize validity date part
        dateTextValue = (SelectDateTextView) v.findViewById(R.id.cost_date);
        dateTextValue.setListener(new SelectDateTextView.Listener() {

            @Override
            public void onValueChanged(Calendar value) {
                if (adapter != null) {
                    // Stores only the date; the tariff's cost is left unchanged.
                    changedValue.put(adapter.getSelectedItem(), value);
                }
            }
        });

        return v;
    }

    /**
     * Enabled/disabled settings based on activation state
     * 
     * @param activatedState
     */
    @Override
    protected void setEnabledSettings(boolean activatedState) {
        // NOTHING
    }

    /**
     * @return the tariff change
     */
    public Map<Tariff, Calendar> getChangedValue() {
        return changedValue;
    }

    /**
     * Initialise the view froma tariff list
     * 
     * @param tariffList
     *            the current tariff list
     * @param unitLabelValue
     *            the unit label
     * @param coeff
     *            the coefficient from €/Kwh to displayed value
     */
    public void init(List<Tariff> tariffList, String unitLabelValue, int coeff) {
        this.unitLabel = unitLabelValue;
        this.coeff = coeff;
        adapter = new DomoveaDropdownAdapter<Tariff>(getContext(), tariffList) {

            @Override
            protected void fillCellView(int position, View view) {
                TextView text = (TextView) view.findViewById(R.id.text);
                text.setText(uiModel.get(position).getDisplayName(MeasureSettingsSubscriptionView.this.getContext()));
            }
        };
        tariffDropDownList.setDropdownAdapter(adapter);
        tariffDropDownList.setListener(new DropDownList.Listener<Tariff>() {

            @Override
            public void onSelectionChange(Tariff item) {
                updateTariffFields(item);
            }
        });

        // Shows the first tariff at once; a null or empty list leaves the editors and dropdown
        // untouched.
        if ((tariffList != null) && (tariffList.size() > 0)) {
            Tariff t = tariffList.get(0);
            updateTariffFields(t);
        }
    }

    /**
     * Update the views for a tariff (when selection changes)
     * 
     * @param tariff
     */
    private void updateTariffFields(Tariff tariff) {
        double costValue = tariff.cost * coeff;
        Calendar costDate;
        // A date recorded earlier in this view takes priority; a tariff not yet edited shows the
        // current date.
        if (this.changedValue.containsKey(tariff)) {
            costDate = this.changedValue.get(tariff);
        } else {
            costDate = Calendar.getInstance();
        }

        costTextValue.setValue(Double.toString(costValue), UnitEnum.CURRENCY,
                (unitLabel == null) ? UnitUtils.getCurrencySymbol() : (UnitUtils.getCurrencySymbol() + "/" + unitLabel), 4, true);
        dateTextValue.setValue(costDate, null, Calendar.getInstance(), true);
        // Also syncs the dropdown, so the first tariff shown by init is selected in the list as
        // well.
        tariffDropDownList.setSelectedItem(tariff);
    }

}
