/*
 * Builds the tablet cell and detail views for a thermostat device, including the mode buttons, the
 * state icons, a temperature chart page, a settings page and a lazily built ATC settings page. The
 * detail view is a pager: page 1 holds the main part, page 2 the chart, page 3 the settings and
 * page 4 the ATC steps, and action buttons switch between them with showPage.
 * `abstractThermostatViewBuilderHelper` supplies the commands, the display flags and the status
 * binding, and is not assigned here, so a subclass must set it before any prepare method runs.
 * Subclasses also supply the heating/cooling section.
 */
package com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.hvac.abstr;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.proxy.hvac.CommandATC;
import com.welvera.android.domovea.services.history.MeasureHistoryType;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.hvac.abstr.AbstractThermostatViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.measure.MeasureViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.BackgroundOnClickListener;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.ButtonCommandViewBuilder;
import com.welvera.android.domovea.ui.common.measure.view.SensorMeasureView;
import com.welvera.android.domovea.ui.common.measure.view.SensorSettingsView;
import com.welvera.android.domovea.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.abstr.AbstractDeviceWithMeasureViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.tools.InlineCommandViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.tools.InlineCommandWithStateViewBuilder;
import com.welvera.android.domovea.ui.tablet.measures.data.DataEngine;

public abstract class AbstractThermostatViewBuilder extends AbstractDeviceWithMeasureViewBuilder {

	/**
	 * Built in the constructor from the device and the superclass's fragmentManager, so that field
	 * must already be set when the super constructor returns.
	 */
	protected MeasureViewBuilderHelper measureViewBuilderHelper;
	/**
	 * Dereferenced without a null check by the cell, detail and ATC builders below. A subclass
	 * must assign it before the first view is prepared, or those calls throw NullPointerException.
	 */
	protected AbstractThermostatViewBuilderHelper abstractThermostatViewBuilderHelper;
	/**
	 * Kept only so refreshMeasureView can refresh the chart later; it stays null until the chart
	 * page is built.
	 */
	private SensorMeasureView measureView;
	private SensorSettingsView settingsView;
	
	public AbstractThermostatViewBuilder(Device dataObject, ViewBuilderArgs viewBuilderArgs) {
		super(dataObject, viewBuilderArgs);
		measureViewBuilderHelper = new MeasureViewBuilderHelper(dataObject, fragmentManager);
	}
	
	@Override
	public int getViewModelType() {
		return DataObjectViewBuilderTypeEnum.THERMOSTAT_VIEWMODEL_TYPE;
	}
	
	/**
	 * Adds page 4 on top of the pages the superclass registers. Its content is built by a runnable
	 * passed to LazyLoadableView rather than inflated here.
	 */
	@Override
	public View prepareDetailView(final LayoutInflater inflater, final ViewStub viewStub, final Runnable closeDetail) {
		final View detailView = super.prepareDetailView(inflater, viewStub, closeDetail);
		
		pages.put(R.id.pager_detail_view_4, new LazyLoadableView(detailView.findViewById(R.id.pager_detail_view_4), new Runnable() {
			
			@Override
			public void run() {
				// A ViewStub can be inflated only once, so this runnable must not run twice for
				// the same detail view.
				prepareATCView((ViewStub)detailView.findViewById(R.id.ATCSettingsPart));			}
		}, null));
		return detailView;
	}

	@Override
	protected int getDetailViewLayoutRessourceId() {
		return R.layout.mobile_tablet_devices_viewmodel_impl_thermostat_detailwithmeasureview;
	}
	
