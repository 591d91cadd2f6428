/*
 * Builds the tablet dashboard as two vertical columns of tiles. The first column gets the clock
 * and either a camera tile or a combined camera/energy tile, and the second gets the lights,
 * shutters, thermostat, alarm, house status and sequences tiles. prepareItemViews fixes the order
 * of calls: chooseColumnStructure must run first, because it assigns the firstColumn and
 * secondcolumn references that every prepare method appends to. Each tile gets a model object, a
 * component builder from the given ComponentViewBuilder and a Runnable that opens a detail
 * activity or dialog when the tile is tapped. The notification popup is tracked through a flag
 * that its controller callbacks set and clear.
 */
package com.welvera.android.domovea.ui.tablet.dashboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Camera;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.bo.Group;
import com.welvera.android.domovea.services.Manager;
import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.connection.ConnectionService;
import com.welvera.android.domovea.services.energy.EnergyService;
import com.welvera.android.domovea.services.items.ItemsService;
import com.welvera.android.domovea.services.settings.SettingsService;
import com.welvera.android.domovea.services.timeprogram.TimeProgramService;
import com.welvera.android.domovea.ui.common.dashboard.AbstractTabletDashboardFragment;
import com.welvera.android.domovea.ui.common.dashboard.helper.AbstractDashboardActionHelper;
import com.welvera.android.domovea.ui.common.dashboard.model.DashboardAutomatismModel;
import com.welvera.android.domovea.ui.common.dashboard.model.DashboardCameraEnergyModel;
import com.welvera.android.domovea.ui.common.dashboard.model.DashboardCameraModel;
import com.welvera.android.domovea.ui.common.dashboard.model.DashboardGroupModel;
import com.welvera.android.domovea.ui.common.dashboard.model.DashboardHomeStatusModel;
import com.welvera.android.domovea.ui.common.dashboard.model.DashboardSecurityModel;
import com.welvera.android.domovea.ui.common.dashboard.model.DashboardThermostatModel;
import com.welvera.android.domovea.ui.common.dashboard.view.DashboardClockView;
import com.welvera.android.domovea.ui.common.dashboard.view.DashboardGradientItemView;
import com.welvera.android.domovea.ui.common.dashboard.view.DashboardItemViewImpl;
import com.welvera.android.domovea.ui.common.dashboard.viewBuilder.ComponentViewBuilder;
import com.welvera.android.domovea.ui.common.dashboard.viewmodel.DashboardComponentViewBuilder;
import com.welvera.android.domovea.ui.common.dashboard.viewmodel.impl.automatism.AutomatismDashBoardComponentViewBuilder;
import com.welvera.android.domovea.ui.common.dashboard.viewmodel.impl.camera.CameraDashboardComponentViewBuilder;
import com.welvera.android.domovea.ui.common.dashboard.viewmodel.impl.multienergy.CameraEnergyDashboardComponentViewBuilder;
import com.welvera.android.domovea.ui.common.devices.DomoveaTabletActionBarModalPopupFragmentController;
import com.welvera.android.domovea.ui.common.multienergy.data.dto.GatheringEnergyTypeEnum;
import com.welvera.android.domovea.ui.common.multienergy.data.dto.MultiEnergySynthesis;
import com.welvera.android.domovea.ui.common.support.tools.IntentHelper;
import com.welvera.android.domovea.ui.common.support.view.DomoTouchListener;
import com.welvera.android.domovea.ui.tablet.automation.AutomationActivity;
import com.welvera.android.domovea.ui.tablet.cameras.CameraDetailActivity;
import com.welvera.android.domovea.ui.tablet.dashboard.helper.DashboardActionHelper;
import com.welvera.android.domovea.ui.tablet.energy.EnergyDevicesListActivity;
import com.welvera.android.domovea.ui.tablet.energy.EnergyTabActivity;
import com.welvera.android.domovea.ui.tablet.notifications.NotificationsWrapperFragment;
import com.welvera.android.domovea.ui.tablet.security.SecurityActivity;
import com.welvera.android.domovea.ui.tablet.sequences.SequencesActivity;
import com.welvera.android.domovea.ui.tablet.status.HouseStatusFragment;
import com.welvera.android.domovea.utils.list.ListHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * display of the dashboard for tablets.
 */
