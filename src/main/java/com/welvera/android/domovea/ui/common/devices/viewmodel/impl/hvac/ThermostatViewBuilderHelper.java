/*
 * Adapts the shared thermostat view builder to a plain thermostat. Each action override parses the
 * device identifier from dataObject when invoked and sends the matching CommandThermostat call
 * through commandService. These cover setpoint steps and the comfort, economy, standby and
 * building-protection modes. The building-protection icon is the heating one unless the status is
 * a StatusHeatingCoolingThermostat. Unlike the heating/cooling variant, this class offers no
 * mode-switch buttons.
 */
package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.hvac;

import android.content.res.Resources;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.command.proxy.hvac.CommandThermostat;
import com.welvera.android.domovea.services.command.proxy.hvac.HeatingCoolingModeParamEnum;
import com.welvera.android.domovea.services.resource.ResourceService;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.services.status.hvac.AbstractStatusThermostat;
import com.welvera.android.domovea.services.status.hvac.StatusHeatingCoolingThermostat;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.hvac.abstr.AbstractThermostatViewBuilderHelper;
import com.welvera.android.domovea.ui.common.support.tools.image.InAppBitmapWorker;

public class ThermostatViewBuilderHelper extends
        AbstractThermostatViewBuilderHelper {

    public ThermostatViewBuilderHelper(Device dataObject,
                                       CommandService commandService,
                                       StatusService statusService,
                                       ResourceService resourceService,
                                       StatusSubsetListenerImpl statusListener,
                                       InAppBitmapWorker imageWorker, Resources resources) {
        // All dependencies go unchanged to the abstract builder, which provides the dataObject and
        // commandService fields used below.
        super(dataObject, commandService, statusService, resourceService,
                statusListener, imageWorker, resources);
    }

    /**
     * A StatusHeatingCoolingThermostat passed here still gets the icon matching its mode. Any
     * other status gets the heating icon. A null heatingCoolingMode gets the cooling icon.
     */
    @Override
    protected int findImageIdForBuildingProtection(AbstractStatusThermostat status) {
        int buildingProtectionImageId;

        if (status instanceof StatusHeatingCoolingThermostat) {
            HeatingCoolingModeParamEnum heatingCoolingMode = ((StatusHeatingCoolingThermostat) status).heatingCoolingMode;
            // Calling equals on the constant treats a null mode as non-heating instead of
            // throwing.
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
        // Step down and step up send only the device identifier through CommandThermostat, with no
        // amount.
        CommandThermostat.setPointStepDown(commandService, BaseIdentifier.parse(dataObject));
    }

    @Override
    public void moreAction() {
        CommandThermostat.setPointStepUp(commandService, BaseIdentifier.parse(dataObject));
    }

    @Override
    protected void comfortAction() {
        // Each mode hook sends exactly one mode command for this device, parsing its identifier
        // again on every call.
        CommandThermostat.setComfortMode(commandService, BaseIdentifier.parse(dataObject));
    }

    @Override
    protected void economyAction() {
        CommandThermostat.setEconomyMode(commandService, BaseIdentifier.parse(dataObject));
    }

    @Override
    protected void standbyAction() {
        CommandThermostat.setStandbyMode(commandService, BaseIdentifier.parse(dataObject));
    }

    @Override
    protected void buildingProtectionAction() {
        CommandThermostat.setBuildingProtectionMode(commandService, BaseIdentifier.parse(dataObject));
    }

}
