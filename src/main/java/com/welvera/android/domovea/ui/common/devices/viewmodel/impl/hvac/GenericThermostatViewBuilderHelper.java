/*
 * Builds the command buttons and status-driven view parts for a generic thermostat device. The
 * constructor reads the device metadata once to decide which parts (heating/cooling, mode, state,
 * setpoint, animated status) are shown, and the isDisplay getters report those flags to the base
 * helper. Each button wraps a Runnable that sends a CommandGenericThermostat command for the
 * identifier parsed from the device. Status-bound buttons and the handle methods pass status
 * updates through StatusHandlerPattern or ButtonStateFromStatus, which then drive images, text and
 * enabled state.
 */
package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.hvac;

import android.content.res.Resources;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.connector.common.MetadataEnum;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.command.proxy.hvac.CommandGenericThermostat;
import com.welvera.android.domovea.services.command.proxy.hvac.HVACModeParamEnum;
import com.welvera.android.domovea.services.command.proxy.hvac.HeatingCoolingModeParamEnum;
import com.welvera.android.domovea.services.resource.ResourceService;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.services.status.hvac.AbstractStatusThermostat;
import com.welvera.android.domovea.services.status.hvac.EncodingHVACModeEnum;
import com.welvera.android.domovea.services.status.hvac.HeatingCoolingStatusEnum;
import com.welvera.android.domovea.services.status.hvac.SetPointModeEnum;
import com.welvera.android.domovea.services.status.hvac.StateIndicationEnum;
import com.welvera.android.domovea.services.status.hvac.StatusGenericThermostat;
import com.welvera.android.domovea.services.status.hvac.ThermostatTypeEnum;
import com.welvera.android.domovea.ui.common.devices.tools.MeasureUtils;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.hvac.abstr.AbstractThermostatViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.hvac.abstr.GenericThermostatSetEndpointButtonCommandViewBuilder;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.ButtonStateFromStatus;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonCommandConf;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonWithStateCommandConf;
import com.welvera.android.domovea.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.ui.common.support.tools.image.InAppBitmapWorker;

/**
 * Supplies the generic-thermostat commands, images and status handlers to the abstract thermostat
 * helper, keyed on the heating/cooling mode and status that only StatusGenericThermostat carries.
 */
public class GenericThermostatViewBuilderHelper extends AbstractThermostatViewBuilderHelper {


    /**
     * All five flags start as true, but the constructor overwrites every one of them from
     * metadata. They are never reassigned after that, so the isDisplay getters return values fixed
     * at construction.
     */
    private boolean displayHeatingColling = true;
    private boolean displayMode  = true;
    private boolean displayState  = true;
    private boolean displaySetPoint  = true;
    private boolean displayAnimatedStatus  = true;


    public GenericThermostatViewBuilderHelper(Device dataObject, CommandService commandService, StatusService statusService, ResourceService resourceService, StatusSubsetListenerImpl statusListener, InAppBitmapWorker imageWorker, Resources resources) {
        super(dataObject, commandService, statusService, resourceService,statusListener, imageWorker, resources);
        // The heating/cooling part is hidden only for a thermostat whose metadata type counts as
        // heating. Any other type keeps it, and so does whatever getByName yields for an absent
        // entry.
        displayHeatingColling = !ThermostatTypeEnum.isHeating(getThermostatTypeEnumFromMetadata());
        displayMode = !EncodingHVACModeEnum.isNone(getEncodingHVACModeEnumFromMetadata());
        displayState = !StateIndicationEnum.isNone(getStateIndicationEnumFromMetadata());
        displaySetPoint = !SetPointModeEnum.isNone(getSetPointModeEnumFromMetadata());
        // Unlike the enum-based flags, the animated status needs an explicit INDICATION entry that
        // parses as true.
        displayAnimatedStatus = isIndication();
    }

    //*****************************************************************
    //HELPER
    //*****************************************************************

    private double getSetPointTemperatureFromMetadata() {
        // Falls back to 0 when the setpoint key is missing. A present but non-numeric value makes
        // Double.parseDouble throw NumberFormatException.
        return dataObject.metadata.containsKey(MetadataEnum.SETPOINT_TEMPERATURE.id) ? Double.parseDouble(dataObject.metadata.get(MetadataEnum.SETPOINT_TEMPERATURE.id)) : new Double(0).doubleValue();
    }

    private boolean isIndication() {
        // The containsKey check comes first, so a missing entry gives false. Boolean.parseBoolean
        // is true only for "true" in any letter case, so "yes" or "1" also give false.
        return dataObject.metadata.containsKey(MetadataEnum.INDICATION.id) && Boolean.parseBoolean(getMetadataByEnumId(MetadataEnum.INDICATION.id));
    }

