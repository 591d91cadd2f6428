/*
 * Builds the shared parts of a thermostat device view from one device's metadata and its live
 * status. The constructor reads the metadata once to fix the temperature unit and five display
 * flags, and the status-binding methods read those flags later, so each helper stays tied to the
 * device it was created with. Each handle* method creates a StatusHandlerPattern whose callbacks
 * draw either a received status or a default state into a small view holder. The get*Command
 * factories return button configurations: main mode buttons call the abstract actions that
 * subclasses supply, while the up and down step buttons send CommandATC commands directly through
 * the command service.
 */
package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.hvac.abstr;

import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.connector.common.MetadataEnum;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.command.proxy.hvac.CommandATC;
import com.welvera.android.domovea.services.command.proxy.hvac.HVACModeParamEnum;
import com.welvera.android.domovea.services.command.proxy.hvac.HeatingCoolingModeParamEnum;
import com.welvera.android.domovea.services.resource.ResourceService;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.services.status.hvac.AbstractStatusThermostat;
import com.welvera.android.domovea.services.status.hvac.EncodingHVACModeEnum;
import com.welvera.android.domovea.services.status.hvac.SetPointModeEnum;
import com.welvera.android.domovea.services.status.hvac.StateIndicationEnum;
import com.welvera.android.domovea.services.status.hvac.StatusATC;
import com.welvera.android.domovea.services.status.hvac.StatusHeatingCoolingThermostat;
import com.welvera.android.domovea.services.status.hvac.StatusMixedCommandThermostat;
import com.welvera.android.domovea.services.status.hvac.ThermostatTypeEnum;
import com.welvera.android.domovea.ui.common.devices.tools.MeasureUtils;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.hvac.HeatingCoolingThermostatViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.sensor.SensorHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.ButtonStateFromStatus;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonCommandConf;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonWithStateCommandConf;
import com.welvera.android.domovea.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.ui.common.support.tools.image.InAppBitmapWorker;
import com.welvera.android.domovea.utils.UnitEnum;

/**
 * fills common parts of thermostat views
 */
public abstract class AbstractThermostatViewBuilderHelper {

	/**
	 * Log tag; it is only used to warn when a status arrives without an HVAC mode.
	 */
	private static final String TAG = AbstractThermostatViewBuilderHelper.class.getSimpleName();

    /**
     * These display flags are all set again in the constructor from metadata, so the true initial
     * values never reach a caller.
     */
    private boolean displayHeatingColling = true;
    private boolean displayMode = true;
    private boolean displayState = true;
    private boolean displaySetPoint = true;
    private boolean displayAnimatedStatus = true;
    /**
     * Device whose metadata drives the unit and display flags, and whose parsed BaseIdentifier
     * keys every status binding and every step command.
     */
    protected final Device dataObject;
    protected final CommandService commandService;

    protected final StatusService statusService;

    protected final ResourceService resourceService;
    /**
     * Listener passed to every status binding and every stateful button configuration, so they all
     * register through the same listener.
     */
    protected final StatusSubsetListenerImpl statusListener;

    protected final InAppBitmapWorker imageWorker;
    protected final Resources resources;

    /**
     * Unit suffix appended to every temperature text; final and resolved once in the constructor.
     */
    private final String unit;

