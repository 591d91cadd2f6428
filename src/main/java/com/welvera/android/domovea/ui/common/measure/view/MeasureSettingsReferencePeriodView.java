/*
 * Edits the reference period of a measure configuration: a dropdown picks the mode, and the view
 * then shows the matching group of controls, which are the interval text with its align-days
 * checkbox, the custom date view, or the fixed date label with its picker button.
 * prepareSettingsPart must run first to inflate the layout and wire the listeners, and
 * initSelection must come next to bind a MeasureConfiguration. From then on the listeners write
 * user edits straight into that shared configuration object: alignDays from the checkbox,
 * slidingDays from the custom date, and fixedDate from the picker dialog. A dropdown change
 * updates the interval text before the visibility of each part, and initSelection repeats those
 * same two steps for the restored mode.
 */
package com.welvera.android.domovea.ui.common.measure.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.MeasureConfiguration;
import com.welvera.android.domovea.bo.ReferenceTypeEnum;
import com.welvera.android.domovea.bo.SlidingDayTypeEnum;
import com.welvera.android.domovea.ui.common.measure.MeasureSettingsReferencePeriodMode;
import com.welvera.android.domovea.ui.common.measure.adapter.MeasureReferencePeriodAdapter;
import com.welvera.android.domovea.ui.common.support.view.DateTimePickerDialog;
import com.welvera.android.domovea.ui.common.support.view.DropDownList;
import com.welvera.android.domovea.utils.CalendarUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Special Item for display mode reference period settings part of {@link MeasureSettingsContainer}
 */
public class MeasureSettingsReferencePeriodView extends MeasureSettingsContainer implements DateTimePickerDialog.OnDateTimeSetListener {

    /** ComboXBox to change the mode */
    private DropDownList<MeasureSettingsReferencePeriodMode> periodDropdownList;

    /** Part containing the fixed date controls */
    private View fixedDateView;

    /** Part containing the 'number of day' per custom period controls */
    private View intervalContainer;

    /**
     * The custom date view
     */
    private MeasureSettingsCustomDateView customDateView;

    /** Text for the number of period per custom period */
    private TextView intervalText;

    /** Checkbox to know if align days */
    private CheckBox alignDayBox;

    /**
     * Backs the dropdown; getReferencePeriodMode reads the current selection from it.
     */
    private MeasureReferencePeriodAdapter periodAdapter;

    /**
     * Built at the end of prepareSettingsPart and shown by the fixed date button; its result comes
     * back through onDateTimeSet.
     */
    private DateTimePickerDialog datePickerDialog;

    /**
     * The configuration
     */
    private MeasureConfiguration configuration;

    /**
     * The fixed date button
     */
    private Button fixedDateButton;

    /**
     * The text of fixed date or "none" if no date
     */
    private TextView fixedDateText;

    public MeasureSettingsReferencePeriodView(Context ctx) {
        super(ctx);
    }

    public MeasureSettingsReferencePeriodView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeasureSettingsReferencePeriodView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getMeasureContainerTitleId() {
        return R.string.measure_DisplayMode_Reference;
    }

