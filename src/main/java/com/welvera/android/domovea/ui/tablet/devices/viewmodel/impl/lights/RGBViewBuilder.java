/*
 * Builds the tablet cell and detail views for an RGB light device. The detail view combines on/off
 * buttons, a brightness slider, a colour wheel and an RGB slider picker shown one at a time, six
 * colour presets and optional timer controls. Input from the wheel, sliders and presets becomes
 * CommandRGBLight calls run off the UI thread, while a status handler bound to the device writes
 * incoming StatusRGBLight values back into the same widgets. An editing flag, toggled from the
 * mode button, the preset button or a preset click, switches preset clicks from playing a preset
 * to saving the current slider values into it.
 */
package com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.lights;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.bo.TimerActivationEnum;
import com.welvera.android.domovea.connector.common.MetadataEnum;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.proxy.light.CommandBinaryLight;
import com.welvera.android.domovea.services.command.proxy.light.CommandRGBLight;
import com.welvera.android.domovea.services.status.lights.StatusRGBLight;
import com.welvera.android.domovea.services.status.lights.TimerStateEnum;
import com.welvera.android.domovea.ui.common.automation.utils.LocalizationUtils;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.lights.RGBLightViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.BackgroundOnClickListener;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.ButtonCommandViewBuilder;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.DisplayPopoverOnClickListener;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.SliderCommandViewBuilder;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.ui.common.support.tools.ResourceHelper;
import com.welvera.android.domovea.ui.common.support.view.GreyedImageButton;
import com.welvera.android.domovea.ui.common.support.view.colorPicker.ColorPresetView;
import com.welvera.android.domovea.ui.common.support.view.colorPicker.ColorWheelPicker;
import com.welvera.android.domovea.ui.common.support.view.colorPicker.PercentColorSeekBar;
import com.welvera.android.domovea.ui.common.support.view.ventilation.TimePickerDialog;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.abstr.AbstractGeneratedDeviceViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.tools.InlineCommandViewBuilder;
import com.welvera.android.domovea.utils.async.AsyncThreadHelper;
import com.welvera.open.client.enumerations.TimerMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The builder registers itself as the listener on every seek bar, on the wheel and on each preset,
 * so every colour event comes back here and is turned into a command.
 */
