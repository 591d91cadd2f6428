/*
 * Stand-in for the chart library's line chart (the library is not served by any registry).
 */
package com.welvera.android.domovea.utils.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.welvera.android.domovea.utils.achartengine.model.XYMultipleSeriesDataset;
import com.welvera.android.domovea.utils.achartengine.model.XYSeries;
import com.welvera.android.domovea.utils.achartengine.renderer.XYMultipleSeriesRenderer;
import com.welvera.android.domovea.utils.achartengine.renderer.XYSeriesRenderer;

/**
 * Line chart: the points of a series joined in order, with a dot on each point when the
 * series renderer has a point size.
 */
public class LineChart extends XYChart {

	public LineChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(dataset, renderer);
	}

	@Override
	protected void drawSeries(Canvas canvas, Paint paint, XYSeries series, XYSeriesRenderer seriesRenderer) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(Math.max(1f, seriesRenderer.getLineWidth()));
		float prevX = 0;
		float prevY = 0;
		for (int i = 0; i < series.getItemCount(); i++) {
			float x = toScreenX(series.getX(i));
			float y = toScreenY(series.getY(i));
			if (i > 0) {
				canvas.drawLine(prevX, prevY, x, y, paint);
			}
			prevX = x;
			prevY = y;
		}
		// A single point would draw nothing as a line: it gets a dot.
		float radius = seriesRenderer.getPointSize() > 0 ? seriesRenderer.getPointSize() : (series.getItemCount() == 1 ? Math.max(2f, seriesRenderer.getLineWidth()) : 0);
		if (radius > 0) {
			paint.setStyle(seriesRenderer.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
			for (int i = 0; i < series.getItemCount(); i++) {
				canvas.drawCircle(toScreenX(series.getX(i)), toScreenY(series.getY(i)), radius, paint);
			}
		}
	}
}
