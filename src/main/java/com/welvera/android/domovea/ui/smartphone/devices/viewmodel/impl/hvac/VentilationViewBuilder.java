/*
 * Builds the ventilation device views: a list cell with an expandable off/on part and a detail
 * screen with a speed knob and a timer panel. The cell state part is handed to
 * VentilationBuilderHelper, and that helper also supplies the switch and timer-activation
 * commands. Knob moves and timer settings are sent through CommandVentilation on a background task
 * started by AsyncThreadHelper. Status handlers bound to the status service update the knob, the
 * timer indicator and the device metadata. The detail part copies metadata from the items service
 * first, because the knob and the timer panel read their maximum speed, boost speed and duration
 * from it.
 */
package com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.hvac;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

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
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.ButtonCommandViewBuilder;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.LightButtonCommandViewBuilder;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIDisplayActionSheetButtonCommandConf;
import com.welvera.android.domovea.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.ui.common.support.view.GreyedImageButton;
import com.welvera.android.domovea.ui.common.support.view.ventilation.KnobValueListener;
import com.welvera.android.domovea.ui.common.support.view.ventilation.KnobView;
import com.welvera.android.domovea.ui.common.support.view.ventilation.SpeedAndTimePickerDialog;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.abstr.DeviceViewBuilder;
import com.welvera.android.domovea.utils.async.AsyncThreadHelper;
import com.welvera.open.client.enumerations.TimerMode;

public class VentilationViewBuilder extends DeviceViewBuilder {
	
	/**
	 * Timer and speed picker created in prepareTimerPart; it stays null when the timer panel is
	 * hidden. Its values are read when the set-timer action runs, and its duration is reset when a
	 * status brings new metadata.
	 */
	private SpeedAndTimePickerDialog innerView;
	/**
	 * Set in prepareDetailPartForDetailView and shared by the knob listener and the status handler
	 * created there.
	 */
	private KnobView knobView;


	protected final VentilationBuilderHelper ventilationBuilderHelper;


	public VentilationViewBuilder(Device dataObject, ViewBuilderArgs args) {
		super(dataObject , args);
		// The helper takes services inherited from DeviceViewBuilder, so they are already set by
		// the super constructor call above.
		ventilationBuilderHelper = new VentilationBuilderHelper(dataObject, commandService, statusService, statusListener, imageWorker, resources);
	}
	
	@Override
	public int getViewModelType() {
		return DataObjectViewBuilderTypeEnum.VENTILATION_VIEWMODEL_TYPE;
	}
	
	
	@Override
	protected boolean hasExpandablePart() {
		return true;
	}
	
	@Override
	protected View prepareExpandablePartForCellView(View view) {
		ExpandablePartViewHolder expandablePartViewHolder;
		// A ViewStub means first use: it is inflated once and its holder is kept in the tag. A
		// recycled view reuses that holder, and the off/on part is still prepared again on every
		// call so it reflects this device.
		if (view instanceof ViewStub) {
			((ViewStub) view).setLayoutResource(R.layout.smartphone_devices_viewmodel_impl_ventilation_expandablepart_viewmodel);
			view = ((ViewStub) view).inflate();
			expandablePartViewHolder = new ExpandablePartViewHolder();
			// The count of 2 matches the two commands, switch off and switch on, that
			// prepareOnOffPart adds.
			expandablePartViewHolder.onOffPart = ButtonCommandViewBuilder.inflate((ViewStub) view.findViewById(R.id.off_on__part), 2);
			view.setTag(expandablePartViewHolder);
		} 
		else {
			expandablePartViewHolder =  (ExpandablePartViewHolder) view.getTag();
		}
		
		prepareOnOffPart(expandablePartViewHolder.onOffPart);
		
		return view;
	}
	

	/** Prepare OnOffPart. */
	private void prepareOnOffPart(View view) {
		// A fresh builder is made on each call; commands are added off first, then on, and render
		// gets whether the user holds the command right for this device.
		ButtonCommandViewBuilder commandViewBuilder = new ButtonCommandViewBuilder(resources, statusService, resourceService, statusListener, dataObject);
		commandViewBuilder.addCommand(ventilationBuilderHelper.getSwitchOffCommand());
		commandViewBuilder.addCommand(ventilationBuilderHelper.getSwitchOnCommand());
		commandViewBuilder.render(view, RightsUtils.hasCommandRight(dataObject));
	}
	
