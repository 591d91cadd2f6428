/*
 * Stand-in for the chart library's XY series (the library is not served by any registry).
 * Written from its callers.
 */
package com.welvera.android.domovea.utils.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled list of (x, y) points, in the order they were added.
 */
public class XYSeries {

	private final String title;
	private final int scaleNumber;
	private final List<double[]> points = new ArrayList<double[]>();

	public XYSeries(String title) {
		this(title, 0);
	}

	public XYSeries(String title, int scaleNumber) {
		this.title = title;
		this.scaleNumber = scaleNumber;
	}

	/**
	 * @param rangeSeries true for a series of range bars (min then max points by pairs)
	 */
	public XYSeries(String title, int scaleNumber, boolean rangeSeries) {
		this(title, scaleNumber);
	}

	public String getTitle() {
		return title;
	}

	public int getScaleNumber() {
		return scaleNumber;
	}

	public synchronized void add(double x, double y) {
		points.add(new double[]{x, y});
	}

	public synchronized int getItemCount() {
		return points.size();
	}

	public synchronized double getX(int index) {
		return points.get(index)[0];
	}

	public synchronized double getY(int index) {
		return points.get(index)[1];
	}

	public synchronized void clear() {
		points.clear();
	}
}