    private SetPointModeEnum getSetPointModeEnumFromMetadata() {
        return SetPointModeEnum.getByName(getMetadataByEnumId(MetadataEnum.SETPOINT_MODE.id));
    }

    private StateIndicationEnum getStateIndicationEnumFromMetadata() {
        return StateIndicationEnum.getByName(getMetadataByEnumId(MetadataEnum.STATE_INDICATION.id));
    }

    private EncodingHVACModeEnum getEncodingHVACModeEnumFromMetadata() {
        return EncodingHVACModeEnum.getByName(getMetadataByEnumId(MetadataEnum.ENCODING_HVACMODE.id));
    }

    private ThermostatTypeEnum getThermostatTypeEnumFromMetadata() {
        return ThermostatTypeEnum.getByName(getMetadataByEnumId(MetadataEnum.THERMOSTAT_TYPE.id));
    }

    /**
     * Shared lookup for the enum readers above, keyed by the integer id of a MetadataEnum entry.
     */
    private String getMetadataByEnumId(int enumId) {
        return dataObject.metadata.get(enumId);
    }

    //*****************************************************************
    //Command
    //*****************************************************************

    @Override
    public UIButtonCommandConf getLessCommand() {
        // A single Runnable instance serves both as the button's default command and as the one
        // returned for every status. The step-down action therefore does not depend on the status
        // received.
        final Runnable command =   new Runnable() {
            @Override
            public void run() {
                lessAction();
            }
        };
        // Text is null and the image is fixed, so only the enabled state follows the status. The
        // button is greyed out while the reported HVAC mode is building protection, where stepping
        // the setpoint makes no sense.
        return new UIClickableButtonWithStateCommandConf<AbstractStatusThermostat>(
                R.drawable.stateindication_thermostat_b_less,
                null,
                command,
                new ButtonStateFromStatus<AbstractStatusThermostat>() {
                    @Override
                    public String getTextFromStatus(AbstractStatusThermostat status) {
                        return null;
                    }

                    @Override
                    public int getImageResourceFromStatus(AbstractStatusThermostat status) {
                        return R.drawable.stateindication_thermostat_b_less;
                    }

                    @Override
                    public boolean isEnableFromStatus(AbstractStatusThermostat status) {
                        return !HVACModeParamEnum.isBuildingProtection(status.hvacMode);
                    }

                    @Override
                    public Runnable getCommandFromStatus(AbstractStatusThermostat status) {
                        return command;
                    }
                }, statusService, statusListener);
    }

    @Override
    public UIButtonCommandConf getMoreCommand() {
        // Mirror of the less command: one shared Runnable that always triggers the step-up action.
        final Runnable command =   new Runnable() {
            @Override
            public void run() {
                moreAction();
            }
        };
        // The step-up button is disabled under the same building-protection rule as the less
        // button, so both setpoint buttons switch state together.
        return new UIClickableButtonWithStateCommandConf<AbstractStatusThermostat>(
                R.drawable.stateindication_thermostat_b_more,
                null,
                command,
                new ButtonStateFromStatus<AbstractStatusThermostat>() {
                    @Override
                    public String getTextFromStatus(AbstractStatusThermostat status) {
                        return null;
                    }

                    @Override
                    public int getImageResourceFromStatus(AbstractStatusThermostat status) {
                        return R.drawable.stateindication_thermostat_b_more;
                    }

                    @Override
                    public boolean isEnableFromStatus(AbstractStatusThermostat status) {
                        return !HVACModeParamEnum.isBuildingProtection(status.hvacMode);
                    }

                    @Override
                    public Runnable getCommandFromStatus(AbstractStatusThermostat status) {
                        return command;
                    }
                }, statusService, statusListener);
    }

