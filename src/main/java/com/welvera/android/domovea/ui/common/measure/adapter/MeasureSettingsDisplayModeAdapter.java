/*
 * Dropdown adapter that labels each comparison mode. It fills the cell's text view with the string
 * resource named by the mode's labelId.
 */
package com.welvera.android.domovea.ui.common.measure.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.ComparisonModeEnum;
import com.welvera.android.domovea.ui.common.support.adapter.DomoveaDropdownAdapter;

import java.util.List;

public class MeasureSettingsDisplayModeAdapter extends DomoveaDropdownAdapter<ComparisonModeEnum> {

	public MeasureSettingsDisplayModeAdapter(final Context context, final List<ComparisonModeEnum> uiModelList) {
		super(context, uiModelList);
	}

	@Override
	protected void fillCellView(final int position, final View cellView) {
		final TextView textView = (TextView) cellView.findViewById(R.id.text);
		// The label is looked up through the context's resources each time a cell is filled, so it
		// follows the current locale.
		final String label = ctx.getResources().getString(uiModel.get(position).labelId);
		textView.setText(label);
	}
}