    /**
     * Stores the collaborators, then derives the unit and the display flags; the flags are
     * computed last because they depend only on dataObject metadata.
     */
    public AbstractThermostatViewBuilderHelper(Device dataObject, CommandService commandService, StatusService statusService, ResourceService resourceService, StatusSubsetListenerImpl statusListener, InAppBitmapWorker imageWorker, Resources resources) {
        this.dataObject = dataObject;
        this.commandService = commandService;
        this.statusService = statusService;
        this.resourceService = resourceService;
        this.statusListener = statusListener;
        this.imageWorker = imageWorker;
        this.resources = resources;

        // Uses the metadata unit only when the map is non-empty, the TEMPERATURE_UNIT value maps
        // to a UnitEnum, and that enum has a non-null unit; an empty map or an unknown key falls
        // back to the Celsius unit string.
        if (dataObject.metadata.size() > 0 && UnitEnum.getByKey(dataObject.metadata.get(MetadataEnum.TEMPERATURE_UNIT.id)) != null && UnitEnum.getByKey(dataObject.metadata.get(MetadataEnum.TEMPERATURE_UNIT.id)).unit != null) {
            unit = UnitEnum.getByKey(dataObject.metadata.get(MetadataEnum.TEMPERATURE_UNIT.id)).unit;
        } else {
            unit = UnitEnum.CELSIUS.unit;
        }


        // Thermostat type from metadata; it is null when the metadata lookup finds no matching
        // ThermostatTypeEnum.
        ThermostatTypeEnum kind = getThermostatTypeEnumFromMetadata();
        // without thermostat type metadata, heating/cooling helpers still display the heating/cooling part
        if (kind == null && this instanceof HeatingCoolingThermostatViewBuilderHelper) {
            displayHeatingColling = true;
        } else {
            // In every other case, including a null type on a helper that is not a heating/cooling
            // helper, the flag follows ThermostatTypeEnum.isHeatingCooling.
            displayHeatingColling = ThermostatTypeEnum.isHeatingCooling(kind);
        }
        // Mode and state parts are shown unless their encoding metadata resolves to the enum's
        // "none" value.
        displayMode = !EncodingHVACModeEnum.isNone(getEncodingHVACModeEnumFromMetadata());
        displayState = !StateIndicationEnum.isNone(getStateIndicationEnumFromMetadata());
        // Set point is hidden only when the set point type metadata resolves to the "none" value;
        // the ternary simply negates isNone.
        displaySetPoint = SetPointModeEnum.isNone(getSetPointModeEnumFromMetadata()) ? false : true;
        // The animated heating/cooling indicator depends only on the INDICATION metadata, not on
        // the thermostat type.
        displayAnimatedStatus = isIndication();
    }

    //////
    // INHERITED PART
    //////
    public abstract void lessAction();

    /**
     * Less and more actions run from the setpoint buttons built by getLessCommand and
     * getMoreCommand; subclasses decide what command they send.
     */
    public abstract void moreAction();

    /**
     * Mode actions are run by the comfort, standby, economy and building protection button
     * configurations below.
     */
    protected abstract void comfortAction();

    protected abstract void standbyAction();

    protected abstract void economyAction();

    protected abstract void buildingProtectionAction();

    /**
     * Lets a subclass choose the building protection icon from the status; it is called only when
     * the state part is displayed and the status mode is BUILDING_PROTECTION.
     */
    protected abstract int findImageIdForBuildingProtection(AbstractStatusThermostat status);

    //////
    // Public API that is also shared
    //////

    public String getUnit() {
        // Unit resolved in the constructor; the same string is used for every temperature text
        // this helper writes.
        return unit;
    }