    @TargetApi(14)
    @Override
    protected View prepareSettingsPart(View settingsPart) {
        ((ViewStub) settingsPart).setLayoutResource(R.layout.tablet_measure_measuresettingsreferenceperiodview_settings);
        View v = ((ViewStub) settingsPart).inflate();

        // The layout is inflated from the stub just above, so every lookup in this method relies
        // on ids in that layout.
        periodDropdownList = (DropDownList<MeasureSettingsReferencePeriodMode>) v.findViewById(R.id.spinner);

        intervalContainer = v.findViewById(R.id.interval_container);

        alignDayBox = (CheckBox) v.findViewById(R.id.checkbox);
        alignDayBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // setIntervalPeriodText disables the box for the DAY, WEEK, MONTH and YEAR presets
                // before it checks or unchecks it, so those forced states never reach
                // configuration; only a change while enabled (CUSTOM mode) is stored.
                if (buttonView.isEnabled()) {
                    if (configuration != null) {
                        configuration.alignDays = isChecked;
                        // Keeps the custom date view's own align setting in step with the
                        // configuration.
                        customDateView.setAlignDays(isChecked);
                    }
                }
            }
        });
        intervalText = (TextView) v.findViewById(R.id.interval_text);

        fixedDateView = v.findViewById(R.id.fixed_date_part);
        fixedDateText = (TextView) v.findViewById(R.id.fixed_date_text);
        fixedDateButton = (Button) v.findViewById(R.id.fixed_date_button);
        fixedDateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                datePickerDialog.show();

            }
        });

        customDateView = (MeasureSettingsCustomDateView) v.findViewById(R.id.custom_date_part);
        customDateView.setListener(new MeasureSettingsCustomDateView.MeasureSettingsCustomDateListener() {

            @Override
            public void onCustomDateChange(Calendar newDate) {
                // Turns the picked date into a day count relative to now using
                // CalendarUtils.dayDiff; like the text refresh after it, this uses configuration
                // without a null check, so initSelection must have run first.
                configuration.slidingDays = CalendarUtils.dayDiff(newDate, Calendar.getInstance());
                setIntervalPeriodText(configuration.slidingDays, true, configuration.alignDays);
            }
        });

        List<MeasureSettingsReferencePeriodMode> refList = getReferencePeriodSources();
        periodAdapter = new MeasureReferencePeriodAdapter(ctx, refList);
        periodDropdownList.setDropdownAdapter(periodAdapter);
        periodDropdownList.setListener(new DropDownList.Listener<MeasureSettingsReferencePeriodMode>() {

            @Override
            public void onSelectionChange(MeasureSettingsReferencePeriodMode item) {
                if (configuration != null) {
                    // set default interval text
                    setIntervalPeriodMode(item);
                }

                // update view
                changeReferenceIntervalView(item);
            }
        });
        // Preselects the last entry of the list, which is CUSTOM because of the order built in
        // getReferencePeriodSources; configuration is still null at this point.
        periodDropdownList.setSelectedItem(refList.get(refList.size() - 1));

        // Initialize the date picker
        Calendar na = Calendar.getInstance();
        // The limit is the current moment minus one day, so the picker cannot select today or any
        // later date.
        na.add(Calendar.DATE, -1);
        this.datePickerDialog = new DateTimePickerDialog(getContext(), this, Calendar.getInstance(), true, false,
                Integer.valueOf(com.welvera.android.domovea.R.string.measure_reference_period_combobox_fixed_date));
        this.datePickerDialog.getDatePicker().setMaxDate(na.getTimeInMillis());

        return v;
    }

    @Override
    public void onDateTimeSet(TimePicker view, DatePicker date, Calendar dateTimeValue) {
        // Stores the picked value directly in the bound configuration, so initSelection must have
        // run before the dialog is used.
        this.configuration.fixedDate = dateTimeValue;
        refreshTextDate();
    }

    /**
     * Refresh fixed date text
     */
    private void refreshTextDate() {
        // Uses the medium date style of the default locale, so the label text differs from one
        // device language to another.
        final DateFormat df = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM);
        if (this.configuration.fixedDate != null) {
            this.fixedDateText.setText(df.format(this.configuration.fixedDate.getTime()));
        } else {
            // A configuration with no fixed date shows the "none" resource text in place of a
            // date.
            this.fixedDateText.setText(getContext().getText(com.welvera.android.domovea.R.string.measure_reference_period_combobox_custom_none));
        }
    }

    @Override
    protected void setEnabledSettings(boolean activatedState) {
        // NOTHING
    }

    /**
     * Return the list of available reference periods
     * 
     * @return
     */
    private List<MeasureSettingsReferencePeriodMode> getReferencePeriodSources() {
        // The order here is the order shown in the dropdown, and the last entry is the default
        // picked in prepareSettingsPart, so adding a mode at the end changes that default.
        ArrayList<MeasureSettingsReferencePeriodMode> refList = new ArrayList<MeasureSettingsReferencePeriodMode>();
        refList.add(MeasureSettingsReferencePeriodMode.MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_NONE);
        refList.add(MeasureSettingsReferencePeriodMode.MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_FIXED_DATE);
        refList.add(MeasureSettingsReferencePeriodMode.MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_DAY);
        refList.add(MeasureSettingsReferencePeriodMode.MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_WEEK);
        refList.add(MeasureSettingsReferencePeriodMode.MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_MONTH);
        refList.add(MeasureSettingsReferencePeriodMode.MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_YEAR);
        refList.add(MeasureSettingsReferencePeriodMode.MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_CUSTOM);
        return refList;
    }

    /**
     * Show or hide the custom date, interval and fixed date parts according to the mode
     */
    private void changeReferenceIntervalView(MeasureSettingsReferencePeriodMode item) {
        // CUSTOM shows the custom date and the interval; DAY, WEEK, MONTH and YEAR show only the
        // interval; FIXED_DATE shows only the fixed date part; NONE falls to default and hides all
        // three parts.
        switch (item) {
            case MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_CUSTOM:
                customDateView.setVisibility(View.VISIBLE);
                // Only CUSTOM redraws the interval text here, from the configuration's slidingDays
                // and alignDays, so the configuration must be bound.
                setIntervalPeriodText(configuration.slidingDays, true, configuration.alignDays);
                intervalContainer.setVisibility(View.VISIBLE);
                fixedDateView.setVisibility(View.GONE);
                break;

            case MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_DAY:
                customDateView.setVisibility(View.GONE);
                intervalContainer.setVisibility(View.VISIBLE);
                fixedDateView.setVisibility(View.GONE);
                break;

            case MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_WEEK:
                customDateView.setVisibility(View.GONE);
                intervalContainer.setVisibility(View.VISIBLE);
                fixedDateView.setVisibility(View.GONE);
                break;

            case MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_MONTH:
                customDateView.setVisibility(View.GONE);
                intervalContainer.setVisibility(View.VISIBLE);
                fixedDateView.setVisibility(View.GONE);
                break;

            case MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_YEAR:
                customDateView.setVisibility(View.GONE);
                intervalContainer.setVisibility(View.VISIBLE);
                fixedDateView.setVisibility(View.GONE);
                break;

            case MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_FIXED_DATE:
                customDateView.setVisibility(View.GONE);
                intervalContainer.setVisibility(View.GONE);
                fixedDateView.setVisibility(View.VISIBLE);
                break;

            default:
                customDateView.setVisibility(View.GONE);
                intervalContainer.setVisibility(View.GONE);
                fixedDateView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Initialize UI with configuration selection
     * 
     * @param configuration
     *            the selected configuration
     */
    public void initSelection(MeasureConfiguration configuration) {
        // The configuration is stored first because the dropdown listener and the following steps
        // read it.
        this.configuration = configuration;
        MeasureSettingsReferencePeriodMode item = getModeFromConfig(configuration);
        this.periodDropdownList.setSelectedItem(item);
        this.datePickerDialog.updateDate(configuration.fixedDate);

        // Only a sliding reference carries slidingDays and alignDays to load into the custom date
        // view.
        if (configuration.referenceType == ReferenceTypeEnum.SLIDING) {
            customDateView.initSelection(configuration.slidingDays, configuration.alignDays);
        }

        // set interval text
        setIntervalPeriodMode(item);

        // update view
        changeReferenceIntervalView(item);
        refreshTextDate();
    }

    /**
     * Maps referenceType plus slidingDayType to a dropdown mode; a sliding type not listed here
     * falls back to CUSTOM, and a referenceType other than FIXED, SLIDING or NONE yields null.
     */
    private MeasureSettingsReferencePeriodMode getModeFromConfig(MeasureConfiguration configuration) {
        MeasureSettingsReferencePeriodMode item = null;
        if (configuration.referenceType == ReferenceTypeEnum.FIXED) {
            item = MeasureSettingsReferencePeriodMode.MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_FIXED_DATE;
        } else if (configuration.referenceType == ReferenceTypeEnum.SLIDING) {
            switch (configuration.slidingDayType) {
                case CUSTOM:
                    item = MeasureSettingsReferencePeriodMode.MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_CUSTOM;
                    break;
                case DAY:
                    item = MeasureSettingsReferencePeriodMode.MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_DAY;
                    break;
                case MONTH:
                    item = MeasureSettingsReferencePeriodMode.MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_MONTH;
                    break;
                case WEEK:
                    item = MeasureSettingsReferencePeriodMode.MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_WEEK;
                    break;
                case YEAR:
                    item = MeasureSettingsReferencePeriodMode.MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_YEAR;
                    break;
                default:
                    item = MeasureSettingsReferencePeriodMode.MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_CUSTOM;
                    break;
            }
        } else if (configuration.referenceType == ReferenceTypeEnum.NONE) {
            item = MeasureSettingsReferencePeriodMode.MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_NONE;
        }
        return item;
    }

    // all getter if needed

    /**
     * @return the referencePeriodMode
     */
    public MeasureSettingsReferencePeriodMode getReferencePeriodMode() {
        // Reads the adapter's selection instead of the configuration, so it reflects the dropdown
        // directly.
        return periodAdapter.getSelectedItem();
    }

    /**
     * @return the fixedDate
     */
    public Calendar getFixedDate() {
        // Comes from the bound configuration, which onDateTimeSet updates.
        return configuration.fixedDate;
    }

    /**
     * @return the alignDays
     */
    public boolean getAlignDays() {
        // Reports the checkbox, not configuration.alignDays, and the two can differ: in WEEK mode
        // the box is forced checked while disabled, so this returns true even if
        // configuration.alignDays is false.
        return alignDayBox.isChecked();
    }

    /**
     * @return the customDate
     */
    public Calendar getCustomDate() {
        return this.customDateView.getCustomDate();
    }

    /**
     * Set the interval text and the align days checkbox according to Mode
     */
    public void setIntervalPeriodMode(MeasureSettingsReferencePeriodMode mode) {
        // Presets fill in the fixed day count from SlidingDayTypeEnum and lock the checkbox,
        // unchecked for DAY and checked for WEEK, MONTH and YEAR; CUSTOM uses the configuration's
        // values and unlocks it; NONE and FIXED_DATE leave text and checkbox as they were.
        switch (mode) {
            case MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_CUSTOM:
                setIntervalPeriodText(configuration.slidingDays, true, configuration.alignDays);
                break;

            case MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_DAY:
                setIntervalPeriodText(SlidingDayTypeEnum.DAY.numberOfDay, false, false);
                break;

            case MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_WEEK:
                setIntervalPeriodText(SlidingDayTypeEnum.WEEK.numberOfDay, false, true);
                break;

            case MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_MONTH:
                setIntervalPeriodText(SlidingDayTypeEnum.MONTH.numberOfDay, false, true);
                break;

            case MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_YEAR:
                setIntervalPeriodText(SlidingDayTypeEnum.YEAR.numberOfDay, false, true);
                break;
            default:
                break;
        }
    }

    /**
     * Set the value of the interval text
     * 
     * @param value
     */
    private void setIntervalPeriodText(int value, boolean isEnabled, boolean isChecked) {
        // Builds "<interval label> <value> <days label>" with single spaces; for example, a value
        // of 30 is placed between the two resource strings as " 30 ".
        intervalText.setText(String.format("%s %d %s", ctx.getResources().getString(R.string.measure_reference_period_interval), value, ctx.getResources()
                .getString(R.string.measure_reference_period_days)));
        // Enabled is set before checked so that the checkbox listener's isEnabled test already
        // sees the new state when setChecked fires it.
        alignDayBox.setEnabled(isEnabled);
        alignDayBox.setChecked(isChecked);
    }
}
