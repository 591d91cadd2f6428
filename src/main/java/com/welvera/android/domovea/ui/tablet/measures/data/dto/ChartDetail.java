/*
 * Holds one chart slot: the plotted value, the slot's own min and max, and the chart's visible
 * range. getMin and getMax return the visible range, not the min and max fields.
 */
package com.welvera.android.domovea.ui.tablet.measures.data.dto;

public class ChartDetail {
	
	public Double value = null;
	
	/**
	 * visible range of the chart, returned by getMin and getMax
	 */
	public Double visibleMin = null;
	public Double visibleMax = null;
	
	public Double min = null;
	public Double max = null;
	
	public Double getMin() {
		return visibleMin;
	}
	
	public Double getMax() {
		return visibleMax;
	}
	
	public void setmin(Double val) {
		min = val;
	}
	
	public void setmax(Double val) {
		max = val;
	}
	
	public boolean isEmpty() {
		return value == null && min == null && max == null;
	}
}
