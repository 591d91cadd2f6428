/*
 * Builds the Android views for an RGB light device: a list cell with an expandable on/off part,
 * and a detail screen with a brightness slider, a color wheel or three red/green/blue percentage
 * sliders, six color presets and an optional timer. prepareDetailPartForDetailView assembles the
 * detail screen and registers the listeners and the status handler, which then read the fields it
 * assigned. User input arrives through the seek bar, color wheel and preset callbacks, each
 * sending a CommandRGBLight command from a new thread. A status handler bound to the status
 * service pushes incoming StatusRGBLight values back into the same controls. Two flags are shared
 * by these paths: isInEditingMode decides whether a preset tap saves or plays, and
 * currentColorPickerMode decides which color control is shown.
 */
package com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.lights;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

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
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.ButtonCommandViewBuilder;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.SliderCommandViewBuilder;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.LightButtonCommandViewBuilder;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonCommandConf;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIDisplayActionSheetButtonCommandConf;
import com.welvera.android.domovea.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.ui.common.support.tools.ResourceHelper;
import com.welvera.android.domovea.ui.common.support.view.GreyedImageButton;
import com.welvera.android.domovea.ui.common.support.view.colorPicker.ColorPresetView;
import com.welvera.android.domovea.ui.common.support.view.colorPicker.ColorWheelPicker;
import com.welvera.android.domovea.ui.common.support.view.colorPicker.PercentColorSeekBar;
import com.welvera.android.domovea.ui.common.support.view.ventilation.TimePickerDialog;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.abstr.DeviceViewBuilder;
import com.welvera.android.domovea.utils.async.AsyncThreadHelper;
import com.welvera.open.client.enumerations.TimerMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The builder registers itself as the listener of its seek bars, color wheel and preset views, so
 * all user color input ends up in the callback methods below.
 */
public class RGBViewBuilder extends DeviceViewBuilder implements PercentColorSeekBar.PercentColorSeekBarListener, ColorWheelPicker.OnColorChangedListener, ColorPresetView.ColorPresetViewListener {

    private PercentColorSeekBar redValueSeekBar;
    private PercentColorSeekBar greenValueSeekBar;
    private PercentColorSeekBar blueValueSeekBar;
    private GreyedImageButton presetButton;
    private List<ColorPresetView> presetList;
    private GreyedImageButton colorPickerModeButton;
    private ImageView timerStatus;
    /**
     * True while a preset tap stores the current slider values into that preset instead of playing
     * it; only rgbModePreset flips it.
     */
    private boolean isInEditingMode = false;
    /**
     * Starts on the wheel; the picker mode button switches it only while not in editing mode.
     */
    private RGBLightViewBuilderHelper.RGBMode currentColorPickerMode = RGBLightViewBuilderHelper.RGBMode.COLOR_WHEEL_PICKER;
    private View onOffPartView;
    private View sliderAlphaView;
    private View colorSliderPickerView;
    private ColorWheelPicker colorWheelPicker;
    private final RGBLightViewBuilderHelper rgbLightViewBuilderHelper;

    public RGBViewBuilder(Device lightDevice, ViewBuilderArgs args) {
        super(lightDevice, args);
        // The helper gets the same device and inherited services, and this class delegates the
        // on/off part, the cell state, preset colors and the level command to it.
        rgbLightViewBuilderHelper = new RGBLightViewBuilderHelper(lightDevice, commandService, statusService, statusListener, imageWorker, resources, resourceService);
    }

    // expandable part behavior
    @Override
    protected boolean hasExpandablePart() {
        // Always true, so every cell of this device gets an expandable part.
        return true;
    }

    @Override
    protected View prepareExpandablePartForCellView(View view) {
        ExpandablePartViewHolder expandablePartViewHolder = null;

        // A ViewStub means the cell is new: its layout is inflated once and the holder is stored
        // in the view tag. A recycled view already carries the holder, so nothing is inflated
        // again.
        if (view instanceof ViewStub) {
            ((ViewStub) view).setLayoutResource(R.layout.smartphone_devices_viewmodel_impl_rgblight_expandablepart_viewmodel);
            view = ((ViewStub) view).inflate();
            expandablePartViewHolder = new ExpandablePartViewHolder();
            expandablePartViewHolder.onOffPart = ButtonCommandViewBuilder.inflate((ViewStub) view.findViewById(R.id.on_off_part), 2);
            view.setTag(expandablePartViewHolder);
        } else {
            expandablePartViewHolder = (ExpandablePartViewHolder) view.getTag();
        }

        // Runs on every bind so onOffPartView always refers to the most recently bound on/off
        // part, which setEditingModeOnOffPartView later greys in editing mode.
        onOffPartView = rgbLightViewBuilderHelper.prepareOnOffPart(expandablePartViewHolder.onOffPart);
        return view;
    }

