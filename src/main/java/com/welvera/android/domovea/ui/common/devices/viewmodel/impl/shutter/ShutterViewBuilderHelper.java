/*
 * Builds the on-screen parts of a shutter device from one Device and its metadata. These parts are
 * the open, stop and close button configs, the position and inclination slider configs, the status
 * view and the weather-comfort view. The constructor reads three metadata values once, and these
 * later decide how status text is shown and whether inclination commands apply. Each command
 * runnable rebuilds the device identifier from the Device when it runs and sends it through the
 * CommandService, using the shutter command proxy picked by device type. Status views are bound to
 * the StatusService and listener, and their handlers turn each StatusShutter into images, text and
 * visibility changes.
 */
package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.shutter;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.connector.common.BooleanUtils;
import com.welvera.android.domovea.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.connector.common.MetadataEnum;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.command.proxy.shutter.CommandExtendedShutter;
import com.welvera.android.domovea.services.command.proxy.shutter.CommandExtendedShutterBlind;
import com.welvera.android.domovea.services.command.proxy.shutter.CommandMixedShutter;
import com.welvera.android.domovea.services.command.proxy.shutter.CommandMixedShutterBlind;
import com.welvera.android.domovea.services.command.proxy.shutter.CommandShutter;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.services.status.shutter.StatusShutter;
import com.welvera.android.domovea.services.status.shutter.StatusShutterBlind;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.lights.LightViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.BackgroundOnClickListener;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.ProgressFromStatus;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonCommandConf;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UISliderCommand;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UISliderCommandConf;
import com.welvera.android.domovea.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.ui.common.support.tools.image.InAppBitmapWorker;
import com.welvera.android.domovea.ui.common.support.view.GreyedImageButton;
import com.welvera.android.domovea.ui.common.support.view.weathercomfort.ShadeTracking;
import com.welvera.android.domovea.utils.UnitEnum;

public class ShutterViewBuilderHelper {
	
	private final Device dataObject;
	private final CommandService commandService;
	private final InAppBitmapWorker imageWorker;
	private final StatusService statusService;	
	private final StatusSubsetListenerImpl statusListener;
	private final Resources resources;
	/**
	 * Holds the shutter state mode; the constructor falls back to ONE_BYTE, so it is not null
	 * afterwards. When its isNone() is true, the status handler hides the state image and text
	 * instead of filling them.
	 */
	private ShutterStateModeEnum stateMode;
	/**
	 * The constructor sets this to true or false, never null. Boolean.parseBoolean gives true only
	 * for "true" in any letter case, so any other metadata string disables numeric position
	 * display for MIXED_SHUTTER.
	 */
	private Boolean positionEnabled;
	/**
	 * Stays null when the inclination-mode metadata is absent. A null value is not NONE, so the
	 * status handler takes the numeric-position path for MIXED_SHUTTER_BLIND, and
	 * isCommandInclinaisonEnable returns false unless the type is SHUTTER_BLIND.
	 */
	private PositionInclinaisonMode positionInclinaisonMode;
	
	public ShutterViewBuilderHelper(Device dataObject, CommandService commandService, StatusService statusService, StatusSubsetListenerImpl statusListener, InAppBitmapWorker imageWorker, Resources resources) {
		this.dataObject=dataObject;
		this.commandService=commandService;
		this.imageWorker = imageWorker;
		this.statusService=statusService;
		this.statusListener = statusListener;
		this.resources = resources;
		
		// getByName yields null both when the metadata entry is missing and when its name is not
		// matched, and both cases end in the ONE_BYTE default below.
		stateMode = ShutterStateModeEnum.getByName(getDataObjectMetadaByEnum(MetadataEnum.SHUTTER_STATE_MODE));
	 	if (stateMode == null) {
	 		//by default (metadata absent) the state mode is ONE BYTE
	 		stateMode = ShutterStateModeEnum.ONE_BYTE;
	 	}
	 	
	 	String positionEnabledString = getDataObjectMetadaByEnum(MetadataEnum.POSITION_ENABLED);
	 	if (positionEnabledString != null) {
	 		positionEnabled = Boolean.parseBoolean(positionEnabledString);
	 	}
	 	else {
	 		//by default position is not enabled
	 		positionEnabled = false;
	 	}

	 	//get inclinaison mode for mixed shutter blind
	 	String positionInclinaisonModeString = getDataObjectMetadaByEnum(MetadataEnum.POSITION_INCLINATION_MODE);
	 	if (positionInclinaisonModeString != null) {
	 		positionInclinaisonMode = PositionInclinaisonMode.getByName(positionInclinaisonModeString);
	 	}
	}
	
