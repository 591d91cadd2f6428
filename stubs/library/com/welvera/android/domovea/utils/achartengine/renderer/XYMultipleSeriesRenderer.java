/*
 * Stand-in for the chart library's chart renderer (the library is not served by any registry).
 * Written from its callers: holds the chart settings that XYChart reads when drawing.
 */
package com.welvera.android.domovea.utils.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import com.welvera.android.domovea.ui.common.measure.scale.Scale;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Settings of a whole chart: axes, labels, margins and the renderers of its series.
 */
public class XYMultipleSeriesRenderer {

	private final List<XYSeriesRenderer> seriesRenderers = new ArrayList<XYSeriesRenderer>();
	private final TreeMap<Double, String> xTextLabels = new TreeMap<Double, String>();
	private final TreeMap<Double, String> yTextLabels = new TreeMap<Double, String>();
	/** top, left, bottom, right, in px */
	private int[] margins = {20, 30, 10, 20};
	private int marginsColor = Color.TRANSPARENT;
	private double xAxisMin = Double.MAX_VALUE;
	private double xAxisMax = -Double.MAX_VALUE;
	private double yAxisMin = Double.MAX_VALUE;
	private double yAxisMax = -Double.MAX_VALUE;
	private int xLabels = 5;
	private int yLabels = 5;
	private int xLegendModuloFilter = 1;
	private double barSpacing = 0;
	private Double lineLikeAxisValue;
	private boolean panXEnabled = true;
	private boolean panYEnabled = true;
	private boolean zoomXEnabled = true;
	private boolean zoomYEnabled = true;
	private boolean showLegend = true;
	private boolean xLabelsBetweenMarks;
	private boolean showCustomTextGridY;
	private boolean showGridX;
	private boolean showGridY;
	private boolean clickEnabled;
	private int selectableBuffer = 15;
	private boolean forceYZeroLine;
	private float yTitleAngle = -90f;
	private int yTitleAfterLabel;
	private String yTitle = "";
	private int gridColor = Color.GRAY;
	private int axesColor = Color.LTGRAY;
	private int xLabelsColor = Color.LTGRAY;
	private int yLabelsColor = Color.LTGRAY;
	private int labelsColor = Color.LTGRAY;
	private float axisTitleTextSize = 12f;
	private float chartTitleTextSize = 15f;
	private float labelsTextSize = 10f;
	private float legendTextSize = 12f;
	private Paint.Align xLabelsAlign = Paint.Align.CENTER;
	private Paint.Align yLabelsAlign = Paint.Align.CENTER;
	private float yLabelsPadding = 5f;
	private float yLabelsVerticalPadding = 2f;

	public void addSeriesRenderer(XYSeriesRenderer renderer) {
		seriesRenderers.add(renderer);
	}

	public int getSeriesRendererCount() {
		return seriesRenderers.size();
	}

	public XYSeriesRenderer getSeriesRendererAt(int index) {
		return seriesRenderers.get(index);
	}

	public void addXTextLabel(double x, String text) {
		xTextLabels.put(x, text);
	}

	public Map<Double, String> getXTextLabels() {
		return xTextLabels;
	}

	public void addYTextLabel(double y, String text) {
		yTextLabels.put(y, text);
	}

	public Map<Double, String> getYTextLabels() {
		return yTextLabels;
	}

	/** Width in px of the widest Y label of the scale, padding included. */
	public float evaluateLongestYLabelTextSizePx(Scale scale) {
		Paint paint = new Paint();
		paint.setTextSize(labelsTextSize);
		float longest = 0;
		for (String label : scale.getYLabelMap().values()) {
			if (label != null) {
				longest = Math.max(longest, paint.measureText(label));
			}
		}
		return longest + 2 * yLabelsPadding;
	}

