package com.welvera.android.domovea.ui.common.measure.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Legend button of a chart series: the series' values line (for example "min | max"); an
 * activated button (series shown) is drawn brighter.
 */
public class MeasureChartButton extends LinearLayout {

	private final TextView lineValuesText;

	public MeasureChartButton(Context context) {
		this(context, null);
	}

	public MeasureChartButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		lineValuesText = new TextView(context);
		lineValuesText.setTextColor(Color.WHITE);
		lineValuesText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		lineValuesText.setGravity(Gravity.CENTER);
		addView(lineValuesText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		refreshActivation();
	}

	/** Shows the values line of the series. */
	public void setLineValues(String lineValues) {
		lineValuesText.setText(lineValues);
	}

	public CharSequence getLineValues() {
		return lineValuesText.getText();
	}

	@Override
	public void setActivated(boolean activated) {
		super.setActivated(activated);
		refreshActivation();
	}

	private void refreshActivation() {
		setAlpha(isActivated() ? 1f : 0.5f);
	}
}
