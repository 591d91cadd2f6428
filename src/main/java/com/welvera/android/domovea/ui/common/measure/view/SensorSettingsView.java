/*
 * Lets the user pick a measure display mode, up to two comparison devices and a reference period
 * for one device's measure history, and loads and saves that choice as a MeasureConfiguration
 * through HistoryService. initView inflates the layout and wires the drop-down. setModel must then
 * supply the device, history type, task cleaner and items service; it hooks up the buttons and
 * calls refresh, which fills the compare view and starts the load task. The load task restores the
 * stored mode and sub-view selections and reapplies onSelectionChange. Apply runs
 * buildNewConfiguration and the save task, and closeRunnable, set separately, runs on Cancel or
 * after a successful save.
 */
package com.welvera.android.domovea.ui.common.measure.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.ComparisonModeEnum;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.bo.MeasureConfiguration;
import com.welvera.android.domovea.bo.ReferenceTypeEnum;
import com.welvera.android.domovea.bo.SlidingDayTypeEnum;
import com.welvera.android.domovea.services.Manager;
import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.history.HistoryService;
import com.welvera.android.domovea.services.history.MeasureHistoryType;
import com.welvera.android.domovea.services.items.ItemsService;
import com.welvera.android.domovea.ui.common.measure.MeasureSettingsReferencePeriodMode;
import com.welvera.android.domovea.ui.common.measure.adapter.MeasureSettingsDisplayModeAdapter;
import com.welvera.android.domovea.ui.common.support.tools.task.AsyncTaskCleaner;
import com.welvera.android.domovea.ui.common.support.tools.task.RetryableAsyncTask;
import com.welvera.android.domovea.ui.common.support.tools.task.SelfBindedAsyncTask;
import com.welvera.android.domovea.ui.common.support.view.DropDownList;
import com.welvera.android.domovea.utils.CalendarUtils;

import java.util.Calendar;

/**
 * View editing the measure display mode, comparison devices and reference
 * period of a sensor.
 * 
 */