	/** Width in px taken by the Y axis title. */
	public float evaluateYTitleTextSizePx() {
		if (yTitle == null || yTitle.length() == 0) {
			return 0;
		}
		Paint paint = new Paint();
		paint.setTextSize(axisTitleTextSize);
		return yTitleAngle == 0f ? paint.measureText(yTitle) : axisTitleTextSize;
	}

	public int[] getMargins() {
		return margins;
	}

	public void setMargins(int[] margins) {
		this.margins = margins;
	}

	public int getMarginsColor() {
		return marginsColor;
	}

	public void setMarginsColor(int marginsColor) {
		this.marginsColor = marginsColor;
	}

	public boolean isMinXSet() {
		return xAxisMin != Double.MAX_VALUE;
	}

	public boolean isMaxXSet() {
		return xAxisMax != -Double.MAX_VALUE;
	}

	public boolean isMinYSet() {
		return yAxisMin != Double.MAX_VALUE;
	}

	public boolean isMaxYSet() {
		return yAxisMax != -Double.MAX_VALUE;
	}

	public double getXAxisMin() {
		return xAxisMin;
	}

	public void setXAxisMin(double xAxisMin) {
		this.xAxisMin = xAxisMin;
	}

	public double getXAxisMax() {
		return xAxisMax;
	}

	public void setXAxisMax(double xAxisMax) {
		this.xAxisMax = xAxisMax;
	}

	public double getYAxisMin() {
		return yAxisMin;
	}

	public void setYAxisMin(double yAxisMin) {
		this.yAxisMin = yAxisMin;
	}

	public double getYAxisMax() {
		return yAxisMax;
	}

	public void setYAxisMax(double yAxisMax) {
		this.yAxisMax = yAxisMax;
	}

	public int getXLabels() {
		return xLabels;
	}

	public void setXLabels(int xLabels) {
		this.xLabels = xLabels;
	}

	public int getYLabels() {
		return yLabels;
	}

	public void setYLabels(int yLabels) {
		this.yLabels = yLabels;
	}

	public int getXLegendModuloFilter() {
		return xLegendModuloFilter;
	}

	public void setXLegendModuloFilter(int xLegendModuloFilter) {
		this.xLegendModuloFilter = xLegendModuloFilter;
	}

	public double getBarSpacing() {
		return barSpacing;
	}

	public void setBarSpacing(double barSpacing) {
		this.barSpacing = barSpacing;
	}

	public Double getLineLikeAxisValue() {
		return lineLikeAxisValue;
	}

	/** Draws a horizontal line like an axis at this Y value. */
	public void setLineLikeAxisValue(Double lineLikeAxisValue) {
		this.lineLikeAxisValue = lineLikeAxisValue;
	}

	public void setPanEnabled(boolean enabledX, boolean enabledY) {
		this.panXEnabled = enabledX;
		this.panYEnabled = enabledY;
	}

	public boolean isPanEnabled() {
		return panXEnabled || panYEnabled;
	}

	public void setZoomEnabled(boolean enabledX, boolean enabledY) {
		this.zoomXEnabled = enabledX;
		this.zoomYEnabled = enabledY;
	}

	public boolean isZoomEnabled() {
		return zoomXEnabled || zoomYEnabled;
	}

	public boolean isShowLegend() {
		return showLegend;
	}

	public void setShowLegend(boolean showLegend) {
		this.showLegend = showLegend;
	}

	public boolean isXLabelsBetweenMarks() {
		return xLabelsBetweenMarks;
	}

	public void setXLabelsBetweenMarks(boolean xLabelsBetweenMarks) {
		this.xLabelsBetweenMarks = xLabelsBetweenMarks;
	}

	public boolean isShowCustomTextGridY() {
		return showCustomTextGridY;
	}

	public void setShowCustomTextGridY(boolean showCustomTextGridY) {
		this.showCustomTextGridY = showCustomTextGridY;
	}

	public void setShowGrid(boolean showGrid) {
		this.showGridX = showGrid;
		this.showGridY = showGrid;
	}

	public boolean isShowGridX() {
		return showGridX;
	}