    @Override
    public UIButtonCommandConf getBuildingProtectionCommand(final int imageId, final int label) {
        // Unlike the setpoint buttons, this button is always enabled. Its label and image follow
        // the heating/cooling mode when the status is a StatusGenericThermostat, and fall back to
        // the caller's label and imageId otherwise, including a null status.
        return new UIClickableButtonWithStateCommandConf<AbstractStatusThermostat>(
                imageId,
                resources.getString(label),
                new Runnable() {
                    @Override
                    public void run() {
                        buildingProtectionAction();
                    }
                },
                new ButtonStateFromStatus<AbstractStatusThermostat>() {
                    @Override
                    public String getTextFromStatus(AbstractStatusThermostat status) {
                         String text;
                                if (isStatusGenericThermostat(status)) {
                                    final HeatingCoolingModeParamEnum heatingCoolingMode = getCurrentHeatingCoolingMode((StatusGenericThermostat) status);
                                    // Only an exact HEATING mode picks the heating text. For
                                    // example, COOLING or any other value shows
                                    // building_protection_cooling_key.
                                    text = resources.getString(heatingCoolingMode.equals(HeatingCoolingModeParamEnum.HEATING) ? R.string.building_protection_heating_key : R.string.building_protection_cooling_key);
                                } else {
                                   text = resources.getString(label);
                                }
                            return text;
                    }

                    @Override
                    public int getImageResourceFromStatus(AbstractStatusThermostat status) {
                        int imageResource;
                        if (isStatusGenericThermostat(status)) {
                            final HeatingCoolingModeParamEnum heatingCoolingMode = getCurrentHeatingCoolingMode((StatusGenericThermostat) status);
                             imageResource = getHeatingCoolingImageRessourceByMode(heatingCoolingMode);
                        } else {
                            imageResource =  imageId;
                        }
                        return imageResource;
                    }

                    // Picks the image through HeatingCoolingModeParamEnum.isHeating, so a mode
                    // that is not heating gets the cooling building-protection image.
                    private int getHeatingCoolingImageRessourceByMode(HeatingCoolingModeParamEnum mode) {
                        return HeatingCoolingModeParamEnum.isHeating(mode) ? R.drawable.stateindication_thermostat_b_buildingprotectionheatingw : R.drawable.stateindication_thermostat_b_buildingprotectioncooling;
                    }

                    @Override
                    public boolean isEnableFromStatus(AbstractStatusThermostat status) {
                        return true;
                    }

                    @Override
                    public Runnable getCommandFromStatus(AbstractStatusThermostat status) {
                        // A fresh Runnable is built on each call, but it runs the same
                        // buildingProtectionAction as the default command.
                        return new Runnable() {
                            @Override
                            public void run() {
                                buildingProtectionAction();
                            }
                        };
                    }

                    private HeatingCoolingModeParamEnum getCurrentHeatingCoolingMode(StatusGenericThermostat status) {
                        return status.heatingCoolingMode;
                    }
                }, statusService, statusListener);
    }

    private boolean isStatusGenericThermostat(AbstractStatusThermostat statusThermostat) {
        // A null status gives false, which sends the callers above to their default text or image
        // instead of casting.
        return statusThermostat != null && statusThermostat instanceof StatusGenericThermostat;
    }

    @Override
    public void lessAction() {
        // The identifier is re-parsed from the device on every action rather than cached, so it
        // always reflects the current dataObject.
        CommandGenericThermostat.setPointStepDown(commandService, BaseIdentifier.parse(dataObject));
    }

    @Override
    public void moreAction() {
        // Same pattern as lessAction, but sends a step-up instead of a step-down.
        CommandGenericThermostat.setPointStepUp(commandService, BaseIdentifier.parse(dataObject));
    }

    @Override
    protected void comfortAction() {
        CommandGenericThermostat.setComfortMode(commandService, BaseIdentifier.parse(dataObject));
    }

    @Override
    protected void economyAction() {
        CommandGenericThermostat.setEconomyMode(commandService, BaseIdentifier.parse(dataObject));
    }

    @Override
    protected void standbyAction() {
        CommandGenericThermostat.setStandbyMode(commandService, BaseIdentifier.parse(dataObject));
    }

    @Override
    protected void buildingProtectionAction() {
        // Also the action behind both Runnables of the building-protection button above.
        CommandGenericThermostat.setBuildingProtectionMode(commandService, BaseIdentifier.parse(dataObject));
    }

    public UIButtonCommandConf getHeatingModeCommand() {
        // A plain clickable button with no status binding, so its image and label never change
        // with the current mode.
        return new UIClickableButtonCommandConf(R.drawable.stateindication_thermostat_b_heating, resources.getString(R.string.label_heatingCooling_action_modeChaud), new Runnable() {
            @Override
            public void run() {
                CommandGenericThermostat.setHeatingMode(commandService, BaseIdentifier.parse(dataObject));
            }
        });
    }
    public UIButtonCommandConf getCoolingModeCommand() {
        // Cooling counterpart of the heating button. It has a fixed image and label and sends
        // setCoolingMode on click.
        return new UIClickableButtonCommandConf(R.drawable.stateindication_thermostat_b_cooling, resources.getString(R.string.label_heatingCooling_action_modeFroid), new Runnable() {
            @Override
            public void run() {
                CommandGenericThermostat.setCoolingMode(commandService, BaseIdentifier.parse(dataObject));
            }
        });
    }

    //*****************************************************************
    //View
    //*****************************************************************

