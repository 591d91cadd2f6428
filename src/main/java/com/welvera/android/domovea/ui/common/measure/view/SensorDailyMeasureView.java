/*
 * A FrameLayout that charts today's hourly measures for one device. For every measure type except
 * temperature, each hour is a bar from its min to its max; temperature is drawn as a line. The
 * constructors inflate the layout. initChartInfos and setDataEngine must both run before refresh,
 * because loading uses the bound task and the data engine. A background task builds the dataset
 * through getCurrentDataset and addDataset, which also store the per-hour details. On the UI
 * thread, getCurrentRenderer reads those details to scale the Y axis, the new chart view replaces
 * the frame's content, and the legend shows min and max.
 */
package com.welvera.android.domovea.ui.common.measure.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.services.history.HistoryService;
import com.welvera.android.domovea.services.history.MeasureHistoryType;
import com.welvera.android.domovea.services.history.MeasureHistoryUtils;
import com.welvera.android.domovea.services.time.ServerTimeService;
import com.welvera.android.domovea.ui.common.measure.MeasureZoomMode;
import com.welvera.android.domovea.ui.common.measure.Period;
import com.welvera.android.domovea.ui.common.measure.scale.Scale;
import com.welvera.android.domovea.ui.common.measure.scale.ScaleUtils;
import com.welvera.android.domovea.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.ui.common.support.tools.task.AsyncTaskCleaner;
import com.welvera.android.domovea.ui.common.support.tools.task.RetryableAsyncTask;
import com.welvera.android.domovea.ui.common.support.tools.task.SelfBindedAsyncTask;
import com.welvera.android.domovea.ui.tablet.measures.data.DataEngine;
import com.welvera.android.domovea.ui.tablet.measures.data.dto.ChartDetail;
import com.welvera.android.domovea.utils.UnitEnum;
import com.welvera.android.domovea.utils.achartengine.ChartFactory;
import com.welvera.android.domovea.utils.achartengine.GraphicalView;
import com.welvera.android.domovea.utils.achartengine.chart.BarChart;
import com.welvera.android.domovea.utils.achartengine.chart.PointStyle;
import com.welvera.android.domovea.utils.achartengine.model.XYMultipleSeriesDataset;
import com.welvera.android.domovea.utils.achartengine.model.XYSeries;
import com.welvera.android.domovea.utils.achartengine.renderer.XYMultipleSeriesRenderer;
import com.welvera.android.domovea.utils.achartengine.renderer.XYSeriesRenderer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SensorDailyMeasureView extends FrameLayout {

    protected final static String TAG = SensorDailyMeasureView.class.getSimpleName();
    /**
     * Series tags
     */
    protected static final String MAIN_SERIES = "Main";
    /**
     * setDetailMap and getDetailMap compare tags by identity (==), so callers must pass these
     * constants themselves. A string that is equal but a different instance makes setDetailMap
     * throw and getDetailMap return null.
     */
    protected static final String COMPARAISON_PERIOD_SERIES = "ComparaisonPeriod";
    /**
     * Holds the current chart view, which is replaced on each successful load.
     */
    protected FrameLayout chartFrameLayout;
    /**
     * Shows the unit text, which getStandardRenderer sets when unit is not null.
     */
    protected TextView measureUnitTextView;
    /**
     * Displayed main device
     */
    protected Device mainDevice;
    /**
     * Measure type of the chart
     */
    protected MeasureHistoryType measureHistoryType;
    /**
     * Buttons
     */
    protected MeasureChartButton mainChartButton;
    /**
     * Display parameters
     */
    protected boolean isXLegendModuloEnabled;
    /**
     * Displayed detail of the main device
     */
    protected SparseArray<ChartDetail> mainDeviceDetails = new SparseArray<ChartDetail>();
    /**
     * Data engine
     */
    protected DataEngine dataEngine;
    /** Server time service */
    protected ServerTimeService serverTimeService;
    /**
     * Rebuilt on each successful load, with the chart type chosen by isHistogramMode.
     */
    protected GraphicalView chartView;
    /**
     * Async tasks
     */
    private RetryableLoadChartAsyncTask loadChartAsyncTask;
    /**
     * Supplied by initChartInfos; redraw binds the loader to it again before every execute.
     */
    private AsyncTaskCleaner asyncTaskCleaner;
    /**
     * Derived in initChartInfos from the device and the measure type. It is passed on to scale,
     * graph-value and formatting helpers.
     */
    protected UnitEnum unit;
    /**
     * Displayed reference device
     */
    protected SparseArray<ChartDetail> referenceDeviceDetails = new SparseArray<ChartDetail>();
    /** Bypass the Y Axis labels reset once: the previous scale is reused. */
    protected boolean bypassYLabelsReset = false;
    /**
     * The last computed Y scale, kept between loads so a bypassed reset can reuse it. A scale must
     * have been computed once before bypassYLabelsReset is set, or prepareYLabelsFromSeries
     * dereferences null.
     */
    private Scale scale;

    /**
     * Passes null attributes, so initView reads only defaults and the X legend modulo flag stays
     * false.
     */
    public SensorDailyMeasureView(Context context) {
        super(context);
        initView(null);
    }

    public SensorDailyMeasureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public SensorDailyMeasureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(attrs);
    }


    /**
     * Index 0 of the MeasureView styleable is read as the X legend modulo flag, defaulting to
     * false. The TypedArray is recycled right after the read. The layout is inflated into this
     * view, so the findViewById lookups below resolve its children.
     */
    protected void initView(AttributeSet attrs) {
        // Lecture des propriétés XML
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MeasureView);
        isXLegendModuloEnabled = a.getBoolean(0, false);
        a.recycle();
        // Application des propriétés
        LayoutInflater.from(getContext()).inflate(R.layout.common_measure_sensor_dailymeasureview, this);

        chartFrameLayout = (FrameLayout) findViewById(R.id.chartFrameLayout);
        measureUnitTextView = (TextView) findViewById(R.id.measures_unit);

        mainChartButton = (MeasureChartButton) findViewById(R.id.main_series);
        mainChartButton.setActivated(true);
    }

    /**
     * Must be called before refresh, since redraw uses the cleaner and the loader created here.
     * mainDevice is typed as Device, so the instanceof test fails only for null. A null device
     * throws, but only after mainDevice and asyncTaskCleaner have already been overwritten.
     */
    public void initChartInfos(Device mainDevice, MeasureHistoryType measureHistoryType, AsyncTaskCleaner asyncTaskCleaner, ServerTimeService serverTimeService) {
        this.mainDevice = mainDevice;
        this.asyncTaskCleaner = asyncTaskCleaner;

        // Seul les DataObject de type Device peuvent être initialisés pour la mainView
        if (mainDevice instanceof Device) {
            this.measureHistoryType = measureHistoryType;
            this.unit = MeasureHistoryUtils.getUnitEnum(mainDevice, this.measureHistoryType);
            this.serverTimeService = serverTimeService;
            // Chargement futur du graphe
            loadChartAsyncTask = new RetryableLoadChartAsyncTask();
            this.asyncTaskCleaner.bind(loadChartAsyncTask);
        } else {
            throw new IllegalStateException("MeasureView main device must be a Device object");
        }
    }

    /**
     * Must be set before a load runs, because addDataset calls dataEngine from the background
     * task.
     */
    public void setDataEngine(DataEngine dataEngine) {
        this.dataEngine = dataEngine;
    }

    public void refresh() {
        redraw();
    }

    /**
     * Redraw the device chart
     */
    protected void redraw() {
        asyncTaskCleaner.bind(loadChartAsyncTask);
        loadChartAsyncTask.execute();
    }

    /**
     * Runs on the background thread. The period is today, taken from the device clock through
     * Calendar.getInstance with the TODAY zoom mode. Only the main series is added, always as
     * displayed.
     */
    protected XYMultipleSeriesDataset getCurrentDataset(HistoryService historyService) {
        Calendar startDate = Calendar.getInstance();

        Period period = new Period(startDate, MeasureZoomMode.MEASURE_ZOOM_MODE_TODAY);

        XYMultipleSeriesDataset result = new XYMultipleSeriesDataset();
        addDataset((DataObject) mainDevice, period, result, MAIN_SERIES, historyService, isHistogramMode(), true);
        return result;
    }

    /**
     * True for every type except TEMPERATURE, including a null measure type.
     */
    protected boolean isHistogramMode() {
        return measureHistoryType != MeasureHistoryType.TEMPERATURE;
    }

    /**
     * Gets the per-hour detail map from the data engine; its keys become X positions on the 0 to
     * 23 axis. The details are stored whether or not displayed is set, so the legend and
     * getDetailMap see them even when no series is added.
     */
    protected void addDataset(DataObject dataObject, Period period, XYMultipleSeriesDataset result, String seriesTag, HistoryService historyService, boolean histoMode, boolean displayed) {
        // Mise à jour du graphe
        SparseArray<ChartDetail> graphDetailItems = dataEngine.prepareDayDetailMap(unit, dataObject, period);

        if (displayed) {
            if (histoMode) {
                prepareHistoDataset(graphDetailItems, result, seriesTag);
            } else {
                prepareChartDataset(graphDetailItems, result, seriesTag);
            }
        }
        // Throws for any tag other than the two series constants.
        setDetailMap(seriesTag, graphDetailItems);

    }

    /**
     * The Y labels are prepared first, because they read the details that addDataset stored. Then
     * one series renderer is added per series, in dataset order. A line split into several pieces
     * yields several series with the same tag, so each piece gets its own renderer with the same
     * color.
     */
    private XYMultipleSeriesRenderer getCurrentRenderer(XYMultipleSeriesDataset result) {
        XYMultipleSeriesRenderer multipleRenderer = getDayRenderer();
        prepareYLabelsFromSeries(multipleRenderer, result.getSeries());

        for (XYSeries series : result.getSeries()) {
            String seriesTag = series.getTitle();
            int colorRessource = getColorResourceFromSeriesName(seriesTag);
            float lineWidth = getLineWidthPxFromSeriesName(seriesTag);
            float pointSize = getPointSizePxFromSeriesName(seriesTag);
            addSerieRenderer(multipleRenderer, colorRessource, lineWidth, pointSize);
        }
        return multipleRenderer;
    }

    /**
     * The X range of -0.5 to 23.5 leaves half an hour of padding, so the first and last hourly
     * bars are drawn whole. Automatic X labels are turned off, so only the hour text labels added
     * below appear.
     */
    protected XYMultipleSeriesRenderer getDayRenderer() {
        XYMultipleSeriesRenderer renderer = getStandardRenderer();
        // Définition intervalle
        renderer.setXAxisMin(-0.5);
        renderer.setXAxisMax(23.5);
        renderer.setXLabels(0);

        // En cas de largeur insuffisante, on ne devra en afficher qu'un/deux sur deux
        if (isXLegendModuloEnabled) {
            renderer.setXLegendModuloFilter(2);
        }

        // In 24-hour format the labels read 0 to 23. Otherwise each hour is shown modulo 12, with
        // 0 shown as 12 and no AM/PM marker: hour 15 gives "3", and hours 0 and 12 both give "12".
        if (DateFormat.is24HourFormat(this.getContext())) {
            for (int i = 0; i < 24; i++) {
                renderer.addXTextLabel(i, String.valueOf(i));
            }
        } else {
            renderer.addXTextLabel(0, "12");
            renderer.addXTextLabel(1, "1");
            renderer.addXTextLabel(2, "2");
            renderer.addXTextLabel(3, "3");
            renderer.addXTextLabel(4, "4");
            renderer.addXTextLabel(5, "5");
            renderer.addXTextLabel(6, "6");
            renderer.addXTextLabel(7, "7");
            renderer.addXTextLabel(8, "8");
            renderer.addXTextLabel(9, "9");
            renderer.addXTextLabel(10, "10");
            renderer.addXTextLabel(11, "11");
            renderer.addXTextLabel(12, "12");
            renderer.addXTextLabel(13, "1");
            renderer.addXTextLabel(14, "2");
            renderer.addXTextLabel(15, "3");
            renderer.addXTextLabel(16, "4");
            renderer.addXTextLabel(17, "5");
            renderer.addXTextLabel(18, "6");
            renderer.addXTextLabel(19, "7");
            renderer.addXTextLabel(20, "8");
            renderer.addXTextLabel(21, "9");
            renderer.addXTextLabel(22, "10");
            renderer.addXTextLabel(23, "11");
        }
        renderer.setBarSpacing(0.4d);
        return renderer;
    }

    /**
     * Besides building the renderer, this writes the unit into measureUnitTextView, so it must run
     * on the UI thread. Panning and zooming are disabled while clicks stay enabled. The left
     * margin (index 1) starts from a dimension resource, and prepareYLabelsFromSeries later
     * overwrites it.
     */
    protected XYMultipleSeriesRenderer getStandardRenderer() {
        XYMultipleSeriesRenderer multipleRenderer = new XYMultipleSeriesRenderer();
        multipleRenderer.setPanEnabled(false, false);
        multipleRenderer.setZoomEnabled(false, false);
        multipleRenderer.setShowLegend(false);
        multipleRenderer.setXLabelsBetweenMarks(true);
        multipleRenderer.setShowCustomTextGridY(false);
        multipleRenderer.setShowGrid(false);
        multipleRenderer.setShowGridX(false);
        multipleRenderer.setShowGridY(false);
        multipleRenderer.setClickEnabled(true);
        multipleRenderer.setSelectableBuffer(50);
        multipleRenderer.setForceYZeroLine(true);

        if (unit != null) {
            measureUnitTextView.setText(unit.unit);
        }

        multipleRenderer.setYTitleAngle(0f);
        multipleRenderer.setYTitleAfterLabel(0);

        multipleRenderer.setGridColor(Color.GRAY);
        multipleRenderer.setAxesColor(Color.WHITE);
        multipleRenderer.setXLabelsColor(Color.WHITE);
        multipleRenderer.setYLabelsColor(0, Color.WHITE);
        multipleRenderer.setLabelsColor(Color.WHITE);
        multipleRenderer.setMarginsColor(getResources().getColor(R.color.mediumGreyBackground2));

        float axisTitleTextSize = dpToPixel(18);
        multipleRenderer.setAxisTitleTextSize(axisTitleTextSize);
        multipleRenderer.setChartTitleTextSize(dpToPixel(40));
        float labelsTextSize = dpToPixel(16);
        multipleRenderer.setLabelsTextSize(labelsTextSize);
        multipleRenderer.setLegendTextSize(dpToPixel(45));

        multipleRenderer.setYLabelsAlign(Paint.Align.RIGHT);
        multipleRenderer.setXLabelsAlign(Paint.Align.CENTER);

        int[] margin = {(int) dpToPixel(16), getResources().getDimensionPixelSize(R.dimen.energy_detail_ylabels_width), (int) dpToPixel(16), (int) dpToPixel(16)};
        multipleRenderer.setMargins(margin);

        multipleRenderer.setYLabelsPadding(dpToPixel(8));

        Paint paint = new Paint();
        paint.setTextSize(labelsTextSize);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Font ascent is negative, so this lowers the existing vertical padding by half the ascent
        // height of text at labelsTextSize.
        multipleRenderer.setYLabelsVerticalPadding(multipleRenderer.getYLabelsVerticalPadding() + (fontMetrics.ascent / 2));

        return multipleRenderer;
    }

    /**
     * Scales by screen density: at density 2.0, 16 dp gives 32 px.
     */
    protected float dpToPixel(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }

    /**
     * Only the main series details feed the legend. It is called after the chart is attached, once
     * addDataset has stored those details.
     */
    protected void renderLegend() {
        SparseArray<ChartDetail> details;
        details = getDetailMap(MAIN_SERIES);
        mainChartButton.setLineValues(formatLegend(details));
    }


    /**
     * Builds "min | max" from getMin and getMax. Either can be null when no detail has that value,
     * and the null is handed to formatUnit as is.
     */
    protected String formatLegend(SparseArray<ChartDetail> details) {
        return UnitUtils.formatUnit(getMin(details), unit) + " | " + UnitUtils.formatUnit(getMax(details), unit);
    }

    /**
     * A two-entry variant in which each value carries its localized min or max prefix.
     */
    protected String[] formatLegendWithReturn(SparseArray<ChartDetail> details) {
        return new String[]{getResources().getString(R.string.measure_graph_legend_min) + " " + UnitUtils.formatUnit(getMin(details), unit), getResources().getString(R.string.measure_graph_legend_max) + " " + UnitUtils.formatUnit(getMax(details), unit)};
    }

    /**
     * The color resource is resolved to a color here. Points are filled circles whose size comes
     * from the caller, which passes 0.
     */
    protected void addSerieRenderer(XYMultipleSeriesRenderer multipleRenderer, int colorRessource, float lineWidth, float pointSize) {
        XYSeriesRenderer renderer = new XYSeriesRenderer();
        renderer.setPointStyle(PointStyle.CIRCLE);
        renderer.setLineWidth(lineWidth);
        renderer.setFillPoints(true);
        int color = getContext().getResources().getColor(colorRessource);
        renderer.setColor(color);
        renderer.setPointSize(pointSize);
        multipleRenderer.addSeriesRenderer(renderer);

    }

    /**
     * Matches by content with equals, unlike the identity checks in setDetailMap. MAIN_SERIES gets
     * plot1color and every other title gets the default color.
     */
    private static int getColorResourceFromSeriesName(String seriesName) {
        return MAIN_SERIES.equals(seriesName) ? R.color.plot1color : R.color.plotDefaultcolor;
    }

    /**
     * Every series gets a point size of 0 and a line width of 2 dp.
     */
    private float getPointSizePxFromSeriesName(String seriesName) {
        return 0;
    }

    private float getLineWidthPxFromSeriesName(String seriesName) {
        return dpToPixel(2);
    }


    /**
     * Each hour with both min and max adds two points, min first. Hours missing either value are
     * left out entirely. For example, hour 7 with min 18.2 and max 21.5 adds (7, graph value of
     * 18.2) and (7.000001, graph value of 21.5), each converted by ScaleUtils.getGraphValue.
     */
    protected void prepareHistoDataset(SparseArray<ChartDetail> graphDetails, XYMultipleSeriesDataset dataset, String serieTag) {

        //Extraction des clefs du sparseArrays
        List<Integer> keyList = new ArrayList<Integer>();
        for (int index = 0; index < graphDetails.size(); index++) {
            keyList.add(graphDetails.keyAt(index));
        }
        Collections.sort(keyList);

        XYSeries serieMin = new XYSeries(serieTag, 0, true);
        for (int index : keyList) {
            ChartDetail gd = graphDetails.get(index);
            if (gd.min != null && gd.max != null) {
                serieMin.add(index, ScaleUtils.getGraphValue(unit, gd.min).doubleValue());
                // Ajout d'un décalage infinitésimal sur la date pour forcer la série à se caler en haut de barre
                serieMin.add(index + 1E-6, ScaleUtils.getGraphValue(unit, gd.max).doubleValue());
            }
        }
        dataset.addSeries(serieMin);
    }

    /**
     * Hours with a null value close the current series if it has points and start a new one, so
     * gaps break the line. Leading or repeated nulls create no extra series. For example, values
     * at hours 0 and 1, a null at 2 and a value at 3 give two series, [0,1] and [3]. If the last
     * hours are null, the final series appended is empty; with no values at all, a single empty
     * series is added.
     */
    protected void prepareChartDataset(SparseArray<ChartDetail> graphDetails, XYMultipleSeriesDataset dataset, String serieTag) {
        //Extraction des clefs du sparseArrays
        List<Integer> keyList = new ArrayList<Integer>();
        for (int index = 0; index < graphDetails.size(); index++) {
            keyList.add(graphDetails.keyAt(index));
        }
        Collections.sort(keyList);

        List<XYSeries> xySeriesList = new ArrayList<XYSeries>();
        XYSeries serie = new XYSeries(serieTag);

        // Une valeur manquante coupe la courbe en plusieurs séries
        for (int index : keyList) {
            ChartDetail gd = graphDetails.get(index);
            if (gd.value != null) {

                double value = ScaleUtils.getGraphValue(unit, gd.value).doubleValue();

                serie.add(index, value);

            } else if (serie.getItemCount() > 0) {
                xySeriesList.add(serie);
                serie = new XYSeries(serieTag);
            }
        }
        if (xySeriesList.isEmpty()) {
            dataset.addSeries(serie);
        } else {
            xySeriesList.add(serie);
            dataset.addAllSeries(xySeriesList);
        }
    }

    /**
     * Only the two series constants are accepted, compared by identity; any other tag throws
     * IllegalStateException.
     */
    protected void setDetailMap(String serieTag, SparseArray<ChartDetail> graphDetails) {
        if (serieTag == MAIN_SERIES) {
            mainDeviceDetails = graphDetails;
        } else if (serieTag == COMPARAISON_PERIOD_SERIES) {
            referenceDeviceDetails = graphDetails;
        } else {
            throw new IllegalStateException("Unhandled seriesName : " + serieTag);
        }
    }

    /**
     * Returns null for any tag that is not one of the two constants.
     */
    protected SparseArray<ChartDetail> getDetailMap(String serieTag) {
        SparseArray<ChartDetail> graphDetails = null;
        if (serieTag == MAIN_SERIES) {
            graphDetails = mainDeviceDetails;
        } else if (serieTag == COMPARAISON_PERIOD_SERIES) {
            graphDetails = referenceDeviceDetails;
        }
        return graphDetails;
    }


    /**
     * Computes the Y scale from the visible min/max of the series details (unless bypassed)
     * and applies the Y axis bounds, labels and left margin to the renderer.
     *
     * @param renderer
     * @param seriesList
     */
    @SuppressWarnings("deprecation")
    protected void prepareYLabelsFromSeries(XYMultipleSeriesRenderer renderer, XYSeries[] seriesList) {

        // When bypassed, the flag is cleared, so the previous scale is reused for exactly one
        // draw. Series without points are skipped. The scale is built only from the smallest
        // visibleMin and largest visibleMax across all details: visible minimums of 17.0 at hour 3
        // and 15.5 at hour 5 give 15.5.
        if (!bypassYLabelsReset) {
            Double minSeries = null;
            Double maxSeries = null;
            Double visibleMinSeries = null;
            Double visibleMaxSeries = null;
            for (XYSeries series : seriesList) {
                if (series.getItemCount() > 0) {
                    // extract min/max details
                    SparseArray<ChartDetail> details = getDetailMap(series.getTitle());
                    for (int i = 0; i < details.size(); i++) {
                        ChartDetail chartDetail = details.valueAt(i);
                        Double localMin = chartDetail.getMin();
                        Double localMax = chartDetail.getMax();
                        // update global min/max
                        if (minSeries == null || (localMin != null && minSeries > localMin)) {
                            minSeries = localMin;
                        }
                        if (maxSeries == null || (localMax != null && maxSeries < localMax)) {
                            maxSeries = localMax;
                        }

                        Double visibleLocalMin = chartDetail.visibleMin;
                        Double visibleLocalMax = chartDetail.visibleMax;

                        // update global visible min/max
                        if (visibleMinSeries == null || (visibleLocalMin != null && visibleMinSeries > visibleLocalMin)) {
                            visibleMinSeries = visibleLocalMin;
                        }
                        if (visibleMaxSeries == null || (visibleLocalMax != null && visibleMaxSeries < visibleLocalMax)) {
                            visibleMaxSeries = visibleLocalMax;
                        }

                    }
                }
            }

            // Compute scale with the visible min/max.
            scale = ScaleUtils.makeScale(visibleMinSeries, visibleMaxSeries, unit);
        } else {
            bypassYLabelsReset = false;
        }

        // The axis bounds come from the scale. Automatic Y labels are switched off and replaced by
        // the scale's label map, keyed by graph value. A reference line is drawn only when the
        // scale has a reference value.
        renderer.setYAxisMax(scale.getMaxGraphValue());
        renderer.setYAxisMin(scale.getMinGraphValue());
        renderer.setYLabels(0);
        for (Map.Entry<Integer, String> entry : scale.getYLabelMap().entrySet()) {
            renderer.addYTextLabel(entry.getKey(), entry.getValue());
        }
        if (scale.getRefGraphValue() != null) {
            renderer.setLineLikeAxisValue(scale.getRefGraphValue());
        }

        // The left margin becomes the larger of the widest Y label and the Y title plus 8 dp. At
        // density 2.0, a 40 px label and a 20 px title give max(40, 16 + 20) = 40 px.
        float longestYLabelTextSizeDP = renderer.evaluateLongestYLabelTextSizePx(scale);
        float yTitleTextSizePx = renderer.evaluateYTitleTextSizePx();
        int[] margins = renderer.getMargins();
        margins[1] = (int) Math.max(longestYLabelTextSizeDP, dpToPixel(8) + yTitleTextSizePx);
        renderer.setMargins(margins);
    }

    /**
     * Async task to load the chart
     */
    private class RetryableLoadChartAsyncTask extends RetryableAsyncTask<Void, LoadChartAsyncTask> {

        /**
         * Each call yields a new LoadChartAsyncTask bound to this view's context.
         */
        @Override
        protected LoadChartAsyncTask instanciateTask(Void... params) {
            return new LoadChartAsyncTask(SensorDailyMeasureView.this.getContext());
        }

    }

    /**
     * The dataset is built in the background. The renderer, the chart view and the legend are
     * built afterwards on the UI thread.
     */
    private class LoadChartAsyncTask extends SelfBindedAsyncTask<Void, Void, XYMultipleSeriesDataset> {

        private LoadChartAsyncTask(Context context) {
            super(context);
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            handleLoadingDialog(SensorDailyMeasureView.this.getContext(), false, false);
        }

        @Override
        protected XYMultipleSeriesDataset doInBackgroundManaged(Void... params) throws Throwable {
            // HistoryService is obtained from the superclass's manager inside the background step.
            HistoryService historyService = manager.getBusinessService(HistoryService.class);
            return getCurrentDataset(historyService);
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void doPostExecuteWithResult(XYMultipleSeriesDataset result) {
            super.doPostExecuteWithResult(result);

            // A null result leaves the current chart and legend untouched.
            if (result != null) {
                if (isHistogramMode()) {
                    chartView = ChartFactory.getDomoveaRangeBarChartView(SensorDailyMeasureView.this.getContext(), result, getCurrentRenderer(result), BarChart.Type.DEFAULT);
                } else {
                    chartView = ChartFactory.getDomoveaLineChartView(SensorDailyMeasureView.this.getContext(), result, getCurrentRenderer(result));
                }

                // On force le rendu logiciel pour le graphique
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // setLayerType exists only from Honeycomb on, so older devices skip the
                    // software layer.
                    chartView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }

                // Removing the old view first keeps a single chart in the frame across refreshes.
                chartFrameLayout.removeAllViews();
                chartFrameLayout.addView(chartView);
                chartView.setFocusable(false);

                // Mise à jour des légendes
                renderLegend();
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void doPostExecuteWithError(Throwable ex) {
            // Only delegates to the superclass; the current chart stays in place.
            super.doPostExecuteWithError(ex);
        }
    }

    /**
     * Computes the minimal value of the details.
     */
    public Double getMin(SparseArray<ChartDetail> details) {
        // Returns null for null details or when every detail has a null min. For minimums 4.0,
        // null and 2.5, the result is 2.5.
        Double min = null;
        if (details != null) {
            for (int i = 0; i < details.size(); i++) {
                ChartDetail chartDetail = details.valueAt(i);
                if (chartDetail.getMin() != null && (min == null || min > chartDetail.getMin())) {
                    min = chartDetail.getMin();
                }
            }
        }
        return min;
    }

    /**
     * Computes the maximal value of the details.
     */
    public Double getMax(SparseArray<ChartDetail> details) {
        // Returns null for null details or when every detail has a null max. For maximums 4.0,
        // null and 2.5, the result is 4.0.
        Double max = null;
        if (details != null) {
            for (int i = 0; i < details.size(); i++) {
                ChartDetail chartDetail = details.valueAt(i);
                if (chartDetail.getMax() != null && (max == null || max < chartDetail.getMax())) {
                    max = chartDetail.getMax();
                }
            }
        }
        return max;
    }
}