	/**
	 * A ViewStub means a new cell, which is inflated here. Any other view is a recycled cell that
	 * already has its layout and is rendered again as is.
	 */
	@Override
	protected View prepareCommandPartForCellView(View commandPart) {
		if (commandPart instanceof ViewStub){ //InflateIt
			commandPart = InlineCommandViewBuilder.inflate((ViewStub)commandPart);
		}
		InlineCommandViewBuilder inlineCommandViewBuilder = new InlineCommandWithStateViewBuilder(resources, 
				statusService, 
				resourceService,
				statusListener, dataObject);
		// The four mode buttons take slots 1 to 4 in the same order as the detail page's mode
		// buttons. When mode display is off, no slot is filled and only the state part of the
		// builder is rendered.
		if(abstractThermostatViewBuilderHelper.isDisplayMode()) {
			inlineCommandViewBuilder.addButtonCommand(1, abstractThermostatViewBuilderHelper.getComfortCommand());
			inlineCommandViewBuilder.addButtonCommand(2, abstractThermostatViewBuilderHelper.getEconomyCommand());
			inlineCommandViewBuilder.addButtonCommand(3, abstractThermostatViewBuilderHelper.getStandbyCommand());
			inlineCommandViewBuilder.addButtonCommand(4, abstractThermostatViewBuilderHelper.getBuildingProtectionCommand(R.drawable.stateindication_thermostat_b_buildingprotectionheatingw,R.string.building_protection_heating_key));
		}
		// Buttons are rendered either way, but the builder is told whether the user holds the
		// command right on this device.
		inlineCommandViewBuilder.render(commandPart, RightsUtils.hasCommandRight(dataObject));
		return commandPart;
	}
	
	@Override
	protected View prepareStatePartForCellView(View statePart) {
		return internalPrepareStatePartForCellView(statePart);
	}
	
	@Override
	protected boolean hasSpecificDetailPart() {
		return true;
	}

	/**
	 * The detail header reuses the cell's state layout and holder, so cell and detail show the
	 * same status icons.
	 */
	@Override
	protected View prepareCommandAndStatePartForDetailView(ViewStub commandAndStateStub) {
		return internalPrepareStatePartForCellView(commandAndStateStub);
	}
	
	/**
	 * Each section depends on its own helper flag, so any combination can appear. The action
	 * buttons are always built.
	 */
	@Override
	protected View prepareDetailPartForDetailView(LayoutInflater inflater, ViewStub detailPartViewStub) {
		detailPartViewStub.setLayoutResource(R.layout.tablet_devices_viewmodel_impl_abstractthermostat_detailpart_viewmodel);
		View view = detailPartViewStub.inflate();
		
		if(abstractThermostatViewBuilderHelper.isDisplayMode()) {
			prepareModeDetailPart(view);
		}
		
		if(abstractThermostatViewBuilderHelper.isDisplaySetPoint()) {
			abstractThermostatViewBuilderHelper.prepareSetpointPart(view);
		}
		
		if(abstractThermostatViewBuilderHelper.isDisplayHeatingColling()){
			prepareHeatingCoolingPart(view);
		}
		
		prepareActionsPartInDetailPart((ViewStub) view.findViewById(R.id.actionsPartInDetailPart));
		
		return view;
	}
	
