/*
 * Builds commands and views for a colour light bound to one Device: on/off buttons, a level
 * slider, six colour presets stored in metadata, and the state part of a list cell. Command
 * runnables parse the device identifier when run and send through the RGB light proxy. The state
 * part binds a status handler that paints the lamp swatch from the status's red, green and blue
 * percentages and writes the level as a percentage. The same handler merges changed metadata into
 * the device, so later preset reads from the device see the new values. The editing-mode methods
 * dim views to a fixed alpha and pass the editing flag and command right on to the builders'
 * setEnabled.
 */
package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.lights;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.connector.common.MetadataEnum;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.command.proxy.light.CommandRGBLight;
import com.welvera.android.domovea.services.resource.ResourceService;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.services.status.lights.StatusRGBLight;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.ButtonCommandViewBuilder;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.SliderCommandViewBuilder;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.ProgressFromStatus;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonCommandConf;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UISliderCommand;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UISliderCommandConf;
import com.welvera.android.domovea.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.ui.common.support.tools.CompatibilityHelper;
import com.welvera.android.domovea.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.ui.common.support.tools.image.InAppBitmapWorker;
import com.welvera.android.domovea.ui.common.support.view.colorPicker.ColorPresetView;
import com.welvera.android.domovea.utils.UnitEnum;

import java.util.List;

public class RGBLightViewBuilderHelper {

    /**
     * Alpha for the on/off and slider parts while editing, against fully opaque otherwise;
     * getAlphaToSwitch chooses between the two.
     */
    public static final float ALPHA_EDITING = 0.3f;
    public static final float  ALPHA_NO_EDITING = 1f;

    protected final Device dataObject;
    protected final CommandService commandService;
    protected final StatusService statusService;
    protected final StatusSubsetListenerImpl statusListener;
    protected final InAppBitmapWorker imageWorker;
    protected final Resources resources;
    protected final ResourceService resourceService;

    /**
     * Count of colour presets: loadColorPresets fills this many views, and getMetadaRgbPresetId
     * maps exactly the numbers 1 to 6.
     */
    public static final int NUMBER_PRESET = 6;

    public RGBLightViewBuilderHelper(Device dataObject, CommandService commandService, StatusService statusService, StatusSubsetListenerImpl statusListener, InAppBitmapWorker imageWorker, Resources resources, ResourceService resourceService) {
        this.dataObject = dataObject;
        this.commandService = commandService;
        this.statusService = statusService;
        this.statusListener = statusListener;
        this.imageWorker = imageWorker;
        this.resources = resources;
        this.resourceService = resourceService;
    }



    public UIButtonCommandConf getSwitchOffCommand() {
        return new UIClickableButtonCommandConf(R.drawable.stateindication_b_off,
                resources.getString(R.string.label_binaryLight_action_turnOff), new Runnable() {
            @Override
            public void run() {
                CommandRGBLight.switchOff(commandService, BaseIdentifier.parse(dataObject));
            }
        });
    }

    public UIButtonCommandConf getSwitchOnCommand() {
        return new UIClickableButtonCommandConf(R.drawable.stateindication_b_on,
                resources.getString(R.string.label_binaryLight_action_turnOn), new Runnable() {
            @Override
            public void run() {
                CommandRGBLight.switchOn(commandService, BaseIdentifier.parse(dataObject));
            }
        });
    }

    /**
     * Unlike the plain light helper, the end images are fixed to the minus and plus icons, and the
     * end buttons send only a step down or up, with no stop.
     */
    public UISliderCommandConf getSetLevelCommand() {

        return new UISliderCommandConf<>(
                R.drawable.buttons_b_less, R.drawable.buttons_b_more,
                null,
                new UISliderCommand() {
                    @Override
                    public void run(int sliderPosition) {
                        CommandRGBLight.setLevel(commandService, BaseIdentifier.parse(dataObject), sliderPosition);
                    }
                },
                new ProgressFromStatus<StatusRGBLight>() {
                    @Override
                    public Integer getProgressFromStatus(StatusRGBLight status) {
                        return status.loadLevel;
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        CommandRGBLight.stepDown(commandService, BaseIdentifier.parse(dataObject));
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        CommandRGBLight.stepUp(commandService, BaseIdentifier.parse(dataObject));
                    }
                },
                statusService, statusListener
        );
    }