	public void setShowGridX(boolean showGridX) {
		this.showGridX = showGridX;
	}

	public boolean isShowGridY() {
		return showGridY;
	}

	public void setShowGridY(boolean showGridY) {
		this.showGridY = showGridY;
	}

	public boolean isClickEnabled() {
		return clickEnabled;
	}

	public void setClickEnabled(boolean clickEnabled) {
		this.clickEnabled = clickEnabled;
	}

	public int getSelectableBuffer() {
		return selectableBuffer;
	}

	public void setSelectableBuffer(int selectableBuffer) {
		this.selectableBuffer = selectableBuffer;
	}

	public boolean isForceYZeroLine() {
		return forceYZeroLine;
	}

	public void setForceYZeroLine(boolean forceYZeroLine) {
		this.forceYZeroLine = forceYZeroLine;
	}

	public void setYTitleAngle(float yTitleAngle) {
		this.yTitleAngle = yTitleAngle;
	}

	public void setYTitleAfterLabel(int yTitleAfterLabel) {
		this.yTitleAfterLabel = yTitleAfterLabel;
	}

	public int getYTitleAfterLabel() {
		return yTitleAfterLabel;
	}

	public String getYTitle() {
		return yTitle;
	}

	public void setYTitle(String yTitle) {
		this.yTitle = yTitle;
	}

	public int getGridColor() {
		return gridColor;
	}

	public void setGridColor(int gridColor) {
		this.gridColor = gridColor;
	}

	public int getAxesColor() {
		return axesColor;
	}

	public void setAxesColor(int axesColor) {
		this.axesColor = axesColor;
	}

	public int getXLabelsColor() {
		return xLabelsColor;
	}

	public void setXLabelsColor(int xLabelsColor) {
		this.xLabelsColor = xLabelsColor;
	}

	/**
	 * This stub ignores the scale argument here and in the setter below, so one colour serves
	 * every scale; the library keeps a separate Y label colour for each scale.
	 */
	public int getYLabelsColor(int scale) {
		return yLabelsColor;
	}

	public void setYLabelsColor(int scale, int color) {
		this.yLabelsColor = color;
	}

	public int getLabelsColor() {
		return labelsColor;
	}

	public void setLabelsColor(int labelsColor) {
		this.labelsColor = labelsColor;
	}

	public void setAxisTitleTextSize(float axisTitleTextSize) {
		this.axisTitleTextSize = axisTitleTextSize;
	}

	public void setChartTitleTextSize(float chartTitleTextSize) {
		this.chartTitleTextSize = chartTitleTextSize;
	}

	public float getChartTitleTextSize() {
		return chartTitleTextSize;
	}

	public float getLabelsTextSize() {
		return labelsTextSize;
	}

	public void setLabelsTextSize(float labelsTextSize) {
		this.labelsTextSize = labelsTextSize;
	}

	public float getLegendTextSize() {
		return legendTextSize;
	}

	public void setLegendTextSize(float legendTextSize) {
		this.legendTextSize = legendTextSize;
	}

	public Paint.Align getXLabelsAlign() {
		return xLabelsAlign;
	}

	public void setXLabelsAlign(Paint.Align xLabelsAlign) {
		this.xLabelsAlign = xLabelsAlign;
	}

	public Paint.Align getYLabelsAlign() {
		return yLabelsAlign;
	}

	public void setYLabelsAlign(Paint.Align yLabelsAlign) {
		this.yLabelsAlign = yLabelsAlign;
	}

	public float getYLabelsPadding() {
		return yLabelsPadding;
	}

	public void setYLabelsPadding(float yLabelsPadding) {
		this.yLabelsPadding = yLabelsPadding;
	}

	public float getYLabelsVerticalPadding() {
		return yLabelsVerticalPadding;
	}

	public void setYLabelsVerticalPadding(float yLabelsVerticalPadding) {
		this.yLabelsVerticalPadding = yLabelsVerticalPadding;
	}
}
