/*
 * Builds the energy settings screen for one meter device as a list of cell models chosen from the
 * device's energy type and display mode, then adds a reference-configuration row once it has been
 * loaded in the background. The device arrives in the fragment arguments, is reloaded from the
 * items service, and that same object is handed to every cell model. After the first build, status
 * updates for the device merge new metadata into that object and redraw the list. refresh must run
 * before the status listener is bound, since it sets both the device and the adapter the listener
 * uses.
 */
package com.welvera.android.domovea.ui.smartphone.energy.settings;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.bo.MeasureConfiguration;
import com.welvera.android.domovea.bo.Tariff;
import com.welvera.android.domovea.connector.common.MetadataEnum;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.history.HistoryService;
import com.welvera.android.domovea.services.items.ItemsService;
import com.welvera.android.domovea.services.status.AbstractStatusObject;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.ui.common.multienergy.utils.ElectricDisplayTypeEnum;
import com.welvera.android.domovea.ui.common.multienergy.utils.EnergyTypeEnum;
import com.welvera.android.domovea.ui.common.multienergy.utils.EnergyUtils;
import com.welvera.android.domovea.ui.common.multienergy.utils.VolumeDisplayTypeEnum;
import com.welvera.android.domovea.ui.common.support.fragment.StatusListenerDomoveaFragment;
import com.welvera.android.domovea.ui.common.support.tools.task.RetryableAsyncTask;
import com.welvera.android.domovea.ui.common.support.tools.task.SelfBindedAsyncTask;
import com.welvera.android.domovea.ui.common.support.view.RoundedRectListView;
import com.welvera.android.domovea.ui.smartphone.energy.settings.model.EnergySettingsCellModel;
import com.welvera.android.domovea.ui.smartphone.energy.settings.model.impl.AlertLeakageModel;
import com.welvera.android.domovea.ui.smartphone.energy.settings.model.impl.ElectricThresholdModel;
import com.welvera.android.domovea.ui.smartphone.energy.settings.model.impl.MaxFlowGasModel;
import com.welvera.android.domovea.ui.smartphone.energy.settings.model.impl.MaxFlowWaterModel;
import com.welvera.android.domovea.ui.smartphone.energy.settings.model.impl.MaxPowerModel;
import com.welvera.android.domovea.ui.smartphone.energy.settings.model.impl.ReferenceConfigurationModel;
import com.welvera.android.domovea.ui.smartphone.energy.settings.model.impl.TariffListModel;
import com.welvera.android.domovea.utils.UnitEnum;

import java.util.ArrayList;
import java.util.List;

public class EnergySettingsFragment extends StatusListenerDomoveaFragment {
	/** The device */
	private Device device;

	/** The measure configuration async task */
	private RetryableAddMeasureConfigurationAsyncTask addMeasureConfigurationAsyncTask = new RetryableAddMeasureConfigurationAsyncTask();

	/**
	 * Stores the device under the "Device" argument key, which refresh reads and the status
	 * handler rewrites.
	 */
	public static EnergySettingsFragment newInstance(Device device) {
		EnergySettingsFragment fragment = new EnergySettingsFragment();
		Bundle args = new Bundle();
		args.putParcelable("Device", device);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent; refresh later finds the list view by id inside this layout.
		return inflater.inflate(R.layout.common_status_housestatuslistfragment, null);
	}
	
	@Override
	protected void onManagerReady() {
		// Runs first so that device is reloaded and adapter exists before the status handler below
		// refers to them.
		refresh();
        final StatusService statusService = manager.getBusinessService(StatusService.class);
		final StatusSubsetListenerImpl statusListener = new StatusSubsetListenerImpl(BaseIdentifier.parse(device), statusService);
		
		new StatusHandlerPattern<AbstractStatusObject, Void, BaseIdentifier>() {
			protected void handleHolderRecycling(Void holder_) {}
			@Override
			protected void handleStatus(Void holder_, AbstractStatusObject abstractState) {
				// Only metadata changes are handled, and the model list is not rebuilt, so rows
				// that a new display type would add or remove appear only when refresh runs again.
				if (abstractState.metadatasChanged) {
					device.metadata.putAll(abstractState.newMetadata);
					// The metadata was merged into the same device object the cell models were
					// given; the arguments copy is updated to match it.
					getArguments().putParcelable("Device", device);
					// UI Update
					adapter.notifyDataSetChanged();
				}
			}
			protected void handleDefaultStatus(Void holder_) {}
		}.bind(statusService, statusListener, BaseIdentifier.parse(device), getView(), null);
		
		registerStatusListener(statusListener, statusService);
	}

	private EnergySettingsAdapter adapter;

	private List<EnergySettingsCellModel> modelList;