	/**
	 * Looks up the raw metadata string under the enum's id; the result is null when the device has
	 * no such entry.
	 */
	private String getDataObjectMetadaByEnum(MetadataEnum metadataEnum) {
		return dataObject.metadata.get(metadataEnum.id);
	}
	
	/**
	 * The identifier is parsed from dataObject inside run(), so each click sends to the device as
	 * it stands at click time rather than when the config was built.
	 */
	public UIButtonCommandConf getCloseCommand(){
		return new UIClickableButtonCommandConf(R.drawable.buttons_b_down,resources.getString(R.string.label_shutter_action_close),new Runnable(){

			@Override
			public void run() {				
				CommandShutter.close(commandService,BaseIdentifier.parse(dataObject));
			}});
	}
	public UIButtonCommandConf getStopCommand(){
		return new UIClickableButtonCommandConf(R.drawable.buttons_b_stop,resources.getString(R.string.label_shutter_action_stop),new Runnable(){

			@Override
			public void run() {				
				CommandShutter.stop(commandService,BaseIdentifier.parse(dataObject));
			}});
	}
	public UIButtonCommandConf getOpenCommand(){
		return new UIClickableButtonCommandConf(R.drawable.buttons_b_up,resources.getString(R.string.label_shutter_action_open),new Runnable(){

			@Override
			public void run() {				
				CommandShutter.open(commandService,BaseIdentifier.parse(dataObject));				
			}});
	}
	
	
	/**
	 * Builds the inclination slider for the two blind types that support it, with step-down on the
	 * left and step-up on the right. Any other type throws IllegalStateException, so callers must
	 * check the device type first.
	 */
	public UISliderCommandConf getSetInclinationCommand(){
		final UISliderCommand command;
		final Runnable leftCommand;
		final Runnable rightCommand;
		switch(ItemTypeEnum.getById(dataObject.objectType)){
		case MIXED_SHUTTER_BLIND:
			
			command = new UISliderCommand() {
				
				@Override
				public void run(int aValue) {
					// The slider runs opposite to the device value: a slider value of 30 sends an
					// inclination target of 70, and 0 sends 100.
					CommandMixedShutterBlind.setInclinaisonTarget(commandService, BaseIdentifier.parse(dataObject), 100-aValue);
					
				}
			};
			
			leftCommand = new Runnable() {
				
				@Override
				public void run() {
					CommandMixedShutterBlind.stepDown(commandService, BaseIdentifier.parse(dataObject));
					
				}
			};
			
			rightCommand = new Runnable() {
				
				@Override
				public void run() {
					CommandMixedShutterBlind.stepUp(commandService, BaseIdentifier.parse(dataObject));
					
				}
			};
			
			
			break;
		// The extended variant mirrors the mixed one and only swaps which command proxy receives
		// the target and step requests.
		case EXTENDED_SHUTTER_BLIND:
			command = new UISliderCommand() {
				
				@Override
				public void run(int aValue) {
					CommandExtendedShutterBlind.setInclinaisonTarget(commandService,BaseIdentifier.parse(dataObject), 100-aValue);
				}
			};
			
			leftCommand= new Runnable() {
				
				@Override
				public void run() {
					CommandExtendedShutterBlind.stepDown(commandService, BaseIdentifier.parse(dataObject));					
				}
			};
			rightCommand = new Runnable() {
				
				@Override
				public void run() {
					CommandExtendedShutterBlind.stepUp(commandService,BaseIdentifier.parse(dataObject));					
				}
			};
			
			break;
		default :
			throw new IllegalStateException("Unhandled slider command for shutter type : "+ItemTypeEnum.getById(dataObject.objectType));
		}
		
		// Converts the status back into slider progress using the same inversion as the command.
		// An inclination of 70 gives progress 30, while a null or negative inclination gives null,
		// which means the status carries no usable value.
		final ProgressFromStatus<StatusShutterBlind> progressFromStatus = new ProgressFromStatus<StatusShutterBlind>() {
			@Override
			public Integer getProgressFromStatus(StatusShutterBlind aStatus) {
				if(aStatus.currentInclinaison==null || aStatus.currentInclinaison<0){
					return null;
				}else{
					return 100-aStatus.currentInclinaison;
				}
			}
		};					
		
		
		// Both blind types share one label and one pair of increase and decrease inclination
		// icons; left and right are the step runnables built above.
		return new UISliderCommandConf<StatusShutterBlind>(R.drawable.buttons_b_increaseinclination,R.drawable.buttons_b_decreaseinclination,resources.getString(R.string.label_extendedShutterBlind_inclinaison),command, progressFromStatus,leftCommand,rightCommand,statusService, statusListener);
	}
	
	
	
	
	/**
	 * 
	 * @param leftImgRessource
	 * @param rightImgRessource
	 * @param withStepCommand : should item be shown with step command
	 * @return
	 */
	private UISliderCommandConf getSetLevelUISliderCommand(int leftImgRessource, int rightImgRessource, boolean withStepCommand){
		// Builds the position slider for the four position-capable shutter types and throws
		// IllegalStateException for any other type. leftCommand and rightCommand are not final
		// because the textless variant clears them after the switch.
		final UISliderCommand command;
		Runnable leftCommand;
		Runnable rightCommand;
		String textResource=null;
		
		switch(ItemTypeEnum.getById(dataObject.objectType)){
		case MIXED_SHUTTER_BLIND:
			command = new UISliderCommand() {
				
				@Override
				public void run(int aValue) {
					// A slider value of 25 sends a position target of 75; the same 100-minus rule
					// is used for each type below, so the slider and getSetLevelProgressFromStatus
					// stay consistent.
					CommandMixedShutterBlind.setPositionTarget(commandService,BaseIdentifier.parse(dataObject), 100-aValue);
				}
			};
			
	
			leftCommand = new Runnable() {
				
				@Override
				public void run() {
					CommandMixedShutterBlind.positionStepDown(commandService,BaseIdentifier.parse(dataObject));
				}
			};
			
			
			
			rightCommand = new Runnable() {
				
				@Override
				public void run() {
					CommandMixedShutterBlind.positionStepUp(commandService,BaseIdentifier.parse(dataObject));
				}
			};
			
			
			break;
			
		case EXTENDED_SHUTTER_BLIND:
			command = new UISliderCommand() {
			
				@Override
				public void run(int aValue) {
					CommandExtendedShutterBlind.setPositionTarget(commandService,BaseIdentifier.parse(dataObject),100-aValue);
				}
			};
			
			leftCommand = new Runnable() {
				
				@Override
				public void run() {
					CommandExtendedShutterBlind.positionStepDown(commandService,BaseIdentifier.parse(dataObject));
				}
			};
			
			
			rightCommand = new Runnable() {
				
				@Override
				public void run() {
					CommandExtendedShutterBlind.positionStepUp(commandService,BaseIdentifier.parse(dataObject));
				}
			};
			break;
		case EXTENDED_SHUTTER:
			command = new UISliderCommand() {
				
				@Override
				public void run(int aValue) {
					CommandExtendedShutter.setPositionTarget(commandService,BaseIdentifier.parse(dataObject),100-aValue);
				}
			};
			
			leftCommand = new Runnable() {
				@Override
				public void run() {
					CommandExtendedShutter.positionStepDown(commandService,BaseIdentifier.parse(dataObject));
				}
			};
			rightCommand = new Runnable() {
				@Override
				public void run() {
					CommandExtendedShutter.positionStepUp(commandService,BaseIdentifier.parse(dataObject));
				}
			};
			break;
		case MIXED_SHUTTER:
				command = new UISliderCommand() {
					@Override
					public void run(int aValue) {
						CommandMixedShutter.setPositionTarget(commandService,BaseIdentifier.parse(dataObject),100-aValue);
					}
				};
				leftCommand = new Runnable() {
					@Override
					public void run() {
						CommandMixedShutter.positionStepDown(commandService,BaseIdentifier.parse(dataObject));
					}
				};
				rightCommand = new Runnable() {
					@Override
					public void run() {
						CommandMixedShutter.positionStepUp(commandService,BaseIdentifier.parse(dataObject));
					}
				};
			
			break;
			
		default :
			throw new IllegalStateException("Unhandled slider command for shutter type : "+ItemTypeEnum.getById(dataObject.objectType));
		}
		
		// The progress mapping does not depend on the device type, because every type here reports
		// its position through StatusShutter.currentPosition.
		final ProgressFromStatus<StatusShutter> progressFromStatus = getSetLevelProgressFromStatus();

		
		/*
		 * Step Up/Down commands
		 */
		if (!withStepCommand) {
			//case where step up/down are not used ! it's truly a slider.
			leftCommand = null;
			// Both step runnables are set to null and textResource stays null, so the resulting
			// config holds only the slider command.
			rightCommand =null;
		}
		else {
			// The open label is attached only to the variant that also has step buttons.
			textResource=resources.getString(R.string.label_extendedShutter_open);
		}		
		return new UISliderCommandConf<StatusShutter>(leftImgRessource,rightImgRessource,textResource,command,progressFromStatus,leftCommand,rightCommand,statusService, statusListener);
		
	}