    @Override
    public int getViewModelType() {
        return DataObjectViewBuilderTypeEnum.RGB_LIGHT_DEVICE_VIEWMODEL_TYPE;
    }

    @Override
    protected View prepareDetailPartForDetailView(LayoutInflater layoutInflater, ViewStub viewStub) {
        viewStub.setLayoutResource(R.layout.smartphone_devices_viewmodel_impl_rgblight_detailpart_viewmodel);
        View view = viewStub.inflate();
        // Metadata is refreshed from the items service copy before any part is built, because
        // prepareTimerPart reads TIMER_ACTIVATION and TIMER_DURATION from it.
        dataObject.metadata.putAll(((Device) itemsService.getDataObjectById(dataObject.id)).metadata);
        // Order matters: rgbChangeMode needs the wheel, the slider picker view and the mode button
        // from the three calls below, and the status handler needs presetList and timer fields set
        // by the later calls.
        prepareSlidePart(view);
        prepareColorPickerModePart(view);
        prepareColorSliderPickerMode(view);
        prepareCommandSwitchMode(view);
        prepareColorPresets(view);
        prepareTimerPart(view);

        // Applies the initial mode, the color wheel, hiding the slider picker view.
        rgbChangeMode();

        StatusHandlerPattern<StatusRGBLight, Void, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusRGBLight, Void, BaseIdentifier>() {

            @Override
            protected void handleHolderRecycling(Void holder) {
                // nothing
            }

            @Override
            protected void handleStatus(Void holder, StatusRGBLight status) {
                // saturationValue starts as the reported saturation and may be forced to zero
                // below.
                int saturationValue = (status.hueValue >= 0 && status.saturationValue == 0) ? 0 : status.saturationValue;
                // The hue angle is moved only when saturation is positive; with zero saturation
                // the wheel keeps its previous angle.
                if (status.saturationValue > 0) {
                    colorWheelPicker.setHueAngle(status.hueValue);
                }

                // Example: hue 120, saturation 80 and no defined RGB values first sets the angle
                // to 120, then resets it to 0 with saturation 0, so the wheel shows no color.
                if (saturationValue > 0 && status.hueValue > 0 && !rgbLightViewBuilderHelper.hasRGBValueDefined(status)) {
                    // a hue reported without defined RGB values is not displayed
                    saturationValue = 0;
                    colorWheelPicker.setHueAngle(0);
                }
                colorWheelPicker.setSaturationValue(saturationValue);
                // A missing channel value is displayed as 100 percent.
                redValueSeekBar.setPercentageInt(status.redValue != null ? status.redValue : 100);
                greenValueSeekBar.setPercentageInt(status.greenValue != null ? status.greenValue : 100);
                blueValueSeekBar.setPercentageInt(status.blueValue != null ? status.blueValue : 100);
                // timerStatus stays null when the timer part was not built, so the timer icon is
                // only updated when a timer exists.
                if (timerStatus != null) {
                    timerStatus.setVisibility(status.timerState == TimerStateEnum.RUNNING ? View.VISIBLE : View.INVISIBLE);
                }

                // When metadata changes, it is merged into the device, the six presets are
                // reloaded, and the timer picker, if built, gets the new duration as its starting
                // value.
                if (status.metadatasChanged) {
                    dataObject.metadata.putAll(status.newMetadata);
                    rgbLightViewBuilderHelper.loadColorPresets(presetList, status);
                    if (innerView != null) {
                        innerView.setInitialValue(dataObject.metadata.get(MetadataEnum.TIMER_DURATION.id));
                    }
                }
            }

            @Override
            protected void handleDefaultStatus(Void holder) {
                // Without a status the wheel shows zero saturation, while the sliders keep their
                // current values.
                colorWheelPicker.setSaturationValue(0);
            }
        };
        // Status updates for this device's identifier are delivered to the handler above from here
        // on.
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject));

        return view;
    }

    /**
     * Builds presets numbered 1 to 6; presetList keeps them in that order for editing mode and
     * reloads.
     */
    private void prepareColorPresets(View view) {
        presetList = new ArrayList<ColorPresetView>();
        // 6 color presets for this view model
        for (int i = 1; i <= 6; i++) {
            ColorPresetView v = prepareColorPreset(i, view);
            presetList.add(v);
        }
    }

    private ColorPresetView prepareColorPreset(int colorNumber, View rootView) {
        // Each preset view is found by resource name, for example colorNumber 3 looks up the id
        // named preset_3.
        int id = ResourceHelper.getRessourceIdByName("preset_" + colorNumber, rootView.getContext());
        ColorPresetView preset_1 = (ColorPresetView) rootView.findViewById(id);
        preset_1.setPresetNumber(colorNumber);
        preset_1.setColorPresetListener(this);
        // The initial color comes from the helper; status metadata changes later replace it
        // through loadColorPresets.
        preset_1.setColor(rgbLightViewBuilderHelper.getColorPreset(colorNumber));

        // disable the control without command right
        if (!RightsUtils.hasCommandRight(dataObject)) {
            preset_1.setEnabled(false);
        }

        return preset_1;
    }

    // cell part STATE behavior
    @Override
    protected View prepareStatePartForCellView(View view) {
        return rgbLightViewBuilderHelper.prepareStatePartForCellView(view);
    }

    /**
     * The slider sends the helper's set-level command; its view is kept in sliderAlphaView so
     * editing mode can grey it.
     */
    private void prepareSlidePart(View view) {
        View slideView = SliderCommandViewBuilder.inflate((ViewStub) view.findViewById(R.id.slide_part), true);
        SliderCommandViewBuilder slideCommand = new SliderCommandViewBuilder(statusService, statusListener, dataObject);
        slideCommand.setCommand(rgbLightViewBuilderHelper.getSetLevelCommand());
        slideCommand.render(slideView, RightsUtils.hasCommandRight(dataObject), true);
        sliderAlphaView = slideView;
    }

    private void prepareColorPickerModePart(View view) {
        // The wheel reports each picked color to colorChanged.
        colorWheelPicker = (ColorWheelPicker) view.findViewById(R.id.color_Wheel_part);
        colorWheelPicker.setColorListener(this);
        // disable the control without command right
        if (!RightsUtils.hasCommandRight(dataObject)) {
            colorWheelPicker.setEnabled(false);
        }
    }

    private void prepareColorSliderPickerMode(View view) {
        // The slider picker is inflated into its stub and is visible only in slider mode.
        ViewStub statePartView = ((ViewStub) view.findViewById(R.id.colorSlider_part));
        statePartView.setLayoutResource(R.layout.smartphone_devices_viewmodel_impl_rgblight_detailpart_slidercolorpicker_viewmodel);
        colorSliderPickerView = statePartView.inflate();

        redValueSeekBar = (PercentColorSeekBar) colorSliderPickerView.findViewById(R.id.red_seekbar);
        // All three bars report to the same percentHasChanged, which tells them apart by identity.
        redValueSeekBar.setPercentColorSeekBarListener(this);

        greenValueSeekBar = (PercentColorSeekBar) colorSliderPickerView.findViewById(R.id.green_seekbar);
        greenValueSeekBar.setPercentColorSeekBarListener(this);

        blueValueSeekBar = (PercentColorSeekBar) colorSliderPickerView.findViewById(R.id.blue_seekbar);
        blueValueSeekBar.setPercentColorSeekBarListener(this);

        // disable the controls without command right
        if (!RightsUtils.hasCommandRight(dataObject)) {
            redValueSeekBar.setEnabled(false);
            greenValueSeekBar.setEnabled(false);
            blueValueSeekBar.setEnabled(false);
        }
    }

    private void prepareCommandSwitchMode(View view) {

        // preset mode
        presetButton = ((GreyedImageButton) view.findViewById(R.id.button_addpreset));
        presetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                rgbModePreset();
            }
        });
        // When the items service does not allow preset changes, the preset button is hidden and
        // editing mode cannot be entered from it.
        if (!itemsService.rgbPresetsCanBeChanged()) {
            presetButton.setVisibility(View.INVISIBLE);
        }

        if (!RightsUtils.hasCommandRight(dataObject)) {
            presetButton.setEnabled(false);
        }

        // color picker mode
        colorPickerModeButton = (GreyedImageButton) view.findViewById(R.id.button_pickermode);
        colorPickerModeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // While editing, this button leaves editing mode instead of switching the picker
                // mode.
                if (isInEditingMode) {
                    rgbModePreset();
                } else {
                    // Toggles between the two modes; any other value also becomes the wheel.
                    currentColorPickerMode = currentColorPickerMode == RGBLightViewBuilderHelper.RGBMode.COLOR_WHEEL_PICKER ? RGBLightViewBuilderHelper.RGBMode.COLOR_SLIDER_PICKER : RGBLightViewBuilderHelper.RGBMode.COLOR_WHEEL_PICKER;
                    rgbChangeMode();
                }
            }
        });

        if (!RightsUtils.hasCommandRight(dataObject)) {
            colorPickerModeButton.setEnabled(false);
        }
    }

    private void rgbChangeMode() {

        // The inactive control is set to GONE and pending animations on both are cleared; the
        // button icon differs per mode.
        switch (currentColorPickerMode) {
        case COLOR_SLIDER_PICKER:
            colorWheelPicker.setVisibility(View.GONE);
            colorWheelPicker.clearAnimation();
            colorSliderPickerView.clearAnimation();
            colorSliderPickerView.setVisibility(View.VISIBLE);
            colorPickerModeButton.setImageResource(R.drawable.b_rgb_modecircle);
            break;
        case COLOR_WHEEL_PICKER:
        default:
            colorWheelPicker.setVisibility(View.VISIBLE);
            colorSliderPickerView.setVisibility(View.GONE);
            colorSliderPickerView.clearAnimation();
            colorWheelPicker.clearAnimation();
            colorPickerModeButton.setImageResource(R.drawable.b_rgb_modebar);
            break;
        }
    }

    private void rgbModePreset() {
        // The same method both enters and leaves editing mode; each call flips the flag and
        // updates every preset view.
        isInEditingMode = !isInEditingMode;
        for (ColorPresetView v : presetList) {
            v.setEditingMode(isInEditingMode);
        }
        // disable the color controls in editing mode
        if (RGBLightViewBuilderHelper.RGBMode.COLOR_WHEEL_PICKER.equals(currentColorPickerMode)) {
            colorWheelPicker.setEnabled(!isInEditingMode);
        } else {
            redValueSeekBar.setEnabled(!isInEditingMode);
            blueValueSeekBar.setEnabled(!isInEditingMode);
            greenValueSeekBar.setEnabled(!isInEditingMode);
        }

        setEditingModeSliderAlphaView();
        setEditingModeOnOffPartView();

        // The preset button is disabled while editing, so editing is left through a preset tap or
        // the picker mode button.
        presetButton.setEnabled(isInEditingMode ? false : true);
        // In editing mode the button icon is the opposite of the one rgbChangeMode sets for the
        // current mode, and leaving editing restores it.
        switch (currentColorPickerMode) {
        case COLOR_SLIDER_PICKER:
            if (isInEditingMode) {
                colorPickerModeButton.setImageResource(R.drawable.b_rgb_modebar);
            } else {
                colorPickerModeButton.setImageResource(R.drawable.b_rgb_modecircle);
            }
            break;
        case COLOR_WHEEL_PICKER:
        default:
            if (isInEditingMode) {
                colorPickerModeButton.setImageResource(R.drawable.b_rgb_modecircle);
            } else {
                colorPickerModeButton.setImageResource(R.drawable.b_rgb_modebar);
            }
            break;

        }
    }

    @Override
    public void percentHasChanged(PercentColorSeekBar percentColorSeekBar, final int percent) {

        // Only the moved channel carries its value and the other two are sent as -1; for example
        // green moved to 40 percent sends -1, 40, -1.
        if (percentColorSeekBar.equals(redValueSeekBar)) {
            // Each change starts its own thread so the command is not sent from the UI thread.
            Thread t = new Thread(new Runnable() {

                @Override
                public void run() {
                    CommandRGBLight.setRGBTarget(commandService, BaseIdentifier.parse(dataObject), percent, -1, -1);

                }
            });
            t.start();
        }

        if (percentColorSeekBar.equals(greenValueSeekBar)) {
            Thread t = new Thread(new Runnable() {

                @Override
                public void run() {
                    CommandRGBLight.setRGBTarget(commandService, BaseIdentifier.parse(dataObject), -1, percent, -1);

                }
            });
            t.start();

        }

        if (percentColorSeekBar.equals(blueValueSeekBar)) {
            Thread t = new Thread(new Runnable() {

                @Override
                public void run() {
                    CommandRGBLight.setRGBTarget(commandService, BaseIdentifier.parse(dataObject), -1, -1, percent);

                }
            });
            t.start();
        }
    }

    @Override
    public void colorChanged(final int color) {
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                // A color of -1 sends hue -1, saturation 0 and value 100; any other color is sent
                // as the hue with saturation 100 and value -1.
                if (color == -1) {
                    CommandRGBLight.setHSVTarget(commandService, BaseIdentifier.parse(dataObject), -1, 0, 100);
                }
                else {
                CommandRGBLight.setHSVTarget(commandService, BaseIdentifier.parse(dataObject), color, 100, -1);
                }
            }
        });
        t.start();
    }

    @Override
    public void colorPresetDidChose(final int presetN) {
        // In editing mode the tapped preset is saved with the three current slider percentages,
        // read on the background thread, and editing mode is then left.
        if (isInEditingMode) {
            Thread t = new Thread(new Runnable() {

                @Override
                public void run() {
                    CommandRGBLight.setPreset(commandService, BaseIdentifier.parse(dataObject), presetN, redValueSeekBar.getPercentageInt(),
                            greenValueSeekBar.getPercentageInt(), blueValueSeekBar.getPercentageInt());

                }
            });
            t.start();

            rgbModePreset();
        } else {
            // Outside editing mode the tapped preset is played on the light.
            Thread t = new Thread(new Runnable() {

                @Override
                public void run() {
                    CommandRGBLight.playPreset(commandService, BaseIdentifier.parse(dataObject), presetN);

                }
            });
            t.start();
        }
    }

    private void setEditingModeOnOffPartView() {
        rgbLightViewBuilderHelper.setEditingModeOnOffPartView(onOffPartView, isInEditingMode);
    }

    private void setEditingModeSliderAlphaView() {
        rgbLightViewBuilderHelper.setEditingModeSliderAlphaView(sliderAlphaView, isInEditingMode);
    }

    /**
     * Null unless the timer part was built; the status handler updates its starting value on
     * metadata changes.
     */
    private TimePickerDialog innerView;

    protected View prepareTimerPart(View parentView) {
        // The timer part is built only when the activation metadata resolves to a value other than
        // DISABLED; a null result also skips it, leaving innerView and timerStatus null.
        TimerActivationEnum timeractivation = TimerActivationEnum.getByName(dataObject.metadata.get(MetadataEnum.TIMER_ACTIVATION.id));
        if (timeractivation == TimerActivationEnum.DISABLED || timeractivation == null) {
            // do not display a timer
            return null;
        }

        View timerPartView = LightButtonCommandViewBuilder.inflate2ButtonsWithImage((ViewStub) parentView.findViewById(R.id.timer_part));

        ButtonCommandViewBuilder timerPartCommands = new ButtonCommandViewBuilder(resources, statusService, resourceService, statusListener, dataObject);

        // The first button starts the timer; the second opens the time picker as an action sheet.
        UIButtonCommandConf uiActivateTimerCommand = getActivateTimerCommand();
        timerPartCommands.addCommand(uiActivateTimerCommand);

        // set timer
        innerView = new TimePickerDialog(context);
        innerView.setInitialValue(dataObject.metadata.get(MetadataEnum.TIMER_DURATION.id));
        UIDisplayActionSheetButtonCommandConf setTimerCommand = new UIDisplayActionSheetButtonCommandConf(R.drawable.set_timer_style, null, innerView,
                new Runnable() {

                    @Override
                    public void run() {
                        // Confirming the picker sends its string value as an ON timer
                        // configuration through AsyncThreadHelper, off the UI thread.
                        AsyncThreadHelper.launch(new Runnable() {

                            @Override
                            public void run() {
                                CommandBinaryLight.configureTimer(commandService, BaseIdentifier.parse(dataObject), innerView.getStringValue(),
                                        TimerMode.TimerON);
                            }
                        });
                    }
                });

        timerPartCommands.addCommand(setTimerCommand);
        timerPartCommands.render(timerPartView, RightsUtils.hasCommandRight(dataObject), false);

        // Kept for the status handler, which shows this icon only while the timer is running.
        timerStatus = (ImageView) timerPartView.findViewById(R.id.status_image);
        GreyedImageButton timerButton2 = (GreyedImageButton) timerPartView.findViewById(R.id.button_2);
        // The set-timer button depends on whether device configuration is allowed in settings, on
        // top of the command right applied by render.
        timerButton2.setEnabled(settingsService.isDeviceConfigAllowed());
        // Both paths return null; the built controls are reached through the fields set above.
        return null;
    }

    public UIButtonCommandConf getActivateTimerCommand() {
        // The label is derived from the device metadata by the localization helper.
        String commandLabel = LocalizationUtils.getTimerCommandLabel(resources, dataObject.metadata);
        // start a timer
        return new UIClickableButtonCommandConf(R.drawable.timer_start_style, commandLabel, new Runnable() {

            @Override
            public void run() {
                CommandBinaryLight.activateTimer(commandService, BaseIdentifier.parse(dataObject));
            }
        });
    }

    /**
     * Stored in the cell view's tag so a recycled cell reuses its inflated on/off part.
     */
    public static class ExpandablePartViewHolder {
        public View onOffPart;
    }
}
