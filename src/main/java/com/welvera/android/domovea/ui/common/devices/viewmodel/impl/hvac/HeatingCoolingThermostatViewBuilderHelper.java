/*
 * Adapts the shared thermostat view builder to a thermostat that can switch between heating and
 * cooling. Each action override parses the device identifier from dataObject when invoked and
 * sends the matching CommandHeatingCoolingThermostat call through commandService. These cover
 * setpoint steps and the comfort, economy, standby and building-protection modes. The class also
 * chooses the building-protection icon from the status's heating/cooling mode. It adds two button
 * configurations that switch the device into heating or cooling mode.
 */
package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.hvac;

import android.content.res.Resources;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.command.proxy.hvac.CommandHeatingCoolingThermostat;
import com.welvera.android.domovea.services.command.proxy.hvac.HeatingCoolingModeParamEnum;
import com.welvera.android.domovea.services.resource.ResourceService;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.services.status.hvac.AbstractStatusThermostat;
import com.welvera.android.domovea.services.status.hvac.StatusHeatingCoolingThermostat;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.hvac.abstr.AbstractThermostatViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonCommandConf;
import com.welvera.android.domovea.ui.common.support.tools.image.InAppBitmapWorker;

public class HeatingCoolingThermostatViewBuilderHelper extends
        AbstractThermostatViewBuilderHelper {

    /**
     * Passes every dependency unchanged to the abstract builder. The dataObject, commandService
     * and resources fields used below come from that builder.
     */
    public HeatingCoolingThermostatViewBuilderHelper(Device dataObject,
                                                     CommandService commandService,
                                                     StatusService statusService,
                                                     ResourceService resourceService,
                                                     StatusSubsetListenerImpl statusListener,
                                                     InAppBitmapWorker imageWorker, Resources resources) {
        super(dataObject, commandService, statusService, resourceService,
                statusListener, imageWorker, resources);
    }

    /**
     * The building protection icon follows the heating/cooling mode. Every mode other than HEATING
     * gets the cooling icon, and so does a null heatingCoolingMode.
     * Status types other than StatusHeatingCoolingThermostat always get the heating icon.
     */
    @Override
    protected int findImageIdForBuildingProtection(AbstractStatusThermostat status) {
        int buildingProtectionImageId;

        if (status instanceof StatusHeatingCoolingThermostat) {
            HeatingCoolingModeParamEnum heatingCoolingMode = ((StatusHeatingCoolingThermostat) status).heatingCoolingMode;
            // Calling equals on the constant keeps a null mode from throwing and sends it to the
            // cooling branch.
            if (HeatingCoolingModeParamEnum.HEATING.equals(heatingCoolingMode)) {
                buildingProtectionImageId = R.drawable.stateindication_thermostat_state_buildingprotectionheating;
            } else {
                buildingProtectionImageId = R.drawable.stateindication_thermostat_state_buildingprotectioncooling;
            }
        } else {
            buildingProtectionImageId = R.drawable.stateindication_thermostat_state_buildingprotectionheating;
        }

        return buildingProtectionImageId;
    }

    @Override
    public void lessAction() {
        // Lowers the setpoint by one step. Only the device identifier is passed, with no step
        // amount.
        CommandHeatingCoolingThermostat.setPointStepDown(commandService, BaseIdentifier.parse(dataObject));
    }

    @Override
    public void moreAction() {
        // Raising counterpart of lessAction, also sent without an explicit amount.
        CommandHeatingCoolingThermostat.setPointStepUp(commandService, BaseIdentifier.parse(dataObject));
    }

    @Override
    protected void comfortAction() {
        // The mode methods are overridden hooks of the abstract builder. Each sends one mode
        // command for this device, parsing its identifier again on every call.
        CommandHeatingCoolingThermostat.setComfortMode(commandService, BaseIdentifier.parse(dataObject));
    }

    @Override
    protected void economyAction() {
        CommandHeatingCoolingThermostat.setEconomyMode(commandService, BaseIdentifier.parse(dataObject));
    }

    @Override
    protected void standbyAction() {
        CommandHeatingCoolingThermostat.setStandbyMode(commandService, BaseIdentifier.parse(dataObject));
    }

    @Override
    protected void buildingProtectionAction() {
        CommandHeatingCoolingThermostat.setBuildingProtectionMode(commandService, BaseIdentifier.parse(dataObject));
    }

    /**
     * Button configuration for switching to heating mode: the heating icon, a localized label, and
     * a Runnable that sends setHeatingMode when clicked. The identifier is parsed at click time,
     * not when the configuration is built.
     */
    public UIButtonCommandConf getHeatingModeCommand() {
        return new UIClickableButtonCommandConf(
                R.drawable.stateindication_thermostat_b_heating,
                resources.getString(R.string.label_heatingCooling_action_modeChaud),
                new Runnable() {

                    @Override
                    public void run() {
                        CommandHeatingCoolingThermostat.setHeatingMode(commandService, BaseIdentifier.parse(dataObject));
                    }

                });
    }

    /**
     * Same as getHeatingModeCommand, but with the cooling icon, its label and setCoolingMode.
     */
    public UIButtonCommandConf getCoolingModeCommand() {
        return new UIClickableButtonCommandConf(
                R.drawable.stateindication_thermostat_b_cooling,
                resources.getString(R.string.label_heatingCooling_action_modeFroid),
                new Runnable() {

                    @Override
                    public void run() {
                        CommandHeatingCoolingThermostat.setCoolingMode(commandService, BaseIdentifier.parse(dataObject));
                    }

                });
    }

}
