/*
 * Stand-in for the chart library's XY chart base (the library is not served by any registry).
 * Written from its callers: draws the axes, the text labels and every series of its dataset.
 */
package com.welvera.android.domovea.utils.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.welvera.android.domovea.utils.achartengine.model.XYMultipleSeriesDataset;
import com.welvera.android.domovea.utils.achartengine.model.XYSeries;
import com.welvera.android.domovea.utils.achartengine.renderer.XYMultipleSeriesRenderer;
import com.welvera.android.domovea.utils.achartengine.renderer.XYSeriesRenderer;

import java.util.Map;

/**
 * Chart on an X/Y plane: maps values to the drawing area left inside the renderer's margins.
 */
public abstract class XYChart {

	protected final XYMultipleSeriesDataset dataset;
	protected final XYMultipleSeriesRenderer renderer;
	private double minX;
	private double maxX;
	private double minY;
	private double maxY;
	private Rect area = new Rect();

	protected XYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		this.dataset = dataset;
		this.renderer = renderer;
	}

	public XYMultipleSeriesDataset getDataset() {
		return dataset;
	}

	public XYMultipleSeriesRenderer getRenderer() {
		return renderer;
	}

	/** Draws the chart in the given box. */
	public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
		int[] margins = renderer.getMargins();
		canvas.drawColor(renderer.getMarginsColor());
		area.set(x + margins[1], y + margins[0], x + width - margins[3], y + height - margins[2]);
		if (area.width() <= 0 || area.height() <= 0) {
			return;
		}
		// Every series is fitted to one Y range here, whatever its scale number, unlike the
		// library, which gives each scale its own Y bounds and axis; this stub also draws no
		// legend, no chart title, no X grid and no numeric axis labels.
		computeBounds();
		paint.setAntiAlias(true);

		// Axes
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1f);
		paint.setColor(renderer.getAxesColor());
		canvas.drawLine(area.left, area.bottom, area.right, area.bottom, paint);
		canvas.drawLine(area.left, area.top, area.left, area.bottom, paint);
		if (renderer.getLineLikeAxisValue() != null) {
			float refY = toScreenY(renderer.getLineLikeAxisValue());
			canvas.drawLine(area.left, refY, area.right, refY, paint);
		}

		// Labels
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(renderer.getLabelsTextSize());
		paint.setColor(renderer.getXLabelsColor());
		paint.setTextAlign(renderer.getXLabelsAlign());
		int modulo = Math.max(1, renderer.getXLegendModuloFilter());
		int n = 0;
		for (Map.Entry<Double, String> label : renderer.getXTextLabels().entrySet()) {
			if (n++ % modulo == 0 && label.getKey() >= minX && label.getKey() <= maxX) {
				canvas.drawText(label.getValue(), toScreenX(label.getKey()), area.bottom + renderer.getLabelsTextSize() * 0.8f + 2, paint);
			}
		}
		paint.setColor(renderer.getYLabelsColor(0));
		paint.setTextAlign(renderer.getYLabelsAlign());
		for (Map.Entry<Double, String> label : renderer.getYTextLabels().entrySet()) {
			float labelX = renderer.getYLabelsAlign() == Paint.Align.RIGHT ? area.left - renderer.getYLabelsPadding() : x + renderer.getYLabelsPadding();
			canvas.drawText(label.getValue(), labelX, toScreenY(label.getKey()) - renderer.getYLabelsVerticalPadding(), paint);
			if (renderer.isShowGridY()) {
				paint.setColor(renderer.getGridColor());
				canvas.drawLine(area.left, toScreenY(label.getKey()), area.right, toScreenY(label.getKey()), paint);
				paint.setColor(renderer.getYLabelsColor(0));
			}
		}

		// Series: renderers and series are aligned by index
		XYSeries[] series = dataset.getSeries();
		for (int i = 0; i < series.length; i++) {
			// A series with no renderer of its own is drawn with a default renderer in this stub;
			// the library expects one renderer per series and checks that the counts match when a
			// chart is built.
			XYSeriesRenderer seriesRenderer = i < renderer.getSeriesRendererCount() ? renderer.getSeriesRendererAt(i) : new XYSeriesRenderer();
			paint.setColor(seriesRenderer.getColor());
			canvas.save();
			canvas.clipRect(area);
			drawSeries(canvas, paint, series[i], seriesRenderer);
			canvas.restore();
		}
	}

	/** Draws one series inside the drawing area. */
	protected abstract void drawSeries(Canvas canvas, Paint paint, XYSeries series, XYSeriesRenderer seriesRenderer);

	/** X axis bounds set on the renderer, or those of the data. */
	private void computeBounds() {
		double dataMinX = Double.MAX_VALUE, dataMaxX = -Double.MAX_VALUE, dataMinY = Double.MAX_VALUE, dataMaxY = -Double.MAX_VALUE;
		for (XYSeries s : dataset.getSeries()) {
			for (int i = 0; i < s.getItemCount(); i++) {
				dataMinX = Math.min(dataMinX, s.getX(i));
				dataMaxX = Math.max(dataMaxX, s.getX(i));
				dataMinY = Math.min(dataMinY, s.getY(i));
				dataMaxY = Math.max(dataMaxY, s.getY(i));
			}
		}
		minX = renderer.isMinXSet() ? renderer.getXAxisMin() : dataMinX;
		maxX = renderer.isMaxXSet() ? renderer.getXAxisMax() : dataMaxX;
		minY = renderer.isMinYSet() ? renderer.getYAxisMin() : dataMinY;
		maxY = renderer.isMaxYSet() ? renderer.getYAxisMax() : dataMaxY;
		if (minY > maxY || minY == Double.MAX_VALUE) {
			minY = 0;
			maxY = 1;
		}
		if (renderer.isForceYZeroLine() && !renderer.isMinYSet() && minY > 0) {
			minY = 0;
		}
		if (maxX <= minX) {
			maxX = minX + 1;
		}
		if (maxY <= minY) {
			maxY = minY + 1;
		}
	}

	protected float toScreenX(double x) {
		return (float) (area.left + (x - minX) * area.width() / (maxX - minX));
	}

	protected float toScreenY(double y) {
		return (float) (area.bottom - (y - minY) * area.height() / (maxY - minY));
	}
}
