/*
 * Builds the dashboard data for a thermostat group: four command buttons, each setting a mode on
 * the group through CommandGroup, plus fixed indication resources. Every button's Runnable uses
 * the inherited commandService and an identifier parsed from the inherited dataObject. getImageId
 * always returns one neutral image, and getNameId always returns null. Neither method reads the
 * status.
 */
package com.welvera.android.domovea.ui.common.dashboard.helper;

import android.content.res.Resources;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.command.proxy.group.CommandGroup;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.services.status.other.StatusGroup;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonCommandConf;
import com.welvera.android.domovea.ui.common.support.tools.image.InAppBitmapWorker;

/**
 * Prepares all necessary data to display a thermostat group in the dashboard.
 */
public class DashboardThermostatGroupHelper extends DashboardGroupHelper
{

    /**
     * The constructor only forwards its arguments; unlike the shutter helper, it keeps no list of
     * member devices.
     */
    public DashboardThermostatGroupHelper(final DataObject dataObject,
            final CommandService commandService,
            final StatusService statusService,
            final StatusSubsetListenerImpl statusListener,
            final InAppBitmapWorker imageWorker, final Resources resources)
    {
        super(dataObject, commandService, statusService, statusListener, imageWorker, resources);
    }

    /**
     * Get the "switch comfort mode" command definition.
     * 
     * @return a valid {@link UIButtonCommandConf} for the comfort mode command
     */
    public UIButtonCommandConf getComfortModeCommand()
    {
        // The drawable and label given here are what the button shows; the Runnable decides which
        // command is sent.
        return new UIClickableButtonCommandConf(
                R.drawable.stateindication_thermostat_b_comfortw,
                resources.getString(R.string.label_thermostat_action_comfort),
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The identifier is parsed on each click, so the command targets whatever
                        // dataObject identifies at that moment.
                        CommandGroup.setAllThermostatComfortMode(commandService,
                                BaseIdentifier.parse(dataObject));
                    }
                });
    }

    /**
     * Get the "switch economy mode" command definition.
     * 
     * @return a valid {@link UIButtonCommandConf} for the economy mode command
     */
    public UIButtonCommandConf getEconomyModeCommand()
    {
        // Button wired to CommandGroup.setAllThermostatEconomyMode. Its icon and label resources
        // are the ones passed on the next two lines.
        return new UIClickableButtonCommandConf(
                R.drawable.stateindication_thermostat_b_reducew,
                resources.getString(R.string.label_thermostat_action_standby),
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The group-wide economy mode call receives the same group identifier as
                        // the other thermostat commands.
                        CommandGroup.setAllThermostatEconomyMode(commandService,
                                BaseIdentifier.parse(dataObject));
                    }
                });
    }

    /**
     * Get the "switch standby mode" command definition.
     * 
     * @return a valid {@link UIButtonCommandConf} for the standby mode command
     */
    public UIButtonCommandConf getStandbyModeCommand()
    {
        // Button wired to CommandGroup.setAllThermostatStandbyMode. Its icon and label resources
        // are the ones passed on the next lines.
        return new UIClickableButtonCommandConf(
                R.drawable.stateindication_thermostat_b_ecow,
                resources
                        .getString(R.string.label_thermostat_action_economy),
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        CommandGroup.setAllThermostatStandbyMode(commandService,
                                BaseIdentifier.parse(dataObject));
                    }
                });
    }
    
    /**
     * Get the "switch building protection mode" command definition.
     * 
     * @return a valid {@link UIButtonCommandConf} for the building protection mode command
     */
    public UIButtonCommandConf getBuildingProtectionModeCommand()
    {
        // Button for building protection mode; its label comes from a string resource outside the
        // label_thermostat_action family used above.
        return new UIClickableButtonCommandConf(
                R.drawable.stateindication_thermostat_b_buildingprotectionheatingw,
                resources
                        .getString(R.string.building_protection_heating_key),
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The group command is sent with the group identifier parsed at click
                        // time, like the other three buttons.
                        CommandGroup.setAllThermostatBuildingProtectionMode(commandService,
                                BaseIdentifier.parse(dataObject));
                    }
                });
    }

    @Override
    protected Integer getImageId(final StatusGroup status)
    {
        // The status is ignored, so the same image is returned for null or any state.
        return R.drawable.stateindication_thermostat_state_thermostatneutral;
    }

    /**
     * The status is not read here either, so a null status is accepted.
     */
    @Override
    protected Integer getNameId(final StatusGroup status)
    {
        // No description expected in the indication part
        return null;
    }
}