public class DashboardFragment extends AbstractTabletDashboardFragment
{
    /**
     * TAG for logs.
     */
    private static final String TAG = DashboardFragment.class.getSimpleName();

    /**
     * layouts associated to the view.
     */
    private LinearLayout twoColumnPanel, columnA, columnB;


    /**
     * The fragment displaying the notifications wrapper fragment.
     */
    protected NotificationsWrapperFragment notificationsWrapperFragment;

    /**
     * Set to true by the popup controller's onPopupShown and back to false by onPopupClosed, both
     * wired in prepareNotificationsItemView. It starts as false, Java's default for a boolean
     * field.
     */
    protected boolean notificationPopupAlive;

    /**
     * Aliases to columnA and columnB, assigned in chooseColumnStructure. They stay null until
     * prepareItemViews runs, so the prepare methods only work after that call.
     */
    private LinearLayout firstColumn, secondcolumn;


    /**
     * Lets callers ask whether the notifications popup opened from the clock tile is still
     * showing, based on the controller callbacks.
     */
    public boolean isNotificationPopupAlive()
    {
        return notificationPopupAlive;
    }


    /**
     * The layout returned here must contain the two_column_panel, dashboard_column_a and
     * dashboard_column_b ids that onViewCreated looks up.
     */
    @Override
    protected int getLayoutResourceId()
    {
        return R.layout.tablet_dashboard_dashboardfragment;
    }


    /**
     * Caches the panel and the two column layouts once the view exists. getView() returns the same
     * root view that is passed in here, so all three lookups search one hierarchy.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        twoColumnPanel = (LinearLayout) view.findViewById(R.id.two_column_panel);
        columnA = (LinearLayout) getView().findViewById(R.id.dashboard_column_a);
        columnB = (LinearLayout) getView().findViewById(R.id.dashboard_column_b);

        // The clock view is built once per view creation rather than on every rebuild.
        // cleanOldItemViews detaches it from columnA, so prepareClockItemView can add it again;
        // Android refuses to add a view that already has a parent.
        this.dashboardClockView = new DashboardClockView(ctx);
    }


    /**
     * Empties both columns, including the reused clock view. This avoids duplicate tiles and lets
     * the clock be re-added without the one-parent restriction failing.
     */
    @Override
    protected void cleanOldItemViews()
    {
        columnA.removeAllViews();
        columnB.removeAllViews();
    }

    /**
     * prepare all items layouts.
     */
    @Override
    protected void prepareItemViews(ComponentViewBuilder componentViewBuilder)
    {
        // addView appends, so this call order is the top-to-bottom order inside each column. The
        // first column holds the clock, then the camera tile. The second column holds lights,
        // shutters, thermostats, alarm, house status and sequences. The notifications step adds no
        // tile; it only wires the clock's notification widget.
        chooseColumnStructure();
        prepareClockItemView();
        prepareLightsItemView(componentViewBuilder);
        prepareShuttersItemView(componentViewBuilder);
        prepareThermostatsItemView(componentViewBuilder);
        prepareGlobalAlarmControlItemView(componentViewBuilder);
        prepareHouseStatusesItemView(componentViewBuilder);
        prepareSequencesItemView(componentViewBuilder);
        prepareCamerasItemView(componentViewBuilder);
        prepareNotificationsItemView(componentViewBuilder);
    }


    /**
     * Always shows the two-column panel and maps the first column to A and the second to B. Every
     * later prepare method relies on these two assignments.
     */
    private void chooseColumnStructure()
    {
        twoColumnPanel.setVisibility(View.VISIBLE);
        firstColumn = columnA;
        secondcolumn = columnB;
    }