    /**
     * Reads the preset from the device's own metadata, which handleStatus keeps current by merging
     * changed metadata; numbers outside 1 to 6 read preset 1.
     */
    public int getColorPreset(int numberPreset){
        int metadaPreset = getMetadaRgbPresetId(numberPreset);
        return colorPresetFromString(dataObject.metadata.get(metadaPreset));
    }

    /**
     * Same lookup, against the metadata carried by a status; if the entry is missing, the null
     * string makes colorPresetFromString throw NullPointerException.
     */
    public int getColorPreset(int numberPreset, StatusRGBLight status){
        int metadaPreset = getMetadaRgbPresetId(numberPreset);
        return colorPresetFromString(status.newMetadata.get(metadaPreset));
    }

    /**
     * presetList must hold at least NUMBER_PRESET views; view i receives preset i + 1, so index 0
     * shows preset 1 and index 5 shows preset 6.
     */
    public void loadColorPresets(List<ColorPresetView> presetList, StatusRGBLight status){
        for (int i = 0; i < NUMBER_PRESET ; i++) {
            presetList.get(i).setColor(getColorPreset(i + 1, status));
        }
    }

    /**
     * Maps a 1-based preset number to its metadata id; any other value, such as 0 or 7, falls back
     * to preset 1.
     */
    private int getMetadaRgbPresetId(int numberPreset) {
        int metadaPreset;
        switch (numberPreset) {
            case 1:
                metadaPreset = MetadataEnum.RGB_PRESET1.id;
                break;

            case 2:
                metadaPreset = MetadataEnum.RGB_PRESET2.id;
                break;

            case 3:
                metadaPreset = MetadataEnum.RGB_PRESET3.id;
                break;

            case 4:
                metadaPreset = MetadataEnum.RGB_PRESET4.id;
                break;

            case 5:
                metadaPreset = MetadataEnum.RGB_PRESET5.id;
                break;

            case 6:
                metadaPreset = MetadataEnum.RGB_PRESET6.id;
                break;

            default:
                metadaPreset = MetadataEnum.RGB_PRESET1.id;
                break;
        }


        return metadaPreset;
    }

