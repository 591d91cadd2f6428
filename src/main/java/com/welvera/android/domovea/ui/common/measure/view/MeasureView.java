/*
 * Draws a bar chart of a device's measure over the period of the selected zoom mode, with the
 * period's total in a header button and the unit beside it. setDataEngine and initChartInfos must
 * be called before refresh, which uses the engine and the task and cleaner initChartInfos sets up.
 * Each zoom change or refresh moves the zoom view to a period built from server time, falling back
 * to the device clock, then runs a retryable task that loads slot details from the data engine in
 * the background and hands them to draw. draw rebuilds the whole chart view each time.
 */
package com.welvera.android.domovea.ui.common.measure.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.services.history.MeasureHistoryType;
import com.welvera.android.domovea.services.history.MeasureHistoryUtils;
import com.welvera.android.domovea.services.time.ServerTimeService;
import com.welvera.android.domovea.ui.common.measure.MeasureZoomMode;
import com.welvera.android.domovea.ui.common.measure.Period;
import com.welvera.android.domovea.ui.common.measure.data.ChartDetail;
import com.welvera.android.domovea.ui.common.measure.data.MeasureDataEngine;
import com.welvera.android.domovea.ui.common.measure.scale.Scale;
import com.welvera.android.domovea.ui.common.measure.scale.ScaleUtils;
import com.welvera.android.domovea.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.ui.common.support.tools.task.AsyncTaskCleaner;
import com.welvera.android.domovea.ui.common.support.tools.task.RetryableAsyncTask;
import com.welvera.android.domovea.ui.common.support.tools.task.SelfBindedAsyncTask;
import com.welvera.android.domovea.utils.UnitEnum;
import com.welvera.android.domovea.utils.achartengine.ChartFactory;
import com.welvera.android.domovea.utils.achartengine.GraphicalView;
import com.welvera.android.domovea.utils.achartengine.chart.BarChart;
import com.welvera.android.domovea.utils.achartengine.model.XYMultipleSeriesDataset;
import com.welvera.android.domovea.utils.achartengine.model.XYSeries;
import com.welvera.android.domovea.utils.achartengine.renderer.XYMultipleSeriesRenderer;
import com.welvera.android.domovea.utils.achartengine.renderer.XYSeriesRenderer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Measure chart of a meter: the consumption of the chosen period (a slot per hour for a day,
 * per day for 7 days, 30 days, a week or a month, per month for a year) drawn as bars, with a
 * zoom selector and the total of the period.
 */
public class MeasureView extends LinearLayout implements MeasureChartZoomView.Listener {

	private static final String MAIN_SERIES = "Main";

	private MeasureChartZoomView zoomView;
	private TextView unitTextView;
	private MeasureChartButton totalButton;
	private FrameLayout chartFrameLayout;
	private GraphicalView chartView;

	private Device device;
	private MeasureHistoryType measureHistoryType;
	private UnitEnum unit;
	@SuppressWarnings("rawtypes")
	private MeasureDataEngine dataEngine;
	private AsyncTaskCleaner asyncTaskCleaner;
	private ServerTimeService serverTimeService;
	/**
	 * Mode used until the zoom view reports a change.
	 */
	private MeasureZoomMode zoomMode = MeasureZoomMode.MEASURE_ZOOM_MODE_TODAY;
	/**
	 * Created once in initChartInfos; refresh binds and executes it again on every call.
	 */
	private RetryableLoadChartAsyncTask loadChartAsyncTask;

	public MeasureView(Context context) {
		super(context);
		initView();
	}

