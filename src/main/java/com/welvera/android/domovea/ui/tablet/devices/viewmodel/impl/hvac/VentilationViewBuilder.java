/*
 * Builds the tablet cell and detail views for a ventilation device. The cell view and the on/off
 * buttons come from VentilationBuilderHelper. The detail view first copies the items service's
 * metadata into the device. It then optionally inflates a timer part with start and configure
 * buttons, and sets up a speed knob. Each part binds a status handler that updates the knob step
 * or the timer indicator. The metadata copy must happen before the timer and knob setup, because
 * both read speeds, labels and timer settings from dataObject.metadata.
 */
package com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.hvac;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.bo.TimerActivationEnum;
import com.welvera.android.domovea.connector.common.MetadataEnum;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.proxy.hvac.CommandVentilation;
import com.welvera.android.domovea.services.status.hvac.StatusVentilation;
import com.welvera.android.domovea.services.status.lights.TimerStateEnum;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.hvac.VentilationBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.lights.LightViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.BackgroundOnClickListener;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.DisplayPopoverOnClickListener;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.ui.common.support.view.GreyedImageButton;
import com.welvera.android.domovea.ui.common.support.view.ventilation.KnobValueListener;
import com.welvera.android.domovea.ui.common.support.view.ventilation.KnobView;
import com.welvera.android.domovea.ui.common.support.view.ventilation.SpeedAndTimePickerDialog;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.abstr.AbstractGeneratedDeviceViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.tools.TabletCellsAndDetailsViewsConfig;
import com.welvera.android.domovea.utils.async.AsyncThreadHelper;
import com.welvera.open.client.enumerations.TimerMode;

public class VentilationViewBuilder extends AbstractGeneratedDeviceViewBuilder {
	private VentilationBuilderHelper ventilationBuilderHelper;
	public VentilationViewBuilder(Device dataObject, ViewBuilderArgs builderArgs) {
		super(dataObject, builderArgs);
		// This runs after super so that the inherited commandService, statusService,
		// statusListener, imageWorker and resources handed to the helper are already in place.
		ventilationBuilderHelper = new VentilationBuilderHelper(dataObject, commandService, statusService, statusListener, imageWorker, resources);
	}
	@Override
	public int getViewModelType() {
		return DataObjectViewBuilderTypeEnum.VENTILATION_DEVICE_VIEWMODEL_TYPE;
	}
	@Override
	protected TabletCellsAndDetailsViewsConfig getTabletConfigurationViews(boolean isDetailView) {
		final TabletCellsAndDetailsViewsConfig config = new TabletCellsAndDetailsViewsConfig();
		// Slot 1 gets the switch-off command and slot 2 the switch-on command; isDetailView is
		// ignored, so cell and detail views share this config.
		config.globalViewsConfig.addButtonCommand(1, ventilationBuilderHelper.getSwitchOffCommand());
		config.globalViewsConfig.addButtonCommand(2, ventilationBuilderHelper.getSwitchOnCommand());
		return config;
	}