public class RGBViewBuilder extends AbstractGeneratedDeviceViewBuilder
	// ColorPicker components
	implements PercentColorSeekBar.PercentColorSeekBarListener,
	ColorWheelPicker.OnColorChangedListener, 
	ColorPresetView.ColorPresetViewListener {

	/**
	 * Shared helper that builds the on/off and state parts, supplies the switch and level
	 * commands, and loads preset colours.
	 */
	private final RGBLightViewBuilderHelper rgbLightViewBuilderHelper ;

	private FrameLayout alphaFrameLayout;

	/**
	 * Set by prepareCommandPartForDetailView and handed to the helper each time editing mode
	 * toggles.
	 */
	private View onOffPartView;

	/**
	 * Brightness slider part from prepareRgbSliderPart, enabled or disabled through the helper
	 * when editing mode toggles.
	 */
	private View sliderAlphaView ;

	/**
	 * Receives hue and saturation from the status handler and reports user picks through
	 * colorChanged.
	 */
	private ColorWheelPicker colorWheelPicker ;

	/**
	 * Container for the three seek bars; it must be inflated before preparePercentColorSeekBar
	 * runs, because the bars are looked up inside it.
	 */
	private View colorSliderPickerView;
	/**
	 * The three bars send one channel each on change, and their current percentages are what a
	 * preset stores in editing mode.
	 */
	private PercentColorSeekBar redValueSeekBar;
	private PercentColorSeekBar greenValueSeekBar;
	private PercentColorSeekBar blueValueSeekBar;

	/**
	 * Outside editing mode this button swaps between wheel and slider picker; while editing, it
	 * leaves editing mode instead.
	 */
	private GreyedImageButton colorPickerModeButton;
	private GreyedImageButton presetButton;

	/**
	 * Holds the six preset views in order 1 to 6 and is passed to the helper whenever the status
	 * reports changed metadata.
	 */
	private List<ColorPresetView> presetList;
	
	/**
	 * Stays null when the timer part is not built, so the status handler checks it before use.
	 */
	private ImageView timerStatus ;
	private TimePickerDialog timePickerDialog;

	/**
	 * Flipped only by setEditingMode, which runs solely through changePresetRgbMode.
	 */
	private boolean isInEditingMode = false;
	/**
	 * Starts on the wheel, so the setRgbMode call during detail preparation shows the wheel first.
	 */
	private RGBLightViewBuilderHelper.RGBMode currentColorPickerMode = RGBLightViewBuilderHelper.RGBMode.COLOR_WHEEL_PICKER;

	public RGBViewBuilder(Device dataObject, ViewBuilderArgs args) {
		super(dataObject, args);
		
		// Gets the services and listener inherited from the superclass, so the helper's commands
		// and status bindings use the same instances as this builder.
		rgbLightViewBuilderHelper = new RGBLightViewBuilderHelper(dataObject, commandService, statusService, 
                                                                  statusListener, imageWorker, 
                                                                  resources, resourceService);
	}

@Override
protected boolean hasSpecificDetailPart() {
	return true;
}
	@Override
	public int getViewModelType() {
		return DataObjectViewBuilderTypeEnum.RGB_LIGHT_DEVICE_VIEWMODEL_TYPE;
	}

	@Override
	protected int getDetailViewLayoutRessourceId() {
		return R.layout.tablet_devices_viewmodel_impl_basicdetailview_higher;
	}
    
	@Override
	protected View prepareCommandAndStatePartForDetailView(ViewStub detailView) {
		// Inflates the combined command-and-state layout, then fills its command stub and its
		// state area separately.
		detailView.setLayoutResource(R.layout.tablet_devices_viewmodel_impl_rgblight_cmdstatepart_viewmodel);
		View commandView = detailView.inflate();

		View stateView = prepareCommandPartForDetailView(commandView);

		// The detail state area reuses the cell view's state rendering.
		prepareStatePartForCellView(commandView.findViewById(R.id.state));

		// The value returned is the button command view from prepareCommandPartForDetailView.
		return stateView;
	}

	private View prepareCommandPartForDetailView(View parentViewModel) {
		ViewStub cmdStub = (ViewStub) parentViewModel.findViewById(R.id.commands);
		// Inflates two button slots; the helper wires them for on/off and returns the part that
		// editing mode later greys out.
		View commandView = ButtonCommandViewBuilder.inflate(cmdStub, 2);
		onOffPartView = rgbLightViewBuilderHelper.prepareOnOffPart(commandView);
		return commandView ;
	}

	@Override
	protected View prepareDetailPartForDetailView(LayoutInflater inflater, ViewStub detailStub) {
		View detailCommandsView = inflateDetailPartForDetailView(detailStub);
	    
		// These prepare steps must run before setRgbMode and the status binding below, because
		// both read the wheel, seek bars, mode button, presets and timer fields that the steps
		// assign.
		prepareRgbSliderPart(detailCommandsView);
		prepareColorPickerModePart(detailCommandsView);
		prepareColorSliderPickerMode(detailCommandsView);
		prepareCommandSwitchMode(detailCommandsView);
		prepareColorPresets(detailCommandsView);
		prepareTimerPart(detailCommandsView);

		// Trigger initial status Update
		setRgbMode();
		// Bound last, because the first status delivered already writes into every widget prepared
		// above.
		StatusHandlerPattern<StatusRGBLight, Void, BaseIdentifier> statusHandlerDetailPart = createStatusHandlerPatternForDetailView() ;
		statusHandlerDetailPart.bind(statusService, statusListener, BaseIdentifier.parse(dataObject));

		return detailCommandsView;
	}

	private View inflateDetailPartForDetailView(ViewStub detailStub) {
		detailStub.setLayoutResource(R.layout.tablet_devices_viewmodel_impl_rgblight_detailpart_viewmodel);
		return detailStub.inflate();
	}

	private void prepareColorPresets(View parentView){
		// A new list is created each time, so a rebuilt detail view never keeps views from an
		// earlier one.
		presetList = new ArrayList<ColorPresetView>() ;
		// Init presets ColorPreset
		for(int i = 1 ; i <= 6 ; i++) {
			ColorPresetView preset = prepareColorPreset(i, parentView) ;
			presetList.add(preset);
		} 
	}
	
	private ColorPresetView prepareColorPreset(int presetNumber, View parentView) {
		
		// The view id is resolved from its name at runtime, e.g. preset number 3 looks up
		// "preset_3".
		int idcolSelectorId = ResourceHelper.getRessourceIdByName("preset_"+(presetNumber),parentView.getContext());  
		ColorPresetView preset = (ColorPresetView)parentView.findViewById(idcolSelectorId) ;
		preset.setPresetNumber(presetNumber) ;
		preset.setColorPresetListener(this);

		// Initial colour comes from the helper; later colours arrive through loadColorPresets when
		// metadata changes.
		preset.setColor(rgbLightViewBuilderHelper.getColorPreset(presetNumber));

        // Without command rights a preset can be neither played nor saved.
        if (!RightsUtils.hasCommandRight(dataObject)) {
            preset.setEnabled(false);
        }

		return preset ;
	}
	
	// Status Listeners---------------------------------------------------------------------------------------
	private StatusHandlerPattern<StatusRGBLight, Void, BaseIdentifier> createStatusHandlerPatternForDetailView() {
		// The view holder type is Void because the handler writes straight into this builder's
		// fields.
		return new StatusHandlerPattern<StatusRGBLight, Void, BaseIdentifier>(){

			@Override
			protected void handleHolderRecycling(Void viewHolder) {
				// Nothing to do, there isn't anything to recycle here
			}

			@Override
			protected void handleStatus(Void viewHolder, StatusRGBLight status) {
				
				// Both branches yield the status saturation: hue 120 with saturation 0 gives 0,
				// and hue -1 with saturation 40 gives 40.
				int saturation = 0 ; 
				
				if(status.hueValue >= 0 && status.saturationValue == 0) {
					saturation = 0 ;
				} else {
					saturation = status.saturationValue ;
				}
				
				// A zero-saturation status leaves the wheel's previous hue angle untouched.
				if (status.saturationValue > 0) {
					// if saturation > 0 set hue value
					colorWheelPicker.setHueAngle(status.hueValue);
				}
				
				// if hue and saturation > 0 without any RGB value defined, reset the color
				if(status.saturationValue > 0 && status.hueValue > 0){
					// Example: hue 200 with saturation 80 but no RGB value defined sets the wheel
					// to angle 0 and saturation 0.
					if(!rgbLightViewBuilderHelper.hasRGBValueDefined(status)) {
						saturation = 0 ;
						colorWheelPicker.setHueAngle(0);
					}
				}
                // Applied after the possible reset above, so the reset value wins.
                colorWheelPicker.setSaturationValue(saturation);
				
				// A missing channel value is shown as 100 percent.
				redValueSeekBar.setPercentageInt(status.redValue != null ? status.redValue : 100 ) ;
				greenValueSeekBar.setPercentageInt(status.greenValue != null ? status.greenValue : 100 ) ;
				blueValueSeekBar.setPercentageInt(status.blueValue != null ? status.blueValue : 100 ) ;
				
				//Timer status
				if(timerStatus != null) {
					// The icon is visible only while the timer state is RUNNING; every other state
					// hides it but keeps its layout space.
					timerStatus.setVisibility(status.timerState != TimerStateEnum.RUNNING ? View.INVISIBLE : View.VISIBLE);
				}
				
				if(status.metadatasChanged){
					// New metadata is merged into the device before presets and the timer duration
					// are read from it.
					dataObject.metadata.putAll(status.newMetadata);
					rgbLightViewBuilderHelper.loadColorPresets(presetList, status) ;
					//Time picker
					if(timePickerDialog != null){
						// Refreshes the picker's starting duration from the merged metadata; it is
						// null when no timer part was built.
						timePickerDialog.setInitialValue(dataObject.metadata.get(MetadataEnum.TIMER_DURATION.id));
					}
				} 
			}

			@Override
			protected void handleDefaultStatus(Void viewHolder) {
				// Without a status, only the wheel saturation resets; the seek bars keep their
				// values.
				colorWheelPicker.setSaturationValue(0) ;
			}
		};
	}

	// Cell view management ---------------------------------------------------------------------//
	@Override
	protected View prepareCommandPartForCellView(View parentViewModel) {
		// Accepts either an unexpanded stub, which is inflated here, or a view that was already
		// inflated.
		if (parentViewModel instanceof ViewStub)
			parentViewModel = InlineCommandViewBuilder
					.inflate((ViewStub) parentViewModel);

		// Commands
		InlineCommandViewBuilder cmdViewBuilder = new InlineCommandViewBuilder(resources);
		// Slot 1 holds the off command and slot 2 the on command; render disables both when the
		// user lacks command rights.
		cmdViewBuilder.addButtonCommand(1, rgbLightViewBuilderHelper.getSwitchOffCommand());
		cmdViewBuilder.addButtonCommand(2, rgbLightViewBuilderHelper.getSwitchOnCommand());
		cmdViewBuilder.render(parentViewModel, 
				RightsUtils.hasCommandRight(dataObject));

		return parentViewModel;
	}

	@Override
	protected View prepareStatePartForCellView(View cellView) {
	    // Same helper method that the detail view uses for its state area.
	    return rgbLightViewBuilderHelper.prepareStatePartForCellView(cellView);
	}

	// RGB Slider ------------------------------------------------------------------------------//
	private void prepareRgbSliderPart(View parentViewModel) {
		ViewStub slider = (ViewStub) parentViewModel.findViewById(R.id.slide_part); 
	    View sliderCmdPart = SliderCommandViewBuilder.inflate(slider, true) ;
	    SliderCommandViewBuilder sliderCmdViewBuilder = new SliderCommandViewBuilder(statusService, statusListener, dataObject) ;
	    // The slider sends the helper's set-level command, enabled only with command rights.
	    sliderCmdViewBuilder.setCommand(rgbLightViewBuilderHelper.getSetLevelCommand());
	    sliderCmdViewBuilder.render(sliderCmdPart, RightsUtils.hasCommandRight(dataObject), true) ;
	    // Kept so editing mode can grey out the slider through the helper.
	    sliderAlphaView = sliderCmdPart ;
	}

	private void prepareColorPickerModePart(View parentView) {
		colorWheelPicker = (ColorWheelPicker)parentView.findViewById(R.id.color_Wheel_part);
		// Wheel picks arrive in colorChanged.
		colorWheelPicker.setColorListener(this);
		if (!RightsUtils.hasCommandRight(dataObject)) {
		    colorWheelPicker.setEnabled(false);
		}
	}

	private void prepareColorSliderPickerMode(View parentView) {

		// Inflate ViewStub for ColorPicker part
		ViewStub colorPart = (ViewStub)parentView.findViewById(R.id.colorSlider_part) ;
		// The slider picker is inflated into its own stub; visibility, not inflation, decides
		// later which picker shows.
		colorPart.setLayoutResource(R.layout.tablet_devices_viewmodel_impl_rgblight_detailpart_slidercolorpicker_viewmodel);
		colorSliderPickerView = colorPart.inflate();

		// Must follow the inflate above, because the lookup runs inside colorSliderPickerView.
		redValueSeekBar = preparePercentColorSeekBar(R.id.red_seekbar);
		greenValueSeekBar = preparePercentColorSeekBar(R.id.green_seekbar);
		blueValueSeekBar = preparePercentColorSeekBar(R.id.blue_seekbar);

        if (!RightsUtils.hasCommandRight(dataObject)) {
            redValueSeekBar.setEnabled(false);
            greenValueSeekBar.setEnabled(false);
            blueValueSeekBar.setEnabled(false);
        }
	}

	private PercentColorSeekBar preparePercentColorSeekBar(int idSeekBar) {
		PercentColorSeekBar colorSeekBar = (PercentColorSeekBar)colorSliderPickerView.findViewById(idSeekBar);
		// Every bar shares this builder as listener; percentHasChanged tells them apart by
		// identity.
		colorSeekBar.setPercentColorSeekBarListener(this);
		return colorSeekBar;
	}

	private void prepareCommandSwitchMode(View parentView) {

		// Preset part Button
		preparePresetButton(parentView);
		// ColorPicker Mode Switch button
		prepareColorPickerModeButton(parentView) ;

	}

	private void prepareColorPickerModeButton(View parentView) {
		colorPickerModeButton = (GreyedImageButton)parentView.findViewById(R.id.button_pickermode) ;
		colorPickerModeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While editing, the click only leaves editing mode; the picker mode stays as it
				// was.
				if(isInEditingMode) {
					changePresetRgbMode() ;
				} else {
					// Otherwise it flips between the two pickers and applies the new mode
					// immediately.
					currentColorPickerMode = getColorPickerRgbModeToSwitch() ;
					setRgbMode() ;
				}
			}
		});
        if (!RightsUtils.hasCommandRight(dataObject)) {
            colorPickerModeButton.setEnabled(false);
        }
	}

	private void preparePresetButton(View parentView) {
		presetButton = (GreyedImageButton)parentView.findViewById(R.id.button_addpreset) ;
		presetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changePresetRgbMode() ;
			}
		});

		// When presets cannot be changed, the button is hidden but keeps its place in the layout.
		if (!itemsService.rgbPresetsCanBeChanged()) {
			presetButton.setVisibility(View.INVISIBLE);
		}
        if (!RightsUtils.hasCommandRight(dataObject)) {
                presetButton.setEnabled(false);
        }
	}

	private RGBLightViewBuilderHelper.RGBMode getColorPickerRgbModeToSwitch() {
		// Two-way toggle: wheel becomes slider, and slider, or any other value, becomes wheel.
		return currentColorPickerMode == RGBLightViewBuilderHelper.RGBMode.COLOR_WHEEL_PICKER ? 
				RGBLightViewBuilderHelper.RGBMode.COLOR_SLIDER_PICKER : 
				RGBLightViewBuilderHelper.RGBMode.COLOR_WHEEL_PICKER	;
	}

	private void setRgbMode() {
		switch (currentColorPickerMode) {
		case COLOR_SLIDER_PICKER:
			activateColorSliderPickerMode() ;
			break;
		case COLOR_WHEEL_PICKER:
			activateColorWheelPickerMode() ;
			break ;
		// Any other mode falls back to the wheel.
		default:
			activateColorWheelPickerMode() ;
		}
	}

	private void activateColorWheelPickerMode() {
		colorWheelPicker.setVisibility(View.VISIBLE);
		// INVISIBLE, not GONE, so both pickers keep their layout space while only one shows.
		colorSliderPickerView.setVisibility(View.INVISIBLE);
		// In wheel mode the button shows b_rgb_modebar; slider mode below uses b_rgb_modecircle.
		colorPickerModeButton.setImageResource(R.drawable.b_rgb_modebar);
	}

	private void activateColorSliderPickerMode() {
		colorWheelPicker.setVisibility(View.INVISIBLE);
		colorSliderPickerView.setVisibility(View.VISIBLE);
		colorPickerModeButton.setImageResource(R.drawable.b_rgb_modecircle);
	}

	private void changePresetRgbMode() {
		// The flag flips first, because each following step reads the new value of
		// isInEditingMode; the same sequence both enters and leaves editing mode.
		setEditingMode();
		setEditingModePresets();
		setEditingModeColorWheelPicker();
		setEditingModePercentColorSeekBar();
		setEditingModeSliderAlphaView();
		setEditingModeOnOffPartView();
		setEditingModePresetButton();
		setEditingModeColorPickerModeButton();
	}

	private void setEditingMode() {
		isInEditingMode = !isInEditingMode;
	}

	private void setEditingModeColorPickerModeButton() {
		// The icon depends on both the picker mode and the editing flag; see the method below.
		colorPickerModeButton.setImageResource(getImgRessColorPickerModeButtonWhenPresetRgbMode());
	}

	private void setEditingModePresetButton() {
		// Disabled while editing, so editing ends through the mode button or a preset click.
		presetButton.setEnabled(!isInEditingMode);
	}

	private void setEditingModeOnOffPartView() {
	   rgbLightViewBuilderHelper.setEditingModeOnOffPartView(onOffPartView, isInEditingMode);
	}

	private void setEditingModeSliderAlphaView() {
	    rgbLightViewBuilderHelper.setEditingModeSliderAlphaView(sliderAlphaView, isInEditingMode);
	}

	private void setEditingModePercentColorSeekBar() {
		redValueSeekBar.setEnabled(!isInEditingMode);
		greenValueSeekBar.setEnabled(!isInEditingMode);
		blueValueSeekBar.setEnabled(!isInEditingMode);
	}

	private void setEditingModeColorWheelPicker() {
		colorWheelPicker.setEnabled(!isInEditingMode);
	}

	private void setEditingModePresets() {
		for (ColorPresetView colorPresetView : presetList) {
			// Each preset is told the new mode, so a click in editing mode is handled as a save in
			// colorPresetDidChose.
			colorPresetView.setEditingMode(isInEditingMode);
		}
	}

	/**
	 * Traced: slider and editing gives b_rgb_modebar, slider and not editing gives
	 * b_rgb_modecircle, wheel and editing gives b_rgb_modecircle, wheel and not editing gives
	 * b_rgb_modebar. Outside editing this matches setRgbMode; while editing the icon is swapped.
	 */
	private int getImgRessColorPickerModeButtonWhenPresetRgbMode() {
		int res = R.drawable.b_rgb_modebar ;
		switch (currentColorPickerMode) {
		case COLOR_SLIDER_PICKER:
			res = isInEditingMode ? res : R.drawable.b_rgb_modecircle ;
			break;
		default:
			res = isInEditingMode ? R.drawable.b_rgb_modecircle : res ;
		}
		return res ;
	}

	@Override
	public void colorChanged(final int selectedColor) {
		// Each wheel change starts its own thread, so sending the command never blocks the UI
		// thread.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// A selected colour of -1 sends hue -1, saturation 0 and value 100; any other
				// colour is sent as the hue with saturation 100 and value -1.
				if(selectedColor == -1) {
					CommandRGBLight.setHSVTarget(commandService,
							BaseIdentifier.parse(dataObject), -1, 0, 100);
				} else {
					CommandRGBLight.setHSVTarget(commandService,
							BaseIdentifier.parse(dataObject), selectedColor, 100, -1);
				}
			}
		});
		t.start();
	}

	@Override
	public void colorPresetDidChose(final int presetNumber) {
		// In editing mode a click saves the three current seek bar percentages into the chosen
		// preset, then leaves editing mode.
		if(isInEditingMode) {
			AsyncThreadHelper.launch (new Runnable() {
				public void run() {
					CommandRGBLight.setPreset(commandService,
								BaseIdentifier.parse(dataObject), presetNumber, 
								redValueSeekBar.getPercentageInt(), 
								greenValueSeekBar.getPercentageInt(), 
								blueValueSeekBar.getPercentageInt());
				}
			});
			// Runs on the UI thread right away; it does not wait for the save command to finish.
			changePresetRgbMode();
		} else {
			// Outside editing mode a click only plays the stored preset.
			AsyncThreadHelper.launch(new Runnable(){
				public void run(){
					CommandRGBLight.playPreset(commandService,BaseIdentifier.parse(dataObject),presetNumber);
				}
			});
		}
	}

	@Override
	public void percentHasChanged(PercentColorSeekBar percentColorSeekBar,
			final int percentage) {
		// Each bar sends only its own channel, with -1 for the other two; the three separate
		// checks match at most one bar.
		if (percentColorSeekBar.equals(redValueSeekBar)) {
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					CommandRGBLight.setRGBTarget(commandService,
							BaseIdentifier.parse(dataObject), percentage, -1, -1);
				}
			});
			t.start();
		} 
		if (percentColorSeekBar.equals(greenValueSeekBar)) {	
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					CommandRGBLight.setRGBTarget(commandService,
							BaseIdentifier.parse(dataObject), -1, percentage, -1);
				}
			});
			t.start();
		} 
		if(percentColorSeekBar.equals(blueValueSeekBar)) {
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					CommandRGBLight.setRGBTarget(commandService,
							BaseIdentifier.parse(dataObject), -1, -1, percentage);
				}
			});
			t.start();
		}
	}
	
	protected View prepareTimerPart(View parentView) {
		View timerPartView = null;		
		// A missing activation value or DISABLED skips the whole part, returning null and leaving
		// timerStatus and timePickerDialog null.
		TimerActivationEnum timeractivation = TimerActivationEnum.getByName(dataObject.metadata.get(MetadataEnum.TIMER_ACTIVATION.id));
		if (timeractivation != TimerActivationEnum.DISABLED && timeractivation != null) {
			// Copies the metadata of the items service's stored device before the label and
			// duration are read from it.
			dataObject.metadata.putAll(((Device) itemsService.getDataObjectById(dataObject.id)).metadata);
			ViewStub stub = (ViewStub) parentView.findViewById(R.id.timer_part);
			stub.setLayoutResource(R.layout.tablet_devices_viewmodel_impl_light_2buttonscommand_image);
			timerPartView = stub.inflate();
			GreyedImageButton buttonLaunch = (GreyedImageButton) timerPartView.findViewById(R.id.button_1);
			GreyedImageButton buttonSetTimer = (GreyedImageButton) timerPartView.findViewById(R.id.button_2);
			TextView labelTimer = (TextView) timerPartView.findViewById(R.id.text_1);
			timerStatus = (ImageView) timerPartView.findViewById(R.id.status_image) ;
			// The label text is built from the merged timer metadata.
			String commandLabel = LocalizationUtils.getTimerCommandLabel(resources, dataObject.metadata);
			labelTimer.setText(commandLabel);
			buttonLaunch.setImageDrawable(resources.getDrawable(R.drawable.timer_start_style));
			buttonSetTimer.setImageDrawable(resources.getDrawable(R.drawable.set_timer_style));
			// The set button follows the device configuration permission, not the command right
			// used elsewhere.
			buttonSetTimer.setEnabled(settingsService.isDeviceConfigAllowed());
			timePickerDialog = new TimePickerDialog(context);
			// The starting duration comes from the merged metadata and is refreshed later by the
			// status handler.
			timePickerDialog.setInitialValue(dataObject.metadata.get(MetadataEnum.TIMER_DURATION.id));
			// On confirming the popover, the picked duration string is sent in TimerON mode on a
			// background thread.
			buttonSetTimer.setOnClickListener(new DisplayPopoverOnClickListener(timePickerDialog, new Runnable() {
                 public void run() {
			            AsyncThreadHelper.launch(new Runnable() {
				            @Override
				            public void run() {
                                CommandBinaryLight.configureTimer(commandService, BaseIdentifier.parse(dataObject), timePickerDialog.getStringValue(), TimerMode.TimerON);
                            }});
                 }}, true));
			// The launch button starts the timer already configured on the device, through a
			// background click listener.
			buttonLaunch.setOnClickListener(new BackgroundOnClickListener(new Runnable() {
			    public void run() {
				    CommandBinaryLight.activateTimer(commandService, BaseIdentifier.parse(dataObject));
			      }}));
		}
		return timerPartView;
	}
}
