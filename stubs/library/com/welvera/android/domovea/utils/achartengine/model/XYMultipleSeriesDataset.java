/*
 * Stand-in for the chart library's dataset (the library is not served by any registry).
 * Written from its callers.
 */
package com.welvera.android.domovea.utils.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The series drawn by one chart.
 */
public class XYMultipleSeriesDataset {

	private final List<XYSeries> series = new ArrayList<XYSeries>();

	public synchronized void addSeries(XYSeries serie) {
		series.add(serie);
	}

	public synchronized void addAllSeries(List<XYSeries> list) {
		series.addAll(list);
	}

	public synchronized XYSeries getSeriesAt(int index) {
		return series.get(index);
	}

	public synchronized int getSeriesCount() {
		return series.size();
	}

	public synchronized XYSeries[] getSeries() {
		return series.toArray(new XYSeries[series.size()]);
	}
}