    @Override
    public void prepareSetpointPart(View view) {
        // The less command is added before the more command, and that order is the order given to
        // the builder. Rendering passes whether the user holds command rights on this device,
        // which the builder uses for the buttons it renders.
        GenericThermostatSetEndpointButtonCommandViewBuilder commandViewBuilder = new GenericThermostatSetEndpointButtonCommandViewBuilder(this, resources, statusService, resourceService, statusListener, dataObject);
        commandViewBuilder.addCommand(getLessCommand());
        commandViewBuilder.addCommand(getMoreCommand());
        commandViewBuilder.render(view, RightsUtils.hasCommandRight(dataObject));
    }


    //*****************************************************************
    //STATUS
    //*****************************************************************

    @Override
    protected int findImageIdForBuildingProtection( AbstractStatusThermostat status) {
        // A null or non-generic status defaults to the heating building-protection image. For a
        // generic status, only HEATING maps to heating and every other mode maps to cooling.
        int imageId;
        if (isStatusGenericThermostat(status)) {
            final HeatingCoolingModeParamEnum heatingCoolingMode = ((StatusGenericThermostat) status).heatingCoolingMode;
            if (heatingCoolingMode.equals(HeatingCoolingModeParamEnum.HEATING)) {
                imageId = R.drawable.stateindication_thermostat_state_buildingprotectionheating;
            } else {
                imageId = R.drawable.stateindication_thermostat_state_buildingprotectioncooling;
            }
        } else {
            imageId = R.drawable.stateindication_thermostat_state_buildingprotectionheating;
        }
        return imageId;
    }


