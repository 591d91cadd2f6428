/*
 * Stand-in for the chart library's point style (the library is not served by any registry).
 * Written from its callers.
 */
package com.welvera.android.domovea.utils.achartengine.chart;

/**
 * Shape drawn at each point of a line series.
 */
public enum PointStyle {
	X, CIRCLE, TRIANGLE, SQUARE, DIAMOND, POINT
}