	/**
	 * Maps currentPosition to slider progress as 100 minus the position; for example, 40 gives 60.
	 * A null or negative position gives null, which means the status carries no usable position.
	 */
	private ProgressFromStatus<StatusShutter> getSetLevelProgressFromStatus() {
		final ProgressFromStatus<StatusShutter> progressFromStatus = new ProgressFromStatus<StatusShutter>() {
			@Override
			public Integer getProgressFromStatus(StatusShutter aStatus) {
				if(aStatus.currentPosition==null || aStatus.currentPosition<0){
					return null;
				}else{
					return 100-aStatus.currentPosition;
				}
			}
		};
		return progressFromStatus;
	}
	
	/**
	 * Uses the one-step icons and keeps the step buttons and the label.
	 */
	public UISliderCommandConf getSetLevelCommand(){
		return getSetLevelUISliderCommand(R.drawable.buttons_b_onestepdown, R.drawable.buttons_b_onestepup,true);
	}
	
	/**
	 * Uses the grey up and down icons with no step buttons and no label.
	 */
	public UISliderCommandConf getSetLevelCommandTextLess(){
		return getSetLevelUISliderCommand(R.drawable.buttons_b_down_grey, R.drawable.buttons_b_up_grey,false);
	}


	/**
	 * Inflates the state part on first use and reuses it on later calls, binding a fresh status
	 * handler each time. A ViewStub means the first call, where the layout is chosen by
	 * forDetailViewController and a holder is stored as the view's tag; any other view must
	 * already carry that tag. Frost, wind and shade-tracking views are looked up only for the
	 * detail layout, so they stay null in a cell. The method returns the inflated or reused view.
	 */
	public View prepareStatePartForCellOrDetailView(View commandContainer, final boolean forDetailViewController){
		final StatusPartViewHolder statusPartViewHolder;
		if (commandContainer instanceof ViewStub){
			((ViewStub)commandContainer).setLayoutResource(forDetailViewController?R.layout.common_devices_viewmodel_impl_shutter_statepart: R.layout.common_devices_viewmodel_impl_shutter_cell_statepart);
			commandContainer = ((ViewStub)commandContainer).inflate();

			statusPartViewHolder=new StatusPartViewHolder();
			statusPartViewHolder.status = (ImageView) commandContainer.findViewById(R.id.status);
			statusPartViewHolder.statusText = (TextView) commandContainer.findViewById(R.id.status_text);
			if (forDetailViewController) {
				statusPartViewHolder.frostImageView = (ImageView)commandContainer.findViewById(R.id.status_frost);
				statusPartViewHolder.windImageView = (ImageView)commandContainer.findViewById(R.id.status_wind);
				statusPartViewHolder.shadeTracking = (ShadeTracking) commandContainer.findViewById(R.id.shade_tracking);
			}
			// Storing the holder as the tag lets a later call with the inflated view skip the
			// findViewById lookups.
			commandContainer.setTag(statusPartViewHolder);
		}
		else{
			statusPartViewHolder=(StatusPartViewHolder)commandContainer.getTag();
		}
		
		// This is a final copy of the holder so that the anonymous handler below can reference it.
		final StatusPartViewHolder statusPartHolder = statusPartViewHolder;
		
		StatusHandlerPattern< StatusShutter, StatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern< StatusShutter, StatusPartViewHolder, BaseIdentifier>() {

			@Override
			protected void handleHolderRecycling(StatusPartViewHolder aHolder) {
				// Restores the visibility that handleStatus sets to GONE in the none state mode,
				// so a reused holder does not keep hidden fields.
				statusPartHolder.status.setVisibility(View.VISIBLE);
				statusPartHolder.statusText.setVisibility(View.VISIBLE);
			}

			@Override
			protected void handleStatus(StatusPartViewHolder aHolder,StatusShutter aStatus) {
				if (!stateMode.isNone()) {
					
				// CLOSED and UNKNOWN share the closed image; any state value outside these four
				// throws.
				switch(aStatus.currentState){
					case OPENED:
						smoothLoadImage(imageWorker, R.drawable.stateindication_s_shutteropen, aHolder.status);
						break;
					case INTERMEDIATE:
						smoothLoadImage(imageWorker, R.drawable.stateindication_s_shuttermiddle, aHolder.status);
						break;
					case CLOSED:
					case UNKNOWN:
						smoothLoadImage(imageWorker, R.drawable.stateindication_s_shutterclosed, aHolder.status);
						break;
					default:
						throw new IllegalStateException("unhandled currentState : "+aStatus.currentState);
					}
					
					// Position logic per shutter type
					switch (ItemTypeEnum.getById(dataObject.objectType)) {
						// With inclination mode NONE, a mixed blind shows the opened, closed or
						// "---" text; any other mode, including a null mode, tries the numeric
						// percentage.
						case MIXED_SHUTTER_BLIND:
							if (positionInclinaisonMode == PositionInclinaisonMode.NONE) {
								// No inclination mode => text state logic
								renderTextPosition(aHolder, aStatus);
							} else {
								tryRenderNumericPosition(aHolder, aStatus);
							}
							break;
						case MIXED_SHUTTER:
							// Display text if position is not enabled
							if (!positionEnabled) {
								renderTextPosition(aHolder, aStatus);
							} else {
								tryRenderNumericPosition(aHolder, aStatus);
							}
							break;
						// Extended types and any other type try the numeric percentage first and
						// fall back to the state text.
						default:
							tryRenderNumericPosition(aHolder, aStatus);
					}
				}
				else {
					// In the none state mode neither the state image nor the position text is
					// shown, but shade tracking and the alarms below are still handled.
					statusPartHolder.status.setVisibility(View.GONE);
					statusPartHolder.statusText.setVisibility(View.GONE);
				}

				// Shade tracking
				if (aHolder.shadeTracking != null) {
					// Shade tracking is shown only when the sun-tracking metadata is present and
					// differs from "None", and the status also reports weather comfort display as
					// enabled. In every other case the view is hidden.
					boolean shadeTrackingEnabled = false;
					String shadeTrackingString = dataObject.metadata.get(MetadataEnum.USE_SUN_TRACKING.id);
					if (shadeTrackingString != null && !shadeTrackingString.equals("None")) {
						shadeTrackingEnabled = true;
					}
					if (shadeTrackingEnabled && aStatus.weatherComfortDisplay() == StatusShutter.WeatherComfortDisplay.DISPLAY_ENABLED) {
						aHolder.shadeTracking.setVisibility(View.VISIBLE);
						aHolder.shadeTracking.setTrackingState(aStatus.sunTrackingState);
					}
					else {
						aHolder.shadeTracking.setVisibility(View.GONE);
					}
				}

				// Frost/Wind
				if (aHolder.frostImageView != null && aHolder.windImageView != null) {
					// Both alarm views must exist, which is true only for the detail layout. An
					// active alarm shows the icon with the alpha animation, while an inactive one
					// clears the animation before hiding the icon, so a hidden view keeps no
					// running animation.
					if (aStatus.isFrostAlarm) {
						aHolder.frostImageView.setVisibility(View.VISIBLE);
						Animation alphaAnimation = AnimationUtils.loadAnimation(aHolder.frostImageView.getContext(), R.anim.alpha_anim);
						aHolder.frostImageView.startAnimation(alphaAnimation);
					} else {
						aHolder.frostImageView.clearAnimation();
						aHolder.frostImageView.setVisibility(View.GONE);
					}

					if (aStatus.isWindAlarm) {
						aHolder.windImageView.setVisibility(View.VISIBLE);
						Animation alphaAnimation = AnimationUtils.loadAnimation(aHolder.windImageView.getContext(), R.anim.alpha_anim);
						aHolder.windImageView.startAnimation(alphaAnimation);
					} else {
						aHolder.windImageView.clearAnimation();
						aHolder.windImageView.setVisibility(View.GONE);
					}
				}
			}

			@Override
			protected void handleDefaultStatus(StatusPartViewHolder aHolder) {
				// Used before a real status arrives: the view shows the closed image and the
				// closed text, and shade tracking is hidden.
				smoothLoadImage(imageWorker, R.drawable.stateindication_s_shutterclosed, aHolder.status);
					statusPartHolder.statusText.setText(R.string.shutter_closed_key);

				if (aHolder.shadeTracking != null) {
					statusPartHolder.shadeTracking.setVisibility(View.GONE);
				}
			}
		};
		// Binding connects the handler to status updates for this device's identifier, and the
		// handler writes into the holder built or recovered above.
		statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), statusPartViewHolder.status, statusPartViewHolder);
		
		return commandContainer;
	}

	/**
	 * Inflates and wires the weather-comfort part only when the USE_WEATHER_COMFORT metadata
	 * parses as true; otherwise the stub is left alone and the method returns null.
	 */
	public View prepareWeatherComfortPart(ViewStub weatherComfortViewStub) {
		
		boolean weatherComfortAllowed = BooleanUtils.parseBoolean(dataObject.metadata.get(MetadataEnum.USE_WEATHER_COMFORT.id));
		View weatherComfortView = null;
		
		if (weatherComfortAllowed){
		
			weatherComfortViewStub.setLayoutResource(R.layout.common_devices_viewmodel_impl_weathercomfort_command_status);
			weatherComfortView = weatherComfortViewStub.inflate();
			
			//activate button
			GreyedImageButton activate = (GreyedImageButton)weatherComfortView.findViewById(R.id.button_2);
			// button_2 is the activate control and button_1 is the deactivate control. Their icons
			// and labels are set here rather than taken from the layout.
			activate.setImageDrawable(resources.getDrawable(R.drawable.b_sequence_auto));
			
			TextView activateText = (TextView)weatherComfortView.findViewById(R.id.text_2);
			activateText.setText(R.string.weather_comfort_activate);
			
			//deactivate button
			GreyedImageButton deactivate = (GreyedImageButton)weatherComfortView.findViewById(R.id.button_1);
			deactivate.setImageDrawable(resources.getDrawable(R.drawable.b_skip_next_sequence));

			TextView deactivateText = (TextView)weatherComfortView.findViewById(R.id.text_1);
			deactivateText.setText(R.string.weather_comfort_deactivate);

			//status
			ImageView weatherComfortStatusImageView = (ImageView)weatherComfortView.findViewById(R.id.status_image);
			TextView weatherComfortStatusTextView = (TextView)weatherComfortView.findViewById(R.id.status_text);
			
			//activate onclick listener
			activate.setOnClickListener(new BackgroundOnClickListener(new Runnable() {
				
				@Override
				public void run() {
					// Both buttons send the same automation-activation command and differ only in
					// the flag, true to activate and false to deactivate. Each runnable is wrapped
					// in BackgroundOnClickListener.
					CommandShutter.setShutterAutomationActivation(commandService, BaseIdentifier.parse(dataObject), true);
					
				}
			}));
			
			//deactivate onclick listener
			deactivate.setOnClickListener(new BackgroundOnClickListener(new Runnable() {
				
				@Override
				public void run() {
					CommandShutter.setShutterAutomationActivation(commandService, BaseIdentifier.parse(dataObject), false);
					
				}
			}));
			
			// Reuses the light helper's holder type, since this part needs only an image and a
			// text field.
			LightViewBuilderHelper.StatusPartViewHolder statusPartViewHolder = new LightViewBuilderHelper.StatusPartViewHolder();
			statusPartViewHolder.status = weatherComfortStatusImageView;
			statusPartViewHolder.statusText = weatherComfortStatusTextView;
			
			StatusHandlerPattern<StatusShutter, LightViewBuilderHelper.StatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusShutter, LightViewBuilderHelper.StatusPartViewHolder, BaseIdentifier>() {
				@Override
				protected void handleHolderRecycling(LightViewBuilderHelper.StatusPartViewHolder aHolder) {
					//nothing to do
				}
				
				@Override
				protected void handleStatus(LightViewBuilderHelper.StatusPartViewHolder aHolder, StatusShutter aStatus) {
					
					// When display is enabled the status indicators are hidden. DISABLED and
					// MISSING both show the automation-disabled icon with no text, and any other
					// value leaves the views unchanged.
					switch (aStatus.weatherComfortDisplay()) {
					case DISPLAY_ENABLED:
						aHolder.statusText.setVisibility(View.GONE);
						aHolder.status.setVisibility(View.GONE);
						break;
					case DISPLAY_DISABLED:
						Drawable loadingImg = resources.getDrawable(R.drawable.s_automation_disabled);
						
						aHolder.statusText.setVisibility(View.GONE);
						aHolder.status.setVisibility(View.VISIBLE);
						aHolder.status.setImageDrawable(loadingImg);
						break;
					case DISPLAY_MISSING:
						loadingImg = resources.getDrawable(R.drawable.s_automation_disabled);
						
						aHolder.statusText.setVisibility(View.GONE);
						aHolder.status.setVisibility(View.VISIBLE);
						aHolder.status.setImageDrawable(loadingImg);
						break;
					default:
						break;
						
					}
				}
				
				@Override
				protected void handleDefaultStatus(LightViewBuilderHelper.StatusPartViewHolder aHolder) {
					
					// Before any status arrives, the text shows "---" and the image shows the
					// default weather-comfort icon.
					aHolder.statusText.setText("---");
					
					Drawable loadingImg = resources.getDrawable(R.drawable.s_weathercomfort_default);
					aHolder.status.setImageDrawable(loadingImg);
					}
				};
				
			// The status image view passed here is the same one held in the light holder built
			// above.
			statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), statusPartViewHolder.status, statusPartViewHolder);

		}
		
		return weatherComfortView;
	}
	
	/**
	 * Caches the views of the state part. The frost, wind and shade-tracking fields remain null
	 * when the part was built for a cell.
	 */
	public static class StatusPartViewHolder{
		public ImageView status;
		public TextView statusText;
		public ImageView frostImageView;
		public ImageView windImageView;
		public ShadeTracking shadeTracking;
	}

	/**
	 * A null position, or one at or beyond either end (0 or below, 100 or above), falls back to
	 * the state text. A value strictly between the ends is shown as a percentage; for example, 42
	 * is formatted from 42.0 with the PERCENTAGE unit.
	 */
	private void tryRenderNumericPosition(StatusPartViewHolder aHolder, StatusShutter aStatus) {
		if (aStatus.currentPosition == null || aStatus.currentPosition <= 0 || aStatus.currentPosition >= 100) {
			renderTextPosition(aHolder, aStatus);
		} else {
			if((aStatus.currentPosition)>0 && (aStatus.currentPosition)<100){
				aHolder.statusText.setText(UnitUtils.formatUnit(Double.valueOf(aStatus.currentPosition.doubleValue()),UnitEnum.PERCENTAGE));
			}else{
				aHolder.statusText.setText(UnitUtils.formatUnit((Double) null,UnitEnum.PERCENTAGE));
			}
		}
	}

	/**
	 * Both OPENED and INTERMEDIATE show the opened text, UNKNOWN shows "---", and CLOSED or any
	 * other state shows the closed text.
	 */
	private void renderTextPosition(StatusPartViewHolder aHolder, StatusShutter aStatus) {
		switch (aStatus.currentState) {
			case OPENED:
			case INTERMEDIATE:
				aHolder.statusText.setText(R.string.shutter_opened_key);
				break;
			case UNKNOWN:
				aHolder.statusText.setText("---");
				break;
			case CLOSED:
			default:
				aHolder.statusText.setText(R.string.shutter_closed_key);
				break;
		}
	}

	/**
	 * Returns true for SHUTTER_BLIND devices, or when the inclination mode is exactly NONE. A null
	 * mode gives false, because NONE.equals(null) is false.
	 */
	public boolean isCommandInclinaisonEnable() {
		return ItemTypeEnum.getById(dataObject.objectType) == ItemTypeEnum.SHUTTER_BLIND
			|| PositionInclinaisonMode.NONE.equals(positionInclinaisonMode); 
	}

	/**
	 * Returns the state mode resolved in the constructor, which is ONE_BYTE when the metadata is
	 * absent or unmatched.
	 */
	public ShutterStateModeEnum getStateMode() {
		return stateMode;
	}	

	/**
	 * Returns the position-enabled flag resolved in the constructor, which is false unless the
	 * metadata parsed as true.
	 */
	public Boolean getPositionEnabled() {
		return positionEnabled;
	}
	
	/**
	 * Returns the inclination mode parsed from metadata, which may be null when the metadata is
	 * absent.
	 */
	public PositionInclinaisonMode getPositionInclinaisonMode() {
		return positionInclinaisonMode;
	}
}
