/*
 * Builds the smartphone dashboard screen out of one clock container, one camera container and six
 * equal tile slots found in the inflated layout. Each refresh calls cleanOldItemViews to empty
 * every container and rewind the slot counter, then prepareItemViews fills them in a fixed order.
 * Each small tile takes the next free slot, so the call order decides each tile's position. Every
 * tile is built by a ComponentViewBuilder from a small model object plus a click Runnable that
 * opens an activity through the inherited intentHelper or dashboardActionHelper. Data such as
 * group, thermostats, cameras and manager is inherited state read at build and click time.
 */
package com.welvera.android.domovea.ui.smartphone.dashboard7;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Camera;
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
import com.welvera.android.domovea.ui.common.multienergy.data.dto.GatheringEnergyTypeEnum;
import com.welvera.android.domovea.ui.common.multienergy.data.dto.MultiEnergySynthesis;
import com.welvera.android.domovea.ui.common.support.tools.IntentHelper;
import com.welvera.android.domovea.ui.common.support.view.DomoTouchListener;
import com.welvera.android.domovea.ui.smartphone.automation.AutomationActivity;
import com.welvera.android.domovea.ui.smartphone.cameras.CameraDetailActivity;
import com.welvera.android.domovea.ui.smartphone.dashboard.helper.DashboardActionHelper;
import com.welvera.android.domovea.ui.smartphone.energy.EnergyActivity;
import com.welvera.android.domovea.ui.smartphone.notifications.NotificationListActivity;
import com.welvera.android.domovea.ui.smartphone.security.SecurityActivity;
import com.welvera.android.domovea.ui.smartphone.sequences.SequencesActivity;
import com.welvera.android.domovea.ui.smartphone.status.StatusActivity;
import com.welvera.android.domovea.utils.list.ListHelper;

import java.util.ArrayList;
import java.util.List;

public class DashboardFragment extends AbstractTabletDashboardFragment {

    private static final String TAG = DashboardFragment.class.getSimpleName();

    /**
     * Index into tiles of the next free slot. Each small-tile method adds to
     * tiles.get(nbSmallElements) and then increments it. At most six small tiles exist per pass
     * (lights, shutters, alarm, thermostats, house statuses, sequences), so it stays within 0..6
     * as long as it is reset between passes.
     */
    private int nbSmallElements = 0;
    private LinearLayout clockPart;
    private LinearLayout cameraPart;
    /**
     * The six slot containers in layout order, tile_one at index 0 through tile_six at index 5;
     * filled in onViewCreated.
     */
    private List<LinearLayout> tiles;
    private int rightMarginSmallComponent;

    public DashboardFragment() {
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.smartphone_dashboard_fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The casts assume the layout from getLayoutResourceId declares these ids as
        // LinearLayouts; any other view type makes the cast throw.
        clockPart = (LinearLayout) view.findViewById(R.id.clock_part);
        cameraPart = (LinearLayout) view.findViewById(R.id.camera_part);
        tiles = new ArrayList<>();
        tiles.add((LinearLayout) view.findViewById(R.id.tile_one));
        tiles.add((LinearLayout) view.findViewById(R.id.tile_two));
        tiles.add((LinearLayout) view.findViewById(R.id.tile_three));
        tiles.add((LinearLayout) view.findViewById(R.id.tile_four));
        tiles.add((LinearLayout) view.findViewById(R.id.tile_five));
        tiles.add((LinearLayout) view.findViewById(R.id.tile_six));

        // The clock view is created once per view creation and reused on every refresh;
        // prepareClockItemView re-adds it after cleanOldItemViews has detached it.
        dashboardClockView = new DashboardClockView(ctx);
        final Resources resources = getResources();
        rightMarginSmallComponent = resources.getDimensionPixelSize(R.dimen.dashboard_small_tile_right_margin);
    }

    /**
     * Must run before each prepareItemViews pass. Resetting the counter keeps slot indexes below
     * six. Removing the clock view from clockPart lets it be added again, since Android refuses to
     * add a view that still has a parent.
     */
    @Override
    protected void cleanOldItemViews() {
        nbSmallElements = 0;
        clockPart.removeAllViews();
        cameraPart.removeAllViews();
        for (LinearLayout tile : tiles) {
            tile.removeAllViews();
        }
    }

