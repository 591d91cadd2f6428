/*
 * Shows and saves the settings panel for one energy meter device: electric, water or gas. setModel
 * stores the device, its history type and its tariff list, binds the two retryable tasks to the
 * caller's cleaner, then calls refreshView. refreshView picks which inputs to show from the
 * device's energy type and metadata, and starts loading the stored measure configuration when the
 * device has history. The apply button runs the save task, which writes the reference
 * configuration, sends device commands for modified fields only, pushes changed tariff costs and
 * then calls the close runnable. The tasks read device, type and measureHistoryType, which only
 * setModel and refreshView assign.
 */
package com.welvera.android.domovea.ui.common.multienergy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.AlertThresholdLeakageEnum;
import com.welvera.android.domovea.bo.ComparisonModeEnum;
import com.welvera.android.domovea.bo.DataFormatEnum;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.bo.MeasureConfiguration;
import com.welvera.android.domovea.bo.ReferenceTypeEnum;
import com.welvera.android.domovea.bo.SlidingDayTypeEnum;
import com.welvera.android.domovea.bo.Tariff;
import com.welvera.android.domovea.connector.common.MetadataEnum;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.command.proxy.energy.CommandGasDevice;
import com.welvera.android.domovea.services.command.proxy.energy.CommandPowerDevice;
import com.welvera.android.domovea.services.command.proxy.energy.CommandWaterDevice;
import com.welvera.android.domovea.services.history.HistoryService;
import com.welvera.android.domovea.services.history.MeasureHistoryType;
import com.welvera.android.domovea.ui.common.measure.MeasureSettingsReferencePeriodMode;
import com.welvera.android.domovea.ui.common.measure.view.MeasureSettingsReferencePeriodView;
import com.welvera.android.domovea.ui.common.measure.view.MeasureSettingsSubscriptionView;
import com.welvera.android.domovea.ui.common.multienergy.utils.ElectricDisplayTypeEnum;
import com.welvera.android.domovea.ui.common.multienergy.utils.EnergyTypeEnum;
import com.welvera.android.domovea.ui.common.multienergy.utils.VolumeDisplayTypeEnum;
import com.welvera.android.domovea.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.ui.common.support.tools.task.AsyncTaskCleaner;
import com.welvera.android.domovea.ui.common.support.tools.task.RetryableAsyncTask;
import com.welvera.android.domovea.ui.common.support.tools.task.SelfBindedAsyncTask;
import com.welvera.android.domovea.utils.CalendarUtils;
import com.welvera.android.domovea.utils.UnitEnum;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class SettingsView extends RelativeLayout {
	/**
	 * History type whose measure configuration is both loaded and saved; assigned only in
	 * setModel.
	 */
	private MeasureHistoryType measureHistoryType;
	/**
	 * Energy type found by the last refreshView; the save task uses it to choose which device
	 * commands to send.
	 */
	private EnergyTypeEnum type;
	private Device device;
	private List<Tariff> tariffList;
	/**
	 * Set to true at the end of the first refreshView, so subscriptionView.init runs only on that
	 * first refresh and not on later ones.
	 */
	private boolean loaded = false;
	/**
	 * Recomputed in each type branch of refreshView; if the device matches no branch it keeps its
	 * previous value, which starts as false.
	 */
	private boolean hasMeasure;
	
	// Measure Zone
	private MeasureSettingsReferencePeriodView referenceView;
	/**
	 * Both retryable tasks are created once in initView and handed to the caller's
	 * AsyncTaskCleaner in setModel.
	 */
	private RetryableLoadMeasureConfigurationAsyncTask loadConfigurationAsyncTask;
	private RetryableSaveMeasureConfigurationAsyncTask saveConfigurationAsyncTask;
	private MeasureSettingsSubscriptionView subscriptionView;
	
	// Layout
	private View maximumDeviseLayout;
	private View maximumPowerLayout;
	private View alertThresholdLeakageLayout;
	private View maximumFlowLayout;
	
	// Values
	private SelectNumberTextView maximumDeviseValue;
	private SelectNumberTextView maximumPowerValue;
	private SelectListTextView<AlertThresholdLeakageEnum> alertThresholdLeakageValue;
	private SelectNumberTextView maximumFlowValue;
	
	// Listener
	private Runnable closeRunnable;
	
	public SettingsView(Context context) {
		super(context);
		initView();
	}

	public SettingsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	public SettingsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	/**
	 * Called from every constructor, so all cached child views and both tasks exist before
	 * setModel or refreshView can run.
	 */
	private void initView() {
		View contentView = LayoutInflater.from(getContext()).inflate(R.layout.common_multienergy_view_settingsview, this);
		
		// Retreive layout
		maximumDeviseLayout = contentView.findViewById(R.id.maximum_devise_layout);
		maximumPowerLayout = contentView.findViewById(R.id.maximum_power_layout);
		alertThresholdLeakageLayout = contentView.findViewById(R.id.alert_threshold_leakage_layout);
		maximumFlowLayout = contentView.findViewById(R.id.maximum_flow_layout);
		
		// Retreive values
		maximumDeviseValue = (SelectNumberTextView) contentView.findViewById(R.id.maximum_devise_value);
		maximumPowerValue = (SelectNumberTextView) contentView.findViewById(R.id.maximum_power_value);
		// The cast is unchecked; the item type is only fixed by refreshView, which fills the list
		// with AlertThresholdLeakageEnum values.
		alertThresholdLeakageValue = (SelectListTextView<AlertThresholdLeakageEnum>) contentView.findViewById(R.id.alert_threshold_leakage_value);
		maximumFlowValue = (SelectNumberTextView) contentView.findViewById(R.id.maximum_flow_value);
		
		subscriptionView = (MeasureSettingsSubscriptionView) contentView.findViewById(R.id.measureSubscriptionView);
		// Both sub-views start enabled; refreshView may disable the subscription view for
		// power-only or flow-only meters, and the reference view for devices without history.
		subscriptionView.setEnabled(true);
		
		referenceView = (MeasureSettingsReferencePeriodView) contentView.findViewById(R.id.measureReferenceView);
		referenceView.setEnabled(true);
		
		loadConfigurationAsyncTask = new RetryableLoadMeasureConfigurationAsyncTask();
		saveConfigurationAsyncTask = new RetryableSaveMeasureConfigurationAsyncTask();
		
		// Cancel closes the panel without sending anything.
		contentView.findViewById(R.id.cancel_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(closeRunnable != null) {
					closeRunnable.run();
				}
			}
		});
		
		contentView.findViewById(R.id.apply_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Apply runs the save; the panel closes only when the save succeeds, and an error
				// dialog is shown instead when it fails.
				saveConfigurationAsyncTask.execute();
			}
		});
	}
	
	/**
	 * Binding hands the lifetime of both tasks to the caller's cleaner; refreshView runs at once,
	 * so a device with history starts a load right away.
	 */
	public void setModel(Device device, MeasureHistoryType measureHistoryType, List<Tariff> tariffList, AsyncTaskCleaner asyncTaskCleaner) {
		this.device = device;
		this.measureHistoryType = measureHistoryType;
		this.tariffList = tariffList;
		
		asyncTaskCleaner.bind(loadConfigurationAsyncTask);
		asyncTaskCleaner.bind(saveConfigurationAsyncTask);
		
		refreshView();
	}
	
	public void refreshView() {
		// Only the ELECTRIC, WATER and GAS branches set up inputs; for any other type, only the
		// reference-period step after them runs.
		type = EnergyTypeEnum.getEnergyType(device);
		
		if(type == EnergyTypeEnum.ELECTRIC) {
			// History
			hasMeasure = device.hasMeasureHistory(MeasureHistoryType.ELECTRICAL_CONSUMPTION) || device.hasMeasureHistory(MeasureHistoryType.ELECTRICAL_PRODUCTION);
			
			// Data
			ElectricDisplayTypeEnum displayType = ElectricDisplayTypeEnum.getDisplayType(device);
			// The daily currency limit and maximum power are shown only for POWER and
			// POWER_AND_ENERGY displays; otherwise the currency row turns INVISIBLE and keeps its
			// place in the layout.
			if(displayType == ElectricDisplayTypeEnum.POWER || displayType == ElectricDisplayTypeEnum.POWER_AND_ENERGY) {
				maximumDeviseLayout.setVisibility(View.VISIBLE);
				// The value comes as raw text from the device metadata, looked up by the metadata
				// id, and the currency-per-day symbol is appended after a space.
				maximumDeviseValue.setValue(device.metadata.get(MetadataEnum.MIXED_ELECTRIC_METER_MAXIMUM_DEVISE_PER_DAY.id), UnitEnum.CURRENCY, " " + UnitUtils.getCurrencySymbolPerDay(getContext()), 10, true);
				maximumPowerLayout.setVisibility(View.VISIBLE);
				maximumPowerValue.setValue(device.metadata.get(MetadataEnum.MIXED_ELECTRIC_METER_MAXIMUM_POWER.id), UnitEnum.WATT, null, 0, true);
				maximumPowerValue.forceFormat(DataFormatEnum.MAX_POWER);
			} else {
				maximumDeviseLayout.setVisibility(View.INVISIBLE);
			}
			
			// Subscription
			if(displayType == ElectricDisplayTypeEnum.POWER) {
				subscriptionView.setEnabled(false);
			}
			
			if(!loaded) {
				// Electric tariffs are set up in kilowatt-hours with a factor of 1; water passes
				// cubic meters with 1000 and gas cubic meters with 1.
				subscriptionView.init(tariffList, UnitEnum.KILO_WATT_HOUR.unit, 1);
			}
		} else if(type == EnergyTypeEnum.WATER) {
			// History
			hasMeasure = device.hasMeasureHistory(MeasureHistoryType.WATER);
			
			// Data
			VolumeDisplayTypeEnum displayWaterEnum = VolumeDisplayTypeEnum.getByName(device.metadata.get(MetadataEnum.VOLUME_METER_DISPLAY.id));
			// A display value that maps to null is handled like COUNT_AND_FLOW, so both the flow
			// and the leakage inputs appear.
			if(displayWaterEnum == null || displayWaterEnum == VolumeDisplayTypeEnum.ONLY_FLOW || displayWaterEnum == VolumeDisplayTypeEnum.COUNT_AND_FLOW) {
				maximumFlowLayout.setVisibility(View.VISIBLE);
				maximumFlowValue.setValue(device.metadata.get(MetadataEnum.MAXIMUM_FLOW_VALUE.id), UnitEnum.LITER_PER_SECOND, null, 0, true);
				maximumFlowValue.forceFormat(DataFormatEnum.MAX_FLOW);
				alertThresholdLeakageLayout.setVisibility(View.VISIBLE);
				AlertThresholdLeakageEnum selectedItem = AlertThresholdLeakageEnum.getByName(device.metadata.get(MetadataEnum.ALERT_THRESHOLD_LEAKAGE.id));
				// Every AlertThresholdLeakageEnum value is offered, and each label is taken from
				// that value's labelId string resource.
				alertThresholdLeakageValue.setValue(selectedItem, new SelectListLabelAdapter<AlertThresholdLeakageEnum>() {
					@Override
					public String getName(AlertThresholdLeakageEnum value) {
						return SettingsView.this.getContext().getString(value.labelId);
					}
				}, Arrays.asList(AlertThresholdLeakageEnum.values()), true);
			} else {
				// The flow row is collapsed with GONE, while the leakage row only turns INVISIBLE
				// and keeps its space.
				maximumFlowLayout.setVisibility(View.GONE);
				alertThresholdLeakageLayout.setVisibility(View.INVISIBLE);
			}
			
			// Subscription
			if(displayWaterEnum == VolumeDisplayTypeEnum.ONLY_FLOW) {
				subscriptionView.setEnabled(false);
			}
			
			if(!loaded) {
				subscriptionView.init(tariffList, UnitEnum.CUBIC_METER.unit, 1000);
			}
		} else if(type == EnergyTypeEnum.GAS) {
			// History
			hasMeasure = device.hasMeasureHistory(MeasureHistoryType.GAS);
			
			// Data
			VolumeDisplayTypeEnum displayGazEnum = VolumeDisplayTypeEnum.getByName(device.metadata.get(MetadataEnum.VOLUME_METER_DISPLAY.id));
			if(displayGazEnum == null || displayGazEnum == VolumeDisplayTypeEnum.ONLY_FLOW || displayGazEnum == VolumeDisplayTypeEnum.COUNT_AND_FLOW) {
				maximumFlowLayout.setVisibility(View.VISIBLE);
				// Gas flow is shown with the gas cubic meter unit and an "/h" suffix, for example
				// " <unit>/h".
				maximumFlowValue.setValue(device.metadata.get(MetadataEnum.MAXIMUM_FLOW_VALUE.id), UnitEnum.GAS_CUBIC_METER, " " + UnitEnum.GAS_CUBIC_METER.unit + "/h", 0, true);
				maximumFlowValue.forceFormat(DataFormatEnum.MAX_FLOW);
			} else {
				maximumFlowLayout.setVisibility(View.INVISIBLE);
			}
			
			// Subscription
			if(displayGazEnum == VolumeDisplayTypeEnum.ONLY_FLOW) {
				subscriptionView.setEnabled(false);
			}
			
			if(!loaded) {
				subscriptionView.init(tariffList, UnitEnum.CUBIC_METER.unit, 1);
			}
		}
		
		// Without history, the reference view is turned off and disabled, so the save task skips
		// setMeasureConfiguration because it checks isActivated. With history, every refresh
		// starts a new load.
		if(!hasMeasure) {
			referenceView.setActivated(false);
			referenceView.setEnabled(false);
		} else {
			referenceView.setActivated(true);
			loadConfigurationAsyncTask.execute();
		}
		
		loaded = true;
	}
	
	public void setCloseRunnable(Runnable closeRunnable) {
		this.closeRunnable = closeRunnable;
	}
	
	/**
	 * Always builds REFERENCE mode with no comparison devices. The id is parsed from the device
	 * metadata under the history type's metadata key, and Integer.parseInt throws
	 * NumberFormatException if that entry is missing or not numeric.
	 */
	private MeasureConfiguration buildNewConfiguration(Device device, MeasureHistoryType type) {
		MeasureConfiguration measureConfiguration = new MeasureConfiguration();
		 
		measureConfiguration.mode = ComparisonModeEnum.REFERENCE;
		measureConfiguration.comparisonDevice1 = null;
		measureConfiguration.comparisonDevice2 = null;
		measureConfiguration.id = Integer.parseInt(device.metadata.get(type.metadata.id));
		// This day count from the custom date to now is kept by the CUSTOM, FIXED_DATE and NONE
		// modes. YEAR, MONTH, WEEK and DAY replace it with their numberOfDay, so WEEK gives
		// WEEK.numberOfDay whatever custom date was picked.
		measureConfiguration.slidingDays = CalendarUtils.dayDiff(referenceView.getCustomDate(), Calendar.getInstance());
		
		MeasureSettingsReferencePeriodMode periodMode = referenceView.getReferencePeriodMode();
		// Switching on a null mode throws NullPointerException, since Java switches on an enum
		// through its ordinal.
		switch (periodMode) {
		case MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_CUSTOM:
			measureConfiguration.referenceType = ReferenceTypeEnum.SLIDING;
			measureConfiguration.slidingDayType = SlidingDayTypeEnum.CUSTOM;
			break;
		case MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_YEAR:
			measureConfiguration.referenceType = ReferenceTypeEnum.SLIDING;
			measureConfiguration.slidingDayType = SlidingDayTypeEnum.YEAR;
			measureConfiguration.slidingDays = SlidingDayTypeEnum.YEAR.numberOfDay;
			break;
		case MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_MONTH:
			measureConfiguration.referenceType = ReferenceTypeEnum.SLIDING;
			measureConfiguration.slidingDayType = SlidingDayTypeEnum.MONTH;
			measureConfiguration.slidingDays = SlidingDayTypeEnum.MONTH.numberOfDay;
			break;
		case MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_WEEK:
			measureConfiguration.referenceType = ReferenceTypeEnum.SLIDING;
			measureConfiguration.slidingDayType = SlidingDayTypeEnum.WEEK;
			measureConfiguration.slidingDays = SlidingDayTypeEnum.WEEK.numberOfDay;
			break;
		case MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_DAY:
			measureConfiguration.referenceType = ReferenceTypeEnum.SLIDING;
			measureConfiguration.slidingDayType = SlidingDayTypeEnum.DAY;
			measureConfiguration.slidingDays = SlidingDayTypeEnum.DAY.numberOfDay;
			break;
		case MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_FIXED_DATE:
			measureConfiguration.referenceType = ReferenceTypeEnum.FIXED;
			measureConfiguration.slidingDayType = SlidingDayTypeEnum.CUSTOM;
			break;
		case MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_NONE:
			measureConfiguration.referenceType = ReferenceTypeEnum.NONE;
			measureConfiguration.slidingDayType = SlidingDayTypeEnum.CUSTOM;
			break;
		}
		
		// The fixed date and align-days flag are copied in every mode, even when the reference
		// type is SLIDING or NONE.
		measureConfiguration.fixedDate = referenceView.getFixedDate();
		measureConfiguration.alignDays = referenceView.getAlignDays();
		
		return measureConfiguration;
	}
	
	private class RetryableSaveMeasureConfigurationAsyncTask extends RetryableAsyncTask<Void, SaveMeasureConfigurationAsyncTask> {
		@Override
		protected SaveMeasureConfigurationAsyncTask instanciateTask(Void... params) {
			// Each call builds a new save task on the view's context, so every attempt reads the
			// current state of the inputs.
			return new SaveMeasureConfigurationAsyncTask(SettingsView.this.getContext());
		}
	}
	
	private class SaveMeasureConfigurationAsyncTask extends SelfBindedAsyncTask<Void, Void, Void> {
		private SaveMeasureConfigurationAsyncTask(Context context) {
			super(context);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			handleLoadingDialog(SettingsView.this.getContext(), true, false);
		}
		
		@Override
		protected Void doInBackgroundManaged(Void... params) throws Throwable {
			// The reference configuration is sent only while the reference view is activated,
			// which refreshView allows only when the device has history.
			if(referenceView.isActivated()) {
				manager.getBusinessService(HistoryService.class)
					.setMeasureConfiguration(measureHistoryType, buildNewConfiguration(device, measureHistoryType));
			}
			
			CommandService commandService = manager.getBusinessService(CommandService.class);
			// The device identifier is parsed once and shared by every command below; each command
			// is sent only for a field the user modified.
			BaseIdentifier baseIdentifier = BaseIdentifier.parse(device);
			if(type == EnergyTypeEnum.ELECTRIC) {
				if(maximumPowerValue.isModified()) {
					// "%.0f" rounds to a whole number with no decimals, so 2999.6 is sent as
					// "3000". String.format uses the default locale.
					CommandPowerDevice.setMaxPower(commandService, baseIdentifier, String.format("%.0f", maximumPowerValue.getValue()));
				}
				if(maximumDeviseValue.isModified()) {
					// The currency limit keeps its decimals, so 1.5 is sent as "1.5".
					CommandPowerDevice.setThreshold(commandService, baseIdentifier, Double.toString(maximumDeviseValue.getValue()));
				}
			} else if(type == EnergyTypeEnum.WATER) {
				if(alertThresholdLeakageValue.isModified()) {
					CommandWaterDevice.setThreshold(commandService, baseIdentifier, alertThresholdLeakageValue.getSelectedItem());
				}
				if(maximumFlowValue.isModified()) {
					CommandWaterDevice.setMaxFlow(commandService, baseIdentifier, String.format("%.0f", maximumFlowValue.getValue()));
				}
			} else if(type == EnergyTypeEnum.GAS) {
				if(maximumFlowValue.isModified()) {
					CommandGasDevice.setMaxFlow(commandService, baseIdentifier, String.format("%.0f", maximumFlowValue.getValue()));
				}
			}
			
			// One updateTariffCost call is made per changed tariff, with its id, its cost and the
			// date from the map. An exception thrown by any earlier call leaves the remaining
			// updates unsent.
			for (Map.Entry<Tariff, Calendar> entry : subscriptionView.getChangedValue().entrySet()) {
				manager.getBusinessService(HistoryService.class).updateTariffCost(entry.getKey().tariffId, entry.getKey().cost, entry.getValue());
			}
			
			return null;
		}
		
		@Override
		protected void doPostExecuteWithResult(Void result) {
			super.doPostExecuteWithResult(result);
			// This close runs only after every call above has returned without an exception.
			if(closeRunnable != null) {				
				closeRunnable.run();
			}
		}
		
		@Override
		protected void doPostExecuteWithError(Throwable ex) {
			super.doPostExecuteWithError(ex);
			showErrorDialog(SettingsView.this.getContext());
		}
	}
	
	private class RetryableLoadMeasureConfigurationAsyncTask extends RetryableAsyncTask<Void, LoadMeasureConfigurationAsyncTask> {
		@Override
		protected LoadMeasureConfigurationAsyncTask instanciateTask(Void... params) {
			// Builds a fresh load task on the view's context for each attempt.
			return new LoadMeasureConfigurationAsyncTask(SettingsView.this.getContext());
		}
	}
	
	private class LoadMeasureConfigurationAsyncTask extends SelfBindedAsyncTask<Void, Void, MeasureConfiguration> {
		private LoadMeasureConfigurationAsyncTask(Context context) {
			super(context);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			handleLoadingDialog(SettingsView.this.getContext(), false, false);
		}

		@Override
		protected MeasureConfiguration doInBackgroundManaged(Void... params) throws Throwable {
			HistoryService historyService = manager.getBusinessService(HistoryService.class);
			MeasureConfiguration measureConfiguration = null;
			try {
				// Only NotConnectedException is logged and swallowed, and then the result is null.
				// Any other Throwable ends on the error path and shows the error dialog.
				measureConfiguration = historyService.getMeasureConfiguration(measureHistoryType, device);
			} catch(NotConnectedException e) {
				Log.w("SettingsView", "NotConnected exception ignored", e);
			}
			return measureConfiguration;
		}
		
		@Override
		protected void doPostExecuteWithResult(MeasureConfiguration result) {
			super.doPostExecuteWithResult(result);
			
			// Receives the loaded configuration, or null when the service was not connected.
			referenceView.initSelection(result);
		}
		
		@Override
		protected void doPostExecuteWithError(Throwable ex) {
			super.doPostExecuteWithError(ex);
			showErrorDialog(SettingsView.this.getContext());
		}
	}
}