    /**
     * Same stub-or-recycled contract as the plain light helper, with the RGB layout; the holder's
     * status view is a plain View whose background is the colour swatch.
     */
    public View prepareStatePartForCellView(View view){
        StatusPartViewHolder statusPartViewHolder;
        if (view instanceof ViewStub) {
            ((ViewStub)view).setLayoutResource(R.layout.common_devices_viewmodel_impl_rgblight_statepart);
            view = ((ViewStub) view).inflate();

            statusPartViewHolder = new StatusPartViewHolder();
            statusPartViewHolder.status =  view.findViewById(R.id.status);
            statusPartViewHolder.statusText = (TextView) view.findViewById(R.id.status_text);

            view.setTag(statusPartViewHolder);
        }else{
            statusPartViewHolder = (StatusPartViewHolder) view.getTag();
        }


        StatusPartViewHolder partHolder = statusPartViewHolder;
        StatusHandlerPattern<StatusRGBLight,StatusPartViewHolder,BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusRGBLight, StatusPartViewHolder,BaseIdentifier>() {
            @Override
            protected void handleHolderRecycling(StatusPartViewHolder holder) {
                partHolder.statusText.setVisibility(View.VISIBLE);
            }
            @Override
            protected void handleStatus(StatusPartViewHolder holder, StatusRGBLight status) { //Change the color of the view
                // The background must be a GradientDrawable or this cast throws; it is recoloured
                // in place rather than replaced with a new drawable.
                GradientDrawable gradientDrawable = (GradientDrawable) holder.status.getBackground();
                if(status.powerState) {
                    // Percentages are scaled to 0..255; for example, red 100, green 50, blue 0
                    // gives rgb(255, 127, 0).
                    int newColor = getColorByPercent(status.redValue, status.greenValue, status.blueValue);
                    gradientDrawable.setColor(newColor);
                }else{
                    //The light is off
                    int color = resources.getColor(R.color.rgbLightOff);
                    gradientDrawable.setColor(color);
                }
                // The recoloured drawable is set back on the view and the view is invalidated so
                // the new colour is redrawn.
                CompatibilityHelper.setBackground(holder.status, gradientDrawable);
                holder.status.invalidate();

                if(status.loadLevel != null){
                    holder.statusText.setText(UnitUtils.formatUnit(Double.valueOf(status.loadLevel.doubleValue()), UnitEnum.PERCENTAGE));
                }else{
                    holder.statusText.setText(UnitUtils.formatUnit((Double) null, UnitEnum.PERCENTAGE));
                }

                // Merging the new metadata into the device lets getColorPreset(int) return presets
                // that changed after the device was loaded.
                if(status.metadatasChanged){
                    dataObject.metadata.putAll(status.newMetadata);
                }
            }

            @Override
            protected void handleDefaultStatus(StatusPartViewHolder holder) {
                // With no status, the swatch takes the off colour and the text shows the
                // formatter's output for null; here the background is only recoloured and
                // invalidated, not set again.
                int color = resources.getColor(R.color.rgbLightOff);
                GradientDrawable gradientDrawable = (GradientDrawable) holder.status.getBackground();
                gradientDrawable.setColor(color);
                holder.status.invalidate();
                holder.statusText.setText(UnitUtils.formatUnit((Double) null, UnitEnum.PERCENTAGE));
            }
        };
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), statusPartViewHolder.status, statusPartViewHolder);
        return view;
    }

    /**
     * Integer arithmetic truncates: 50 becomes 50*255/100 = 12750/100 = 127, and 100 becomes 255.
     */
    private int getColorByPercent(int redPercent, int greenPercent, int bluePercent){
        int newRed = (redPercent*255)/100;
        int newGreen = (greenPercent*255)/100;
        int newBlue = (bluePercent*255)/100;

        return Color.rgb(newRed, newGreen, newBlue );
    }

        /**
         * Parses a "red;green;blue" string of percentages into an opaque colour; for example,
         * "100;50;25" gives 255, 127 (from 127.5) and 63 (from 63.75). Any number of parts other
         * than three yields fully transparent 0, a non-numeric part throws NumberFormatException,
         * and a null string throws NullPointerException.
         */
        public static Integer colorPresetFromString(String stringColor){
            Integer integer;
            String[] rgb = stringColor.split(";");
            if(rgb.length == 3){

                int red = (int) (Float.valueOf(rgb[0])*255/100);
                int green = (int) (Float.valueOf(rgb[1])*255/100);
                int blue = (int) (Float.valueOf(rgb[2])*255/100);

                integer = Color.argb(255, red,green,blue);
            }else{
                integer = Color.argb(0,0,0,0);
            }
            return integer;
        }

    /**
     * Adds the off button, then the on button, renders them into view with the device's command
     * right from RightsUtils, and returns the same view.
     */
    public View prepareOnOffPart(View view) {
        ButtonCommandViewBuilder commandViewBuilder = new ButtonCommandViewBuilder(resources, statusService, resourceService, statusListener, dataObject);
        commandViewBuilder.addCommand(getSwitchOffCommand());
        commandViewBuilder.addCommand(getSwitchOnCommand());
        commandViewBuilder.render(view, RightsUtils.hasCommandRight(dataObject));
        return view;
    }

    public float getAlphaToSwitch(boolean isInEditingMode){
        return isInEditingMode ? ALPHA_EDITING : ALPHA_NO_EDITING;
    }

    /**
     * Dims the on/off part and passes both the not-editing flag and the command right to the
     * button builder's setEnabled.
     */
    public void setEditingModeOnOffPartView(View view, boolean isInEditingMode){
        CompatibilityHelper.setAlphaOnView(view, getAlphaToSwitch(isInEditingMode));
        ButtonCommandViewBuilder.setEnabled(view, !isInEditingMode, RightsUtils.hasCommandRight(dataObject));
    }

    /**
     * Same as the on/off part, applied to the slider part through the slider builder.
     */
    public void setEditingModeSliderAlphaView(View view, boolean isInEditingMode){
        CompatibilityHelper.setAlphaOnView(view, getAlphaToSwitch(isInEditingMode));
        SliderCommandViewBuilder.setEnabled(view, !isInEditingMode, RightsUtils.hasCommandRight(dataObject));
    }

    /**Check if the color has been defined on the status
     *
     * @param status of the light
     * @return true if the color is defined
     */
    public boolean hasRGBValueDefined(StatusRGBLight status){
        // Only an all-zero triple counts as undefined; that triple is the one getColorByPercent
        // would paint black.
        return(status.redValue > 0 || status.greenValue > 0 || status.blueValue > 0);
    }


    public enum RGBMode{
        COLOR_WHEEL_PICKER, COLOR_SLIDER_PICKER
    }

    /**
     * status is typed View because only its background, used as the colour swatch, is accessed.
     */
    public static class StatusPartViewHolder
    {
        /**Color of the lamp*/
        public View status;
        /** Level of intesity*/
        public TextView statusText;
    }
}