public class SensorSettingsView extends FrameLayout implements
		DropDownList.Listener<ComparisonModeEnum> {

	private static final String TAG = SensorSettingsView.class.getName();
	private Button cancelButton;
	private Button applyButton;
	private MeasureSettingsDisplayModeAdapter measureSettingsDisplayModeAdapter;
	private DropDownList measureSettingsDisplayModeView;

	private MeasureSettingsCompareView measureSettingsCompareView;
	private MeasureSettingsReferencePeriodView measureSettingsReferencePeriodView;
	private MeasureHistoryType measureHistoryType;
	private Runnable closeRunnable;

	private Device measureDevice;
	private ItemsService itemsService;
	/**
	 * The retry wrappers exist from construction, but they only build a real task through
	 * instanciateTask, which uses the outer view's context. setModel binds both wrappers to the
	 * AsyncTaskCleaner.
	 */
	private RetryableSaveMeasureConfigurationAsyncTask saveMeasureConfigurationAsyncTask = new RetryableSaveMeasureConfigurationAsyncTask();
	private RetryableLoadMeasureConfigurationAsyncTask loadMeasureConfigurationAsyncTask = new RetryableLoadMeasureConfigurationAsyncTask();

	public SensorSettingsView(Context context) {
		super(context);
		initView();
	}

	public SensorSettingsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public SensorSettingsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	/**
	 * Shared by all three constructors, so every way of creating the view ends with the same
	 * inflated children and drop-down wiring.
	 */
	private void initView() {
		View mainView = LayoutInflater.from(getContext()).inflate(
				R.layout.common_measure_sensor_settings_view, this);
		applyButton = (Button) mainView.findViewById(R.id.apply_button);
		cancelButton = (Button) mainView.findViewById(R.id.cancel_button);

		RelativeLayout rootLayout = (RelativeLayout) mainView
				.findViewById(R.id.root_layout);
		measureSettingsCompareView = (MeasureSettingsCompareView) mainView
				.findViewById(R.id.measureCompareView);
		measureSettingsCompareView.setRootLayout(rootLayout);
		measureSettingsReferencePeriodView = (MeasureSettingsReferencePeriodView) mainView
				.findViewById(R.id.measureReferenceView);
		measureSettingsDisplayModeView = (DropDownList) mainView
				.findViewById(R.id.displayModeView);

		measureSettingsDisplayModeAdapter = new MeasureSettingsDisplayModeAdapter(
				getContext(), ComparisonModeEnum.getDisplayModeResource());

		measureSettingsDisplayModeView
				.setDropdownAdapter(measureSettingsDisplayModeAdapter);

		// init view
		setEnabledCompareView(false);
		setEnabledReferencePeriodView(false);

		// The listener is registered last, after the adapter and initial enabled state are in
		// place, so selections from then on reach onSelectionChange.
		measureSettingsDisplayModeView.setListener(this);

	}

	/**
	 * Must be called before refresh runs or the buttons are used, because refresh and both tasks
	 * read measureDevice, measureHistoryType and itemsService. The apply listener reads the device
	 * field at click time but captures measureHistoryType from this parameter.
	 */
	public void setModel(Device measureDevice,
			final MeasureHistoryType measureHistoryType,
			AsyncTaskCleaner asyncTaskCleaner, ItemsService itemsService) {
		this.measureDevice = measureDevice;

		this.measureHistoryType = measureHistoryType;
		this.itemsService = itemsService;

		applyButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MeasureConfiguration measureConfiguration = buildNewConfiguration(
						SensorSettingsView.this.measureDevice, measureHistoryType);
				saveMeasureConfigurationAsyncTask
						.execute(measureConfiguration);
			}
		});

		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// closeRunnable comes from setCloseRunnable and is not checked here, so it has to
				// be set before the user can press Cancel.
				closeRunnable.run();
			}
		});

		// Both wrappers are handed to the cleaner before refresh starts the first load.
		asyncTaskCleaner.bind(loadMeasureConfigurationAsyncTask);
		asyncTaskCleaner.bind(saveMeasureConfigurationAsyncTask);

		refresh();
	}

	/**
	 * COMPARISON enables only the compare view and REFERENCE enables only the reference period
	 * view; any other mode disables both. The drop-down calls this, and so does a finished load,
	 * so the enabled state matches the stored mode.
	 */
	@Override
	public void onSelectionChange(ComparisonModeEnum newItem) {

		switch (newItem) {
		case COMPARISON:
			setEnabledReferencePeriodView(false);
			setEnabledCompareView(true);
			break;
		case REFERENCE:
			setEnabledReferencePeriodView(true);
			setEnabledCompareView(false);
			break;
		default:
			setEnabledReferencePeriodView(false);
			setEnabledCompareView(false);
		}
	}

	/**
	 * Re-initialises the compare view with the current device and items service, then reloads the
	 * stored configuration in the background; a non-null result overwrites the selections made
	 * here.
	 */
	public void refresh() {
		measureSettingsCompareView.setMeasureDataObject(measureDevice);
		measureSettingsCompareView.init(itemsService, measureHistoryType);

		loadMeasureConfigurationAsyncTask.execute();

	}

	private void setEnabledCompareView(boolean enabled) {
		measureSettingsCompareView.setEnabled(enabled);
	}

	private void setEnabledReferencePeriodView(boolean enabled) {
		measureSettingsReferencePeriodView.setEnabled(enabled);

	}

	/**
	 * Runs on the load task's background thread. A NotConnectedException is logged and turned into
	 * null, which doPostExecuteWithResult treats as nothing to show; other exceptions propagate to
	 * doPostExecuteWithError.
	 */
	private MeasureConfiguration getMeasureConfiguration(Manager manager) {

		HistoryService historyService = manager
				.getBusinessService(HistoryService.class);
		MeasureConfiguration measureConfiguration = null;
		try {
			measureConfiguration = historyService.getMeasureConfiguration(
					measureHistoryType, measureDevice);
		} catch (NotConnectedException e) {
			Log.w(TAG, "NotConnected exception ignored", e);
		}

		return measureConfiguration;
	}

	public void setCloseRunnable(Runnable closeRunnable) {
		this.closeRunnable = closeRunnable;
	}

	private class LoadMeasureConfigurationAsyncTask extends
			SelfBindedAsyncTask<Void, Void, MeasureConfiguration> {

		public LoadMeasureConfigurationAsyncTask(Context context) {
			super(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			handleLoadingDialog(getContext(), false, false);
		};

		@Override
		protected MeasureConfiguration doInBackgroundManaged(Void... params)
				throws Throwable {
			return getMeasureConfiguration(manager);

		}

		@Override
		protected void doPostExecuteWithResult(MeasureConfiguration result) {
			super.doPostExecuteWithResult(result);
			// no configuration when not connected
			if (result == null) {
				return;
			}
			// The sub-view selections are restored first, and only then does onSelectionChange set
			// which sub-view is enabled for the stored mode.
			measureSettingsDisplayModeView.setSelectedItem(result.mode);
			measureSettingsCompareView.initSelection(result);
			measureSettingsReferencePeriodView.initSelection(result);
			onSelectionChange(result.mode);
		}

		@Override
		protected void doPostExecuteWithError(Throwable throwable) {
			super.doPostExecuteWithError(throwable);
			showErrorDialog(getContext());
		}
	}

	private class RetryableLoadMeasureConfigurationAsyncTask extends
			RetryableAsyncTask<Void, LoadMeasureConfigurationAsyncTask> {

		@Override
		protected LoadMeasureConfigurationAsyncTask instanciateTask(
				Void... params) {
			// Each call returns a new task instance bound to this view's context.
			return new LoadMeasureConfigurationAsyncTask(getContext());
		}

	}

	/**
	 * Reads the current UI state into a new MeasureConfiguration in three passes: base fields,
	 * then a mapping of the reference period mode, then fixed overrides for REFERENCE mode. The id
	 * is parsed from the device metadata entry keyed by the history type's metadata id, so a
	 * non-numeric value makes Integer.parseInt throw NumberFormatException when Apply is clicked.
	 */
	private MeasureConfiguration buildNewConfiguration(Device measureDevice,
			MeasureHistoryType measureHistoryType) {
		MeasureConfiguration measureConfiguration = new MeasureConfiguration();
		measureConfiguration.mode = measureSettingsDisplayModeAdapter
				.getSelectedItem();
		measureConfiguration.comparisonDevice1 = measureSettingsCompareView
				.getComparisonDevice1();
		measureConfiguration.comparisonDevice2 = measureSettingsCompareView
				.getComparisonDevice2();
		measureConfiguration.id = Integer.parseInt(measureDevice.metadata
				.get(measureHistoryType.metadata.id));
		// This is the default used for the custom period: the day difference between the chosen
		// custom date and now. The DAY, WEEK, MONTH and YEAR branches below replace it with the
		// enum's numberOfDay, while CUSTOM, NONE and FIXED_DATE keep it.
		measureConfiguration.slidingDays = CalendarUtils.dayDiff(
				measureSettingsReferencePeriodView.getCustomDate(),
				Calendar.getInstance());

		MeasureSettingsReferencePeriodMode referencePeriodMode = measureSettingsReferencePeriodView
				.getReferencePeriodMode();
		// Every branch sets both referenceType and slidingDayType; NONE and FIXED_DATE store
		// CUSTOM as slidingDayType even though they are not sliding.
		switch (referencePeriodMode) {
		case MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_DAY:
			measureConfiguration.referenceType = ReferenceTypeEnum.SLIDING;
			measureConfiguration.slidingDayType = SlidingDayTypeEnum.DAY;
			measureConfiguration.slidingDays = SlidingDayTypeEnum.DAY.numberOfDay;
			break;
		case MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_WEEK:
			measureConfiguration.referenceType = ReferenceTypeEnum.SLIDING;
			measureConfiguration.slidingDayType = SlidingDayTypeEnum.WEEK;
			measureConfiguration.slidingDays = SlidingDayTypeEnum.WEEK.numberOfDay;
			break;
		case MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_MONTH:
			measureConfiguration.referenceType = ReferenceTypeEnum.SLIDING;
			measureConfiguration.slidingDayType = SlidingDayTypeEnum.MONTH;
			measureConfiguration.slidingDays = SlidingDayTypeEnum.MONTH.numberOfDay;
			break;
		case MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_YEAR:
			measureConfiguration.referenceType = ReferenceTypeEnum.SLIDING;
			measureConfiguration.slidingDayType = SlidingDayTypeEnum.YEAR;
			measureConfiguration.slidingDays = SlidingDayTypeEnum.YEAR.numberOfDay;
			break;
		case MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_CUSTOM:
			measureConfiguration.referenceType = ReferenceTypeEnum.SLIDING;
			measureConfiguration.slidingDayType = SlidingDayTypeEnum.CUSTOM;
			break;
		case MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_NONE:
			measureConfiguration.referenceType = ReferenceTypeEnum.NONE;
			measureConfiguration.slidingDayType = SlidingDayTypeEnum.CUSTOM;
			break;
		case MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_FIXED_DATE:
			measureConfiguration.referenceType = ReferenceTypeEnum.FIXED;
			measureConfiguration.slidingDayType = SlidingDayTypeEnum.CUSTOM;
			break;

		}
		// fixedDate and alignDays are copied for every mode, and the REFERENCE block below may
		// then override alignDays.
		measureConfiguration.fixedDate = measureSettingsReferencePeriodView
				.getFixedDate();
		measureConfiguration.alignDays = measureSettingsReferencePeriodView
				.getAlignDays();

		// reference mode: fixed sliding days and day alignment per period type
		if(measureConfiguration.mode==ComparisonModeEnum.REFERENCE){
			if(measureConfiguration.referenceType==ReferenceTypeEnum.SLIDING){
				switch(measureConfiguration.slidingDayType){
					case DAY:
						measureConfiguration.slidingDays=1;
						measureConfiguration.alignDays=false;
						break;
					case WEEK:
						measureConfiguration.slidingDays=7;
						measureConfiguration.alignDays=true;
						break;
					case MONTH:
						measureConfiguration.slidingDays=28;
						measureConfiguration.alignDays=true;
						break;
					case YEAR:
						measureConfiguration.slidingDays=52*7;
						measureConfiguration.alignDays=true;
					default:
						break;
				}
			}
			else if(measureConfiguration.referenceType==ReferenceTypeEnum.FIXED){
				measureConfiguration.slidingDayType=SlidingDayTypeEnum.CUSTOM;
				measureConfiguration.slidingDays=7;
				measureConfiguration.alignDays=false;
			}
		}
		
		
		return measureConfiguration;
	}

	/**
	 * Sends the built configuration to HistoryService for the current history type on a background
	 * thread. On success the view is closed through closeRunnable; on any error an error dialog is
	 * shown and the view stays open, with the user's edits still in place.
	 */
	private class SaveMeasureConfigurationAsyncTask extends
			SelfBindedAsyncTask<MeasureConfiguration, Void, Void> {

		public SaveMeasureConfigurationAsyncTask(Context context) {
			super(context);
		}

		@Override
		protected Void doInBackgroundManaged(
				MeasureConfiguration... params) throws Throwable {
			HistoryService historyService = manager
					.getBusinessService(HistoryService.class);
			// Only the first parameter is used, which is the configuration passed to execute by
			// the apply listener.
			historyService.setMeasureConfiguration(measureHistoryType,
					params[0]);
			return null;
		}

		@Override
		protected void doPostExecuteWithResult(Void result) {
			super.doPostExecuteWithResult(result);
			// As with Cancel, closeRunnable must already be set, or a successful save fails here
			// on the UI thread.
			closeRunnable.run();
		}

		@Override
		protected void doPostExecuteWithError(Throwable throwable) {
			super.doPostExecuteWithError(throwable);
			showErrorDialog(getContext());
		}

	}

	private class RetryableSaveMeasureConfigurationAsyncTask extends
			RetryableAsyncTask<MeasureConfiguration, SaveMeasureConfigurationAsyncTask> {

		@Override
		protected SaveMeasureConfigurationAsyncTask instanciateTask(
				MeasureConfiguration... params) {
			// Each call builds a new save task; the configuration itself reaches it through
			// execute, not through this factory.
			return new SaveMeasureConfigurationAsyncTask(getContext());
		}

	}
}