	private void refresh() {
        Bundle args = getArguments();
        device = args.getParcelable("Device");
        ItemsService itemsService = manager.getBusinessService(ItemsService.class);
        // Only the id of the argument device is used: the object is replaced by the one the items
        // service holds, so the rows are built from its current metadata.
        device = (Device) itemsService.getDataObjectById(device.id);
        
        RoundedRectListView listView = getView().findViewById(R.id.statusListView);
        
        modelList = new ArrayList<EnergySettingsCellModel>();
        // tariffMode stays true unless the display is power-only or flow-only; energyUnitTariff
        // and coeff are used only by the tariff row, and a type other than electric, water or gas
        // adds no specific rows and gives the tariff row a null unit.
        boolean tariffMode = true;
        UnitEnum energyUnitTariff = null;
    	int coeff = 1;
    	EnergyTypeEnum type = EnergyTypeEnum.getEnergyType(device);
    	if (type == EnergyTypeEnum.ELECTRIC) {
    		ElectricDisplayTypeEnum displayType = ElectricDisplayTypeEnum.getDisplayType(device);
    		// Threshold and max power rows appear for POWER and POWER_AND_ENERGY; a POWER-only
    		// display also drops the tariff row, leaving just those two.
    		if (displayType == ElectricDisplayTypeEnum.POWER || displayType == ElectricDisplayTypeEnum.POWER_AND_ENERGY) {
    			modelList.add(new ElectricThresholdModel(ctx, device));
    			modelList.add(new MaxPowerModel(ctx, device));
    		}
    		if (displayType == ElectricDisplayTypeEnum.POWER) {
    			tariffMode = false;
    		}
    		energyUnitTariff = UnitEnum.KILO_WATT_HOUR;
    	}
    	else if (type == EnergyTypeEnum.WATER) {
    		VolumeDisplayTypeEnum displayWaterEnum = VolumeDisplayTypeEnum.getByName(device.metadata.get(MetadataEnum.VOLUME_METER_DISPLAY.id));
    		// A null display type is treated like a flow display; for COUNT_AND_FLOW the list
    		// becomes max flow, leakage alert, tariff (cubic metre, coeff 1000), and later the
    		// reference row.
    		if (displayWaterEnum == null || displayWaterEnum == VolumeDisplayTypeEnum.ONLY_FLOW || displayWaterEnum == VolumeDisplayTypeEnum.COUNT_AND_FLOW) {
    			modelList.add(new MaxFlowWaterModel(ctx, device));
    			modelList.add(new AlertLeakageModel(ctx, device));
    		}
    		if (displayWaterEnum == VolumeDisplayTypeEnum.ONLY_FLOW) {
    			tariffMode = false;
    		}
    		energyUnitTariff = UnitEnum.CUBIC_METER;
    		// Water is the only branch that sets coeff to 1000; gas and electric keep 1.
    		coeff = 1000;
    	}
    	else if (type == EnergyTypeEnum.GAS) {
    		VolumeDisplayTypeEnum displayGazEnum = VolumeDisplayTypeEnum.getByName(device.metadata.get(MetadataEnum.VOLUME_METER_DISPLAY.id));
    		// Same display rule as water, but gas gets only the max flow row and no leakage alert.
    		if (displayGazEnum == null || displayGazEnum == VolumeDisplayTypeEnum.ONLY_FLOW || displayGazEnum == VolumeDisplayTypeEnum.COUNT_AND_FLOW) {
    			modelList.add(new MaxFlowGasModel(ctx, device));
    		}
    		if (displayGazEnum == VolumeDisplayTypeEnum.ONLY_FLOW) {
    			tariffMode = false;
    		}
    		energyUnitTariff = UnitEnum.CUBIC_METER;
    	}
        if (tariffMode) {
			// When not connected the exception is swallowed and the list is built without a tariff
			// row.
			try {
				HistoryService historyService = manager.getBusinessService(HistoryService.class);
				List<Tariff> tariffList = historyService.getTariffList(device);
				modelList.add(new TariffListModel(ctx, device, tariffList, energyUnitTariff, coeff));
			} catch (NotConnectedException e) {}
		}
        adapter = new EnergySettingsAdapter(ctx, modelList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
        // The task appends to modelList and notifies adapter when it finishes, so both must be set
        // before it starts.
        asyncTaskCleaner.bind(addMeasureConfigurationAsyncTask);
        addMeasureConfigurationAsyncTask.execute();
	}
	
	/**
	 * Retryable measure configuration task.
	 */
	private class RetryableAddMeasureConfigurationAsyncTask extends RetryableAsyncTask<Void, AddMeasureConfigurationAsyncTask> {

		@Override
		protected AddMeasureConfigurationAsyncTask instanciateTask(Void... params) {
			return new AddMeasureConfigurationAsyncTask(ctx);
		}
	}
	
	/**
	 * Async task used to asynchro load the reference configuration..
	 */
	private class AddMeasureConfigurationAsyncTask extends SelfBindedAsyncTask<Void, Void, MeasureConfiguration> {

		/**
		 * Constructor.
		 * 
		 * @param context the context
		 */
		private AddMeasureConfigurationAsyncTask(Context context) {
			super(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Calls the loading-dialog handling before the background request starts.
			handleLoadingDialog(context, false, false);
		}

		@Override
		protected MeasureConfiguration doInBackgroundManaged(Void... params) throws Throwable {
			HistoryService historyService = manager.getBusinessService(HistoryService.class);
			MeasureConfiguration measureConfiguration = null;
			// When not connected, the exception is logged and null is returned. The post-execute
			// step then adds no reference row.
			try {
				// The history type requested is derived from the device and its subscription by
				// EnergyUtils.
				measureConfiguration = historyService.getMeasureConfiguration(EnergyUtils.getMeasureHistoryTypeWithSubscription(device), device);
			} catch (NotConnectedException e) {
				Log.w("SettingsView", "NotConnected exception ignored", e);
			}
			return measureConfiguration;
		}

		@Override
		protected void doPostExecuteWithResult(MeasureConfiguration result) {
			super.doPostExecuteWithResult(result);
			// no configuration when not connected or when the meter has no measure
			if (result == null) {
				return;
			}
			// Added after every row built by refresh, so the reference row comes last.
			modelList.add(new ReferenceConfigurationModel(ctx, result));
			adapter.notifyDataSetChanged();
		}

		@Override
		protected void doPostExecuteWithError(Throwable ex) {
			super.doPostExecuteWithError(ex);
			// Failures other than NotConnectedException from the background step end up here and
			// show an error dialog; the rows already built stay in place.
			showErrorDialog(context);
		}
	}
}
