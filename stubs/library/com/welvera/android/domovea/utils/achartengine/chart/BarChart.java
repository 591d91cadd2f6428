/*
 * Stand-in for the chart library's bar chart (the library is not served by any registry).
 * Written from its callers: draws each series as range bars, a bar from one point's y to the
 * next point's y (points taken by pairs, as the callers add a min then a max per slot).
 */
package com.welvera.android.domovea.utils.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.welvera.android.domovea.utils.achartengine.model.XYMultipleSeriesDataset;
import com.welvera.android.domovea.utils.achartengine.model.XYSeries;
import com.welvera.android.domovea.utils.achartengine.renderer.XYMultipleSeriesRenderer;
import com.welvera.android.domovea.utils.achartengine.renderer.XYSeriesRenderer;

/**
 * Range bar chart: each pair of points of a series is one bar.
 */
public class BarChart extends XYChart {

	/** Bar layout of several series. */
	public enum Type {
		DEFAULT, STACKED
	}

	private final Type type;

	public BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type) {
		super(dataset, renderer);
		this.type = type;
	}

	public Type getType() {
		return type;
	}

	@Override
	protected void drawSeries(Canvas canvas, Paint paint, XYSeries series, XYSeriesRenderer seriesRenderer) {
		paint.setStyle(Paint.Style.FILL);
		double spacing = renderer.getBarSpacing();
		double halfWidth = Math.max(0.05d, (1d - spacing) / 2d);
		for (int i = 0; i + 1 < series.getItemCount(); i += 2) {
			double x = series.getX(i);
			float left = toScreenX(x - halfWidth);
			float right = toScreenX(x + halfWidth);
			float y1 = toScreenY(series.getY(i));
			float y2 = toScreenY(series.getY(i + 1));
			float top = Math.min(y1, y2);
			float bottom = Math.max(y1, y2);
			if (bottom - top < 2) {
				bottom = top + 2;
			}
			canvas.drawRect(left, top, right, bottom, paint);
		}
	}
}
