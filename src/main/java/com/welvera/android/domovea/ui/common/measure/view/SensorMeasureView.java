package com.welvera.android.domovea.ui.common.measure.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Measure page chart of a sensor: the history of the current day, one slot per hour, as drawn by
 * {@link SensorDailyMeasureView}.
 */
public class SensorMeasureView extends SensorDailyMeasureView {

	public SensorMeasureView(Context context) {
		super(context);
	}

	public SensorMeasureView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SensorMeasureView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