    /**
     * prepare the layout of the current date/time item.
     */
    private void prepareClockItemView()
    {
        // Full width with wrapped height, plus a bottom margin of spaceBetweenItemsPx to separate
        // this tile from the next. The other tiles follow the same pattern but use fixed heights.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, spaceBetweenItemsPx);

        // Points the inherited notification widget fields at the widgets inside the clock tile.
        // That way later notification updates act on the clock view that is now on screen.
        notificationCountTextView = dashboardClockView.getNotificationTextView();
        notificationView = dashboardClockView.getNotificationView();

        firstColumn.addView(dashboardClockView, params);

        // Renders the current time right after the clock is added, so it is correct on first
        // display.
        dashboardClockView.updateTime();
    }

    /**
     * prepare the GlobalAlarmControl layout.
     *
     * @param componentViewBuilder componentViewBuilder
     */
    private void prepareGlobalAlarmControlItemView(ComponentViewBuilder componentViewBuilder)
    {
        // The alarm tile is added only when globalAlarmControl is non-null. Otherwise the second
        // column goes straight from thermostats to house status.
        if (globalAlarmControl != null)
        {
            DashboardGradientItemView globalAlarmItem = new DashboardGradientItemView(ctx);
            DashboardSecurityModel div_securityModel = new DashboardSecurityModel();
            div_securityModel.objectName = getString(R.string.cat_security_key);
            div_securityModel.dataObject = globalAlarmControl;

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, smallItemviewHeight);
            params.setMargins(0, 0, 0, spaceBetweenItemsPx);
            globalAlarmItem.setLayoutParams(params);

            // A tap on the tile opens SecurityActivity. The builder fills the already-sized
            // gradient item view, using an inflater fetched from the system service.
            componentViewBuilder.createSecurityComponentViewBuilder(div_securityModel, new Runnable()
            {
                @Override
                public void run()
                {
                    intentHelper.goToActivity(SecurityActivity.class);
                }
            }).prepareDashboardComponentView((LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE), globalAlarmItem);

            secondcolumn.addView(globalAlarmItem);
        }
    }

    /**
     * Shown only when hasLights is set. The model carries the shared group, and the tap action
     * comes from dashboardActionHelper.goToLightsAction with the lights list and that group.
     */
    private void prepareLightsItemView(ComponentViewBuilder componentViewBuilder)
    {
        if (hasLights)
        {
            DashboardGradientItemView lightsItem = new DashboardGradientItemView(ctx);
            DashboardGroupModel dashboard_lightgroupModel = new DashboardGroupModel();
            dashboard_lightgroupModel.objectName = getString(R.string.group_lights_title_key);
            dashboard_lightgroupModel.dataObject = group;

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, smallItemviewHeight);
            params.setMargins(0, 0, 0, spaceBetweenItemsPx);
            lightsItem.setLayoutParams(params);

            DashboardComponentViewBuilder lightComponentViewBuilder = componentViewBuilder.createLightComponentViewBuilder(dashboard_lightgroupModel, dashboardActionHelper.goToLightsAction(lights, group));

            lightComponentViewBuilder
                .prepareDashboardComponentView((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE), lightsItem);

            secondcolumn.addView(lightsItem);
        }
    }

    /**
     * Shown only when hasShutters is set. Unlike the lights tile, the builder also receives the
     * shutters list directly, besides the model and the goToShuttersAction action.
     */
    private void prepareShuttersItemView(ComponentViewBuilder componentViewBuilder)
    {
        if (hasShutters)
        {
            DashboardGradientItemView shuttersItem = new DashboardGradientItemView(ctx);
            DashboardGroupModel dashboard_shuttergroupModel = new DashboardGroupModel();
            dashboard_shuttergroupModel.objectName = getString(R.string.group_shutters_title_key);
            dashboard_shuttergroupModel.dataObject = group;

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, smallItemviewHeight);
            params.setMargins(0, 0, 0, spaceBetweenItemsPx);
            shuttersItem.setLayoutParams(params);

            final DashboardComponentViewBuilder shutterComponentViewBuilder = componentViewBuilder.createShutterComponentViewBuilder(
                    shutters, dashboard_shuttergroupModel, dashboardActionHelper.goToShuttersAction(shutters, group));

            shutterComponentViewBuilder
                .prepareDashboardComponentView((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE),
                    shuttersItem);

            secondcolumn.addView(shuttersItem);
        }
    }

    /**
     * Shown only when the thermostats list is non-empty. The model carries both the group and that
     * list, but the tap action is built from allThermostats, a separate list, so the opened screen
     * can cover more thermostats than the tile displays.
     */
    private void prepareThermostatsItemView(ComponentViewBuilder componentViewBuilder)
    {
        if (thermostats.size() > 0)
        {
            DashboardGradientItemView thermostatsItem = new DashboardGradientItemView(ctx);

            DashboardThermostatModel dashboard_thermostatModel = new DashboardThermostatModel();
            dashboard_thermostatModel.objectName = getString(R.string.dashboard_uppercase_temperature_key);
            dashboard_thermostatModel.dataObject = group;
            dashboard_thermostatModel.thermostats = thermostats;

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, smallItemviewHeight);
            params.setMargins(0, 0, 0, spaceBetweenItemsPx);
            thermostatsItem.setLayoutParams(params);

            DashboardComponentViewBuilder thermostatComponentViewBuilder = componentViewBuilder.createThermostatGroupComponentViewBuilder(dashboard_thermostatModel,
                dashboardActionHelper.goToThermostatsAction(allThermostats));

            thermostatComponentViewBuilder.prepareDashboardComponentView((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE), thermostatsItem);
            secondcolumn.addView(thermostatsItem);
        }
    }

    /**
     * Shown only when there is at least one house status. The model combines the statuses with the
     * current server identifier from ConnectionService. A tap shows HouseStatusFragment as a
     * dialog tagged "houseStatus" on the activity's support fragment manager. Layout params are
     * set after the content is prepared; the result is the same small-height tile as the others.
     */
    private void prepareHouseStatusesItemView(ComponentViewBuilder componentViewBuilder)
    {
        if (houseStatuses.size() > 0)
        {
            final ConnectionService connectionService = manager.getBusinessService(ConnectionService.class);
            DashboardGradientItemView houseStatusItem = new DashboardGradientItemView(ctx);
            DashboardHomeStatusModel dashboardHomeStatusModel = new DashboardHomeStatusModel();
            dashboardHomeStatusModel.objectName = getString(R.string.dashboard_uppercase_homestatus_key);
            dashboardHomeStatusModel.houseStatuses = houseStatuses;
            dashboardHomeStatusModel.currentServerIdentifier = connectionService.getCurrentServerIdentifier();

            DashboardComponentViewBuilder homeStatusComponentViewBuilder = componentViewBuilder.createHomeStatusComponentViewBuilder(dashboardHomeStatusModel, new Runnable()
            {
                @Override
                public void run()
                {
                    HouseStatusFragment
                        .newInstance()
                        .show(getActivity().getSupportFragmentManager(),
                            "houseStatus");
                }
            });
            homeStatusComponentViewBuilder.prepareDashboardComponentView((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE), houseStatusItem);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, smallItemviewHeight);
            params.setMargins(0, 0, 0, spaceBetweenItemsPx);
            houseStatusItem.setLayoutParams(params);
            secondcolumn.addView(houseStatusItem);
        }
    }

    /**
     * Adds one medium-height tile when sequences or time programs exist. Time programs take
     * priority: if there are any, the tile lists the next programs through the automatism builder.
     * Otherwise the inherited two-argument prepareSequencesItemView fills the same item view with
     * sequences.
     */
    private void prepareSequencesItemView(ComponentViewBuilder componentViewBuilder)
    {
        final ItemsService itemsService = this.manager.getBusinessService(ItemsService.class);

        boolean hasSequences = false;
        try
        {
            // If NotConnectedException is thrown, hasSequences stays false. Whether the tile
            // appears then depends only on hasTimePrograms.
            hasSequences = itemsService.hasSequences();
        }
        catch (NotConnectedException e)
        {
            // TODO unable to get the sequences
        }

        final TimeProgramService timeProgramService = this.manager.getBusinessService(TimeProgramService.class);
        boolean hasTimePrograms = timeProgramService.hasTimePrograms();

        if (hasSequences || hasTimePrograms)
        {
            DashboardGradientItemView sequencesItem = new DashboardGradientItemView(ctx);
            if (hasTimePrograms)
            {
                // set up view for info
                DashboardAutomatismModel dashboard_automatismModel = new DashboardAutomatismModel();
                dashboard_automatismModel.objectName = getString(R.string.sequences_title_key);

                // Times getNextPrograms with wall-clock milliseconds and logs the duration at
                // debug level. The result is not used otherwise.
                long startTime = System.currentTimeMillis();
                dashboard_automatismModel.automatismModel = timeProgramService.getNextPrograms();
                long endTime = System.currentTimeMillis();
                long duration = endTime - startTime;

                Log.d(TAG, "TIME INSPECT Automation activity - orderWeekList(): " + duration + " ms");

                // The builder is kept in the inherited automatismComponent field so it stays
                // reachable after this method returns. A tap opens AutomationActivity.
                automatismComponent = (AutomatismDashBoardComponentViewBuilder) componentViewBuilder.createAutomatismComponentViewBuilder(dashboard_automatismModel, false, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        intentHelper.goToActivity(AutomationActivity.class);
                    }
                });
                automatismComponent.prepareDashboardComponentView((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE), sequencesItem);
            }
            else
            {
                this.prepareSequencesItemView(componentViewBuilder, sequencesItem);
            }
            // Uses mediumItemviewHeight, so this tile is taller than the small tiles above it in
            // the second column.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mediumItemviewHeight);
            params.setMargins(0, 0, 0, spaceBetweenItemsPx);
            sequencesItem.setLayoutParams(params);
            secondcolumn.addView(sequencesItem);
        }
    }

    /**
     * First calls destroyCamera on the builder from the previous build and clears the field. A
     * rebuild therefore starts without the old camera builder, and the field is reassigned below
     * only if a tile is created.
     */
    private void prepareCamerasItemView(ComponentViewBuilder componentViewBuilder)
    {
        if (cameraDashboardComponentViewBuilder != null)
        {
            cameraDashboardComponentViewBuilder.destroyCamera();
            cameraDashboardComponentViewBuilder = null;
        }

        SettingsService settingsService = this.manager.getBusinessService(SettingsService.class);
        EnergyService energyService = this.manager.getBusinessService(EnergyService.class);

        // Mirrors the dashboard multi-energy setting. The if/else yields exactly the setting's
        // boolean value.
        boolean showEnergy;
        // Only the dashboard setting is required here; server support is checked below.
        if (settingsService.showMultienergyOnDashboard())
        {
            showEnergy = true;
        }
        else
        {
            showEnergy = false;
        }

        final ItemsService itemsService = this.manager.getBusinessService(ItemsService.class);

        Group defaultGroup = null;
        try
        {
            // Looks up the default group by the id stored in settings. On NotConnectedException,
            // defaultGroup stays null, which forces both hasMeasure and showEnergySynthesis to
            // false. The combined tile is then never chosen, and only a camera tile can appear.
            defaultGroup = (Group) itemsService.getDataObjectById(settingsService.getDefaultGroupId());
        }
        catch (NotConnectedException e)
        {
            Log.e(TAG, "unable to get the default group on dashboard for energy synthesis");
        }

        // True when the default group has electric, water or gas devices with measurements. Any
        // one of the three is enough.
        boolean hasMeasure = false;
        if (defaultGroup != null && (defaultGroup.hasElectricDevicesWithMeasure() || defaultGroup.hasWaterDevicesWithMeasure() || defaultGroup.hasGasDevicesWithMeasure()))
        {
            hasMeasure = true;
        }

        boolean showEnergySynthesis;
        // Server compatibility is checked only here; without it the combined tile falls back to
        // the energy device list.
        if (defaultGroup != null && defaultGroup.hasEnergy() && energyService.isServerEnergySynthesisCompatible() && hasMeasure)
        {
            showEnergySynthesis = true;
        }
        else
        {
            showEnergySynthesis = false;
        }

        // Either a camera-only tile or a combined camera/energy tile goes in the first column.
        // Camera-only needs at least one camera and either the setting off or no metered devices.
        // Combined needs the setting on and metered devices, even with no cameras. Otherwise, with
        // no cameras, no tile is added.
        if ((!showEnergy || !hasMeasure) && cameras.size() > 0)
        {
            // Camera-only example: with the setting on, no metered devices and 2 cameras, the
            // first condition is true and this tile is built. With the setting off and 0 cameras,
            // neither branch matches and the first column holds only the clock.
            DashboardItemViewImpl camerasItem = new DashboardItemViewImpl(ctx);
            DashboardCameraModel div_cameraModel = new DashboardCameraModel();
            div_cameraModel.objectName = getString(R.string.cameras_key);
            div_cameraModel.cameras = cameras;

            // The Runnable reads cameraDashboardComponentViewBuilder when tapped, not when built,
            // so it uses whichever builder the field holds at that moment. It opens
            // CameraDetailActivity with the currently displayed camera under "Camera" and all
            // cameras, copied into an ArrayList, under "CameraList".
            cameraDashboardComponentViewBuilder = (CameraDashboardComponentViewBuilder) componentViewBuilder.createCameraComponentViewBuilder(div_cameraModel, new Runnable()
            {
                @Override
                public void run()
                {
                    intentHelper.goToActivity(CameraDetailActivity.class, new IntentHelper.IntentPutExtra()
                    {
                        @Override
                        public void putExtra(Intent intent)
                        {
                            intent.putExtra("Camera", (Camera) cameraDashboardComponentViewBuilder.getCurrentCamera());
                            intent.putParcelableArrayListExtra("CameraList", ListHelper.toArrayList(cameras));
                        }
                    });

                }
            });

            cameraDashboardComponentViewBuilder.prepareDashboardComponentView(
                (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE), camerasItem);
            // Camera tiles use camerasItemviewHeight rather than the small or medium heights of
            // the second-column tiles.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, camerasItemviewHeight);
            params.setMargins(0, 0, 0, spaceBetweenItemsPx);
            camerasItem.setLayoutParams(params);
            firstColumn.addView(camerasItem);
        }
        else if (showEnergy && hasMeasure)
        {
            // Reached only when the setting is on and hasMeasure is true, and hasMeasure requires
            // a non-null default group, so defaultGroup is never null here. The synthesis starts
            // as an empty USAGES instance, and the camera sub-model is filled even when the
            // cameras list is empty.
            DashboardItemViewImpl cameraEnergyItem = new DashboardItemViewImpl(ctx);
            final DashboardCameraEnergyModel div_cameraEnergyModel = new DashboardCameraEnergyModel();
            div_cameraEnergyModel.multiEnergySynthesis = MultiEnergySynthesis.getEmptyInstance(GatheringEnergyTypeEnum.USAGES);
            div_cameraEnergyModel.defaultGroup = defaultGroup;
            div_cameraEnergyModel.cameraModel = new DashboardCameraModel();
            div_cameraEnergyModel.cameraModel.objectName = getString(R.string.cameras_key);
            div_cameraEnergyModel.cameraModel.cameras = cameras;
            div_cameraEnergyModel.objectName = getString(R.string.cameras_key);

            // Copied into a final local so the anonymous Runnable below can read it.
            final boolean energySynthesisVisible = showEnergySynthesis;

            cameraDashboardComponentViewBuilder = (CameraDashboardComponentViewBuilder) componentViewBuilder
                .createCameraEnergyComponentViewBuilder(
                    div_cameraEnergyModel, new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The tap target depends on the page the tile is showing. On the
                            // energy page, EnergyTabActivity opens if the server supports the
                            // synthesis; otherwise the energy device list opens. On any other
                            // page, the camera detail opens as in the camera-only tile. The cast
                            // holds because the field was just assigned from
                            // createCameraEnergyComponentViewBuilder.
                            if (((CameraEnergyDashboardComponentViewBuilder) cameraDashboardComponentViewBuilder).displayedIndexIsEnergy())
                            {
                                if (energySynthesisVisible)
                                {
                                    intentHelper.goToActivity(EnergyTabActivity.class, new IntentHelper.IntentPutExtra()
                                    {
                                        @Override
                                        public void putExtra(Intent intent)
                                        {
                                            // The selected energy type is added only when
                                            // non-null. Without one, EnergyTabActivity receives no
                                            // "energytypeintentkey" extra.
                                            MultiEnergySynthesis.EnergyTypeEnum energyTypeEnum = ((CameraEnergyDashboardComponentViewBuilder) cameraDashboardComponentViewBuilder).getSelectedEnergyType();
                                            if (energyTypeEnum != null)
                                            {
                                                intent.putExtra("energytypeintentkey", (Parcelable) energyTypeEnum);
                                            }
                                        }
                                    });
                                }
                                else
                                {
                                    // The device list is fetched at tap time, so it reflects the
                                    // group's items when the user taps, not when the tile was
                                    // built. It is passed as an ArrayList of Parcelable with a
                                    // title and hideEnergySynthesis set to true.
                                    final List<Device> energyDevices = itemsService.getEnergyDeviceListForGroup(div_cameraEnergyModel.defaultGroup);
                                    intentHelper.goToActivity(EnergyDevicesListActivity.class, new IntentHelper.IntentPutExtra()
                                    {
                                        @Override
                                        public void putExtra(Intent intent)
                                        {
                                            intent.putParcelableArrayListExtra("DataObjectList", new ArrayList<Parcelable>(energyDevices));
                                            intent.putExtra("title", getResources().getString(R.string.energy_key));
                                            intent.putExtra("hideEnergySynthesis", true);
                                        }
                                    });
                                }
                            }
                            else
                            {
                                intentHelper.goToActivity(CameraDetailActivity.class, new IntentHelper.IntentPutExtra()
                                {
                                    @Override
                                    public void putExtra(Intent intent)
                                    {
                                        intent.putExtra("Camera", (Camera) cameraDashboardComponentViewBuilder.getCurrentCamera());
                                        intent.putParcelableArrayListExtra("CameraList", ListHelper.toArrayList(cameras));
                                    }
                                });
                            }
                        }
                    });
            cameraDashboardComponentViewBuilder.prepareDashboardComponentView(
                (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE), cameraEnergyItem);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, camerasItemviewHeight);
            params.setMargins(0, 0, 0, spaceBetweenItemsPx);
            cameraEnergyItem.setLayoutParams(params);
            firstColumn.addView(cameraEnergyItem);
        }
    }

    /**
     * Adds no tile of its own. It attaches click and touch handling to the clock's notification
     * view, then refreshes that view through updateNotificationsItemView.
     */
    private void prepareNotificationsItemView(ComponentViewBuilder componentViewBuilder)
    {
        // Handle events on notification view
        dashboardClockView.getNotificationView().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Each click creates a new wrapper fragment and stores it in the field, replacing
                // any earlier reference. Its controller keeps notificationPopupAlive in step with
                // the popup being shown or closed.
                notificationsWrapperFragment = NotificationsWrapperFragment.newInstance(false);
                notificationsWrapperFragment.setController(new DomoveaTabletActionBarModalPopupFragmentController()
                {
                    @Override
                    public void onPopupShown()
                    {
                        notificationPopupAlive = true;
                    }


                    @Override
                    public void onPopupClosed()
                    {
                        notificationPopupAlive = false;
                    }
                });
                // Shown with the tag "notificationsPopup" on getFragmentManager(), while the house
                // status dialog uses the activity's support fragment manager.
                notificationsWrapperFragment.show(getFragmentManager(), "notificationsPopup");
            }
        });
        dashboardClockView.getNotificationView().setOnTouchListener(new DomoTouchListener(0.95f));

        updateNotificationsItemView();
    }


    /**
     * Supplies the tablet action helper. dashboardActionHelper's goToLightsAction,
     * goToShuttersAction and goToThermostatsAction in the methods above come from this helper.
     */
    @Override
    protected AbstractDashboardActionHelper getDashboardActionHelperInstance(Activity activity, Manager manager)
    {
        return new DashboardActionHelper(activity, manager);
    }


    /**
     * Returns the tablet SequencesActivity to the inherited code that asks for the sequences
     * screen through this override.
     */
    @Override
    protected Class getSequencesActivityClass()
    {
        return SequencesActivity.class;
    }
}
