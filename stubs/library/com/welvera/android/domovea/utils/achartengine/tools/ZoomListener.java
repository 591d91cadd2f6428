/*
 * Stand-in for the chart library's zoom listener type (the library is not served by any
 * registry). Written from its callers: ITouchHandler only registers and removes such listeners.
 */
package com.welvera.android.domovea.utils.achartengine.tools;

/**
 * Listener of the zoom gestures on a chart.
 */
public interface ZoomListener {
}
