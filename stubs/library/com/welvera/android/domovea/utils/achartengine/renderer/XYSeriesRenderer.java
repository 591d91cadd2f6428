/*
 * Stand-in for the chart library's series renderer (the library is not served by any registry).
 * Written from its callers.
 */
package com.welvera.android.domovea.utils.achartengine.renderer;

import android.graphics.Color;

import com.welvera.android.domovea.utils.achartengine.chart.PointStyle;

/**
 * How one series is drawn.
 */
public class XYSeriesRenderer {

	private int color = Color.BLUE;
	private float lineWidth = 1f;
	private float pointSize = 0f;
	private boolean fillPoints;
	private PointStyle pointStyle = PointStyle.POINT;

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	public float getPointSize() {
		return pointSize;
	}

	public void setPointSize(float pointSize) {
		this.pointSize = pointSize;
	}

	public boolean isFillPoints() {
		return fillPoints;
	}

	public void setFillPoints(boolean fillPoints) {
		this.fillPoints = fillPoints;
	}

	public PointStyle getPointStyle() {
		return pointStyle;
	}

	public void setPointStyle(PointStyle pointStyle) {
		this.pointStyle = pointStyle;
	}
}
