/*
 * Dropdown adapter that labels each reference-period mode. The base adapter supplies the context,
 * the mode list and the cell view, and this class only puts the text of the string resource named
 * by the mode's localeId into the cell's text view.
 */
package com.welvera.android.domovea.ui.common.measure.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.ui.common.measure.MeasureSettingsReferencePeriodMode;
import com.welvera.android.domovea.ui.common.support.adapter.DomoveaDropdownAdapter;

import java.util.List;

public class MeasureReferencePeriodAdapter extends DomoveaDropdownAdapter<MeasureSettingsReferencePeriodMode> {

	public MeasureReferencePeriodAdapter(final Context context, final List<MeasureSettingsReferencePeriodMode> uiModel) {
		super(context, uiModel);
	}

	@Override
	protected void fillCellView(final int position, final View cellView) {
		final TextView textView = (TextView) cellView.findViewById(R.id.text);
		// A null entry is skipped, so the text view keeps whatever text it already holds.
		if (uiModel.get(position) != null) {
			final String label = ctx.getResources().getString(uiModel.get(position).localeId);
			textView.setText(label);
		}
	}

}