    @Override
    public void handleStatusAnimatedImage(final AnimatedStatusImagePartViewHolder animatedStatusImagePartViewHolder) {

        // The handler is typed on StatusGenericThermostat because it reads heatingCoolingStatus,
        // which the abstract status does not have.
        final StatusHandlerPattern<StatusGenericThermostat, AnimatedStatusImagePartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusGenericThermostat, AnimatedStatusImagePartViewHolder, BaseIdentifier>() {


            @Override
            protected void handleHolderRecycling(AnimatedStatusImagePartViewHolder holder) {

            }

            @Override
            protected void handleStatus(AnimatedStatusImagePartViewHolder holder, StatusGenericThermostat status) {
                // Animation runs only if the indication flag is set, the status is not none, and
                // either the heating/cooling part is displayed or the status is heating. For
                // example, a heating-only thermostat (displayHeatingColling false) that reports
                // cooling has its image stopped instead.
                if(displayAnimatedStatus) {
                    final HeatingCoolingStatusEnum heatingCoolingStatusEnum = status.heatingCoolingStatus;
                    if (!HeatingCoolingStatusEnum.isNone(heatingCoolingStatusEnum)) {
                        if (displayHeatingColling || HeatingCoolingStatusEnum.isHeating(heatingCoolingStatusEnum)) {
                            changeHeatingCoolingStatusAnimation(heatingCoolingStatusEnum, holder);
                        } else {
                            stopHeatingCoolingStatusAnimation(holder);
                        }
                    }else{
                        stopHeatingCoolingStatusAnimation(holder);
                    }
                } else {
                    stopHeatingCoolingStatusAnimation(holder);
                }
            }

            private void stopHeatingCoolingStatusAnimation(final AnimatedStatusImagePartViewHolder holder) {
                // The view is hidden at once, so a start that follows makes it visible again.
                holder.animatedStatusImage.clearAnimation();
                holder.animatedStatusImage.setVisibility(View.INVISIBLE);
            }

            private void changeHeatingCoolingStatusAnimation(HeatingCoolingStatusEnum heatingCoolingStatus, AnimatedStatusImagePartViewHolder holder) {
                // The view is made visible before the image is set and the animation starts, which
                // undoes the INVISIBLE left by a previous stop.
                holder.animatedStatusImage.setVisibility(View.VISIBLE);
                holder. animatedStatusImage.setImageResource(getHeatingCoolingImageRessourceByStatus(heatingCoolingStatus));
                // The alpha animation is loaded anew from the view's own context on each status
                // update. startAnimation then replaces any animation already running on the view.
                final Animation alphaAnim = AnimationUtils.loadAnimation(holder.animatedStatusImage.getContext(),R.anim.alpha_anim);
                holder.animatedStatusImage.startAnimation(alphaAnim);
            }

            private int getHeatingCoolingImageRessourceByStatus(HeatingCoolingStatusEnum heatingCoolingStatus) {
                // Cooling is checked before heating. A status that is neither gives -1, which is
                // passed straight to setImageResource.
                return HeatingCoolingStatusEnum.isCooling(heatingCoolingStatus) ? R.drawable.stateindication_thermostat_b_cooling : HeatingCoolingStatusEnum.isHeating(heatingCoolingStatus) ? R.drawable.stateindication_thermostat_b_heating : -1;
            }

            @Override
            protected void handleDefaultStatus(AnimatedStatusImagePartViewHolder holder) {
                stopHeatingCoolingStatusAnimation(holder);
            }
        };

        // Subscribes the handler to status updates for this device's identifier, using the
        // animated image view and its holder as targets.
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), animatedStatusImagePartViewHolder.animatedStatusImage, animatedStatusImagePartViewHolder);

     }

    @Override
    public void handleHeatingCoolingMode(final HeatingCoolingPartViewHolder heatingCoolingPartViewHolder) {
        final StatusHandlerPattern<StatusGenericThermostat, HeatingCoolingPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusGenericThermostat, HeatingCoolingPartViewHolder, BaseIdentifier>() {

            @Override
            protected void handleHolderRecycling(HeatingCoolingPartViewHolder holder) {

            }

            @Override
            protected void handleStatus(HeatingCoolingPartViewHolder holder, StatusGenericThermostat status) {
                // Only COOLING shows the cooling state image. Any other mode, and the default case
                // with no status, shows the heating image.
                if(status.heatingCoolingMode.equals(HeatingCoolingModeParamEnum.COOLING)) {
                    smoothLoadImage(imageWorker, R.drawable.stateindication_thermostat_state_cooling, holder.statusImage);
                } else {
                    smoothLoadImage(imageWorker, R.drawable.stateindication_thermostat_state_heating, holder.statusImage);
                }
            }

            @Override
            protected void handleDefaultStatus(HeatingCoolingPartViewHolder holder) {
                // Matches the non-cooling branch of handleStatus, so the view looks the same
                // before the first status arrives.
                smoothLoadImage(imageWorker, R.drawable.stateindication_thermostat_state_heating, holder.statusImage);
            }

        };

        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), heatingCoolingPartViewHolder.statusImage, heatingCoolingPartViewHolder);
    }

    public void handleSetPoint(final GenericThermostatSetEndpointButtonCommandViewBuilder.SetpointPartViewHolder holder) {
        // Typed on AbstractStatusThermostat, so any thermostat status can drive the setpoint text,
        // not just the generic one.
        final StatusHandlerPattern<AbstractStatusThermostat, GenericThermostatSetEndpointButtonCommandViewBuilder.SetpointPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<AbstractStatusThermostat, GenericThermostatSetEndpointButtonCommandViewBuilder.SetpointPartViewHolder, BaseIdentifier>() {
            @Override
            protected void handleHolderRecycling(GenericThermostatSetEndpointButtonCommandViewBuilder.SetpointPartViewHolder holder) {

            }

            @Override
            protected void handleStatus(GenericThermostatSetEndpointButtonCommandViewBuilder.SetpointPartViewHolder holder, AbstractStatusThermostat status) {
                // A null setpoint shows the undefined-measure text with the unit, the same as when
                // no status is available at all.
                if(status.statusSetpoint == null){
                    holder.statusText.setText(MeasureUtils.getUndefinedMeasure(getUnit()));
                }else {
                    // Formats to one decimal using the default locale, with half-up rounding. For
                    // example, 21.25 with unit "°C" gives "21.3°C", and a French locale shows
                    // "21,3°C".
                    holder.statusText.setText(String.format("%.1f%s", status.statusSetpoint, getUnit()));
                }
            }

            @Override
            protected void handleDefaultStatus(GenericThermostatSetEndpointButtonCommandViewBuilder.SetpointPartViewHolder holder) {
                holder.statusText.setText(MeasureUtils.getUndefinedMeasure(getUnit()));
            }
        };

        // Binds to the setpoint text view, the same view that handleStatus and handleDefaultStatus
        // write into.
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), holder.statusText, holder);
    }



    @Override
    public boolean isDisplayHeatingColling() {
        // The value was computed from THERMOSTAT_TYPE in the constructor, so later metadata
        // changes are not reflected.
        return displayHeatingColling;
    }

    @Override
    public boolean isDisplayMode() {
        return displayMode;
    }

    @Override
    public boolean isDisplayState() {
        return displayState;
    }


    @Override
    public boolean isDisplaySetPoint() {
        return displaySetPoint;
    }

    @Override
    public boolean isDisplayAnimatedStatus() {
        // The same flag is also checked inside handleStatusAnimatedImage, so hiding the part and
        // stopping the animation agree.
        return displayAnimatedStatus;
    }
}