    /**
     * Binds the main status icon and temperature text of the fixed status part to the device's
     * thermostat status.
     */
    public void handleStatus(final FixedStatusPartViewHolder fixedStatusPartViewHolder) {
        final StatusHandlerPattern<AbstractStatusThermostat, FixedStatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<AbstractStatusThermostat, FixedStatusPartViewHolder, BaseIdentifier>() {

            // Nothing to release on recycling, because every status update rewrites both the image
            // and the text.
            @Override
            protected void handleHolderRecycling(FixedStatusPartViewHolder fixedStatusPartViewHolder) {

            }

            @Override
            protected void handleStatus(FixedStatusPartViewHolder fixedStatusPartViewHolder, AbstractStatusThermostat status) {
                // Without state display, the icon shows the temperature itself; the status unit
                // wins, and the device metadata unit is used when the status carries none.
                if (!isDisplayState()) {
                    smoothLoadImage(imageWorker, SensorHelper.imageTemperature(status.temperature, status.temperatureUnit != null ? status.temperatureUnit : UnitEnum.getByKey(dataObject.metadata.get(MetadataEnum.TEMPERATURE_UNIT.id)), false), fixedStatusPartViewHolder.status);
                } else {
                    // With state display, the icon follows the HVAC mode: comfort, standby (reduce
                    // icon), economy, or a subclass-chosen building protection icon.
                    if(status.hvacMode != null){
                        switch (status.hvacMode) {
                            case COMFORT:
                                smoothLoadImage(imageWorker, R.drawable.stateindication_thermostat_state_comfort, fixedStatusPartViewHolder.status);
                                break;
                            case STANDBY:
                                smoothLoadImage(imageWorker, R.drawable.stateindication_thermostat_state_reduce, fixedStatusPartViewHolder.status);
                                break;
                            case ECONOMY:
                                smoothLoadImage(imageWorker, R.drawable.stateindication_thermostat_state_eco, fixedStatusPartViewHolder.status);
                                break;
                            case BUILDING_PROTECTION:
                                final int imageId = findImageIdForBuildingProtection(status);
                                smoothLoadImage(imageWorker, imageId, fixedStatusPartViewHolder.status);
                                break;
                            default:
                                // Any other HVAC mode value aborts rendering with an exception
                                // instead of showing a guessed icon.
                                throw new IllegalStateException("unhandled HVAC mode : " + status.hvacMode);
                        }
                    } else {
                        // A status without an HVAC mode shows the reduce icon and logs a warning
                        // rather than failing.
                        smoothLoadImage(imageWorker, R.drawable.stateindication_thermostat_state_reduce, fixedStatusPartViewHolder.status);
                        Log.w(TAG, "no hvac defined");
                    }
                }
                // A missing temperature shows MeasureUtils' undefined measure for the unit instead
                // of a number.
                if (status.temperature == null) {
                    fixedStatusPartViewHolder.statusText.setText(MeasureUtils.getUndefinedMeasure(unit));
                } else {
                    // One decimal place plus the unit, for example 21.46 with unit "°C" gives
                    // "21.5°C"; String.format uses the default locale, so the decimal separator
                    // can be a comma.
                    fixedStatusPartViewHolder.statusText.setText(String.format("%.1f%s", status.temperature, unit));
                }
            }

            @Override
            protected void handleDefaultStatus(FixedStatusPartViewHolder fixedStatusPartViewHolder) {
                // Default rendering shows the comfort icon and an undefined temperature.
                smoothLoadImage(imageWorker, R.drawable.stateindication_thermostat_state_comfort, fixedStatusPartViewHolder.status);
                fixedStatusPartViewHolder.statusText.setText(MeasureUtils.getUndefinedMeasure(unit));
            }
        };
        // The status image view is the view given to bind, alongside the holder that both
        // callbacks receive.
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), fixedStatusPartViewHolder.status, fixedStatusPartViewHolder);
    }

    /**
     * Binds the pulsing heating/cooling indicator image to the device's thermostat status.
     */
    public void handleStatusAnimatedImage(final AnimatedStatusImagePartViewHolder animatedStatusImagePartViewHolder) {

        final StatusHandlerPattern<AbstractStatusThermostat, AnimatedStatusImagePartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<AbstractStatusThermostat, AnimatedStatusImagePartViewHolder, BaseIdentifier>() {

            @Override
            protected void handleHolderRecycling(AnimatedStatusImagePartViewHolder animatedStatusImagePartViewHolder) {

            }

            @Override
            protected void handleStatus(AnimatedStatusImagePartViewHolder animatedStatusImagePartViewHolder, AbstractStatusThermostat status) {
                // Only StatusMixedCommandThermostat carries a heatingCoolingStatus, so other
                // status types simply hide the indicator.
                if (status instanceof StatusMixedCommandThermostat) {
                    switch (((StatusMixedCommandThermostat) status).heatingCoolingStatus) {
                        case COOLING:
                            animatedStatusImagePartViewHolder.animatedStatusImage.setVisibility(View.VISIBLE);
                            animatedStatusImagePartViewHolder.animatedStatusImage.setImageResource(R.drawable.stateindication_thermostat_b_cooling);
                            // Each visible case loads a fresh alpha animation from the view's
                            // context and starts it on the image, so the icon pulses while cooling
                            // or heating is active.
                            Animation alphaAnim = AnimationUtils.loadAnimation(animatedStatusImagePartViewHolder.animatedStatusImage.getContext(), R.anim.alpha_anim);
                            animatedStatusImagePartViewHolder.animatedStatusImage.startAnimation(alphaAnim);
                            break;
                        case HEATING:
                            animatedStatusImagePartViewHolder.animatedStatusImage.setVisibility(View.VISIBLE);
                            animatedStatusImagePartViewHolder.animatedStatusImage.setImageResource(R.drawable.stateindication_thermostat_b_heating);
                            Animation alphaAnimation = AnimationUtils.loadAnimation(animatedStatusImagePartViewHolder.animatedStatusImage.getContext(), R.anim.alpha_anim);
                            animatedStatusImagePartViewHolder.animatedStatusImage.startAnimation(alphaAnimation);
                            break;
                        default:
                            // Any other heating/cooling status clears the animation before hiding,
                            // so a pulse started by an earlier update does not keep running.
                            animatedStatusImagePartViewHolder.animatedStatusImage.clearAnimation();
                            animatedStatusImagePartViewHolder.animatedStatusImage.setVisibility(View.INVISIBLE);
                    }
                } else {
                    animatedStatusImagePartViewHolder.animatedStatusImage.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            protected void handleDefaultStatus(AnimatedStatusImagePartViewHolder animatedStatusImagePartViewHolder) {
                // Default state loads the heating icon but leaves the view invisible until a real
                // status arrives.
                smoothLoadImage(imageWorker, R.drawable.stateindication_thermostat_b_heating, animatedStatusImagePartViewHolder.animatedStatusImage);
                animatedStatusImagePartViewHolder.animatedStatusImage.setVisibility(View.INVISIBLE);
            }
        };
        // The animated image view is the one given to bind for this handler.
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), animatedStatusImagePartViewHolder.animatedStatusImage, animatedStatusImagePartViewHolder);
    }

    /**
     * Binds the heating/cooling mode icon; this handler is typed to StatusHeatingCoolingThermostat
     * rather than the abstract thermostat status.
     */
    public void handleHeatingCoolingMode(final HeatingCoolingPartViewHolder heatingCoolingPartViewHolder) {
        final StatusHandlerPattern<StatusHeatingCoolingThermostat, HeatingCoolingPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusHeatingCoolingThermostat, HeatingCoolingPartViewHolder, BaseIdentifier>() {

            @Override
            protected void handleHolderRecycling(HeatingCoolingPartViewHolder heatingCoolingPartViewHolder) {

            }

            @Override
            protected void handleStatus(HeatingCoolingPartViewHolder heatingCoolingPartViewHolder, StatusHeatingCoolingThermostat status) {
                // The icon is visible only when state display is enabled; otherwise it stays
                // INVISIBLE, keeping its layout space.
                if (isDisplayState()) {
                    heatingCoolingPartViewHolder.statusImage.setVisibility(View.VISIBLE);
                    // Only an explicit COOLING mode shows the cooling icon; a null or heating mode
                    // falls through to the heating icon.
                    if (HeatingCoolingModeParamEnum.COOLING.equals(status.heatingCoolingMode)) {
                        smoothLoadImage(imageWorker, R.drawable.stateindication_thermostat_state_cooling, heatingCoolingPartViewHolder.statusImage);
                    } else {
                        smoothLoadImage(imageWorker, R.drawable.stateindication_thermostat_state_heating, heatingCoolingPartViewHolder.statusImage);
                    }
                } else {
                    heatingCoolingPartViewHolder.statusImage.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            protected void handleDefaultStatus(HeatingCoolingPartViewHolder heatingCoolingPartViewHolder) {
                // Default rendering applies the same visibility rule and assumes heating.
                if (isDisplayState()) {
                    heatingCoolingPartViewHolder.statusImage.setVisibility(View.VISIBLE);
                    smoothLoadImage(imageWorker, R.drawable.stateindication_thermostat_state_heating, heatingCoolingPartViewHolder.statusImage);
                } else {
                    heatingCoolingPartViewHolder.statusImage.setVisibility(View.INVISIBLE);
                }
            }
        };
        // The mode icon view is the view given to bind for this handler.
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), heatingCoolingPartViewHolder.statusImage, heatingCoolingPartViewHolder);
    }

    /**
     * Binds the four ATC default set point texts and the building protection label to StatusATC
     * updates.
     */
    public void handleATCStatus(final ATCSettingsPartViewHolder ATCSettingsPartViewHolder) {
        final StatusHandlerPattern<StatusATC, ATCSettingsPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusATC, ATCSettingsPartViewHolder, BaseIdentifier>() {

            @Override
            protected void handleHolderRecycling(ATCSettingsPartViewHolder ATCSettingsPartViewHolder) {

            }

            @Override
            protected void handleStatus(ATCSettingsPartViewHolder ATCSettingsPartViewHolder, StatusATC status) {
                // Each default set point text comes from StatusATC formatted with this helper's
                // unit.
                ATCSettingsPartViewHolder.statusComfort.setText(status.getDefaultComfortSetpoint(unit));
                ATCSettingsPartViewHolder.statusEco.setText(status.getDefaultEcoSetPoint(unit));
                ATCSettingsPartViewHolder.statusStandby.setText(status.getDefaultStandbySetpoint(unit));
                ATCSettingsPartViewHolder.statusBuildingProtection.setText(status.getDefaultBuildingProtectionSetpoint(unit));

                // The label reads cooling protection only for an explicit COOLING mode; a null or
                // heating mode shows the heating label.
                boolean hasHeatingCoolingStatus = status.heatingCoolingMode != null;
                if (hasHeatingCoolingStatus && status.heatingCoolingMode.equals(HeatingCoolingModeParamEnum.COOLING)) {
                    ATCSettingsPartViewHolder.protectionLabel.setText(R.string.building_protection_cooling_key);
                } else {
                    ATCSettingsPartViewHolder.protectionLabel.setText(R.string.building_protection_heating_key);
                }
            }

            @Override
            protected void handleDefaultStatus(ATCSettingsPartViewHolder ATCSettingsPartViewHolder) {

                // Default rendering shows "--- " followed by the unit in all four set point texts
                // and assumes heating protection.
                ATCSettingsPartViewHolder.statusComfort.setText("--- " + unit);
                ATCSettingsPartViewHolder.statusEco.setText("--- " + unit);
                ATCSettingsPartViewHolder.statusStandby.setText("--- " + unit);
                ATCSettingsPartViewHolder.statusBuildingProtection.setText("--- " + unit);
                ATCSettingsPartViewHolder.protectionLabel.setText(R.string.building_protection_heating_key);
            }
        };
        // The economy text view is the view passed to bind, although the handler writes to all
        // five views in the holder.
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), ATCSettingsPartViewHolder.statusEco, ATCSettingsPartViewHolder);
    }

    /**
     * Inflates the setpoint ViewStub found in main, then renders it with the less and more buttons
     * in that order; the render call receives whether the user holds command rights on the device.
     */
    public void prepareSetpointPart(View main) {
        final View view = ThermostatSetEndpointButtonCommandViewBuilder.inflate((ViewStub) main.findViewById(R.id.setpoint_part));
        ThermostatSetEndpointButtonCommandViewBuilder builder = new ThermostatSetEndpointButtonCommandViewBuilder(this, resources, statusService, resourceService, statusListener, dataObject);
        builder.addCommand(getLessCommand());
        builder.addCommand(getMoreCommand());
        builder.render(view, RightsUtils.hasCommandRight(dataObject));
    }


    /**
     * Main comfort button; clicking it runs the subclass comfortAction.
     */
    public UIButtonCommandConf getComfortCommand() {
        return new UIClickableButtonCommandConf(R.drawable.stateindication_thermostat_b_comfortw, resources.getString(R.string.label_thermostat_action_comfort), new Runnable() {
            @Override
            public void run() {
                comfortAction();
            }
        });
    }

    /**
     * Step buttons carry only an icon and no label, and send the ATC default step command for the
     * device directly through the command service.
     */
    public UIButtonCommandConf getComfortUpCommand() {
        return new UIClickableButtonCommandConf(R.drawable.buttons_b_more, null, new Runnable() {
            @Override
            public void run() {
                CommandATC.defaultComfortStepUp(commandService, BaseIdentifier.parse(dataObject));
            }
        });
    }

    public UIButtonCommandConf getComfortDownCommand() {
        return new UIClickableButtonCommandConf(R.drawable.buttons_b_less, null, new Runnable() {
            @Override
            public void run() {
                CommandATC.defaultComfortStepDown(commandService, BaseIdentifier.parse(dataObject));
            }
        });
    }

    /**
     * Economy mode button; clicking it runs economyAction with the standby label text resource.
     */
    public UIButtonCommandConf getEconomyCommand() {
        return new UIClickableButtonCommandConf(R.drawable.stateindication_thermostat_b_reducew, resources.getString(R.string.label_thermostat_action_standby), new Runnable() {
            @Override
            public void run() {
                economyAction();
            }
        });
    }

    /**
     * Economy step up, sent as a default eco step through CommandATC.
     */
    public UIButtonCommandConf getEconomyUpCommand() {
        return new UIClickableButtonCommandConf(R.drawable.buttons_b_more, null, new Runnable() {
            @Override
            public void run() {
                CommandATC.defaultEcoStepUp(commandService, BaseIdentifier.parse(dataObject));
            }
        });
    }

    /**
     * Economy step down, sent as a default eco step through CommandATC.
     */
    public UIButtonCommandConf getEconomyDownCommand() {
        return new UIClickableButtonCommandConf(R.drawable.buttons_b_less, null, new Runnable() {
            @Override
            public void run() {
                CommandATC.defaultEcoStepDown(commandService, BaseIdentifier.parse(dataObject));
            }
        });
    }

    /**
     * Standby mode button; clicking it runs standbyAction with the economy label text resource.
     */
    public UIButtonCommandConf getStandbyCommand() {
        return new UIClickableButtonCommandConf(R.drawable.stateindication_thermostat_b_ecow, resources.getString(R.string.label_thermostat_action_economy), new Runnable() {
            @Override
            public void run() {
                standbyAction();
            }
        });
    }

    /**
     * Standby step up, sent as a default standby step through CommandATC.
     */
    public UIButtonCommandConf getStandbyUpCommand() {
        return new UIClickableButtonCommandConf(R.drawable.buttons_b_more, null, new Runnable() {
            @Override
            public void run() {
                CommandATC.defaultStandbyStepUp(commandService, BaseIdentifier.parse(dataObject));
            }
        });
    }

    /**
     * Standby step down, sent as a default standby step through CommandATC.
     */
    public UIButtonCommandConf getStandbyDownCommand() {
        return new UIClickableButtonCommandConf(R.drawable.buttons_b_less, null, new Runnable() {
            @Override
            public void run() {
                CommandATC.defaultStandbyStepDown(commandService, BaseIdentifier.parse(dataObject));
            }
        });
    }

    /**
     * Building protection button whose text and icon follow the live status; the imageId and label
     * arguments are used only when no heating/cooling status is available.
     */
    public UIButtonCommandConf getBuildingProtectionCommand(final int imageId, final int label) {
        return new UIClickableButtonWithStateCommandConf(imageId, resources.getString(label), new Runnable() {
            @Override
            public void run() {
                buildingProtectionAction();
            }
        }, new ButtonStateFromStatus<AbstractStatusThermostat>() {

            @Override
            public String getTextFromStatus(AbstractStatusThermostat status) {
                // For a heating/cooling status, mode HEATING gives the heating label, while
                // COOLING or a null mode gives the cooling label; any other status, or none, gives
                // the caller's label.
                if (status != null && status instanceof StatusHeatingCoolingThermostat) {
                    final HeatingCoolingModeParamEnum mode = ((StatusHeatingCoolingThermostat) status).heatingCoolingMode;
                    return resources.getString(HeatingCoolingModeParamEnum.HEATING.equals(mode) ? R.string.building_protection_heating_key : R.string.building_protection_cooling_key);
                }
                return resources.getString(label);
            }

            @Override
            public int getImageResourceFromStatus(AbstractStatusThermostat status) {
                // Same rule for the icon: HEATING gives the heating protection icon, anything else
                // on a heating/cooling status gives the cooling one, and other statuses give
                // imageId.
                if (status != null && status instanceof StatusHeatingCoolingThermostat) {
                    final HeatingCoolingModeParamEnum mode = ((StatusHeatingCoolingThermostat) status).heatingCoolingMode;
                    return HeatingCoolingModeParamEnum.HEATING.equals(mode) ? R.drawable.stateindication_thermostat_b_buildingprotectionheatingw : R.drawable.stateindication_thermostat_b_buildingprotectioncooling;
                }
                return imageId;
            }

            @Override
            public boolean isEnableFromStatus(AbstractStatusThermostat status) {
                // The building protection button stays enabled whatever the status.
                return true;
            }

            @Override
            public Runnable getCommandFromStatus(AbstractStatusThermostat status) {
                return new Runnable() {
                    @Override
                    public void run() {
                        buildingProtectionAction();
                    }
                };
            }
        }, statusService, statusListener);
    }

    /**
     * Building protection step down, sent through CommandATC with the device identifier.
     */
    public UIButtonCommandConf getBuildingProtectionDownCommand() {
        return new UIClickableButtonCommandConf(R.drawable.buttons_b_less, null, new Runnable() {
            @Override
            public void run() {
                CommandATC.defaultBuildingProtectionStepDown(commandService, BaseIdentifier.parse(dataObject));
            }
        });
    }

    /**
     * Building protection step up, sent through CommandATC with the device identifier.
     */
    public UIButtonCommandConf getBuildingProtectionUpCommand() {
        return new UIClickableButtonCommandConf(R.drawable.buttons_b_more, null, new Runnable() {
            @Override
            public void run() {
                CommandATC.defaultBuildingProtectionStepUp(commandService, BaseIdentifier.parse(dataObject));
            }
        });
    }

    /**
     * One runnable instance serves both the click handler and getCommandFromStatus, so the action
     * stays the same whatever the status.
     */
    public UIButtonCommandConf getLessCommand() {
        final Runnable command = new Runnable() {
            @Override
            public void run() {
                lessAction();
            }
        };
        return new UIClickableButtonWithStateCommandConf(R.drawable.stateindication_thermostat_b_less, null, command, new ButtonStateFromStatus<AbstractStatusThermostat>() {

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
                // Less is disabled while the thermostat reports BUILDING_PROTECTION, so the set
                // point cannot be lowered in that mode.
                return !HVACModeParamEnum.BUILDING_PROTECTION.equals(status.hvacMode);
            }

            @Override
            public Runnable getCommandFromStatus(AbstractStatusThermostat status) {
                return command;
            }
        }, statusService, statusListener);
    }

    /**
     * Mirrors getLessCommand for raising the set point, with the same shared runnable and enable
     * rule.
     */
    public UIButtonCommandConf getMoreCommand() {
        final Runnable command = new Runnable() {
            @Override
            public void run() {
                moreAction();
            }
        };
        return new UIClickableButtonWithStateCommandConf(R.drawable.stateindication_thermostat_b_more, null, command, new ButtonStateFromStatus<AbstractStatusThermostat>() {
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
                // More is disabled in BUILDING_PROTECTION mode for the same reason as less.
                return !HVACModeParamEnum.BUILDING_PROTECTION.equals(status.hvacMode);
            }

            @Override
            public Runnable getCommandFromStatus(AbstractStatusThermostat status) {
                return command;
            }
        }, statusService, statusListener);
    }

    /**
     * True when the set point type metadata contains "ATC" anywhere, for example any value with
     * ATC as a prefix or suffix; a missing value gives false, never null.
     */
    public Boolean isATC() {
        String metaDataValue = dataObject.metadata.get(MetadataEnum.THERMOSTAT_SET_POINT_TEMPERATURE_TYPE.id);
        return metaDataValue != null ? metaDataValue.contains("ATC") : false;
    }

    /**
     * True only when the set point type metadata equals "DoNotAdjust" exactly; case and
     * surrounding text matter.
     */
    public Boolean setPointHidden() {
        String metaDataValue = dataObject.metadata.get(MetadataEnum.THERMOSTAT_SET_POINT_TEMPERATURE_TYPE.id);
        return metaDataValue != null ? metaDataValue.equals("DoNotAdjust") : false;
    }

    /**
     * Requires the INDICATION key and a value that Boolean.parseBoolean accepts, so "TRUE" counts
     * but "1" or "yes" does not.
     */
    private boolean isIndication() {
        return dataObject.metadata.containsKey(MetadataEnum.INDICATION.id) && Boolean.parseBoolean(getMetadataByEnumId(MetadataEnum.INDICATION.id));
    }

    /**
     * Each metadata-to-enum lookup reads the raw string by id and resolves it with the enum's
     * getByName.
     */
    private SetPointModeEnum getSetPointModeEnumFromMetadata() {
        return SetPointModeEnum.getByName(getMetadataByEnumId(MetadataEnum.THERMOSTAT_SET_POINT_TEMPERATURE_TYPE.id));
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
     * Raw metadata lookup by id; it returns null when the key is absent.
     */
    private String getMetadataByEnumId(int id) {
        return dataObject.metadata.get(id);
    }

    /**
     * Holder for the fixed status part: the status icon and the temperature text, both written by
     * handleStatus.
     */
    public static class FixedStatusPartViewHolder {
        public ImageView status;
        public TextView statusText;

    }

    /**
     * Holder for the heating/cooling mode icon written by handleHeatingCoolingMode.
     */
    public static class HeatingCoolingPartViewHolder {
        public ImageView statusImage;

    }

    /**
     * Holder for the pulsing indicator image driven by handleStatusAnimatedImage.
     */
    public static class AnimatedStatusImagePartViewHolder {
        public ImageView animatedStatusImage;
    }

    /**
     * Holder for the ATC settings part: four default set point texts and the building protection
     * label.
     */
    public static class ATCSettingsPartViewHolder {
        public TextView statusComfort;
        public TextView statusEco;
        public TextView statusStandby;
        public TextView statusBuildingProtection;
        public TextView protectionLabel;
    }

    /**
     * The display flag getters expose values fixed in the constructor; they do not change when
     * later statuses arrive.
     */
    public boolean isDisplayHeatingColling() {
        return displayHeatingColling;
    }

    public boolean isDisplayMode() {
        return displayMode;
    }

    public boolean isDisplayState() {
        return displayState;
    }

    public boolean isDisplaySetPoint() {
        return displaySetPoint;
    }

    public boolean isDisplayAnimatedStatus() {
        return displayAnimatedStatus;
    }

}