	@Override
	protected View prepareDetailPartForDetailView(LayoutInflater inflater, ViewStub viewStub) {
		viewStub.setLayoutResource(R.layout.smartphone_devices_viewmodel_impl_ventilation_detailpart_viewmodel);
		View view = viewStub.inflate();
		
		// Copy the metadata of the device held by the items service into this dataObject
		dataObject.metadata.putAll(((Device)itemsService.getDataObjectById(dataObject.id)).metadata);

		// The timer panel is prepared after the metadata merge above, because it reads timer
		// activation, boost speed, maximum speed and duration from it.
		View timerPartView = LightButtonCommandViewBuilder.inflate2ButtonsWithImage((ViewStub) view.findViewById(R.id.timer_part));
		prepareTimerPart(timerPartView);
		
		knobView = (KnobView) view.findViewById(R.id.knobview);
		knobView.setKnobValueListener(new KnobValueListener() {
			
			@Override
			public void valueChanged(final int speed) {
				// Each knob change starts its own background task carrying that speed, so the
				// command is not sent on the UI thread.
				AsyncThreadHelper.launch(new Runnable() {
					
					@Override
					public void run() {
						CommandVentilation.setSpeed(commandService, BaseIdentifier.parse(dataObject),speed);
					}
				});
			}
		});
		
		String maxSpeed = dataObject.metadata.get(MetadataEnum.VENTILATION_MAXIMUM_SPEED.id);
		// The knob is shown only when the maximum speed is above 1; for example, "3" gives steps 0
		// to 3, while "1" or a missing key hides it. INVISIBLE keeps its space in the layout, and
		// a non-numeric value throws NumberFormatException.
		if (maxSpeed != null && Integer.valueOf(maxSpeed) > 1) {
			knobView.setVisibility(View.VISIBLE);
			knobView.setStepsInfos(0, Integer.valueOf(maxSpeed));
		} else {
			knobView.setVisibility(View.INVISIBLE);
		}
		
		// The holder type is Void because the knob is a field, so bind gets null for both the view
		// and the holder.
		new StatusHandlerPattern<StatusVentilation, Void, BaseIdentifier>() {
			
			@Override
			protected void handleStatus(Void holder, StatusVentilation status) {
				// The reported speed becomes the knob step, and new metadata is merged so that
				// later reads of the maximum speed or duration see it.
				knobView.setCurrentSpeedStep(status.speed);
				if (status.metadatasChanged) {
					dataObject.metadata.putAll(status.newMetadata);
				}
			}
			
			@Override
			protected void handleHolderRecycling(Void holder) {
				// nothing belongs to the cell that can be meaningful
				
			}

			@Override
			protected void handleDefaultStatus(Void holder) {
				// With no status available yet, the knob shows step 0.
				knobView.setCurrentSpeedStep(0);
			}
		}.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), null, null);
		
		return view;
	}
	

	@Override
	protected View prepareStatePartForCellView(View view) {
		return ventilationBuilderHelper.prepareStatePartForCellView(view);
	}


	/** Prepare TimerPart. */
	private void prepareTimerPart(View view) {
		TimerActivationEnum timeractivation = TimerActivationEnum.getByName(dataObject.metadata.get(MetadataEnum.TIMER_ACTIVATION.id));
		
		// The timer part is only shown if timer activation is not disabled
		if (timeractivation!=TimerActivationEnum.DISABLED && timeractivation!=null){
			
			// The panel's two buttons are timer activation, then the set-timer action sheet.
			ButtonCommandViewBuilder buttonCommandViewBuilder = new ButtonCommandViewBuilder(resources,statusService,resourceService,statusListener,dataObject);
				
				buttonCommandViewBuilder.addCommand(ventilationBuilderHelper.getActivateTimerCommand());
				
				innerView = new SpeedAndTimePickerDialog(context);
				
				/* The boost speed and the maximum speed can be missing from the metadata. */
				String boostStr = dataObject.metadata.get(MetadataEnum.VENTILATION_BOOST_SPEED.id);
				Integer boost = null;
				if (boostStr != null) {
					// parseInt throws on a non-numeric value; a missing key leaves null, which is
					// passed on to the picker.
					boost = Integer.parseInt(boostStr);
				}
				String speedsStr = dataObject.metadata.get(MetadataEnum.VENTILATION_MAXIMUM_SPEED.id);
				Integer speeds = null;
				if (speedsStr != null) {
					speeds = Integer.parseInt(speedsStr);
				}
				String timerDuration = dataObject.metadata.get(MetadataEnum.TIMER_DURATION.id);
				innerView.setInitialValue(timerDuration, boost, speeds);
				// The Runnable is the action this sheet command runs for the picker; it sends the
				// picker's values off the UI thread.
				UIDisplayActionSheetButtonCommandConf command = new UIDisplayActionSheetButtonCommandConf(R.drawable.set_timer_style, null, innerView, new Runnable() {
					
					@Override
					public void run() {
						AsyncThreadHelper.launch(new Runnable() {
							
							@Override
							public void run() {
								// A timer is configured only when the picker gives a duration
								// string, and boost speed is set only when a speed was selected.
								// When both exist, the timer is sent first.
								if (innerView.getStringValue() != null) {
									CommandVentilation.configureTimer(commandService, BaseIdentifier.parse(dataObject), innerView.getStringValue(), TimerMode.TimerON);
								}
								if (innerView.getSelectedSpeed() != null) {
									CommandVentilation.setBoostSpeed(commandService, BaseIdentifier.parse(dataObject),innerView.getSelectedSpeed());
								}
								
							}
						});
								
					}
				});
				
				buttonCommandViewBuilder.addCommand(command);
				buttonCommandViewBuilder.render(view, RightsUtils.hasCommandRight(dataObject));
				view.setVisibility(View.VISIBLE);
				
				// Status handling
				StatusHandlerPattern<StatusVentilation, LightViewBuilderHelper.StatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusVentilation, LightViewBuilderHelper.StatusPartViewHolder, BaseIdentifier>() {

					@Override
					protected void handleStatus(LightViewBuilderHelper.StatusPartViewHolder holder, StatusVentilation status) {
						// The indicator is visible only while the timer is RUNNING; any other
						// state makes it INVISIBLE.
						int visibility = status.timerState == TimerStateEnum.RUNNING ? View.VISIBLE : View.INVISIBLE;
						holder.timerStatus.setVisibility(visibility);
						if (status.metadatasChanged) {
							dataObject.metadata.putAll(status.newMetadata);
							// After new metadata arrives, the picker's starting duration is
							// refreshed from the merged TIMER_DURATION.
							if (innerView!=null){
								innerView.setInitialValue(dataObject.metadata.get(MetadataEnum.TIMER_DURATION.id));
							}
						}
					}

					@Override
					protected void handleDefaultStatus(LightViewBuilderHelper.StatusPartViewHolder holder) {
						holder.timerStatus.setVisibility(View.INVISIBLE);
					}

					@Override
					protected void handleHolderRecycling(LightViewBuilderHelper.StatusPartViewHolder holder) {
						// nothing belongs to the cell that can be meaningful						
					}
				};
				LightViewBuilderHelper.StatusPartViewHolder holder = new LightViewBuilderHelper.StatusPartViewHolder();
				holder.timerStatus = (ImageView) view.findViewById(R.id.status_image);
				// The timer status image is passed both as the bound view and inside the holder
				// used by the callbacks above.
				statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), holder.timerStatus, holder);
				
				GreyedImageButton setTimerButton = (GreyedImageButton) view.findViewById(R.id.button_2);
				// The set-timer button depends on the settings service allowing device
				// configuration, which is separate from the command right given to render.
				setTimerButton.setEnabled(settingsService.isDeviceConfigAllowed());

			}

		else 
			view.setVisibility(View.GONE);
	}

	
	// VIEW HOLDERS

	/** The ExpandablePartViewHolder for Ventilation view */
	public static class ExpandablePartViewHolder {
		/** The OnOffPart view of Ventilation view */
		View onOffPart;;
	}

}