	public MeasureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		setOrientation(VERTICAL);
		setBackgroundColor(getResources().getColor(R.color.mediumGreyBackground2));
		LinearLayout header = new LinearLayout(getContext());
		header.setOrientation(HORIZONTAL);
		zoomView = new MeasureChartZoomView(getContext());
		zoomView.setListener(this);
		unitTextView = new TextView(getContext());
		unitTextView.setTextColor(Color.WHITE);
		totalButton = new MeasureChartButton(getContext());
		totalButton.setActivated(true);
		header.addView(zoomView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		header.addView(totalButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		header.addView(unitTextView);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		chartFrameLayout = new FrameLayout(getContext());
		// Zero height with weight 1 gives the chart all the height left below the header.
		addView(chartFrameLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
	}

	@SuppressWarnings("rawtypes")
	public void setDataEngine(MeasureDataEngine dataEngine) {
		this.dataEngine = dataEngine;
	}

	public void initChartInfos(Device device, MeasureHistoryType measureHistoryType, AsyncTaskCleaner asyncTaskCleaner, ServerTimeService serverTimeService) {
		this.device = device;
		this.measureHistoryType = measureHistoryType;
		this.asyncTaskCleaner = asyncTaskCleaner;
		this.serverTimeService = serverTimeService;
		// The unit may be null; the unit text then keeps its previous value and null is passed on
		// to the engine, ScaleUtils and UnitUtils.
		this.unit = MeasureHistoryUtils.getUnitEnum(device, measureHistoryType);
		if (unit != null) {
			unitTextView.setText(unit.unit);
		}
		loadChartAsyncTask = new RetryableLoadChartAsyncTask();
		asyncTaskCleaner.bind(loadChartAsyncTask);
	}

	/** Reloads the chart of the current period. */
	public void refresh() {
		zoomView.changeMode(currentPeriod());
		// Binds to the cleaner again before each run, as initChartInfos did for the first one.
		asyncTaskCleaner.bind(loadChartAsyncTask);
		loadChartAsyncTask.execute();
	}

	@Override
	public void onZoomChanged(MeasureZoomMode zoomMode) {
		this.zoomMode = zoomMode;
		refresh();
	}

	private Period currentPeriod() {
		// Uses the device clock when there is no service or it has no server time.
		Calendar now = serverTimeService != null && serverTimeService.getCurrentServerTime() != null ? serverTimeService.getCurrentServerTime() : Calendar.getInstance();
		return new Period(now, zoomMode);
	}

	@SuppressWarnings("unchecked")
	private SparseArray<ChartDetail> loadDetails(Period period) {
		// Day modes load the hourly map, the year mode the monthly map, and every other mode (7
		// days, 30 days, week, month) the daily map.
		switch (period.selectedMode) {
		case MEASURE_ZOOM_MODE_TODAY:
		case MEASURE_ZOOM_MODE_DAY:
			return dataEngine.prepareDayDetailMap(unit, device, period, null);
		case MEASURE_ZOOM_MODE_YEAR:
			return dataEngine.prepareYearDetailMap(unit, device, period, null);
		default:
			return dataEngine.preparePeriodDetailMap(unit, device, period, null);
		}
	}

	/** Label of the slot at this key. */
	private String slotLabel(Period period, int key) {
		// Keys are offsets from the period start: day modes show the key itself; year mode shows
		// the month key months later, e.g. key 2 from a January start gives "Mar"; other modes
		// show the day of month key days later, e.g. key 3 from the 29th of a 31-day month gives
		// "1".
		switch (period.selectedMode) {
		case MEASURE_ZOOM_MODE_TODAY:
		case MEASURE_ZOOM_MODE_DAY:
			return String.valueOf(key);
		case MEASURE_ZOOM_MODE_YEAR:
			Calendar month = period.getFromDay();
			month.add(Calendar.MONTH, key);
			return new SimpleDateFormat("MMM").format(month.getTime());
		default:
			Calendar day = period.getFromDay();
			day.add(Calendar.DAY_OF_MONTH, key);
			return String.valueOf(day.get(Calendar.DAY_OF_MONTH));
		}
	}

	private float dpToPixel(float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	private void draw(Period period, SparseArray<ChartDetail> details) {
		List<Integer> keys = new ArrayList<Integer>();
		for (int i = 0; i < details.size(); i++) {
			keys.add(details.keyAt(i));
		}
		Collections.sort(keys);

		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		XYSeries series = new XYSeries(MAIN_SERIES, 0, true);
		double total = 0;
		Double max = null;
		// Each slot with a value adds a point at zero and one just after the key at the scaled
		// value, so the range bar chart draws a bar from zero up; slots with no detail or a null
		// value are skipped and count neither in the total nor the maximum.
		for (int key : keys) {
			ChartDetail detail = details.get(key);
			if (detail != null && detail.value != null) {
				// The total and maximum sum raw values, while the bars use
				// ScaleUtils.getGraphValue.
				total += detail.value;
				max = max == null ? detail.value : Math.max(max, detail.value);
				series.add(key, 0);
				series.add(key + 1E-6, ScaleUtils.getGraphValue(unit, detail.value));
			}
		}
		dataset.addSeries(series);

		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		renderer.setPanEnabled(false, false);
		renderer.setZoomEnabled(false, false);
		renderer.setShowLegend(false);
		renderer.setForceYZeroLine(true);
		renderer.setAxesColor(Color.WHITE);
		renderer.setXLabelsColor(Color.WHITE);
		renderer.setYLabelsColor(0, Color.WHITE);
		renderer.setLabelsColor(Color.WHITE);
		renderer.setMarginsColor(getResources().getColor(R.color.mediumGreyBackground2));
		renderer.setLabelsTextSize(dpToPixel(12));
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		renderer.setXLabelsAlign(Paint.Align.CENTER);
		renderer.setXAxisMin(-0.5);
		// Centres each bar on an integer for keys 0 to size-1, e.g. 24 hourly keys give -0.5 to
		// 23.5; with no keys the range is -0.5 to 0.5.
		renderer.setXAxisMax(Math.max(keys.size(), 1) - 0.5);
		renderer.setBarSpacing(0.3d);
		// Integer division thins the x labels: 24 or 31 keys give 2, every other label; 12 or
		// fewer give 1.
		int modulo = Math.max(1, keys.size() / 12);
		renderer.setXLegendModuloFilter(modulo);
		for (int key : keys) {
			renderer.addXTextLabel(key, slotLabel(period, key));
		}
		// With no value at all the scale runs from 0 to 0.
		Scale scale = ScaleUtils.makeScale(0d, max == null ? 0d : max, unit);
		renderer.setYAxisMin(scale.getMinGraphValue());
		renderer.setYAxisMax(scale.getMaxGraphValue());
		for (Map.Entry<Integer, String> entry : scale.getYLabelMap().entrySet()) {
			renderer.addYTextLabel(entry.getKey(), entry.getValue());
		}
		// The left margin is at least 40 dp and grows to fit the widest y label.
		renderer.setMargins(new int[]{(int) dpToPixel(16), (int) Math.max(dpToPixel(40), renderer.evaluateLongestYLabelTextSizePx(scale)), (int) dpToPixel(24), (int) dpToPixel(16)});
		XYSeriesRenderer seriesRenderer = new XYSeriesRenderer();
		seriesRenderer.setColor(getResources().getColor(R.color.plot1color));
		renderer.addSeriesRenderer(seriesRenderer);

		chartView = ChartFactory.getDomoveaRangeBarChartView(getContext(), dataset, renderer, BarChart.Type.DEFAULT);
		chartView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		// Replaces any earlier chart rather than stacking on it.
		chartFrameLayout.removeAllViews();
		chartFrameLayout.addView(chartView);
		// The total is null only when there are no keys; keys whose values are all null give 0.
		totalButton.setLineValues(UnitUtils.formatUnit(keys.isEmpty() ? null : total, unit));
	}

	/** Result of a load: the period and its slots. */
	private static class LoadResult {
		Period period;
		SparseArray<ChartDetail> details;
	}

	private class RetryableLoadChartAsyncTask extends RetryableAsyncTask<Void, LoadChartAsyncTask> {
		@Override
		protected LoadChartAsyncTask instanciateTask(Void... params) {
			// Each attempt gets a fresh task.
			return new LoadChartAsyncTask(MeasureView.this.getContext());
		}
	}

	private class LoadChartAsyncTask extends SelfBindedAsyncTask<Void, Void, LoadResult> {

		private LoadChartAsyncTask(Context context) {
			super(context);
		}

		@Override
		protected LoadResult doInBackgroundManaged(Void... params) throws Throwable {
			LoadResult result = new LoadResult();
			// Reads zoomMode off the UI thread.
			result.period = currentPeriod();
			result.details = loadDetails(result.period);
			return result;
		}

		@Override
		protected void doPostExecuteWithResult(LoadResult result) {
			super.doPostExecuteWithResult(result);
			// With no result or details nothing is drawn and the previous chart stays.
			if (result != null && result.details != null) {
				draw(result.period, result.details);
			}
		}
	}
}