	/**
	 * Wires the detail page's buttons to pager pages: temperature parameters to 4, settings to 3
	 * and measure to 2.
	 */
	protected View prepareActionsPartInDetailPart(ViewStub actionPartViewStub) {
		actionPartViewStub.setLayoutResource(R.layout.mobile_tablet_devices_viewmodel_impl_detailwithmeasurepartfordetailview_actionbuttons);
		View view = actionPartViewStub.inflate();
		
		// Reuses the consumption button's id from the shared layout but gives it a temperature
		// image and points it at the ATC page.
		ImageButton temperatureParametersButton = (ImageButton) view.findViewById(R.id.infoConsumptionbutton);
		temperatureParametersButton.setImageResource(R.drawable.b_temperatureparameter);
		
		temperatureParametersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	showPage(R.id.pager_detail_view_4);
            }
        });
		
		// The ATC page is registered for every thermostat, but this is its only shown entry point,
		// and it is visible only when the helper reports an ATC device.
		if (abstractThermostatViewBuilderHelper.isATC()) {
			temperatureParametersButton.setVisibility(View.VISIBLE);
		}else{
			temperatureParametersButton.setVisibility(View.GONE);
		}
		
		ImageButton settingsbutton = (ImageButton) view.findViewById(R.id.settingsButton);
		settingsbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	showPage(R.id.pager_detail_view_3);
            }
        });
		ImageButton measureButton = (ImageButton) view.findViewById(R.id.measureButton);
		// Without a measure history the button gets no listener and is hidden a few lines below.
		if (hasMeasure()) {
			measureButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	showPage(R.id.pager_detail_view_2);
	            }
	        });
		}
		// Settings needs both a measure history and permission for device configuration. For
		// example, with a history but config not allowed, the first check gives VISIBLE and the
		// second gives GONE, while the measure button stays visible.
		settingsbutton.setVisibility(hasMeasure() ? View.VISIBLE : View.GONE);
		if (settingsbutton.getVisibility() == View.VISIBLE) {
			settingsbutton.setVisibility(settingsService.isDeviceConfigAllowed() ? View.VISIBLE : View.GONE);
		}
		
		measureButton.setVisibility(hasMeasure() ? View.VISIBLE : View.GONE);
	
		return view;
	}
	
	/**
	 * Uses the view-holder pattern. On first inflation the looked-up views are stored in the tag,
	 * and later calls with a recycled view read them back. A non-stub view passed here must have
	 * come from this method, or the cast or the holder access fails.
	 */
	private View internalPrepareStatePartForCellView(View statePart) {
		StatusPartViewHolder holder;
		if (statePart instanceof ViewStub){ //InflateIt
			((ViewStub)statePart).setLayoutResource(R.layout.tablet_devices_viewmodel_impl_thermostat_statepart);
			statePart = ((ViewStub)statePart).inflate();
			holder = new StatusPartViewHolder();
			
			holder.fixedStatusPartViewHolder.status = (ImageView) statePart.findViewById(R.id.status);
			holder.fixedStatusPartViewHolder.statusText = (TextView) statePart.findViewById(R.id.status_text);
			
			holder.animatedStatusImagePartViewHolder.animatedStatusImage = (ImageView) statePart.findViewById(R.id.animated_status_image);
			statePart.setTag(holder);
		} else {
			holder = (StatusPartViewHolder) statePart.getTag();
		}
		// Status is applied on every call, fresh or recycled, so a reused cell shows the current
		// device rather than the previous one.
		abstractThermostatViewBuilderHelper.handleStatusAnimatedImage(holder.animatedStatusImagePartViewHolder);
		abstractThermostatViewBuilderHelper.handleStatus(holder.fixedStatusPartViewHolder);
		return statePart;
	}

	/**
	 * The stub is inflated with four button slots, matching the four commands added below.
	 */
	private void prepareModeDetailPart(View view) {	
		View modePartView = ButtonCommandViewBuilder.inflate((ViewStub) view.findViewById(R.id.mode_button_part), 4);
		ButtonCommandViewBuilder buttonCommandViewBuilder = new ButtonCommandViewBuilder(resources, 
				statusService, 
				resourceService,
				statusListener, dataObject);
		buttonCommandViewBuilder.addCommand(abstractThermostatViewBuilderHelper.getComfortCommand());
		buttonCommandViewBuilder.addCommand(abstractThermostatViewBuilderHelper.getEconomyCommand());
		buttonCommandViewBuilder.addCommand(abstractThermostatViewBuilderHelper.getStandbyCommand());
		buttonCommandViewBuilder.addCommand(abstractThermostatViewBuilderHelper.getBuildingProtectionCommand(R.drawable.stateindication_thermostat_b_buildingprotectionheatingw,R.string.building_protection_heating_key));
		buttonCommandViewBuilder.render(modePartView, RightsUtils.hasCommandRight(dataObject));
	}

	/**
	 * Called only when the helper asks for the heating/cooling section. It receives the inflated
	 * detail part in which to find its own views.
	 */
	protected abstract void prepareHeatingCoolingPart(View view);
	
	/**
	 * Because this is non-null, hasMeasure depends only on the device's TEMPERATURE history unless
	 * a subclass overrides it.
	 */
	@Override
	protected MeasureHistoryType getMeasureType() {
		return MeasureHistoryType.TEMPERATURE;
	}
	
	/**
	 * Builds the chart with a new DataEngine and draws it once right away. The view is kept in
	 * measureView for later refreshes.
	 */
	@Override
	protected View prepareChartMeasurePart(ViewStub measurePartViewStub) {
		measurePartViewStub.setLayoutResource(R.layout.mobile_tablet_devices_viewmodel_impl_sensor_measurepage_chartpart);
		View view = measurePartViewStub.inflate();
		
		measureView = (SensorMeasureView) view.findViewById(R.id.measureView);
		measureView.setDataEngine(getDataEngine());
		measureView.initChartInfos(dataObject, getMeasureType(), asyncTaskCleaner, serverTimeService);
		measureView.refresh();
		prepareActionsPartInMeasurePart((ViewStub) view.findViewById(R.id.actionsMeasurePart));
		return view;
	}
	
	/**
	 * Before the chart page has been built this does nothing, so timer callbacks that arrive early
	 * are harmless.
	 */
	@Override
	protected void refreshMeasureView() {
		if(measureView != null) {
			measureView.refresh();
		}
	}
	
	@Override
	protected void timeMeasureUpdaterDidLaunch() {
		refreshMeasureView();
	}

	/**
	 * Wires the chart page's buttons: gauge to page 1 and settings to page 3.
	 */
	protected View prepareActionsPartInMeasurePart(ViewStub actionPartViewStub) {
		actionPartViewStub.setLayoutResource(R.layout.mobile_tablet_devices_viewmodel_impl_sensor_measurepage_actionbuttons);
		
		View view = actionPartViewStub.inflate();
		ImageButton gaugeButton = (ImageButton)view.findViewById(R.id.gaugeButton);
		gaugeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	showPage(R.id.pager_detail_view_1);
            }
        });
		gaugeButton.setVisibility(View.VISIBLE);
		
		ImageButton settingsbutton = (ImageButton) view.findViewById(R.id.settingsButton);
		settingsbutton.setVisibility(View.VISIBLE);
		settingsbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	showPage(R.id.pager_detail_view_3);
            }
        });
		// The button was just made visible, so this test always passes. The button ends visible
		// only when device config is allowed, and otherwise INVISIBLE. It keeps its layout space,
		// unlike the GONE used on the detail page.
		if (settingsbutton.getVisibility() == View.VISIBLE) {
			settingsbutton.setVisibility(settingsService.isDeviceConfigAllowed() ? View.VISIBLE : View.INVISIBLE);
		}
		
		return view;
	}
	
	/**
	 * Fills the settings page header with the device name, description and icon. It keeps the
	 * SensorSettingsView so refreshSettingsView can update it, and closing the view returns to the
	 * page shown before.
	 */
	@Override
	protected View prepareSettingsView(ViewStub settingsPartViewStub) {
		settingsPartViewStub.setLayoutResource(R.layout.mobile_tablet_devices_viewmodel_impl_sensor_settingspage);
		View view = settingsPartViewStub.inflate();
		
		TextView textViewDeviceDetailName = (TextView)view.findViewById(R.id.deviceDetailName);
		TextView textViewDeviceDetailDescription = (TextView)view.findViewById(R.id.deviceDetailDescription);
		
		textViewDeviceDetailName.setText(dataObject.objectName);
		textViewDeviceDetailDescription.setText(getDescription());
		
		ImageView deviceDetailIconImageView = (ImageView)view.findViewById(R.id.deviceDetailIcon);
		loadDataObjectIcon(deviceDetailIconImageView);
		
		settingsView = (SensorSettingsView)view.findViewById(R.id.settingsView);
		settingsView.setCloseRunnable(new Runnable() {
			
			@Override
			public void run() {
				showPreviousPage();
			}
		});
		settingsView.setModel(dataObject, getMeasureType() ,asyncTaskCleaner,itemsService);
		
		return view;
	}
	
	/**
	 * Stored as the state part's tag. Both sub-holders are created with the outer object, so their
	 * view fields can be filled right after construction.
	 */
	public static class StatusPartViewHolder {
		AbstractThermostatViewBuilderHelper.AnimatedStatusImagePartViewHolder animatedStatusImagePartViewHolder = new AbstractThermostatViewBuilderHelper.AnimatedStatusImagePartViewHolder();
		AbstractThermostatViewBuilderHelper.FixedStatusPartViewHolder fixedStatusPartViewHolder = new AbstractThermostatViewBuilderHelper.FixedStatusPartViewHolder();
	}
	
	/**
	 * Does nothing until prepareSettingsView has stored the view.
	 */
	@Override
	protected void refreshSettingsView() {
		if (settingsView != null) {
			settingsView.refresh();
		}
	}
	

	
	/**
	 * Inflates the ATC page from the stub that page 4's lazy runnable passes in. It fills the same
	 * name, description and icon header as the settings page, and the thermometer button returns
	 * to page 1.
	 */
	protected View prepareATCView(ViewStub actionPartViewStub) {	
		actionPartViewStub.setLayoutResource(R.layout.mobile_tablet_devices_viewmodel_impl_atc_settingspage);
		View view = actionPartViewStub.inflate();
		
		TextView textViewDeviceDetailName = (TextView)view.findViewById(R.id.deviceDetailName);
		TextView textViewDeviceDetailDescription = (TextView)view.findViewById(R.id.deviceDetailDescription);
		
		textViewDeviceDetailName.setText(dataObject.objectName);
		textViewDeviceDetailDescription.setText(getDescription());
		
		ImageView deviceDetailIconImageView = (ImageView)view.findViewById(R.id.deviceDetailIcon);
		loadDataObjectIcon(deviceDetailIconImageView);
		ImageButton thermometerButton = (ImageButton) view.findViewById(R.id.thermometer_button);
		thermometerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	showPage(R.id.pager_detail_view_1);
            }
        });
		
		
		// Each pair of buttons sends one step down or up through CommandATC, and the identifier is
		// parsed from dataObject on every click. The view ids do not match the command names: the
		// night buttons send standby steps and the standby buttons send eco steps.
		view.findViewById(R.id.bt_less_comfort).setOnClickListener(new BackgroundOnClickListener(
				new Runnable() {
					
					@Override
					public void run() {
						CommandATC.defaultComfortStepDown(commandService, BaseIdentifier.parse(dataObject));					}
				}));
		
		view.findViewById(R.id.bt_more_comfort).setOnClickListener(new BackgroundOnClickListener(
				new Runnable() {
					
					@Override
					public void run() {
						CommandATC.defaultComfortStepUp(commandService, BaseIdentifier.parse(dataObject));
					}
				}));
		view.findViewById(R.id.bt_less_night).setOnClickListener(new BackgroundOnClickListener(
				new Runnable() {
					
					@Override
					public void run() {
						CommandATC.defaultStandbyStepDown(commandService, BaseIdentifier.parse(dataObject));
					}
				}));
		
		view.findViewById(R.id.bt_more_night).setOnClickListener(new BackgroundOnClickListener(
				new Runnable() {
					
					@Override
					public void run() {
						CommandATC.defaultStandbyStepUp(commandService, BaseIdentifier.parse(dataObject));
					}
				}));
		view.findViewById(R.id.bt_less_standby).setOnClickListener(new BackgroundOnClickListener(
				new Runnable() {
					
					@Override
					public void run() {
						CommandATC.defaultEcoStepDown(commandService, BaseIdentifier.parse(dataObject));
					}
				}));
		
		view.findViewById(R.id.bt_more_standby).setOnClickListener(new BackgroundOnClickListener(
				new Runnable() {
					
					@Override
					public void run() {
						CommandATC.defaultEcoStepUp(commandService, BaseIdentifier.parse(dataObject));
					}
				}));
		view.findViewById(R.id.bt_less_protection).setOnClickListener(new BackgroundOnClickListener(
				new Runnable() {
					
					@Override
					public void run() {
						CommandATC.defaultBuildingProtectionStepDown(commandService, BaseIdentifier.parse(dataObject));
					}
				}));
		
		view.findViewById(R.id.bt_more_protection).setOnClickListener(new BackgroundOnClickListener(
				new Runnable() {
					
					@Override
					public void run() {
						CommandATC.defaultBuildingProtectionStepUp(commandService, BaseIdentifier.parse(dataObject));
					}
				}));		
		
		
		// The eco status is shown in the status_night field. The helper fills all five fields from
		// the device's current ATC status when the page is built.
		AbstractThermostatViewBuilderHelper.ATCSettingsPartViewHolder holder = new AbstractThermostatViewBuilderHelper.ATCSettingsPartViewHolder();
		holder.statusEco = (TextView) view.findViewById(R.id.status_night);	
		holder.statusStandby = (TextView) view.findViewById(R.id.status_standby);
		holder.statusComfort = (TextView) view.findViewById(R.id.status_comfort);
		holder.statusBuildingProtection = (TextView) view.findViewById(R.id.status_protection);
		holder.protectionLabel = (TextView) view.findViewById(R.id.protection_label);
		abstractThermostatViewBuilderHelper.handleATCStatus(holder);
		return view;
	}
	
	/**
	 * Guards against a subclass returning a null measure type before asking the device for its
	 * history.
	 */
	public boolean hasMeasure() {
		return getMeasureType() != null && dataObject.hasMeasureHistory(getMeasureType());
	}
	
	/**
	 * A new engine is built on each call, so every chart page gets its own engine bound to the
	 * current measure type.
	 */
	private DataEngine getDataEngine() {
		return new DataEngine(getMeasureType(), historyService);
	}
}