    /**
     * Example of how the order maps to slots: with hasLights false, hasShutters true and a
     * non-null globalAlarmControl, shutters land in tile_one and the alarm in tile_two. The
     * notifications step relies on the clock step having run, because it wires listeners on the
     * clock's notification view.
     */
    @Override
    protected void prepareItemViews(ComponentViewBuilder componentViewBuilder) {
        prepareClockItemView();
        prepareLightsItemView(componentViewBuilder);
        prepareShuttersItemView(componentViewBuilder);
        prepareGlobalAlarmControlItemView(componentViewBuilder);
        prepareThermostatsItemView(componentViewBuilder);
        prepareHouseStatusesItemView(componentViewBuilder);
        prepareSequencesItemView(componentViewBuilder);
        prepareNotificationsItemView(componentViewBuilder);
        prepareCamerasItemView(componentViewBuilder);
    }

    /**
     * The clock fills the width with its natural height and the shared bottom spacing. Its
     * notification text and view are stored in the inherited fields so later notification-count
     * updates reach the clock. updateTime shows the current time at once, without waiting for a
     * tick.
     */
    private void prepareClockItemView() {
        LinearLayout.LayoutParams tileParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tileParams.setMargins(0, 0, 0, spaceBetweenItemsPx);
        notificationCountTextView = dashboardClockView.getNotificationTextView();
        notificationView = dashboardClockView.getNotificationView();
        clockPart.addView(dashboardClockView, tileParams);
        dashboardClockView.updateTime();
    }

