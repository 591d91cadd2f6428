/*
 * Lists the reference period choices, each paired with the string resource of its label, which is
 * set once when the constant is created and does not change.
 */
package com.welvera.android.domovea.ui.common.measure;

import com.welvera.android.domovea.R;

/**
 * Reference period choices of the measure settings; localeId is the label's string resource.
 */
public enum MeasureSettingsReferencePeriodMode {

	/**
	 * Declaration order sets ordinal() and the order of values(), so inserting or moving a
	 * constant shifts both for every constant after it.
	 */
	MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_NONE(R.string.measure_reference_period_combobox_custom_none),
	MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_FIXED_DATE(R.string.measure_reference_period_combobox_fixed_date),
	MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_DAY(R.string.measure_reference_period_combobox_day),
	MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_WEEK(R.string.measure_reference_period_combobox_week),
	MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_MONTH(R.string.measure_reference_period_combobox_month),
	MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_YEAR(R.string.measure_reference_period_combobox_year),
	MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_CUSTOM(R.string.measure_reference_period_combobox_custom);

	public final int localeId;

	MeasureSettingsReferencePeriodMode(int localeId) {
		this.localeId = localeId;
	}
}
