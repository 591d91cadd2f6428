package com.welvera.android.domovea.ui.common.multienergy.view;

import android.content.Context;
import android.util.AttributeSet;

import com.welvera.android.domovea.ui.common.measure.MeasureZoomMode;
import com.welvera.android.domovea.ui.common.support.view.DropDownList;

/**
 * Period selector of the energy synthesis: a drop-down list of zoom modes (today, 7 days, ...).
 */
public class EnergySynthesisPeriodView extends DropDownList<MeasureZoomMode> {

	public EnergySynthesisPeriodView(Context context) {
		super(context);
	}

	public EnergySynthesisPeriodView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EnergySynthesisPeriodView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
