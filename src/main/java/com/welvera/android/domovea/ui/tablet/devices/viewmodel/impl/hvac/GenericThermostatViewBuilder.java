/*
 * Builds the tablet views for a generic thermostat device. The cell row gets inline mode buttons
 * and a status area. The detail pager has three pages: mode/setpoint, a temperature chart and
 * settings. The constructor makes a GenericThermostatViewBuilderHelper, which supplies the
 * commands and the display flags that each prepare method checks before it inflates, fills or
 * hides a sub-part. The prepare methods accept either a ViewStub on first use, which they inflate,
 * or a recycled view that is already inflated. The action buttons switch pages through showPage
 * with the pager ids 1, 2 and 3. The chart and settings views are kept in fields so later refresh
 * callbacks can reach them.
 */
package com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.hvac;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.services.history.MeasureHistoryType;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.hvac.GenericThermostatViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.hvac.abstr.AbstractThermostatViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.hvac.abstr.GenericThermostatSetEndpointButtonCommandViewBuilder;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.measure.MeasureViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.ButtonCommandViewBuilder;
import com.welvera.android.domovea.ui.common.measure.view.SensorMeasureView;
import com.welvera.android.domovea.ui.common.measure.view.SensorSettingsView;
import com.welvera.android.domovea.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.abstr.AbstractDeviceWithMeasureViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.hvac.abstr.GenericThermostatButtonCommandViewBuilder;
import com.welvera.android.domovea.ui.tablet.measures.data.DataEngine;

