/*
 * Supplies a read-only cell that describes a measure configuration's reference period. The first
 * line names the reference type. The second line gives its detail: a long-format date for FIXED, a
 * day count for SLIDING, and nothing for NONE. No click listener is returned, so the cell cannot
 * be edited from here.
 */
package com.welvera.android.domovea.ui.smartphone.energy.settings.model.impl;

import android.content.Context;
import android.view.View;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.MeasureConfiguration;
import com.welvera.android.domovea.ui.smartphone.energy.settings.model.EnergySettingsCellModel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class ReferenceConfigurationModel implements EnergySettingsCellModel {

	private final MeasureConfiguration configuration;
	private final Context context;

	public ReferenceConfigurationModel(final Context context, final MeasureConfiguration configuration) {
		this.context = context;
		this.configuration = configuration;
	}

	@Override
	public String getPropertyName() {
		return this.context.getString(R.string.measure_DisplayMode_Reference);
	}

	@Override
	public String getValueFirstLine() {
		int labelId;
		// Switching on a null enum throws NullPointerException, so referenceType must always be
		// set.
		switch (this.configuration.referenceType) {
		case NONE:
			labelId = R.string.measure_reference_period_combobox_custom_none;
			break;
		case FIXED:
			labelId = R.string.measure_reference_period_combobox_fixed_date;
			break;
		case SLIDING:
			labelId = R.string.measure_reference_period_sliding_date;
			break;
		// Any type not listed above is shown the same as NONE.
		default:
			labelId = R.string.measure_reference_period_combobox_custom_none;
		}

		return this.context.getString(labelId);
	}

	@Override
	public String getValueSecondLine() {
		String value = null;
		switch (this.configuration.referenceType) {
		case NONE:
			value = null;
			break;
		case FIXED:
			// Uses the device's default locale in long style, so the date text differs between
			// languages.
			final SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.LONG);
			value = sdf.format(this.configuration.fixedDate.getTime());
			break;
		case SLIDING:
			// For example, slidingDays 30 gives "30 " followed by the localized days label.
			value = Integer.toString(this.configuration.slidingDays) + " " + this.context.getString(R.string.measure_reference_period_days);
			break;
		}
		// Null tells the caller there is no second line; this happens for NONE and for any
		// unlisted type.
		return value;
	}

	@Override
	public View.OnClickListener getOnClickListener() {
		return null;
	}

}
