/*
 * Tablet view builder for energy meter devices. It builds a paged detail view made of a
 * gauge/detail page, a chart measure page and a settings page, and switches between them with
 * showPage. Cell parts and several detail parts are delegated to energyViewBuilderHelper, a field
 * this class reads but never assigns. prepareUI builds the detail part straight away when the
 * history service is initialized; otherwise a retryable async task runs checkInit in the
 * background and calls prepareUI afterwards. rebuildUIIfNeeded repeats this until
 * uiHasBeenPrepared is set. The info button combines history tariffs with status tariffs into a
 * consumption popup.
 */
package com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.energy.abstr;

import Welvera.Open.Common.CommunicationLayer.ContractsV2.Subscription;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.SubscriptionV2;

import android.content.Context;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.bo.Tariff;
import com.welvera.android.domovea.connector.common.BooleanUtils;
import com.welvera.android.domovea.connector.common.MetadataEnum;
import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.history.HistoryService;
import com.welvera.android.domovea.services.history.MeasureHistoryType;
import com.welvera.android.domovea.services.status.energy.StatusElectricalDeviceTariff;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.energy.EnergyViewBuilder;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.energy.abstr.AbstractEnergyViewBuilderHelper;
import com.welvera.android.domovea.ui.common.measure.data.MeasureDataEngine;
import com.welvera.android.domovea.ui.common.measure.data.impl.EnergyDataEngine;
import com.welvera.android.domovea.ui.common.measure.view.MeasureView;
import com.welvera.android.domovea.ui.common.multienergy.view.SettingsView;
import com.welvera.android.domovea.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.ui.common.support.tools.task.RetryableAsyncTask;
import com.welvera.android.domovea.ui.common.support.tools.task.SelfBindedAsyncTask;
import com.welvera.android.domovea.ui.common.support.view.energy.EnergyGaugeView;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.abstr.AbstractDeviceWithMeasureViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.abstr.DelayedBuiltViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.energy.DetailedEnergyDialogFragment;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.energy.TotalEnergyDialogFragment;
import com.welvera.android.domovea.utils.UnitEnum;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractEnergyViewBuilder extends AbstractDeviceWithMeasureViewBuilder implements EnergyViewBuilder, DelayedBuiltViewBuilder {
	public static final int MAX_GAUGE_STEPS_NUMBER = 10;

	/**
	 * Computed once in the constructor from the device's history subscription, and read by
	 * getGaugeMode.
	 */
	protected boolean isProduction = false;

	protected AbstractEnergyViewBuilderHelper energyViewBuilderHelper;

	private View mainView;

	private MeasureView measureView;

	private SettingsView settingsView;

	/**
	 * A single instance, bound to asyncTaskCleaner in prepareDetailPartForDetailView and executed
	 * both from there and from rebuildUIIfNeeded.
	 */
	private RetryablePrepareViewAsyncTask prepareViewAsyncTask = new RetryablePrepareViewAsyncTask();

	/**
	 * Set only as the last step of prepareUI, so rebuildUIIfNeeded builds the detail part at most
	 * once after a success.
	 */
	private boolean uiHasBeenPrepared = false;

	/**
	 * Builds the view builder.
	 * 
	 * @param deviceBO
	 *            the device dataObject.
	 * @param args
	 */
	public AbstractEnergyViewBuilder(final Device deviceBO, final ViewBuilderArgs args) {
		super(deviceBO, args);

		// isProduction() reads historyService without a null check, so the superclass constructor
		// must already have made it available.
		this.isProduction = isProduction();
	}

	@Override
	protected View prepareCommandPartForCellView(final View rootView) {
		return this.energyViewBuilderHelper.prepareCommandPartForCellView(rootView);
	}

	@Override
	protected View prepareStatePartForCellView(final View rootView) {
		return this.energyViewBuilderHelper.prepareStatePartForCellView(rootView);
	}

	@Override
	protected View prepareDetailPartForDetailView(final LayoutInflater layoutInflater, final ViewStub stubToInflate) {
		super.prepareDetailPartForDetailView(layoutInflater, stubToInflate);

		stubToInflate.setLayoutResource(R.layout.mobile_tablet_devices_viewmodel_impl_detailwithmeasurepartfordetailview);
		// mainView is kept so that rebuildUIIfNeeded and the async task can build the UI into it
		// later.
		this.mainView = stubToInflate.inflate();

		this.asyncTaskCleaner.bind(this.prepareViewAsyncTask);

		// With no history service, or one not yet initialized, the UI is built asynchronously once
		// checkInit has run; otherwise it is built synchronously here.
		if (this.historyService == null || !this.historyService.isInitialized()) {
			// historyService not initialized, launch a retry async task
			this.prepareViewAsyncTask.execute(this.mainView);
		} else {
			// history service is initialized, we can directly build the UI
			prepareUI(this.mainView);

		}

		return this.mainView;
	}

	@Override
	protected View prepareChartMeasurePart(final ViewStub stubToInflate) {
		stubToInflate.setLayoutResource(R.layout.mobile_tablet_devices_viewmodel_impl_detailwithmeasureview_measurepage_chartpart);
		final View chartPartRoot = stubToInflate.inflate();

		// init chart infos
		this.measureView = (MeasureView) chartPartRoot.findViewById(R.id.measureView);
		// The data engine is attached before initChartInfos and refresh, so the chart loads
		// history through an EnergyDataEngine for the same measure type.
		this.measureView.setDataEngine(getMeasureDataEngine());
		this.measureView.initChartInfos(this.dataObject, getMeasureType(), this.asyncTaskCleaner, this.serverTimeService);
		this.measureView.refresh();

		prepareActionsPartInMeasurePart((ViewStub) chartPartRoot.findViewById(R.id.actionsMeasurePart));

		return chartPartRoot;
	}

	@Override
	protected void refreshMeasureView() {
		// measureView stays null until prepareChartMeasurePart has run, so a refresh before that
		// does nothing.
		if (this.measureView != null) {
			this.measureView.refresh();
		}

	}

	@Override
	protected void timeMeasureUpdaterDidLaunch() {
		refreshMeasureView();

	}

	/**
	 * Returns null and leaves the period stub uninflated; a subclass may override this.
	 */
	protected View preparePeriodPartInDetailPart(final ViewStub periodPartStub) {
		return null;
	}

	protected View prepareStatePartInDetailPart(final ViewStub statePartStub) {
		final ViewStub actualStub = (ViewStub) statePartStub.findViewById(R.id.statePartInDetailPart);

		// The helper inflates the tariff layout into the stub and returns the resulting view.
		return this.energyViewBuilderHelper.inflateTariffPartInDetailPart(actualStub, R.layout.mobile_common_device_viewmodel_impl_energy_tariffpartindetailpart);
	}

	protected View prepareGraphicPartInDetailPart(final ViewStub graphicPartStub) {
		return null;
	}

	/**
	 * Inflates the detail-page action bar: an info button that opens a consumption popup, a
	 * settings button that opens the settings page, and a measure button that opens the chart
	 * page.
	 */
	protected View prepareActionsPartInDetailPart(final ViewStub actionsPartStub) {
		actionsPartStub.setLayoutResource(R.layout.mobile_tablet_devices_viewmodel_impl_detailwithmeasurepartfordetailview_actionbuttons);
		final View actionButtonsView = actionsPartStub.inflate();

		final ImageButton infoConsumptionButton = (ImageButton) actionButtonsView.findViewById(R.id.infoConsumptionbutton);
		infoConsumptionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				final FragmentTransaction ft = AbstractEnergyViewBuilder.this.fragmentManager.beginTransaction();

				final String title = AbstractEnergyViewBuilder.this.energyViewBuilderHelper.getPopupTitle();

				// The message is the helper's popup message and the total value joined by one
				// space; for example "Total:" and "12 kWh" give "Total: 12 kWh".
				final String message = MessageFormat.format("{0} {1}", AbstractEnergyViewBuilder.this.energyViewBuilderHelper.getPopupMessage(),
						AbstractEnergyViewBuilder.this.energyViewBuilderHelper.getTotalPopupEnergyStringValue());

				// The per-tariff breakdown is attempted only when the device-tariff metadata
				// parses as true; every other path shows the plain total popup.
				if (BooleanUtils
						.parseBoolean(AbstractEnergyViewBuilder.this.dataObject.metadata.get(MetadataEnum.DATAOBJECT_IS_DEVICE_TARIFF.id))) {
					// If the tariff list cannot be fetched because of a NotConnectedException, the
					// plain total popup is shown.
					try {
						final List<Tariff> tariffs = AbstractEnergyViewBuilder.this.historyService.getTariffList(AbstractEnergyViewBuilder.this.dataObject);

						final List<StatusElectricalDeviceTariff> statusTariffs = AbstractEnergyViewBuilder.this.energyViewBuilderHelper.getTariffs();

						// This copy tracks the status tariffs that are still unmatched. Removing
						// entries from it leaves statusTariffs intact, so one status tariff can
						// still match a later history tariff as well.
						final List<StatusElectricalDeviceTariff> tempTariffListOfStatusTariffEnumerated = new ArrayList<StatusElectricalDeviceTariff>();
						if (statusTariffs != null) {
							tempTariffListOfStatusTariffEnumerated.addAll(statusTariffs);
						}

						final List<TariffIndexModel> tariffs2 = new ArrayList<TariffIndexModel>();
						for (final Tariff tariff : tariffs) {
							final TariffIndexModel t2 = new TariffIndexModel();
							t2.tariffId = tariff.tariffId;
							t2.label = tariff.getDisplayName(AbstractEnergyViewBuilder.this.context);

							if (statusTariffs != null) {
								for (final StatusElectricalDeviceTariff tariff2 : statusTariffs) {
									// A status tariff matches when it is a domovea tariff with the
									// same tariff id, or, when it is not, when its tariff id equals
									// the device tariff id. The first match in list order is used.
									// Without a match, conso stays null.
									if ((tariff2.isDomoveaTariff && tariff.tariffId == tariff2.domoveaTariffId) || (!tariff2.isDomoveaTariff && tariff.deviceTariffId == tariff2.tariffId)) {
										t2.conso = tariff2.energy;

										// remove uses equals and drops only the first equal
										// element from the copy.
										tempTariffListOfStatusTariffEnumerated.remove(tariff2);
										break;
									}
								}
							}
							tariffs2.add(t2);
						}

						// status tariffs not matched to a known tariff are summed up as other consumption
						if (statusTariffs != null) {
							// Collects the leftover status tariffs into one "other consumption"
							// row. For example, unmatched energies of 5 and 3 give a row of 8.
							// With no leftovers, conso stays null and the row is not added.
							final TariffIndexModel t2 = new TariffIndexModel();
							t2.label = AbstractEnergyViewBuilder.this.context.getString(R.string.energy_other_consumption);

							for (final StatusElectricalDeviceTariff tariff2 : tempTariffListOfStatusTariffEnumerated) {

								if (t2.conso == null) {
									t2.conso = 0d;
								}
								t2.conso += tariff2.energy;
							}
							if (t2.conso != null) {
								tariffs2.add(t2);
							}
						}

						// More than one row opens the detailed popup with one "label : value" line
						// per row; with one row or none, the plain total popup is used.
						if (tariffs2.size() > 1) {
							final StringBuilder sb = new StringBuilder();
							for (final TariffIndexModel t2 : tariffs2) {
								sb.append(t2.label);
								sb.append(" : ");
								// Values are formatted in getPopupUnit, which is watt-hours unless
								// a subclass overrides it.
								sb.append(UnitUtils.formatUnit(t2.conso, getPopupUnit()));
								sb.append("\n");
							}
							final String subtitle = AbstractEnergyViewBuilder.this.resources.getString(R.string.energy_detail_consumption);

							final DetailedEnergyDialogFragment newFragment = DetailedEnergyDialogFragment.newInstance(title, message, subtitle, sb.toString());
							// Add the dialog to the transaction
							ft.add(newFragment, "energypopup");

							ft.commit();
						}
						else {
							// normal pop up
							final TotalEnergyDialogFragment newFragment = TotalEnergyDialogFragment.newInstance(title, message);

							// Add the dialog to the transaction
							ft.add(newFragment, "energypopup");

							// Commit
							ft.commit();
						}
					} catch (final NotConnectedException e) {
						// On NotConnectedException the error is logged and the plain total popup
						// is shown with the same title and message.
						Log.e(TAG, "Not connected exception occured", e);
						final TotalEnergyDialogFragment newFragment = TotalEnergyDialogFragment.newInstance(title, message);
						ft.add(newFragment, "energypopup");
						ft.commit();
					}
				}
				else {
					final TotalEnergyDialogFragment newFragment = TotalEnergyDialogFragment.newInstance(title, message);

					// Add the dialog to the transaction
					ft.add(newFragment, "energypopup");

					// Commit
					ft.commit();
				}
			}
		});

		final ImageButton settingsButton = (ImageButton) actionButtonsView.findViewById(R.id.settingsButton);
		settingsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				showPage(R.id.pager_detail_view_3);
			}
		});

		String value = this.dataObject.metadata.get(MetadataEnum.DISABLE_METER_SETTINGS.id);
		// The && binds tighter than the ||, so the settings button is removed when the metadata
		// flag equals "true" or when device configuration is not allowed.
		if (value != null && value.equals("true") || !this.settingsService.isDeviceConfigAllowed()) {
			settingsButton.setVisibility(View.GONE);
		}
		else {
			settingsButton.setVisibility(View.VISIBLE);
		}

		final ImageButton measureButton = (ImageButton) actionButtonsView.findViewById(R.id.measureButton);

		// The listener is attached only when measure history exists; otherwise the button is made
		// INVISIBLE below and keeps its space in the layout.
		if (hasMeasure()) {
			measureButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					showPage(R.id.pager_detail_view_2);
				}
			});
		}
		value = this.dataObject.metadata.get(MetadataEnum.DISABLE_METER_CONSUMPTIONS.id);
		// A consumption-disable flag equal to "true" makes the info button INVISIBLE rather than
		// GONE, so the layout of the other buttons does not shift.
		if (value != null && value.equals("true")) {
			infoConsumptionButton.setVisibility(View.INVISIBLE);
		}
		else {
			infoConsumptionButton.setVisibility(View.VISIBLE);
		}

		if (hasMeasure()) {
			measureButton.setVisibility(View.VISIBLE);
		}
		else {
			measureButton.setVisibility(View.INVISIBLE);
		}

		return actionButtonsView;
	}

	protected View prepareTrendPartInDetailPart(final ViewStub trendPartStub) {
		final ViewStub actualStub = (ViewStub) trendPartStub.findViewById(R.id.trendPartInDetailPart);

		return this.energyViewBuilderHelper.inflateTrendPartInDetailPart(actualStub, R.layout.mobile_common_device_viewmodel_impl_energy_trendpartindetailpart);
	}

	protected MeasureDataEngine getMeasureDataEngine() {
		return new EnergyDataEngine(getMeasureType(), this.historyService);
	}

	/**
	 * Action bar for the chart page: the gauge button goes back to the first page, and the
	 * settings button follows the same visibility rule as on the detail page.
	 */
	protected View prepareActionsPartInMeasurePart(final ViewStub actionButtonsStub) {
		actionButtonsStub.setLayoutResource(R.layout.mobile_tablet_devices_viewmodel_impl_detailwithmeasurepartformeasureview_actionbuttons);

		final View actionButtonsView = actionButtonsStub.inflate();

		final ImageButton measureButton = (ImageButton) actionButtonsView.findViewById(R.id.gaugeButton);
		measureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				showPage(R.id.pager_detail_view_1);

			}
		});
		measureButton.setVisibility(View.VISIBLE);

		final ImageButton settingsButton = (ImageButton) actionButtonsView.findViewById(R.id.settingsButton);
		settingsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				showPage(R.id.pager_detail_view_3);
			}
		});

		final String value = this.dataObject.metadata.get(MetadataEnum.DISABLE_METER_SETTINGS.id);

		if (value != null && value.equals("true") || !this.settingsService.isDeviceConfigAllowed()) {
			settingsButton.setVisibility(View.GONE);
		}
		else {
			settingsButton.setVisibility(View.VISIBLE);
		}

		return actionButtonsView;
	}

	@Override
	protected View prepareSettingsView(final ViewStub stubToInflate) {
		stubToInflate.setLayoutResource(R.layout.mobile_tablet_devices_viewmodel_impl_detailwithmeasureview_settingspage);
		final View settingsPartRoot = stubToInflate.inflate();

		// device name and device description
		final TextView deviceName = (TextView) settingsPartRoot.findViewById(R.id.deviceDetailName);
		final TextView deviceDescription = (TextView) settingsPartRoot.findViewById(R.id.deviceDetailDescription);
		deviceName.setText(this.dataObject.objectName);
		deviceDescription.setText(getDescription());

		// device icon
		final ImageView deviceIcon = (ImageView) settingsPartRoot.findViewById(R.id.deviceDetailIcon);
		loadDataObjectIcon(deviceIcon);

		// setting view
		this.settingsView = (SettingsView) settingsPartRoot.findViewById(R.id.settingsView);
		this.settingsView.setCloseRunnable(new Runnable() {

			@Override
			public void run() {
				showPreviousPage();

			}
		});

		// The tariff list is fetched synchronously. On NotConnectedException only a log entry is
		// written and settingsView is left without a model.
		try {
			final List<Tariff> tariffList = this.historyService.getTariffList(this.dataObject);
			this.settingsView.setModel(this.dataObject, getMeasureType(), tariffList, this.asyncTaskCleaner);
		} catch (final NotConnectedException e) {
			Log.e(TAG, "Not connected exception occured", e);
		}

		return settingsPartRoot;
	}

	@Override
	protected void refreshSettingsView() {
		// settingsView is null until prepareSettingsView has run.
		if (this.settingsView != null) {
			this.settingsView.refreshView();
		}
	}

	protected EnergyGaugeView.ModeEnum getGaugeMode() {
		// Production devices drive the gauge in OUTPUT mode and all others in INPUT mode.
		return this.isProduction ? EnergyGaugeView.ModeEnum.OUTPUT : EnergyGaugeView.ModeEnum.INPUT;

	}

	@Override
	protected MeasureHistoryType getMeasureType() {
		// The metadata keys are checked in a fixed order. A device carrying both the consumption
		// and gas keys is therefore ELECTRICAL_CONSUMPTION; with none of the four keys the result
		// is null.
		if (this.dataObject.metadata.containsKey(Integer.valueOf(MetadataEnum.MEASURE_ELECTRICAL_CONSUMPTION_ID.id))) {
			return MeasureHistoryType.ELECTRICAL_CONSUMPTION;
		}
		else if (this.dataObject.metadata.containsKey(Integer.valueOf(MetadataEnum.MEASURE_ELECTRICAL_PRODUCTION_ID.id))) {
			return MeasureHistoryType.ELECTRICAL_PRODUCTION;
		}
		else if (this.dataObject.metadata.containsKey(Integer.valueOf(MetadataEnum.MEASURE_GAS_ID.id))) {
			return MeasureHistoryType.GAS;
		}
		else if (this.dataObject.metadata.containsKey(Integer.valueOf(MetadataEnum.MEASURE_WATER_ID.id))) {
			return MeasureHistoryType.WATER;
		}
		return null;
	}

	protected UnitEnum getPopupUnit() {
		return UnitEnum.WATT_HOUR;
	}

	/**
	 * Return true if there is a measure history for the dataobject.
	 * 
	 * @return boolean
	 */
	public boolean hasMeasure() {
		// A null measure type short-circuits the check, so hasMeasureHistory is never called with
		// null.
		return getMeasureType() != null && this.dataObject.hasMeasureHistory(getMeasureType());
	}

	@Override
	public boolean canDisplayPeriodPart() {
		return true;
	}

	/**
	 * Indicates whether or not this device is a production device.
	 * 
	 * @return boolean : <code>true</code> if this device is a production device,
	 *         <code>false</code> otherwise.
	 */
	private boolean isProduction() {
		// A null subscription gives false. A subscription type equal to the production id gives
		// true. Otherwise a SubscriptionV2 supplies its IsProduction flag, and any other
		// subscription gives false.
		final Subscription subscription = this.historyService.getSubscriptionForDevice(this.dataObject);
		if (subscription != null) {
			if (subscription.SubscriptionType == MeasureHistoryType.ELECTRICAL_PRODUCTION.id) {
				return true;
			}
			else if (subscription instanceof SubscriptionV2) {
				final SubscriptionV2 rSubcription = (SubscriptionV2) subscription;

				return rSubcription.IsProduction;
			}
		}
		return false;
	}

	@Override
	protected boolean hasDetailPart() {
		// The gauge/detail part exists only when the settings service enables energy devices with
		// a gauge.
		return this.settingsService.showEnergyDeviceWithGauge();
	}

	private void prepareUI(final View mainView) {
		// call abstract part
		preparePeriodPartInDetailPart((ViewStub) mainView.findViewById(R.id.periodPartInDetailPart));
		prepareStatePartInDetailPart((ViewStub) mainView.findViewById(R.id.statePartInDetailPart));
		prepareGraphicPartInDetailPart((ViewStub) mainView.findViewById(R.id.graphicPartInDetailPart));
		prepareActionsPartInDetailPart((ViewStub) mainView.findViewById(R.id.actionsPartInDetailPart));
		prepareTrendPartInDetailPart((ViewStub) mainView.findViewById(R.id.trendPartInDetailPart));

		handleDetailPartForDetailView();

		this.uiHasBeenPrepared = true;
	}

	protected abstract void handleDetailPartForDetailView();

	@Override
	public void rebuildUIIfNeeded() {
		// This repeats the initialization check from prepareDetailPartForDetailView, but only
		// until the UI has been built once.
		if (!this.uiHasBeenPrepared) {
			if (this.historyService == null || !this.historyService.isInitialized()) {
				// historyService not initialized, launch a retry async task
				this.prepareViewAsyncTask.execute(this.mainView);

			}
			else {
				// history service is initialized, we can directly build the UI
				prepareUI(this.mainView);

			}
		}
	}

	/**
	 * Wraps the prepare task so that each attempt gets a new PrepareViewAsyncTask from
	 * instanciateTask.
	 */
	private class RetryablePrepareViewAsyncTask extends RetryableAsyncTask<Object, PrepareViewAsyncTask> {

		@Override
		protected PrepareViewAsyncTask instanciateTask(final Object... params) {
			return new PrepareViewAsyncTask(AbstractEnergyViewBuilder.this.context);
		}
	}

	private class PrepareViewAsyncTask extends SelfBindedAsyncTask<Object, Void, Void> {

		private View view;

		private PrepareViewAsyncTask(final Context context) {
			super(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The loading dialog is shown with mainView's context while the history service
			// initializes.
			handleLoadingDialog(AbstractEnergyViewBuilder.this.mainView.getContext(), false, false);
		}

		@Override
		protected Void doInBackgroundManaged(final Object... params) throws Throwable {

			// params[0] is the main view passed to execute; it is kept for the later prepareUI
			// call.
			this.view = (View) params[0];

			// checkInit runs on the HistoryService obtained from the manager, not on the builder's
			// historyService field.
			final HistoryService historyService = this.manager.getBusinessService(HistoryService.class);
			historyService.checkInit();
			return null;
		}

		@Override
		protected void doPostExecuteWithResult(final Void result) {
			super.doPostExecuteWithResult(result);

			// prepareUI runs only after checkInit has returned without an error.
			AbstractEnergyViewBuilder.this.prepareUI(this.view);
		}

		@Override
		protected void doPostExecuteWithError(final Throwable ex) {
			// On error the UI is not built and uiHasBeenPrepared stays false, leaving a later
			// rebuildUIIfNeeded call to try again.
			super.doPostExecuteWithError(ex);

		}
	}

	/**
	 * One row of the tariff popup. tariffId stays 0 on the "other consumption" row, and conso
	 * stays null for a history tariff that no status tariff matched.
	 */
	private class TariffIndexModel {
		public int tariffId;

		public String label;

		public Double conso;
	}

}