    /**
     * Added only when an alarm control object is present; otherwise no slot is consumed.
     */
    private void prepareGlobalAlarmControlItemView(ComponentViewBuilder componentViewBuilder) {
        if (globalAlarmControl != null) {
            DashboardGradientItemView tile = new DashboardGradientItemView(ctx);

            DashboardSecurityModel dashboardSecurityModel = new DashboardSecurityModel();
            dashboardSecurityModel.objectName = getString(R.string.cat_security_key);
            dashboardSecurityModel.dataObject = globalAlarmControl;

            LinearLayout.LayoutParams tileParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, smallItemviewHeight);
            tileParams.setMargins(0, 0, 0, spaceBetweenItemsPx);
            tile.setLayoutParams(tileParams);

            // The click Runnable opens SecurityActivity; the builder fills the gradient tile from
            // the model through the system layout inflater.
            DashboardComponentViewBuilder activityStatusComponent = componentViewBuilder.createSecurityComponentViewBuilder(dashboardSecurityModel,
                    new Runnable() {
                        @Override
                        public void run() {
                            intentHelper.goToActivity(SecurityActivity.class);
                        }
                    });

            activityStatusComponent.prepareDashboardComponentView((LayoutInflater) ctx.getSystemService(Service.LAYOUT_INFLATER_SERVICE),
                    tile);
            tiles.get(nbSmallElements).addView(tile);
            nbSmallElements++;
        }
    }

    /**
     * Shown only when the inherited hasLights flag is set; the tile's data object is the current
     * group.
     */
    private void prepareLightsItemView(ComponentViewBuilder componentViewBuilder) {
        if (hasLights) {
            DashboardGradientItemView tile = new DashboardGradientItemView(ctx);
            DashboardGroupModel lightGroupModel = new DashboardGroupModel();
            lightGroupModel.objectName = getString(R.string.group_lights_title_key);
            lightGroupModel.dataObject = group;

            LinearLayout.LayoutParams tileParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, smallItemviewHeight);
            tileParams.setMargins(0, 0, 0, spaceBetweenItemsPx);
            tile.setLayoutParams(tileParams);

            // The Runnable asks the action helper for a Runnable and runs it immediately. Because
            // lights and group are read inside run, the values in effect at click time are used,
            // not those at build time.
            DashboardComponentViewBuilder lightsComponent = componentViewBuilder.createLightComponentViewBuilder(lightGroupModel,
                    new Runnable() {
                        @Override
                        public void run() {
                            dashboardActionHelper.goToLightsAction(lights, group).run();
                        }
                    });
            lightsComponent.prepareDashboardComponentView((LayoutInflater) ctx.getSystemService(Service.LAYOUT_INFLATER_SERVICE),
                    tile);
            tiles.get(nbSmallElements).addView(tile);
            nbSmallElements++;
        }
    }

    /**
     * Same pattern as lights, but the shutters list is also handed to the builder directly, in
     * addition to the group model.
     */
    private void prepareShuttersItemView(ComponentViewBuilder componentViewBuilder) {
        if (hasShutters) {

            DashboardGradientItemView tile = new DashboardGradientItemView(ctx);
            DashboardGroupModel shutterGroupModel = new DashboardGroupModel();
            shutterGroupModel.objectName = getString(R.string.group_shutters_title_key);
            shutterGroupModel.dataObject = group;

            LinearLayout.LayoutParams tileParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, smallItemviewHeight);

            tileParams.setMargins(0, 0, 0, spaceBetweenItemsPx);

            tile.setLayoutParams(tileParams);

            DashboardComponentViewBuilder shuttersComponent = componentViewBuilder.createShutterComponentViewBuilder(shutters,
                    shutterGroupModel,
                    new Runnable() {
                        @Override
                        public void run() {
                            dashboardActionHelper.goToShuttersAction(shutters, group).run();
                        }
                    });
            shuttersComponent.prepareDashboardComponentView((LayoutInflater) ctx.getSystemService(Service.LAYOUT_INFLATER_SERVICE),
                    tile);
            tiles.get(nbSmallElements).addView(tile);

            nbSmallElements++;
        }
    }

    /**
     * Shown only when the thermostats list is non-empty.
     */
    private void prepareThermostatsItemView(ComponentViewBuilder componentViewBuilder) {
        if (thermostats.size() > 0) {
            DashboardGradientItemView tile = new DashboardGradientItemView(ctx);
            DashboardThermostatModel thermostatModel = new DashboardThermostatModel();
            thermostatModel.objectName = getString(R.string.dashboard_uppercase_temperature_key);
            thermostatModel.dataObject = group;
            thermostatModel.thermostats = thermostats;

            LinearLayout.LayoutParams tileParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, smallItemviewHeight);

            tileParams.setMargins(0, 0, 0, spaceBetweenItemsPx);

            tile.setLayoutParams(tileParams);

            // The tile displays thermostats, while its click hands allThermostats to the action
            // helper, so the destination receives the allThermostats list.
            DashboardComponentViewBuilder thermostatsComponent = componentViewBuilder.createThermostatGroupComponentViewBuilder(thermostatModel,
                    new Runnable() {
                        @Override
                        public void run() {
                            dashboardActionHelper.goToThermostatsAction(allThermostats).run();
                        }
                    });
            thermostatsComponent.prepareDashboardComponentView((LayoutInflater) ctx.getSystemService(Service.LAYOUT_INFLATER_SERVICE),
                    tile);
            tiles.get(nbSmallElements).addView(tile);
            nbSmallElements++;
        }
    }

    /**
     * Shown only when houseStatuses is non-empty. The model also carries the identifier of the
     * server currently connected through ConnectionService.
     */
    private void prepareHouseStatusesItemView(ComponentViewBuilder componentViewBuilder) {
        if (houseStatuses.size() > 0) {

            ConnectionService connectionService = manager.getBusinessService(ConnectionService.class);

            DashboardGradientItemView tile = new DashboardGradientItemView(ctx);
            DashboardHomeStatusModel dashboardHomeStatusModel = new DashboardHomeStatusModel();
            dashboardHomeStatusModel.objectName = getString(R.string.dashboard_uppercase_homestatus_key);
            dashboardHomeStatusModel.houseStatuses = houseStatuses;
            dashboardHomeStatusModel.currentServerIdentifier = connectionService.getCurrentServerIdentifier();

            DashboardComponentViewBuilder thermostatsComponent = componentViewBuilder.createHomeStatusComponentViewBuilder(dashboardHomeStatusModel,
                    new Runnable() {
                        @Override
                        public void run() {
                            intentHelper.goToActivity(StatusActivity.class);
                        }
                    });

            thermostatsComponent.prepareDashboardComponentView((LayoutInflater) ctx.getSystemService(Service.LAYOUT_INFLATER_SERVICE),
                    tile);

            // Layout params are applied after the view is prepared here. Every other small tile
            // sets them before preparation; both orders end with the same params on the tile.
            LinearLayout.LayoutParams tileParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, smallItemviewHeight);
            tileParams.setMargins(0, 0, 0, spaceBetweenItemsPx);
            tile.setLayoutParams(tileParams);

            tiles.get(nbSmallElements).addView(tile);
            nbSmallElements++;
        }
    }

    /**
     * Chooses between a time-program tile and a plain sequences tile and places whichever is
     * chosen in one slot.
     */
    private void prepareSequencesItemView(ComponentViewBuilder componentViewBuilder) {
        ItemsService itemsService = manager.getBusinessService(ItemsService.class);
        boolean hasSequences = false;
        try {
            // A NotConnectedException leaves hasSequences false, so while disconnected only time
            // programs can make this tile appear.
            hasSequences = itemsService.hasSequences();
        } catch (NotConnectedException e) {
        }

        TimeProgramService timeProgramService = manager.getBusinessService(TimeProgramService.class);
        boolean hasTimePrograms = timeProgramService.hasTimePrograms();

        if (hasSequences || hasTimePrograms) {
            DashboardGradientItemView tile = new DashboardGradientItemView(ctx);
            // Time programs win when both exist. The automatism builder gets the next programs and
            // is kept in the inherited automatismComponent field. The two-argument overload is
            // used only when sequences exist without time programs.
            if (hasTimePrograms) {
                DashboardAutomatismModel dashboardAutomatismModel = new DashboardAutomatismModel();
                dashboardAutomatismModel.objectName = getString(R.string.sequences_title_key);
                dashboardAutomatismModel.automatismModel = timeProgramService.getNextPrograms();

                automatismComponent =
                        (AutomatismDashBoardComponentViewBuilder) componentViewBuilder.createAutomatismComponentViewBuilder(dashboardAutomatismModel,
                                true,
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        intentHelper.goToActivity(AutomationActivity.class);
                                    }
                                });
                automatismComponent.prepareDashboardComponentView((LayoutInflater) ctx.getSystemService(Service.LAYOUT_INFLATER_SERVICE),
                        tile);
            } else {
                prepareSequencesItemView(componentViewBuilder, tile);

            }

            // This tile is taller than the other small tiles. Example: smallItemviewHeight of 101
            // px gives 101 * 1.6 = 161.6, truncated by the int cast to 161 px.
            LinearLayout.LayoutParams tileParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (smallItemviewHeight * 1.6));
            tileParams.setMargins(0, 0, 0, spaceBetweenItemsPx);
            tile.setLayoutParams(tileParams);

            tiles.get(nbSmallElements).addView(tile);
            nbSmallElements++;
        }
    }

    /**
     * Fills cameraPart with either a camera tile or a combined camera/energy tile, or leaves it
     * empty.
     */
    private void prepareCamerasItemView(ComponentViewBuilder componentViewBuilder) {
        // The builder from the previous pass is told to destroyCamera and dropped, so each pass
        // builds a fresh one.
        if (cameraDashboardComponentViewBuilder != null) {
            cameraDashboardComponentViewBuilder.destroyCamera();
            cameraDashboardComponentViewBuilder = null;
        }

        SettingsService settingsService = manager.getBusinessService(SettingsService.class);

        /* common check */
        boolean isEnergySynthesisEnabled;
        // first, is option activated by user
        EnergyService energyService = manager.getBusinessService(EnergyService.class);
        // The user setting alone is not enough; the server must also report energy-synthesis
        // compatibility.
        boolean userOptionEnabled = settingsService.showMultienergyOnDashboard() && energyService.isServerEnergySynthesisCompatible();
        if (userOptionEnabled) {
            isEnergySynthesisEnabled = true;
        } else {
            isEnergySynthesisEnabled = false;
        }

        /* checks on group */
        boolean hasSomethingIntoDefaultGroup = false;
        Group defaultGroup = null;
        ItemsService itemsService = manager.getBusinessService(ItemsService.class);
        try {
            // The default group is looked up by the id stored in settings. If the lookup fails
            // because there is no connection, the error is logged and defaultGroup stays null,
            // which later disables the energy view.
            defaultGroup = (Group) itemsService.getDataObjectById(settingsService.getDefaultGroupId());
        } catch (NotConnectedException e) {
            Log.e(TAG, "unable to get the default group on dashboard for energy synthesis");
        }
        // True when the default group has at least one measured electric, water or gas device.
        if (defaultGroup != null && (defaultGroup.hasElectricDevicesWithMeasure() || defaultGroup.hasWaterDevicesWithMeasure() || defaultGroup.hasGasDevicesWithMeasure())) {
            hasSomethingIntoDefaultGroup = true;
        }

        // Final decision: the energy view is enabled only if the user option and server
        // compatibility hold, the default group exists, it reports hasEnergy, and it has at least
        // one measured device. Every other combination ends false.
        if (isEnergySynthesisEnabled && defaultGroup != null && defaultGroup.hasEnergy()) {
            if (energyService.isServerEnergySynthesisCompatible() && hasSomethingIntoDefaultGroup) {
                isEnergySynthesisEnabled = true;
            } else {
                isEnergySynthesisEnabled = false;
            }
        } else {
            isEnergySynthesisEnabled = false;
        }

        // Three outcomes: energy off with cameras gives a camera-only tile; energy on gives the
        // combined tile even when cameras is empty; energy off with no cameras adds nothing and
        // leaves the builder null.
        if (!isEnergySynthesisEnabled && cameras.size() > 0) {
            DashboardItemViewImpl cameraTile = new DashboardItemViewImpl(ctx);
            DashboardCameraModel dashboardCameraModel = new DashboardCameraModel();
            dashboardCameraModel.objectName = getString(R.string.cameras_key);
            dashboardCameraModel.cameras = cameras;
            // The click Runnable reads this field when it runs, so getCurrentCamera reports the
            // camera the builder exposes at click time.
            cameraDashboardComponentViewBuilder =
                    (CameraDashboardComponentViewBuilder) componentViewBuilder.createCameraComponentViewBuilder(dashboardCameraModel,
                            new Runnable() {
                                @Override
                                public void run() {
                                    intentHelper.goToActivity(CameraDetailActivity.class,
                                            new IntentHelper.IntentPutExtra() {
                                                @Override
                                                public void putExtra(Intent intent) {
                                                    // The detail screen receives the selected camera
                                                    // under "Camera" and the full list, converted to an
                                                    // ArrayList, under "CameraList".
                                                    intent.putExtra("Camera",
                                                            (Camera) cameraDashboardComponentViewBuilder.getCurrentCamera());
                                                    intent.putParcelableArrayListExtra("CameraList",
                                                            ListHelper.toArrayList(cameras));
                                                }
                                            });
                                }
                            });
            cameraDashboardComponentViewBuilder.prepareDashboardComponentView((LayoutInflater) ctx.getSystemService(Service.LAYOUT_INFLATER_SERVICE),
                    cameraTile);
            LinearLayout.LayoutParams tileParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, camerasItemviewHeight);
            tileParams.setMargins(0, 0, 0, spaceBetweenItemsPx);
            cameraTile.setLayoutParams(tileParams);

            cameraPart.addView(cameraTile);
        } else if (isEnergySynthesisEnabled) {
            DashboardItemViewImpl cameraEnergyTile = new DashboardItemViewImpl(ctx);
            DashboardCameraEnergyModel dashboardCameraEnergyModel = new DashboardCameraEnergyModel();
            // The combined model starts from an empty synthesis of the USAGES gathering type,
            // together with the default group and a camera sub-model holding the same camera list.
            dashboardCameraEnergyModel.multiEnergySynthesis = MultiEnergySynthesis.getEmptyInstance(GatheringEnergyTypeEnum.USAGES);
            dashboardCameraEnergyModel.defaultGroup = defaultGroup;
            dashboardCameraEnergyModel.cameraModel = new DashboardCameraModel();
            dashboardCameraEnergyModel.cameraModel.objectName = getString(R.string.cameras_key);
            dashboardCameraEnergyModel.cameraModel.cameras = cameras;
            dashboardCameraEnergyModel.objectName = getString(R.string.cameras_key);

            // defaultGroup is reassigned above, so it cannot be captured by the anonymous classes;
            // this final copy is captured instead.
            final Group finalDefaultGroup = defaultGroup;
            cameraDashboardComponentViewBuilder =
                    (CameraDashboardComponentViewBuilder) componentViewBuilder.createCameraEnergyComponentViewBuilder(dashboardCameraEnergyModel,
                            new Runnable() {
                                @Override
                                public void run() {
                                    // The destination depends on which index the combined tile
                                    // shows at click time: energy opens EnergyActivity, anything
                                    // else opens the camera detail screen. The cast assumes the
                                    // field holds a CameraEnergyDashboardComponentViewBuilder,
                                    // which is the object built in this branch.
                                    if (((CameraEnergyDashboardComponentViewBuilder) cameraDashboardComponentViewBuilder).displayedIndexIsEnergy()) {
                                        intentHelper.goToActivity(EnergyActivity.class,
                                                new IntentHelper.IntentPutExtra() {
                                                    @Override
                                                    public void putExtra(Intent intent) {
                                                        MultiEnergySynthesis.EnergyTypeEnum currentEnergyType = ((CameraEnergyDashboardComponentViewBuilder) cameraDashboardComponentViewBuilder).getSelectedEnergyType();
                                                        // When no energy type is selected, the type extra is
                                                        // omitted and only the group is sent under
                                                        // "groupkey".
                                                        if (currentEnergyType != null) {
                                                            intent.putExtra("energytypeintentkey",
                                                                    (Parcelable) currentEnergyType);
                                                        }
                                                        intent.putExtra("groupkey", finalDefaultGroup);
                                                    }
                                                });
                                    } else {
                                        // Same extras as the camera-only tile: the current camera
                                        // and the full camera list.
                                        intentHelper.goToActivity(CameraDetailActivity.class,
                                                new IntentHelper.IntentPutExtra() {
                                                    @Override
                                                    public void putExtra(Intent intent) {
                                                        intent.putExtra("Camera",
                                                                (Camera) cameraDashboardComponentViewBuilder.getCurrentCamera());
                                                        intent.putParcelableArrayListExtra("CameraList",
                                                                ListHelper.toArrayList(cameras));
                                                    }
                                                });
                                    }
                                }
                            });
            cameraDashboardComponentViewBuilder.prepareDashboardComponentView((LayoutInflater) ctx.getSystemService(Service.LAYOUT_INFLATER_SERVICE),
                    cameraEnergyTile);
            LinearLayout.LayoutParams tileParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, camerasItemviewHeight);
            tileParams.setMargins(0, 0, 0, spaceBetweenItemsPx);
            cameraEnergyTile.setLayoutParams(tileParams);

            cameraPart.addView(cameraEnergyTile);
        }
    }

    /**
     * Uses the notification view inside the clock, which prepareClockItemView has already placed,
     * so it adds no tile and consumes no slot.
     */
    private void prepareNotificationsItemView(ComponentViewBuilder componentViewBuilder) {
        //set listener
        dashboardClockView.getNotificationView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap opens the notification list.
                intentHelper.goToActivity(NotificationListActivity.class);
            }
        });
        // A DomoTouchListener built with 0.95f is attached for touch handling on the same view.
        dashboardClockView.getNotificationView().setOnTouchListener(new DomoTouchListener(0.95f));

        // Refreshes the notification display right after wiring, so the count is current on each
        // rebuild.
        updateNotificationsItemView();
    }

    /**
     * Supplies the smartphone DashboardActionHelper, bound to the given activity and manager, to
     * the base class.
     */
    @Override
    protected AbstractDashboardActionHelper getDashboardActionHelperInstance(Activity activity, Manager manager) {
        return new DashboardActionHelper(activity, manager);
    }

    /**
     * Tells the base class which activity to use for sequences on smartphones.
     */
    @Override
    protected Class getSequencesActivityClass() {
        return SequencesActivity.class;
    }
}
