/*
 * Fills each drop-down cell of the energy period list with the label of its zoom mode.
 * fillCellView looks up the mode at the cell's position and shows the string resource that
 * getLabelId picks for it. getLabelId is static, so a period label can be had without an adapter.
 */
package com.welvera.android.domovea.ui.common.multienergy.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.ui.common.measure.MeasureZoomMode;
import com.welvera.android.domovea.ui.common.support.adapter.DomoveaDropdownAdapter;

import java.util.List;

/**
 * Drop-down adapter of the periods of the energy synthesis, each shown by its label.
 */
public class EnergyPeriodAdapter extends DomoveaDropdownAdapter<MeasureZoomMode> {

	public EnergyPeriodAdapter(Context context, List<MeasureZoomMode> uiModel) {
		super(context, uiModel);
	}

	@Override
	protected void fillCellView(int position, View view) {
		// The cell layout must hold a TextView with id R.id.text; setText takes the resource id
		// and loads its string.
		TextView text = (TextView) view.findViewById(R.id.text);
		text.setText(getLabelId(uiModel.get(position)));
	}

	/** String resource naming the period of the zoom mode. */
	public static int getLabelId(MeasureZoomMode mode) {
		// A null mode throws a NullPointerException here.
		switch (mode) {
		case MEASURE_ZOOM_MODE_TODAY:
			return R.string.energy_period_today;
		case MEASURE_ZOOM_MODE_DAY:
			return R.string.energy_period_day;
		case MEASURE_ZOOM_MODE_7DAYS:
			return R.string.energy_period_7days;
		case MEASURE_ZOOM_MODE_30DAYS:
			return R.string.energy_period_30days;
		case MEASURE_ZOOM_MODE_WEEK:
			return R.string.energy_period_week;
		case MEASURE_ZOOM_MODE_MONTH:
			return R.string.energy_period_month;
		// Every mode not matched above falls back to the year label.
		default:
			return R.string.energy_period_year;
		}
	}
}
