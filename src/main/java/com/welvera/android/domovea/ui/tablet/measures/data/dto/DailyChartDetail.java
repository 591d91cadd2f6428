/*
 * Adds the day's average to a chart slot; the slot counts as empty only when that is unset too.
 */
package com.welvera.android.domovea.ui.tablet.measures.data.dto;

public class DailyChartDetail extends ChartDetail {
	
	public Double dailyAverage = null;
	
	@Override
	public boolean isEmpty() {
		return super.isEmpty() && dailyAverage == null;
	}
}
