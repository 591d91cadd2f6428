/*
 * Stand-in for the chart library's chart view (the library is not served by any registry).
 * Written from its callers: a View that draws its chart on the Canvas.
 */
package com.welvera.android.domovea.utils.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.welvera.android.domovea.utils.achartengine.chart.XYChart;

/**
 * View showing one chart, redrawn on each layout.
 */
public class GraphicalView extends View {

	private final XYChart chart;
	private final Paint paint = new Paint();
	private final Rect bounds = new Rect();

	public GraphicalView(Context context, XYChart chart) {
		super(context);
		this.chart = chart;
	}

	public XYChart getChart() {
		return chart;
	}

	/** Asks for a redraw (from any thread). */
	public void repaint() {
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.getClipBounds(bounds);
		int width = getWidth() > 0 ? getWidth() : bounds.width();
		int height = getHeight() > 0 ? getHeight() : bounds.height();
		chart.draw(canvas, 0, 0, width, height, paint);
	}
}
