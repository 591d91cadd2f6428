/*
 * Stand-in for the chart library's factory (the library is not served by any registry).
 * Written from its callers.
 */
package com.welvera.android.domovea.utils.achartengine;

import android.content.Context;

import com.welvera.android.domovea.utils.achartengine.chart.BarChart;
import com.welvera.android.domovea.utils.achartengine.chart.LineChart;
import com.welvera.android.domovea.utils.achartengine.model.XYMultipleSeriesDataset;
import com.welvera.android.domovea.utils.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Builds chart views from a dataset and its renderer.
 */
public final class ChartFactory {

	private ChartFactory() {
	}

	/** Line chart view: each series is a line. */
	public static GraphicalView getDomoveaLineChartView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		checkParameters(dataset, renderer);
		return new GraphicalView(context, new LineChart(dataset, renderer));
	}

	/** Range bar chart view: each pair of points of a series is a bar from the first y to the second. */
	public static GraphicalView getDomoveaRangeBarChartView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, BarChart.Type type) {
		checkParameters(dataset, renderer);
		return new GraphicalView(context, new BarChart(dataset, renderer, type));
	}

	private static void checkParameters(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		if (dataset == null || renderer == null) {
			throw new IllegalArgumentException("Dataset and renderer should be not null");
		}
	}
}
