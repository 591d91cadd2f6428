/*
 * Shows and changes the ATC setpoints of one device. newInstance stores the device in the
 * arguments. Once the manager is ready, the fragment reloads the current device by id, registers a
 * status listener for it and builds a ThermostatViewBuilderHelper with a new single-thread image
 * executor. It then wires eight step-down and step-up buttons to CommandATC calls and hands a
 * holder of status text views to the helper. onDestroy shuts the executor down.
 */
package com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.hvac;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.command.proxy.hvac.CommandATC;
import com.welvera.android.domovea.services.items.ItemsService;
import com.welvera.android.domovea.services.resource.ResourceService;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.hvac.ThermostatViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.hvac.abstr.AbstractThermostatViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.BackgroundOnClickListener;
import com.welvera.android.domovea.ui.common.support.fragment.StatusListenerDomoveaFragment;
import com.welvera.android.domovea.ui.common.support.tools.image.InAppBitmapWorker;
import com.welvera.android.domovea.ui.common.support.tools.image.InAppBitmapWorkerImpl;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ATCSettingsFragment extends StatusListenerDomoveaFragment {
	/**
	 * Replaced in onManagerReady by the instance held by ItemsService; the click runnables read
	 * this field again on each click.
	 */
	private Device dataObject;

	private AbstractThermostatViewBuilderHelper viewBuilderHelper;

	/**
	 * Owned by this fragment: replaced on each onManagerReady call and shut down in onDestroy.
	 */
	private ExecutorService imageExecutor;

	/**
	 * Returns a new instance of an ATCSettingsFragment.
	 * 
	 * @param dataObject
	 *            A Device extending ATC
	 * 
	 * @return the new instance
	 */
	public static ATCSettingsFragment newInstance(
			Device dataObject) {

		ATCSettingsFragment fragment = new ATCSettingsFragment();

		Bundle args = new Bundle();
		// The key "Device" must match the one read back in onManagerReady, which differs from the
		// "DataObject" key the activity uses.
		args.putParcelable("Device", dataObject);

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.smartphone_atc_settings_view,
				null);
	}

	@Override
	protected void onManagerReady() {
		// The parcelled copy only supplies the id; the next step swaps it for the object
		// ItemsService returns for that id.
		dataObject = (Device) getArguments().getParcelable("Device");

		dataObject = (Device) manager.getBusinessService(ItemsService.class)
				.getDataObjectById(dataObject.id);

		StatusService statusService = manager.getBusinessService(StatusService.class);
		// The same listener instance is registered with the fragment and passed to the helper
		// below, so both work on the identifier parsed from the reloaded device.
		StatusSubsetListenerImpl statusListener = new StatusSubsetListenerImpl(
				BaseIdentifier.parse(dataObject), statusService);

		registerStatusListener(statusListener, statusService);

		Resources resources = getResources();

		// If onManagerReady runs again, the previous executor is shut down before being replaced
		// so its worker thread can end once queued tasks finish.
		if (imageExecutor != null) {
			imageExecutor.shutdown();
		}
		imageExecutor = Executors.newSingleThreadExecutor();
		final InAppBitmapWorker imageWorker = new InAppBitmapWorkerImpl(ctx,
				imageExecutor);

		final CommandService commandService = manager.getBusinessService(CommandService.class);
		ResourceService resourceService = manager.getBusinessService(ResourceService.class);
		
		viewBuilderHelper = new ThermostatViewBuilderHelper(dataObject,
				commandService, statusService, resourceService,
				statusListener, imageWorker, resources);

		// getView() is non-null only after onCreateView has returned, so this method depends on
		// the manager becoming ready after the view exists.
		View view = getView();
		// Each pair of buttons steps one ATC setpoint down or up. Every Runnable is wrapped in a
		// BackgroundOnClickListener and builds its identifier from dataObject when it runs, not
		// when it is wired.
		view.findViewById(R.id.bt_less_comfort).setOnClickListener(
				new BackgroundOnClickListener(new Runnable() {

					@Override
					public void run() {
						CommandATC.defaultComfortStepDown(
								commandService, BaseIdentifier.parse(dataObject));
					}
				}));
		view.findViewById(R.id.bt_more_comfort).setOnClickListener(
				new BackgroundOnClickListener(new Runnable() {

					@Override
					public void run() {
						CommandATC.defaultComfortStepUp(
								commandService, BaseIdentifier.parse(dataObject));
					}
				}));

		view.findViewById(R.id.bt_less_economy).setOnClickListener(
				new BackgroundOnClickListener(new Runnable() {

					@Override
					public void run() {
						CommandATC.defaultStandbyStepDown(
								commandService, BaseIdentifier.parse(dataObject));
					}
				}));
		view.findViewById(R.id.bt_more_economy).setOnClickListener(
				new BackgroundOnClickListener(new Runnable() {

					@Override
					public void run() {
						CommandATC.defaultStandbyStepUp(
								commandService, BaseIdentifier.parse(dataObject));
					}
				}));

		view.findViewById(R.id.bt_less_standby).setOnClickListener(
				new BackgroundOnClickListener(new Runnable() {

					@Override
					public void run() {
						CommandATC.defaultEcoStepDown(commandService,
								BaseIdentifier.parse(dataObject));
					}
				}));
		view.findViewById(R.id.bt_more_standby).setOnClickListener(
				new BackgroundOnClickListener(new Runnable() {

					@Override
					public void run() {
						CommandATC.defaultEcoStepUp(commandService,
								BaseIdentifier.parse(dataObject));
					}
				}));

		view.findViewById(R.id.bt_less_protection).setOnClickListener(
				new BackgroundOnClickListener(new Runnable() {

					@Override
					public void run() {
						CommandATC.defaultBuildingProtectionStepDown(
								commandService, BaseIdentifier.parse(dataObject));
					}
				}));
		view.findViewById(R.id.bt_more_protection).setOnClickListener(
				new BackgroundOnClickListener(new Runnable() {

					@Override
					public void run() {
						CommandATC.defaultBuildingProtectionStepUp(
								commandService, BaseIdentifier.parse(dataObject));
					}
				}));
		
		// Status
		AbstractThermostatViewBuilderHelper.ATCSettingsPartViewHolder viewHolder = new AbstractThermostatViewBuilderHelper.ATCSettingsPartViewHolder();
		viewHolder.statusEco = ((TextView) view
				.findViewById(R.id.status_economy));
		viewHolder.statusStandby = ((TextView) view
				.findViewById(R.id.status_standby));
		viewHolder.statusComfort = ((TextView) view
				.findViewById(R.id.status_comfort));
		viewHolder.statusBuildingProtection = ((TextView) view
				.findViewById(R.id.status_protection));

		viewHolder.protectionLabel = ((TextView) view
				.findViewById(R.id.protection_label));

		// Called only after all five text views are set on the holder, so the helper receives a
		// fully filled holder.
		viewBuilderHelper.handleATCStatus( viewHolder);

	}

	@Override
	public void onDestroy() {
		if (imageExecutor != null) {
			imageExecutor.shutdown();
			// Cleared after shutdown so the field no longer points to a stopped executor.
			imageExecutor = null;
		}
		super.onDestroy();
	}
}