public class GenericThermostatViewBuilder extends
		AbstractDeviceWithMeasureViewBuilder {
	/**
	 * Holds the commands and the isDisplay... flags that every cell and detail prepare method
	 * reads.
	 */
	protected GenericThermostatViewBuilderHelper genericThermostatViewBuilderHelper;

	protected MeasureViewBuilderHelper measureViewBuilderHelper;

	public GenericThermostatViewBuilder(Device dataObject,
			ViewBuilderArgs viewBuilderArgs) {
		super(dataObject, viewBuilderArgs);
		// Built after super() because it takes the services, listener and resources that the base
		// class exposes as fields.
		genericThermostatViewBuilderHelper = new GenericThermostatViewBuilderHelper(
				dataObject, commandService, statusService, resourceService,
				statusListener, imageWorker, resources);
		measureViewBuilderHelper = new MeasureViewBuilderHelper(dataObject,
				fragmentManager);
	}

	@Override
	protected View prepareCommandPartForCellView(View commandPartView) {
		// Only a ViewStub is inflated here, so a recycled row keeps its existing layout and is
		// just re-bound below.
		if (commandPartView instanceof ViewStub) {
			commandPartView = GenericThermostatInlineCommandViewBuilder
					.inflate((ViewStub) commandPartView);
		}
		// A new builder is made on every call, so the buttons are added and rendered again on each
		// bind, recycled rows included.
		GenericThermostatInlineCommandViewBuilder inlineCommandViewBuilder = new GenericThermostatInlineCommandViewBuilder(
				genericThermostatViewBuilderHelper, resources, statusService,
				statusListener, dataObject, imageWorker);
		// When the helper does not display modes, the whole modepart container is set to GONE and
		// takes no space in the row.
		if (genericThermostatViewBuilderHelper.isDisplayMode()) {
			// Slots 1 to 4 hold comfort, economy, standby and building protection. Building
			// protection is given the heating drawable and string resources.
			inlineCommandViewBuilder.addButtonCommand(1,
					genericThermostatViewBuilderHelper.getComfortCommand());
			inlineCommandViewBuilder.addButtonCommand(2,
					genericThermostatViewBuilderHelper.getEconomyCommand());
			inlineCommandViewBuilder.addButtonCommand(3,
					genericThermostatViewBuilderHelper.getStandbyCommand());
			inlineCommandViewBuilder
					.addButtonCommand(
							4,
							genericThermostatViewBuilderHelper
									.getBuildingProtectionCommand(
											R.drawable.stateindication_thermostat_b_buildingprotectionheatingw,
											R.string.building_protection_heating_key));

			// Passes whether the user holds the command right on this device, so render can
			// reflect that.
			inlineCommandViewBuilder.render(commandPartView,
					RightsUtils.hasCommandRight(dataObject));
		} else {
			commandPartView.findViewById(R.id.modepart).setVisibility(View.GONE);
		}
		return commandPartView;
	}

	@Override
	protected View prepareStatePartForCellView(View view) {
		return internalPrepareStatePartForCellView(view);
	}

	@Override
	protected boolean hasSpecificDetailPart() {
		// A detail part exists when at least one of the three sub-parts (modes, setpoint,
		// heating/cooling) is displayed.
		return genericThermostatViewBuilderHelper.isDisplayMode()
				|| genericThermostatViewBuilderHelper.isDisplaySetPoint()
				|| genericThermostatViewBuilderHelper.isDisplayHeatingColling();
	}

	@Override
	protected View prepareCommandAndStatePartForDetailView(
			ViewStub genericPartHolderView) {
		// The detail view reuses the cell state-part preparation. Because the holder here is
		// always a ViewStub, it always takes the inflate branch and builds a fresh holder.
		return internalPrepareStatePartForCellView(genericPartHolderView);
	}

	@Override
	protected View prepareDetailPartForDetailView(LayoutInflater inflater,
			ViewStub detailPartHolderView) {
		// The layout must be set before inflate(), and a ViewStub can only be inflated once.
		detailPartHolderView.setLayoutResource(R.layout.tablet_devices_viewmodel_impl_abstractthermostat_detailpart_viewmodel);
		View genericThermostatDetailPart = detailPartHolderView.inflate();
		if (genericThermostatViewBuilderHelper.isDisplayMode()) {
			prepareModeDetailPart(genericThermostatDetailPart);
		}
		// The setpoint stub is inflated by GenericThermostatSetEndpointButtonCommandViewBuilder,
		// and the helper then fills it.
		if (genericThermostatViewBuilderHelper.isDisplaySetPoint()) {
			genericThermostatViewBuilderHelper
					.prepareSetpointPart(GenericThermostatSetEndpointButtonCommandViewBuilder
							.inflate((ViewStub) genericThermostatDetailPart
									.findViewById(R.id.setpoint_part)));
		}
		// Heating/cooling goes through the protected prepareHeatingCoolingPart, so a subclass can
		// replace this part.
		if (genericThermostatViewBuilderHelper.isDisplayHeatingColling()) {
			prepareHeatingCoolingPart(GenericThermostatButtonCommandViewBuilder
					.inflate((ViewStub) genericThermostatDetailPart
							.findViewById(R.id.heatingcooling_part)));
		}
		// The action buttons are added whatever the display flags are.
		prepareActionsPartInDetailPart((ViewStub) genericThermostatDetailPart
				.findViewById(R.id.actionsPartInDetailPart));
		return genericThermostatDetailPart;
	}

	protected View prepareActionsPartInDetailPart(
			ViewStub actionsPartHolderView) {
		actionsPartHolderView
				.setLayoutResource(R.layout.mobile_tablet_devices_viewmodel_impl_detailwithmeasurepartfordetailview_actionbuttons);

		// The consumption info button is always hidden for this device.
		View actionsPart = actionsPartHolderView.inflate();

		((ImageButton) actionsPart.findViewById(R.id.infoConsumptionbutton))
				.setVisibility(View.GONE);

		ImageButton settingsButton = (ImageButton) actionsPart
				.findViewById(R.id.settingsButton);
		// Settings opens the third pager page.
		settingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPage(R.id.pager_detail_view_3);
			}
		});

		ImageButton measureButton = (ImageButton) actionsPart
				.findViewById(R.id.measureButton);
		// The listener is attached only when there is temperature history. Without history, the
		// button is made INVISIBLE further down, so it needs no listener.
		if (hasMeasure()) {
			measureButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPage(R.id.pager_detail_view_2);
				}
			});
		}

		// The settings button is only shown when there is a measure and the
		// device configuration is allowed
		settingsButton.setVisibility(hasMeasure() ? View.VISIBLE
				: View.INVISIBLE);
		// Example: with a measure and config not allowed, the button ends up INVISIBLE. Without a
		// measure, it is INVISIBLE and the settings service is not consulted. INVISIBLE keeps the
		// button's layout space.
		if (settingsButton.getVisibility() == View.VISIBLE) {
			settingsButton.setVisibility(settingsService
					.isDeviceConfigAllowed() ? View.VISIBLE : View.INVISIBLE);
		}
		measureButton.setVisibility(hasMeasure() ? View.VISIBLE
				: View.INVISIBLE);
		return actionsPart;
	}

	/**
	 * Caches the views looked up once per inflated state layout. It is stored as the view's tag so
	 * recycled views skip findViewById.
	 */
	static public class StatusPartViewHolder {
		AbstractThermostatViewBuilderHelper.AnimatedStatusImagePartViewHolder animatedStatusImagePartViewHolder = new AbstractThermostatViewBuilderHelper.AnimatedStatusImagePartViewHolder();
		AbstractThermostatViewBuilderHelper.FixedStatusPartViewHolder fixedStatusPartViewHolder = new AbstractThermostatViewBuilderHelper.FixedStatusPartViewHolder();
	}

	private View internalPrepareStatePartForCellView(View view) {
		StatusPartViewHolder statusPartViewHolder;
		// Precondition: a view that is not a ViewStub must have come from this method earlier.
		// Otherwise the getTag() cast throws, or a null tag leads to a NullPointerException below.
		if (view instanceof ViewStub) {
			((ViewStub) view)
					.setLayoutResource(R.layout.tablet_devices_viewmodel_impl_thermostat_statepart);
			view = ((ViewStub) view).inflate();
			statusPartViewHolder = new StatusPartViewHolder();
			statusPartViewHolder.fixedStatusPartViewHolder.status = (ImageView) view
					.findViewById(R.id.status);
			statusPartViewHolder.fixedStatusPartViewHolder.statusText = (TextView) view
					.findViewById(R.id.status_text);
			statusPartViewHolder.animatedStatusImagePartViewHolder.animatedStatusImage = (ImageView) view
					.findViewById(R.id.animated_status_image);
			view.setTag(statusPartViewHolder);
		} else {
			statusPartViewHolder = (StatusPartViewHolder) view.getTag();
		}

		// The helper fills the images and text first. The visibility rules below then run on every
		// bind, so recycled views pick up the current flags.
		genericThermostatViewBuilderHelper
				.handleStatusAnimatedImage(statusPartViewHolder.animatedStatusImagePartViewHolder);
		genericThermostatViewBuilderHelper
				.handleStatus(statusPartViewHolder.fixedStatusPartViewHolder);

		if (genericThermostatViewBuilderHelper.isDisplayState()) {
			statusPartViewHolder.fixedStatusPartViewHolder.status
					.setVisibility(View.VISIBLE);
			statusPartViewHolder.fixedStatusPartViewHolder.statusText
					.setVisibility(View.VISIBLE);
		} else {
			// With the state icon hidden (GONE), only the text remains. It gets top and right
			// padding from dimension resources; left and bottom padding are set to zero.
			statusPartViewHolder.fixedStatusPartViewHolder.status
					.setVisibility(View.GONE);
			statusPartViewHolder.fixedStatusPartViewHolder.statusText
					.setVisibility(View.VISIBLE);
			int paddingTopSize = statusPartViewHolder.fixedStatusPartViewHolder.statusText
					.getResources().getDimensionPixelSize(
							R.dimen.thermo_gen_status_padding_top);
			int paddingRightSize = statusPartViewHolder.fixedStatusPartViewHolder.statusText
					.getResources().getDimensionPixelSize(
							R.dimen.thermo_gen_status_padding_right);
			statusPartViewHolder.fixedStatusPartViewHolder.statusText
					.setPadding(0, paddingTopSize, paddingRightSize, 0);
		}

		// INVISIBLE rather than GONE keeps the animated image's space, so the layout does not
		// shift when the flag changes.
		if (genericThermostatViewBuilderHelper.isDisplayAnimatedStatus()) {
			statusPartViewHolder.animatedStatusImagePartViewHolder.animatedStatusImage
					.setVisibility(View.VISIBLE);
		} else {
			statusPartViewHolder.animatedStatusImagePartViewHolder.animatedStatusImage
					.setVisibility(View.INVISIBLE);
		}

		return view;
	}

	private void prepareModeDetailPart(View genericThermostatDetailPart) {
		View modeButtonView = ButtonCommandViewBuilder
				.inflate((ViewStub) genericThermostatDetailPart
						.findViewById(R.id.mode_button_part), 4);
		ButtonCommandViewBuilder buttonCommandViewBuilder = new ButtonCommandViewBuilder(
				resources, statusService, resourceService, statusListener,
				dataObject);
		// Adds the same four mode commands, in the same order, as the inline cell buttons.
		buttonCommandViewBuilder.addCommand(genericThermostatViewBuilderHelper
				.getComfortCommand());
		buttonCommandViewBuilder.addCommand(genericThermostatViewBuilderHelper
				.getEconomyCommand());
		buttonCommandViewBuilder.addCommand(genericThermostatViewBuilderHelper
				.getStandbyCommand());
		buttonCommandViewBuilder
				.addCommand(genericThermostatViewBuilderHelper
						.getBuildingProtectionCommand(
								R.drawable.stateindication_thermostat_b_buildingprotectionheatingw,
								R.string.building_protection_heating_key));
		buttonCommandViewBuilder.render(modeButtonView,
				RightsUtils.hasCommandRight(dataObject));
	}

	/**
	 * Prepare the detail heating and cooling part of the thermostat
	 * representation.
	 * 
	 * @param heatingCoolingPartView
	 *            The view to set up
	 */
	protected void prepareHeatingCoolingPart(View heatingCoolingPartView) {
		// Cooling is added before heating. This builder also receives the image worker, unlike the
		// mode button builder.
		GenericThermostatButtonCommandViewBuilder buttonCommandViewBuilder = new GenericThermostatButtonCommandViewBuilder(
				resources, statusService, resourceService, statusListener,
				dataObject, imageWorker);

		buttonCommandViewBuilder
				.addCommand(genericThermostatViewBuilderHelper
						.getCoolingModeCommand());
		buttonCommandViewBuilder
				.addCommand(genericThermostatViewBuilderHelper
						.getHeatingModeCommand());

		buttonCommandViewBuilder.render(heatingCoolingPartView,
				RightsUtils.hasCommandRight(dataObject));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getViewModelType() {
		return DataObjectViewBuilderTypeEnum.GENERIC_THERMOSTAT_VIEWMODEL_TYPE;
	}

	@Override
	protected MeasureHistoryType getMeasureType() {
		// Temperature drives hasMeasure, the chart data engine and the settings model.
		return MeasureHistoryType.TEMPERATURE;
	}

	/**
	 * Stays null until the chart page is prepared.
	 */
	private SensorMeasureView measureView;

	@Override
	protected View prepareChartMeasurePart(ViewStub chartPartHolderView) {
		chartPartHolderView
				.setLayoutResource(R.layout.mobile_tablet_devices_viewmodel_impl_sensor_measurepage_chartpart);
		View chartPartLayout = chartPartHolderView.inflate();
		measureView = (SensorMeasureView) chartPartLayout
				.findViewById(R.id.measureView);
		// The data engine is attached and the chart info set before the first refresh draws the
		// chart.
		measureView.setDataEngine(getDataEngine());
		measureView.initChartInfos(dataObject, getMeasureType(),
				asyncTaskCleaner, serverTimeService);
		measureView.refresh();
		// The chart page's own action buttons are inflated from the stub inside the chart layout.
		prepareActionsPartInMeasurePart((ViewStub) chartPartLayout
				.findViewById(R.id.actionsMeasurePart));
		return chartPartLayout;
	}

	@Override
	protected void refreshMeasureView() {
		// Refresh can be requested before the chart page exists, so a null view is simply skipped.
		if (measureView != null) {
			measureView.refresh();
		}
	}

	@Override
	protected void timeMeasureUpdaterDidLaunch() {
		// Each launch of the time measure updater refreshes the chart through the same
		// null-checked path.
		refreshMeasureView();
	}

	protected View prepareActionsPartInMeasurePart(
			ViewStub actionsPartHolderView) {
		actionsPartHolderView
				.setLayoutResource(R.layout.mobile_tablet_devices_viewmodel_impl_sensor_measurepage_actionbuttons);

		View actionsPart = actionsPartHolderView.inflate();

		ImageButton gaugeButton = (ImageButton) actionsPart
				.findViewById(R.id.gaugeButton);

		// Gauge returns to page 1 and settings opens page 3. On this page, both buttons are always
		// visible.
		gaugeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPage(R.id.pager_detail_view_1);
			}
		});
		gaugeButton.setVisibility(View.VISIBLE);

		ImageButton settingsButton = (ImageButton) actionsPart
				.findViewById(R.id.settingsButton);
		settingsButton.setVisibility(View.VISIBLE);

		settingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPage(R.id.pager_detail_view_3);
			}
		});
		return actionsPart;
	}

	/**
	 * Stays null until the settings page is prepared.
	 */
	private SensorSettingsView settingsView;

	@Override
	protected View prepareSettingsView(ViewStub settingsViewHolderView) {
		settingsViewHolderView
				.setLayoutResource(R.layout.mobile_tablet_devices_viewmodel_impl_sensor_settingspage);
		View settingsPage = settingsViewHolderView.inflate();

		TextView deviceDetailName = (TextView) settingsPage
				.findViewById(R.id.deviceDetailName);

		TextView deviceDetailDescription = (TextView) settingsPage
				.findViewById(R.id.deviceDetailDescription);

		// The name comes from the device; the description comes from the base class's
		// getDescription().
		deviceDetailName.setText(dataObject.objectName);
		deviceDetailDescription.setText(getDescription());

		ImageView deviceDetailIcon = (ImageView) settingsPage
				.findViewById(R.id.deviceDetailIcon);
		loadDataObjectIcon(deviceDetailIcon);

		settingsView = (SensorSettingsView) settingsPage
				.findViewById(R.id.settingsView);

		// Closing the settings view goes back to whichever page was shown before.
		settingsView.setCloseRunnable(new Runnable() {
			@Override
			public void run() {
				showPreviousPage();
			}
		});

		// The settings view is bound to the same device and measure type that the chart uses.
		settingsView.setModel(dataObject, this.getMeasureType(),
				asyncTaskCleaner, itemsService);

		return settingsPage;
	}

	@Override
	protected void refreshSettingsView() {
		// Skips the refresh while the settings page has not been prepared.
		if (settingsView != null) {
			settingsView.refresh();
		}
	}

	public boolean hasMeasure() {
		// The null check lets an override of getMeasureType return null to mean "no measure". Here
		// the type is always TEMPERATURE, so the result depends on the device's history.
		return getMeasureType() != null
				&& dataObject.hasMeasureHistory(getMeasureType());
	}

	private DataEngine getDataEngine() {
		// A new engine is made on each call; it reads this measure type through the history
		// service.
		return new DataEngine(getMeasureType(), historyService);
	}

}