	@Override
	protected View prepareStatePartForCellView(View statePartView) {
		return ventilationBuilderHelper.prepareStatePartForCellView(statePartView);
	}
	@Override
	protected int getDetailViewLayoutRessourceId() {
		return R.layout.tablet_devices_viewmodel_impl_basicdetailview_higher;
	}
	/**
	 * Both fields are filled while the detail part is prepared and read later by status-handler
	 * callbacks; timePickerDialog stays null when the timer part is skipped.
	 */
	private KnobView knobView;
	private SpeedAndTimePickerDialog timePickerDialog;
	@Override
	protected View prepareSpecificDetailPartForDetailView(ViewStub detailPartStub) {
		detailPartStub.setLayoutResource(R.layout.common_devices_viewmodel_impl_hvac_ventilation_specificdetailpart);
		final View statePart = detailPartStub.inflate();

		 //copy the metadata of the device held by the items service
		 dataObject.metadata.putAll( ((Device)itemsService.getDataObjectById(dataObject.id)).metadata);
		
		//Prepare timer part
		final ViewStub timerViewStub = (ViewStub) statePart.findViewById(R.id.timer_part);
		// Called after the metadata copy, since the timer part chooses whether to appear and what
		// to show from TIMER_ACTIVATION, the custom label and the speed entries.
		prepareTimerPart(timerViewStub);

		//Prepare speed dial part
		knobView = (KnobView) statePart.findViewById(R.id.knobview);
		// Each knob change sends setSpeed through AsyncThreadHelper, so the command runs off the
		// UI thread with the final speed captured by the runnable.
		knobView.setKnobValueListener(new KnobValueListener() {
			@Override
			public void valueChanged(final int speed) {
				AsyncThreadHelper.launch(new Runnable() {
					@Override
					public void run() {
						CommandVentilation.setSpeed(commandService, BaseIdentifier.parse(dataObject), speed);
					}
				});
			}
		});
		final String maxSpeedStr = dataObject.metadata.get(MetadataEnum.VENTILATION_MAXIMUM_SPEED.id);
		// The knob appears only when the maximum speed is above 1; for example "3" gives steps 0
		// to 3, while "1" or a missing entry hides it with INVISIBLE, which still keeps its layout
		// space.
		if (maxSpeedStr != null && Integer.valueOf(maxSpeedStr) > 1) {
			knobView.setVisibility(View.VISIBLE);
			knobView.setStepsInfos(0, Integer.valueOf(maxSpeedStr));
		} else {
			knobView.setVisibility(View.INVISIBLE);
		}
		// The holder type is Void because the handler writes to the knobView field directly;
		// without a status the knob falls back to step 0.
		final StatusHandlerPattern<StatusVentilation, Void, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusVentilation, Void, BaseIdentifier>() {
			@Override
			protected void handleStatus(Void statusPartViewHolder, StatusVentilation status) {
				knobView.setCurrentSpeedStep(status.speed);
			}

			@Override
			protected void handleHolderRecycling(Void statusPartViewHolder) {
			}

			@Override
			protected void handleDefaultStatus(Void statusPartViewHolder) {
				knobView.setCurrentSpeedStep(0);
			}
		};
		// Bound with a null view and holder, since nothing per-holder is needed for the knob.
		statusHandler.bind(statusService,statusListener,BaseIdentifier.parse(dataObject),null,null);

		return statePart;
	}
	private void prepareTimerPart(ViewStub viewStub) {
		// A missing or unknown activation name gives null, and that case is treated like DISABLED:
		// the stub is left uninflated and no timer commands exist.
		final TimerActivationEnum timeractivation = TimerActivationEnum.getByName(dataObject.metadata.get(MetadataEnum.TIMER_ACTIVATION.id));
		if (timeractivation == TimerActivationEnum.DISABLED || timeractivation == null)
			return;// no timer part

		viewStub.setLayoutResource(R.layout.tablet_devices_viewmodel_impl_ventilation_2buttonscommand_image);
		View timerView = viewStub.inflate();
		final GreyedImageButton timerStart = (GreyedImageButton) timerView.findViewById(R.id.button_1);

		final GreyedImageButton setTimerButton = (GreyedImageButton) timerView.findViewById(R.id.button_2);
		final TextView customBtnText = (TextView) timerView.findViewById(R.id.text_1);
		String txt = dataObject.metadata.get(MetadataEnum.VENTILATION_CUSTOM_BOOST_TIMER_LABEL.id);
		// A missing or empty custom boost label falls back to the start_boost_key string.
		if (txt == null || txt.length()<=0)
			txt = resources.getString(R.string.start_boost_key);
		customBtnText.setText(txt);

		timerStart.setImageDrawable(resources.getDrawable(R.drawable.timer_start_style));
		setTimerButton.setImageDrawable(resources.getDrawable(R.drawable.set_timer_style));
		// Configuring the timer depends on the settings permission, while the start button stays
		// enabled.
		setTimerButton.setEnabled(settingsService.isDeviceConfigAllowed());

		timePickerDialog = new SpeedAndTimePickerDialog(context);

		final String boostSpeedStr = dataObject.metadata.get(MetadataEnum.VENTILATION_BOOST_SPEED.id);
		// A speed stays null when its metadata entry is absent, and the dialog receives that null
		// as is.
		final Integer boostSpeed = (boostSpeedStr != null) ? Integer.parseInt(boostSpeedStr) : null;

		final String maxSpeedStr = dataObject.metadata.get(MetadataEnum.VENTILATION_MAXIMUM_SPEED.id);
		final Integer maxSpeed = (maxSpeedStr != null) ? Integer.parseInt(maxSpeedStr) : null;

		// The dialog starts from the stored timer duration plus the boost and maximum speeds
		// parsed above.
		timePickerDialog.setInitialValue(dataObject.metadata.get(Integer.valueOf(MetadataEnum.TIMER_DURATION.id)), boostSpeed, maxSpeed);
		// On confirm, the timer is configured in TimerON mode with the dialog's string value. The
		// boost speed is sent only if one was selected. Both commands run in that order within one
		// background task.
		setTimerButton.setOnClickListener(new DisplayPopoverOnClickListener(timePickerDialog, new Runnable() {
			@Override
			public void run() {
				AsyncThreadHelper.launch(new Runnable() {
					@Override
					public void run() {
						CommandVentilation.configureTimer(commandService, BaseIdentifier.parse(dataObject), timePickerDialog.getStringValue(), TimerMode.TimerON);
						if(timePickerDialog.getSelectedSpeed()!=null)
							CommandVentilation.setBoostSpeed(commandService, BaseIdentifier.parse(dataObject), timePickerDialog.getSelectedSpeed());

					}
				});
			}
		}, false));

		// activateTimer is wrapped in BackgroundOnClickListener, unlike the set-timer path, which
		// launches its own AsyncThreadHelper task.
		timerStart.setOnClickListener(new BackgroundOnClickListener(new Runnable() {
			@Override
			public void run() {
				CommandVentilation.activateTimer(commandService, BaseIdentifier.parse(dataObject));
			}
		}));
		final StatusHandlerPattern<StatusVentilation, LightViewBuilderHelper.StatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusVentilation, LightViewBuilderHelper.StatusPartViewHolder, BaseIdentifier>() {
			@Override
			protected void handleStatus(LightViewBuilderHelper.StatusPartViewHolder statusPartViewHolder, StatusVentilation status) {
				// The indicator shows only while the timer state is RUNNING; any other state hides
				// it without removing its space.
				final int ts = (status.timerState == TimerStateEnum.RUNNING) ? View.VISIBLE : View.INVISIBLE;
				statusPartViewHolder.timerStatus.setVisibility(ts);
				// Changed metadata is merged into the device so later reads see it, and the
				// dialog's initial duration is refreshed from the merged map.
				if (status.metadatasChanged) {
					dataObject.metadata.putAll(status.newMetadata);
					if (timePickerDialog != null) {//Update if necessary
						timePickerDialog.setInitialValue(dataObject.metadata.get(Integer.valueOf(MetadataEnum.TIMER_DURATION.id)));
					}
				}
			}

			@Override
			protected void handleHolderRecycling(LightViewBuilderHelper.StatusPartViewHolder statusPartViewHolder) {

			}

			@Override
			protected void handleDefaultStatus(LightViewBuilderHelper.StatusPartViewHolder statusPartViewHolder) {
				// Without a status, the timer indicator is hidden, as if the timer were not
				// running.
				statusPartViewHolder.timerStatus.setVisibility(View.INVISIBLE);
			}
		};
		// Only timerStatus is filled on this holder, and it is the one field the handler reads.
		LightViewBuilderHelper.StatusPartViewHolder holder = new LightViewBuilderHelper.StatusPartViewHolder();
		holder.timerStatus = (ImageView) timerView.findViewById(R.id.status_image);
		// The status image is passed both as the bound view and inside the holder that the
		// callbacks receive.
		statusHandler.bind(statusService,statusListener,BaseIdentifier.parse(dataObject),holder.timerStatus,holder);

	}

}
