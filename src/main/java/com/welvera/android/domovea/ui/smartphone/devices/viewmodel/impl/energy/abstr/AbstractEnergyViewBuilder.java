/*
 * Builds the smartphone views for an energy-meter device: a cell row, a detail header and a detail
 * part holding today's consumption and tariff, a power gauge, total consumption, a trend section
 * and action buttons. The detail part is inflated from a stub and then filled by prepareUI. This
 * happens at once when the history service is already initialized, or otherwise after a background
 * task has run the service's init check; uiHasBeenPrepared lets rebuildUIIfNeeded try again later.
 * Most filling is handed to energyViewBuilderHelper, and the EnergyViewBuilder setters below push
 * values into the widgets that prepareUI has looked up. The consumption button opens a popup that,
 * for tariff devices, joins the history tariffs with the per-tariff consumption from the status.
 */
package com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.energy.abstr;

import Welvera.Open.Common.CommunicationLayer.ContractsV2.Subscription;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.SubscriptionV2;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.welvera.android.domovea.ui.common.support.tools.IntentHelper;
import com.welvera.android.domovea.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.ui.common.support.tools.task.RetryableAsyncTask;
import com.welvera.android.domovea.ui.common.support.tools.task.SelfBindedAsyncTask;
import com.welvera.android.domovea.ui.common.support.view.energy.EnergyGaugeView;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.abstr.DeviceViewBuilder;
import com.welvera.android.domovea.ui.smartphone.energy.settings.EnergySettingsActivity;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.abstr.DelayedBuiltViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.energy.DetailedEnergyDialogFragment;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.energy.TotalEnergyDialogFragment;
import com.welvera.android.domovea.utils.UnitEnum;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractEnergyViewBuilder extends DeviceViewBuilder implements EnergyViewBuilder, DelayedBuiltViewBuilder {

	protected static final int NB_MAX_STEPS = 10;
	protected TextView energyInstantConsoValueText;
	protected TextView energyInstantCostValueText;
	protected LinearLayout energyLayout;
	protected ImageView energyInstantConsoView;
	protected TextView energyTotalConsoValueText;

	protected ImageView trendImage;
	protected TextView trendText;
	protected LinearLayout trendLayout;

	protected EnergyGaugeView gauge;
	protected ImageView thresholdStatus;
	protected LinearLayout energyTarifLayout;
	protected TextView totalEnergyTextView;
	protected LinearLayout totalEnergyLayout;
	
	/**
	 * The inflated detail part, kept because the async path, its loading dialog and
	 * rebuildUIIfNeeded all need it after prepareDetailPartForDetailView has returned.
	 */
	private View mainView;
	
	/**
	 * Every cell and detail preparation delegates to this helper, so it must be set before any of
	 * them runs.
	 */
	protected AbstractEnergyViewBuilderHelper energyViewBuilderHelper;
	
	/**
	 * One retryable wrapper per builder; both prepareDetailPartForDetailView and rebuildUIIfNeeded
	 * execute it with mainView when the history service is not ready.
	 */
	private RetryablePrepareViewAsyncTask prepareViewAsyncTask = new RetryablePrepareViewAsyncTask();
	/**
	 * Set only at the very end of prepareUI, so a failed or still-running background preparation
	 * leaves it false and rebuildUIIfNeeded tries again.
	 */
	private boolean uiHasBeenPrepared = false;
	
	/**
	 * Field initializers run after super(obj, vbArgs) returns, so this reads historyService and
	 * dataObject from the base class once at construction; the result is fixed for the builder's
	 * lifetime and picks the gauge mode.
	 */
	protected boolean isProduction = isProduction();

	public AbstractEnergyViewBuilder(Device obj,
			ViewBuilderArgs vbArgs) {
		super(obj,vbArgs);
	}

	@Override
	protected boolean hasExpandablePart() {
		return false;
	}

	@Override
	protected boolean showDetailPart() {
		// The detail part is shown only when the settings ask for energy devices to be displayed
		// with a gauge.
		return settingsService.showEnergyDeviceWithGauge();
	}

	@Override
	protected View prepareCellPartForDetailView(ViewStub viewStub)
	{
		viewStub.setLayoutResource(R.layout.smartphone_devices_viewmodel_impl_energy_cellfordetailpart_viewmodel);
		View view = viewStub.inflate();
		TextView deviceName = (TextView) view.findViewById(R.id.device_name);
        TextView deviceDescription = (TextView) view.findViewById(R.id.device_description);
        ImageView image = (ImageView) view.findViewById(R.id.image);

        // This binds thresholdStatus, which setThresholdStatus writes without a null check, so it
        // has to run before any threshold update.
        prepareStatePartForDetailView(view);

        //Setting value
        deviceName.setText(dataObject.objectName);
        deviceDescription.setText(getDescription());
        loadDataObjectIcon(image);
		return view;
	}
	
	@Override
	protected int getCellLayoutResourceId() {
		return R.layout.smartphone_devices_viewmodel_impl_energydataobjectviewmodel;
	}
	
	protected void prepareStatePartForDetailView(View root)
	{
		thresholdStatus = (ImageView)root.findViewById(R.id.status);
	}
		
	@Override
	protected View prepareStatePartForCellView(View commonPartForCell)
	{
		StatusPartViewHolder holder;
		// Cell views are recycled: the first call gets the ViewStub, inflates it and stores the
		// two subviews in a holder set as the tag; later calls get the inflated view and reuse
		// that holder.
		if(commonPartForCell instanceof ViewStub)
		{
			((ViewStub) commonPartForCell).setLayoutResource(R.layout.smartphone_devices_viewmodel_impl_energy_cell_viewmodel);
			commonPartForCell = ((ViewStub) commonPartForCell).inflate();
			holder = new StatusPartViewHolder();
			holder.commandPartCellView = commonPartForCell.findViewById(R.id.commandPartInCellView);
			holder.statePartCellView = commonPartForCell.findViewById(R.id.statePartInCellView);
			commonPartForCell.setTag(holder);
		}
		else
			holder = (StatusPartViewHolder) commonPartForCell.getTag();
		
		// The helper's return values replace the holder fields, so the next reuse passes in
		// whatever view the helper produced this time.
		holder.commandPartCellView = prepareCommandPartInCellView(holder.commandPartCellView);
		holder.statePartCellView = prepareStatePartInCellView(holder.statePartCellView);
		
		return commonPartForCell;
	}
	
	private View prepareStatePartInCellView(View statePartCellView) {
		return energyViewBuilderHelper.prepareStatePartForCellView(statePartCellView);
	}

	private View prepareCommandPartInCellView(View commandPartCellView) {
		return energyViewBuilderHelper.prepareCommandPartForCellView(commandPartCellView);
	}

	/**
	 * First part at the top.
	 */
	@Override
	protected View prepareDetailPartForDetailView(
			LayoutInflater inflater, 
			ViewStub viewStub)
	{
		viewStub.setLayoutResource(R.layout.smartphone_devices_viewmodel_impl_energy_detailpart_viewmodel);
		mainView = viewStub.inflate();
		
		// Bind current async task to activity
		asyncTaskCleaner.bind(prepareViewAsyncTask);
		// When the service is ready the UI is built synchronously; otherwise the task runs
		// checkInit in the background and calls prepareUI on success, and mainView is returned
		// with its stubs still uninflated.
		if(historyService != null && historyService.isInitialized())
		{
			prepareUI(mainView);
		}
		else
		{
			prepareViewAsyncTask.execute(mainView);
		}

		return mainView;
	}

	protected View prepareTrendPartInDetailPart(ViewStub viewStub)
	{
		return energyViewBuilderHelper.inflateTrendPartInDetailPart(viewStub,
				R.layout.mobile_common_device_viewmodel_impl_energy_trendpartindetailpart);
	}
	
	protected boolean hasSpecificDetailPart() {
		return false;
	}
	
	public View createActionButtonPart(ViewStub actionsButtonsPartInDetailPart) 
	{
        actionsButtonsPartInDetailPart.setLayoutResource(R.layout.common_devices_viewmodel_impl_energy_detailactionbuttons);
        View viewButtons = actionsButtonsPartInDetailPart.inflate();

//		-- Historique : popup info conso ---
        final ImageButton infoConsumptionButton = (ImageButton) viewButtons.findViewById(R.id.infoConsumptionbutton);
        infoConsumptionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				String title = energyViewBuilderHelper.getPopupTitle();
				// The message is the helper's popup text followed by the formatted total, joined
				// by one space.
				String message = MessageFormat.format("{0} {1}", energyViewBuilderHelper.getPopupMessage(), energyViewBuilderHelper.getTotalPopupEnergyStringValue());
				// The per-tariff breakdown is tried only when the device metadata flags it as a
				// tariff device; every other device gets the plain total popup.
				boolean isTariff = BooleanUtils.parseBoolean(dataObject.metadata.get(MetadataEnum.DATAOBJECT_IS_DEVICE_TARIFF.id));
				if(isTariff) {
					try {
						// Get tariffs (from history). This list give informations about Tarrifs : (name, label, rate...)
						List<Tariff> tariffs = historyService.getTariffList(dataObject);
						// Get tariffs (from status). This list give 'currents conso' indexed by tariffs, for current month
						// Ex : [ {isDomoveaTariff : true,  domoveaTariffId : 1, devideTariffId : 0, energy : 31},
						//        {isDomoveaTariff : true,  domoveaTariffId : 2, devideTariffId : 0, energy : 14},
						//        {isDomoveaTariff : false, domoveaTariffId : 0, devideTariffId : 3, energy : 21},
						//        {isDomoveaTariff : false, domoveaTariffId : 0, devideTariffId : 4, energy : 12} ]
						final List<StatusElectricalDeviceTariff> tariffsStatus = energyViewBuilderHelper.getTariffs();
						// Starts as a copy of all status rows and loses each matched row, so what
						// remains is consumption that no history tariff claimed.
						final List<StatusElectricalDeviceTariff> autresConso = new ArrayList<>();
						if (tariffsStatus != null) {
							autresConso.addAll(tariffsStatus);
						}
						// Loop on current month conso. Join the consumptions by tario.
						List<TariffIndexModel> tariffIndexModels = new ArrayList<>();
						// One row is added per history tariff even when no status row matches;
						// such a row keeps conso null, and that null is passed to formatUnit as
						// is.
						for (Tariff tariff : tariffs) {
							TariffIndexModel tariffIndexModel = new TariffIndexModel();
							tariffIndexModel.tariffId = tariff.tariffId;
							tariffIndexModel.label = tariff.getDisplayName(context);
							// Search current conso, for this tariff
							if (tariffsStatus != null) {
								for (StatusElectricalDeviceTariff tariffStatus : tariffsStatus) {
									// A status matches by domovea id when isDomoveaTariff is
									// set, otherwise by device tariff id. The break keeps
									// only the first match per tariff. With the example above and
									// tariffs (domovea 1), (domovea 2), (device 3), the rows are
									// 31, 14 and 21, and 12 is left over.
									if ( (tariffStatus.isDomoveaTariff && tariff.tariffId == tariffStatus.domoveaTariffId)
									  || (!tariffStatus.isDomoveaTariff && tariff.deviceTariffId == tariffStatus.tariffId)) {
										tariffIndexModel.conso = tariffStatus.energy;
										autresConso.remove(tariffStatus);
										break;
									}
								}
							}
							tariffIndexModels.add(tariffIndexModel);
						}
						// Other consumption (without tariff)
						if (tariffsStatus != null) {
							TariffIndexModel tariffIndexModel = new TariffIndexModel();
							tariffIndexModel.label = context.getString(R.string.energy_other_consumption);
							for (StatusElectricalDeviceTariff autreConso : autresConso) {
								if (tariffIndexModel.conso == null) {
									tariffIndexModel.conso = 0.0;
								}
								tariffIndexModel.conso += autreConso.energy;
							}
							if (tariffIndexModel.conso != null) {
								tariffIndexModels.add(tariffIndexModel);
							}
						}
						// A breakdown needs at least two rows; with zero or one row, for instance
						// a single tariff with nothing left over, the plain total popup is shown
						// instead.
						if (tariffIndexModels.size() > 1) {
							StringBuilder detailMessage = new StringBuilder();
							for (TariffIndexModel tariffIndexModel : tariffIndexModels) {
								detailMessage.append(tariffIndexModel.label);
								detailMessage.append(" : ");
								// Detail lines use getPopupUnit, watt-hours unless a subclass
								// overrides it.
								detailMessage.append(UnitUtils.formatUnit(tariffIndexModel.conso, getPopupUnit()));
								detailMessage.append("\n");
							}
							String detailsTitle = resources.getString(R.string.energy_detail_consumption);
							DetailedEnergyDialogFragment energyDialogFragment = DetailedEnergyDialogFragment.newInstance
									(title, 
											message,
											detailsTitle,
											detailMessage.toString());
							// Both dialog kinds are added under the same tag "energypopup".
							fragmentTransaction.add(energyDialogFragment, "energypopup");
							fragmentTransaction.commit();
						}
						else {
							TotalEnergyDialogFragment newInstance = TotalEnergyDialogFragment.newInstance(title, message);
							fragmentTransaction.add(newInstance, "energypopup");
							fragmentTransaction.commit();
						} 
					}
					catch (NotConnectedException e)
					{
						TotalEnergyDialogFragment newInstance = TotalEnergyDialogFragment.newInstance(title, message);
						fragmentTransaction.add(newInstance, "energypopup");
						fragmentTransaction.commit();
					}
				}
				else {
					TotalEnergyDialogFragment newInstance = TotalEnergyDialogFragment.newInstance(title, message);
					fragmentTransaction.add(newInstance, "energypopup");
					fragmentTransaction.commit();
				}
			}
		});

        ImageButton settingsButton = (ImageButton)viewButtons.findViewById(R.id.settingsButton);
        
		settingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentHelper.goToActivity(context,EnergySettingsActivity.class,"",new IntentHelper.IntentPutExtra() {
					
					@Override
					public void putExtra(Intent intent) {
						// The settings screen receives the device under the "DataObject" extra,
						// cast to Parcelable.
						intent.putExtra("DataObject",(Parcelable) dataObject);
					}
				});
			}
		});

		String v = dataObject.metadata.get(MetadataEnum.DISABLE_METER_SETTINGS.id);
		// Settings are hidden when the metadata is exactly "true" or device configuration is not
		// allowed; INVISIBLE keeps the button's space in the layout.
		if((v != null && v.equals("true")) || !settingsService.isDeviceConfigAllowed())
		{
			settingsButton.setVisibility(View.INVISIBLE);
		}
		else
			settingsButton.setVisibility(View.VISIBLE);

		String v2 = dataObject.metadata.get(MetadataEnum.DISABLE_METER_CONSUMPTIONS.id);
		// The consumption button is hidden only when the metadata value is exactly "true"; an
		// absent key leaves it visible.
		if((v2 != null && v2.equals("true")))
		{
			infoConsumptionButton.setVisibility(View.INVISIBLE);
		}
		else
			infoConsumptionButton.setVisibility(View.VISIBLE);

		return viewButtons;
	}

	protected void prepareTotalConsumption(View root)
	{
		totalEnergyLayout = (LinearLayout) root.findViewById(R.id.total_energy_layout);
		
		energyTotalConsoValueText = (TextView) root
				.findViewById(R.id.total_consumption_status_text);
	}

	protected void prepareTodayConsumptionAndTariff(View root)
	{		
		energyLayout = (LinearLayout) root.findViewById(R.id.energy_layout);
		energyTarifLayout = (LinearLayout) root.findViewById(R.id.energy_tarif_layout);

		energyInstantConsoView = (ImageView) root
				.findViewById(R.id.consumption_icon);
		energyInstantCostValueText = (TextView) root
				.findViewById(R.id.consumption_cost_status_text);
		energyInstantConsoValueText = (TextView) root
				.findViewById(R.id.consumption_status_text);
		TextView sectionTitle = (TextView) root
				.findViewById(R.id.date_status_text);
		sectionTitle.setText(R.string.today_maj);

		// Inflates the tariff stub that lives inside the consumption line just inflated, so it
		// must follow the lookups above.
		prepareStatePartInDetailPart(root);
	}

	protected View prepareStatePartInDetailPart(View root) {
		//The billing part
		ViewStub tariffPart = (ViewStub) root.findViewById(R.id.statePartInDetailPart);
		return energyViewBuilderHelper.inflateTariffPartInDetailPart(tariffPart,R.layout.mobile_common_device_viewmodel_impl_energy_tariffpartindetailpart);
	}
	
	
	protected void prepareEnergyGauge(View root)
	{	
		gauge = (EnergyGaugeView) root.findViewById(R.id.energy_gauge);
	}

	public void handleDetailPartForDetailView()
	{
		energyViewBuilderHelper.handleDetailPartForDetailView(this);
	}

	protected class StatusPartViewHolder
	{
		public View commandPartCellView;
		public View statePartCellView;
	}
	
	@Override
	public void setThresholdStatus(Boolean isExceded) {
		// A null value is drawn as not exceeded.
		thresholdStatus.setImageResource(isExceded != null && isExceded ? R.drawable.stateindication_s_meter
				: R.drawable.stateindication_s_off);
	}

	@Override
	public void setEnergy(Double instantConso, UnitEnum unitEnum) {
		if(energyInstantConsoValueText != null)
			energyInstantConsoValueText.setText(UnitUtils.formatUnit(
				instantConso,unitEnum));
	}

	@Override
	public void setCost(Double instantCost) {
		// The currency symbol is appended straight after the formatted amount, with no space
		// between them.
		if(energyInstantCostValueText != null)
			energyInstantCostValueText
					.setText(UnitUtils.formatUnit(instantCost, UnitEnum.CURRENCY) 
							+ UnitUtils.getCurrencySymbol());
	}

	@Override
	public void setTotalEnergy(Double totalEnergy, UnitEnum unitEnum) {
		if(energyTotalConsoValueText != null)
			energyTotalConsoValueText
					.setText(UnitUtils.formatUnit(totalEnergy, unitEnum));
	}

	@Override
	public void setPower(Double valueToShow) {
		if(gauge != null)
		{
			// A null power value draws the gauge at zero rather than leaving the previous reading.
			if (valueToShow != null)
				gauge.setCurrentValue(valueToShow.floatValue(), true);
			else
				gauge.setCurrentValue(0f, true);
		}		
	}
	
	protected EnergyGaugeView.ModeEnum getGaugeMode()
	{
		// Production meters draw the gauge in OUTPUT mode, consumption meters in INPUT mode.
		return isProduction ? EnergyGaugeView.ModeEnum.OUTPUT : EnergyGaugeView.ModeEnum.INPUT;
	}
	
	protected UnitEnum getPopupUnit()
	{
		return UnitEnum.WATT_HOUR;
	}
	
	private boolean isProduction()
	{
		Subscription subscription = historyService.getSubscriptionForDevice(dataObject);
		// A device counts as production when its subscription type is the electrical-production
		// id, or, failing that, when a SubscriptionV2 sets IsProduction; no subscription, or a
		// plain Subscription of another type, means consumption.
		if(subscription != null)
		{
			if(subscription.SubscriptionType == MeasureHistoryType.ELECTRICAL_PRODUCTION.id)
			{
				return true;
			}
			else if(subscription instanceof SubscriptionV2)
			{
				return ((SubscriptionV2)subscription).IsProduction;
			}
		}
		return false;
	}
	private class RetryablePrepareViewAsyncTask
		extends RetryableAsyncTask<Object, PrepareViewAsyncTask>
		{
			@Override
			protected PrepareViewAsyncTask instanciateTask(Object... args) {
				return new PrepareViewAsyncTask(context);
			}
		}
	
	private class PrepareViewAsyncTask extends SelfBindedAsyncTask<Object, Void, Void>
	{
		private View parent;

		private PrepareViewAsyncTask(Context context)
		{
			super(context);
		}

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			// The loading dialog uses mainView's context, so mainView must already be inflated
			// when the task starts.
			handleLoadingDialog(mainView.getContext(), false, false);
		}

		@Override
		protected Void doInBackgroundManaged(Object... params) throws Throwable 
		{
			// The background thread only records the view and runs the init check; all inflation
			// waits for prepareUI on the post-execute side.
			parent = (View)params[0];
			HistoryService historyService = manager.getBusinessService(HistoryService.class);
			historyService.checkInit();
			return null;
		}

		@Override
		protected void doPostExecuteWithResult(Void result) 
		{
			super.doPostExecuteWithResult(result);
			// Runs only on success; after an error nothing is inflated and uiHasBeenPrepared stays
			// false, leaving a retry to rebuildUIIfNeeded.
			prepareUI(parent);
		}

		@Override
		protected void doPostExecuteWithError(Throwable exception)
		{
			super.doPostExecuteWithError(exception);
		}
	}

	/**
	 * Order matters: the action buttons come first, then the consumption and tariff line, gauge,
	 * total consumption and trend are inflated and their widgets looked up, and only then
	 * handleDetailPartForDetailView lets the helper fill them. A ViewStub leaves the hierarchy
	 * once inflated, so a second call on the same parent would no longer find these stubs.
	 */
	private void prepareUI(View parent)
	{
		ViewStub currentConsumptionAndTarifStub = (ViewStub) parent.findViewById(R.id.current_consumption_and_tarif_stub);
		
		ViewStub gaugeViewStub = (ViewStub) parent.findViewById(R.id.gauge_view_stub);
		ViewStub totalConsumptionStub = (ViewStub) parent.findViewById(R.id.total_consumption_view_stub);
		ViewStub trendViewStub = (ViewStub) parent.findViewById(R.id.trend_view_stub);

		//The butons
		ViewStub actionsButtonsPartInDetailPart = (ViewStub) parent.findViewById(R.id.actionsButtonsPartInDetailPart);
		createActionButtonPart(actionsButtonsPartInDetailPart);

		currentConsumptionAndTarifStub.setLayoutResource(R.layout.smarphone_devices_viewmodel_impl_energy_detailpart_consumption_tarif_line);
		// Layout Conso or Tarif
		View root = currentConsumptionAndTarifStub.inflate();
		// Fill "Current" consumption (instant)
		prepareTodayConsumptionAndTariff(root);

		gaugeViewStub.setLayoutResource(R.layout.smartphone_devices_viewmodel_impl_energy_detailpart_gaugeview_part);
		View root2 = gaugeViewStub.inflate();
		// Fill "gage view" data
		prepareEnergyGauge(root2);
		
		totalConsumptionStub.setLayoutResource(R.layout.smartphone_devices_viewmodel_impl_energy_detailpart_totalconsumption_part);
		// root is reused here for the total-consumption part, since the consumption line is fully
		// bound by now.
		root = totalConsumptionStub.inflate();
		
		prepareTotalConsumption(root);
		
		prepareTrendPartInDetailPart(trendViewStub);
		
		handleDetailPartForDetailView();
		
		uiHasBeenPrepared = true;
	}
	
	@Override
	public void rebuildUIIfNeeded()
	{
		// Only a detail part that is not yet built is rebuilt, using the same ready-or-background
		// choice as prepareDetailPartForDetailView.
		if(!uiHasBeenPrepared)
		{
			if(historyService != null && historyService.isInitialized())
			{
				prepareUI(mainView);
			}
			else
			{
				prepareViewAsyncTask.execute(mainView);
			}
		}
	}

	/**
	 * One popup row: tariffId stays 0 for the other-consumption row, and a null conso means no
	 * status row matched.
	 */
	private class TariffIndexModel {
		public int tariffId;
		public String label;
		public Double conso;
	}
}
