/*
 * Hosts the main menu screen and wires the menu fragment's navigation entries to Runnables that
 * open the matching screens. Most entries first look up the default group through the settings and
 * items services; onCreate registers the actions only when that group resolves. Once the manager
 * is ready, a background task initialises the history service if needed. Back navigation
 * disconnects from the server, and on a remote connection with several houses the left action bar
 * button overlays a house picker fragment in the menu container. On tablet layouts, search picks
 * other than cameras and groups are redirected to DevicesActivity.
 */
package com.welvera.android.domovea.ui.smartphone.menu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Camera;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.bo.Group;
import com.welvera.android.domovea.bo.Server;
import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.history.HistoryService;
import com.welvera.android.domovea.services.items.ItemsService;
import com.welvera.android.domovea.services.server.ServerService;
import com.welvera.android.domovea.services.settings.SettingsService;
import com.welvera.android.domovea.services.timeprogram.TimeProgramService;
import com.welvera.android.domovea.ui.common.connection.DisconnectFromServerAsyncTask;
import com.welvera.android.domovea.ui.common.support.activity.actionbar.ButtonData;
import com.welvera.android.domovea.ui.common.support.activity.actionbar.ImageButtonData;
import com.welvera.android.domovea.ui.common.support.tools.DataObjectAction;
import com.welvera.android.domovea.ui.common.support.tools.IntentHelper;
import com.welvera.android.domovea.ui.common.support.tools.task.RetryableAsyncTask;
import com.welvera.android.domovea.ui.common.support.tools.task.SelfBindedAsyncTask;
import com.welvera.android.domovea.ui.smartphone.automation.AutomationActivity;
import com.welvera.android.domovea.ui.smartphone.cameras.CameraActivity;
import com.welvera.android.domovea.ui.smartphone.dashboard7.DashboardActivity;
import com.welvera.android.domovea.ui.smartphone.devices.DevicesActivity;
import com.welvera.android.domovea.ui.smartphone.energy.EnergyActivity;
import com.welvera.android.domovea.ui.smartphone.favorites.FavoritesActivity;
import com.welvera.android.domovea.ui.smartphone.favorites.ModifyFavoritesActivity;
import com.welvera.android.domovea.ui.smartphone.security.SecurityActivity;
import com.welvera.android.domovea.ui.smartphone.sequences.SequencesActivity;
import com.welvera.android.domovea.ui.smartphone.settings.SettingsActivity;
import com.welvera.android.domovea.ui.smartphone.status.StatusActivity;
import com.welvera.android.domovea.ui.smartphone.support.activity.DomoveaSmartphoneActionBarActivity;
import com.welvera.android.domovea.utils.list.ListHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This Screen is the start of the main page access
 * the menu fragment
 *
 */
public class MenuActivity extends DomoveaSmartphoneActionBarActivity implements DataObjectAction.DataObjectActionInterceptor {

    private static final String TAG = MenuActivity.class.getSimpleName();

    /**
     * Created once with the activity. It is executed from onManagerReady only while the history
     * service is not initialised, and cleaned in onDestroy. The retryable wrapper builds each
     * actual LoadEnergyAsyncTask through instanciateTask.
     */
    RetryableLoadEnergyAsyncTask loadEnergyTask = new RetryableLoadEnergyAsyncTask();

    /**
     * Opens DevicesActivity on the default group. Only NotConnectedException is caught: it is
     * logged and nothing opens, while the IllegalStateException for a null group escapes run, so
     * the screen never starts without its "DataObject" extra.
     */
    private Runnable goToDeviceAction = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent();
            intent.setClass(MenuActivity.this, DevicesActivity.class);
            ItemsService itemsService = manager.getBusinessService(ItemsService.class);
            SettingsService settingsService = manager.getBusinessService(SettingsService.class);
            try {
                // The object stored under the default group id must be a Group, otherwise the cast
                // throws ClassCastException.
                Group rootGroup = (Group) itemsService.getDataObjectById(settingsService.getDefaultGroupId());
                if (rootGroup == null) {
                    throw new IllegalStateException("RootGroup is null. We call DevicesActivity with a null value in DataObject extra");
                }
                intent.putExtra("DataObject", rootGroup);
                startActivity(intent);
            } catch (NotConnectedException e) {
                Log.w(TAG, "NotConnected exception ignored", e);
            }
        }
    };

    private Runnable goToCamerasAction = new Runnable() {
        @Override
        public void run() {
            intentHelper.goToActivity(CameraActivity.class);
        }
    };

    private Runnable goToDashboardAction = new Runnable() {
        @Override
        public void run() {
            // The tabletDevicesActivated boolean resource picks the dashboard7 DashboardActivity;
            // otherwise the one in the dashboard package opens, which needs its fully qualified
            // name because both classes share the simple name.
            boolean isPhablet = getResources().getBoolean(R.bool.tabletDevicesActivated);

            if (isPhablet) {
                intentHelper.goToActivity(DashboardActivity.class);
            } else {
                intentHelper.goToActivity(com.welvera.android.domovea.ui.smartphone.dashboard.DashboardActivity.class);
            }
        }
    };

    private Runnable goToSequencesAction = new Runnable() {
        @Override
        public void run() {
            TimeProgramService timeProgramService = manager.getBusinessService(TimeProgramService.class);
            // When time programs exist the automation screen opens; otherwise the sequences screen
            // opens.
            if (timeProgramService.hasTimePrograms()) {
                intentHelper.goToActivity(AutomationActivity.class);
            } else {
                intentHelper.goToActivity(SequencesActivity.class);
            }
        }
    };

    private Runnable goToHouseStatusAction = new Runnable() {
        @Override
        public void run() {
            intentHelper.goToActivity(StatusActivity.class);
        }
    };

    private Runnable goToFavoritesAction = new Runnable() {
        @Override
        public void run() {
            ItemsService itemService = manager.getBusinessService(ItemsService.class);
            try {
                // An empty favorites list opens the editing screen instead of an empty favorites
                // screen; when not connected nothing opens.
                if (itemService.isFavoriteListEmpty()) {
                    intentHelper.goToActivity(ModifyFavoritesActivity.class);
                } else {
                    intentHelper.goToActivity(FavoritesActivity.class);
                }
            } catch (NotConnectedException e) {
                Log.w(TAG, "NotConnected exception ignored", e);
            }
        }
    };

    private Runnable goToSecurityAction = new Runnable() {
        @Override
        public void run() {
            intentHelper.goToActivity(SecurityActivity.class);
        }
    };


    /**
     * Same lookup as the devices action, but the group goes to EnergyActivity under the "groupkey"
     * extra key rather than "DataObject".
     */
    private Runnable goToEnergyyAction = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent();
            intent.setClass(MenuActivity.this, EnergyActivity.class);
            ItemsService itemsService = manager.getBusinessService(ItemsService.class);
            SettingsService settingsService = manager.getBusinessService(SettingsService.class);
            try {
                Group defaultGroup = (Group) itemsService.getDataObjectById(settingsService.getDefaultGroupId());
                if (defaultGroup == null) {
                    throw new IllegalStateException("DefaultGroup is null. We call DevicesActivity with a null value in DataObject extra");
                }
                intent.putExtra("groupkey", defaultGroup);
                startActivity(intent);
            } catch (NotConnectedException e) {
                Log.w(TAG, "NotConnected exception ignored", e);
            }

        }
    };

    /**
     * Unlike the other group-based actions, this one still navigates when not connected. The
     * default group stays null, energyDevices becomes null and DevicesActivity opens with an empty
     * list titled with the energy string.
     */
    private Runnable goToEnergyDevicesAction = new Runnable() {
        @Override
        public void run() {
            ItemsService itemsService = manager.getBusinessService(ItemsService.class);
            SettingsService settingsService = manager.getBusinessService(SettingsService.class);
            Group defaultGroup = null;

            try {
                defaultGroup = (Group) itemsService.getDataObjectById(settingsService.getDefaultGroupId());
            } catch (NotConnectedException e) {
                Log.e(TAG, "unable to get the default group on dashboard for energy synthesis");
            }

            // Declared final so that the anonymous IntentPutExtra below can capture it.
            final List<? extends DataObject> energyDevices = defaultGroup != null ? itemsService.getEnergyDeviceListForGroup(defaultGroup) : null;

            intentHelper.goToActivity(DevicesActivity.class, new IntentHelper.IntentPutExtra() {
                @Override
                public void putExtra(Intent intent) {
                    // The devices are copied into an ArrayList because putParcelableArrayListExtra
                    // only accepts an ArrayList.
                    intent.putParcelableArrayListExtra("DataObjectList", energyDevices != null ? new ArrayList<DataObject>(energyDevices) : new ArrayList<DataObject>());
                    intent.putExtra("title", getResources().getString(R.string.energy_key));
                }
            });
        }
    };

    /**
     * Looks up the default group so that the fragment's actions are registered only when it
     * exists. When not connected, or when the group is missing, none of the nine actions is set on
     * the fragment.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.smartphone_menu_menuactivity);
        // The fragment is declared in the layout, so it can only be found after setContentView.
        MenuFragment f = (MenuFragment) getSupportFragmentManager().findFragmentById(R.id.menu_fragment);

        ItemsService itemsService = manager.getBusinessService(ItemsService.class);
        SettingsService settingsService = manager.getBusinessService(SettingsService.class);
        Group rootGroup = null;
        try {
            rootGroup = (Group) itemsService.getDataObjectById(settingsService.getDefaultGroupId());
        } catch (NotConnectedException e) {
            Log.w(TAG, "NotConnected exception ignored", e);
        }
        if (rootGroup != null) {
            f.setDashboardAction(goToDashboardAction);
            f.setDeviceAction(goToDeviceAction);
            f.setCameraAction(goToCamerasAction);
            f.setSequencesAction(goToSequencesAction);
            f.setHouseStatusAction(goToHouseStatusAction);
            f.setFavoritesAction(goToFavoritesAction);
            f.setSecurityAction(goToSecurityAction);
            f.setEnergyAction(goToEnergyyAction);
            f.setEnergyDevicesAction(goToEnergyDevicesAction);
        }
    }

    @Override
    protected void onManagerReady() {
        super.onManagerReady();

        // Starts the history initialisation only once the manager can provide business services,
        // and skips it when the service is already initialised.
        HistoryService hs = manager.getBusinessService(HistoryService.class);
        if (!hs.isInitialized()) {
            loadEnergyTask.execute();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleans the energy task after the superclass teardown.
        loadEnergyTask.clean();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A missing extra defaults to false, so ordinary new intents do nothing here; only
        // "reloadConfiguration" set to true triggers the reconnection.
        if (intent.getBooleanExtra("reloadConfiguration", false)) {
            // reconnect, then go back to the home activity
            this.reconnectAsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    // Runs after the reconnection, closing this menu before the home activity is
                    // opened.
                    finish();
                    gotoHomeActivity();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // The superclass handles the back press first; the disconnection task then runs with the
        // application context rather than this activity, which is being left.
        super.onBackPressed();

        // Disconnect from the server when leaving the menu
        DisconnectFromServerAsyncTask disconnectTask = new DisconnectFromServerAsyncTask(getApplicationContext(), manager);
        disconnectTask.execute();
    }

    @Override
    public ButtonData getActionBarLeftButton() {
        // On a remote connection with more than one remote house, the click opens the house picker
        // over the menu; in all other cases it behaves like back, which leaves the menu and
        // disconnects. Example: three remote houses open the picker, while one remote house or a
        // local connection goes back.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isCurrentConnectionLocal()) {
                    final ServerService serverService = manager.getBusinessService(ServerService.class);
                    List<Server> serverList = serverService.getRemoteHouses();
                    if (serverList.size() > 1) {
                        MenuFragment menuFragment = (MenuFragment) getSupportFragmentManager().findFragmentById(R.id.menu_fragment);
                        // Clears the search field and hides any open keyboard before the picker
                        // covers the menu.
                        menuFragment.searchTextView.setText("");

                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        View focusedView = MenuActivity.this.getWindow().getCurrentFocus();
                        if (focusedView != null) {
                            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                        }

                        MenuHousesFragment fragment = MenuHousesFragment.newInstance();
                        // After a successful connection to another house, this menu closes and the
                        // home activity opens.
                        fragment.setConnectionAction(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                                gotoHomeActivity();
                            }
                        });

                        // The picker is added into the same container as the menu fragment without
                        // a back stack entry; its cancel button removes it and re-enables the
                        // action bar that is disabled next.
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        ft.add(R.id.menu_fragment, fragment)
                                .show(fragment)
                                .commit();
                        disableActionBar();
                        // Returns so that the fall-through onBackPressed does not also run and
                        // disconnect.
                        return;
                    }
                }
                onBackPressed();
            }
        };
        return new ButtonData(clickListener, getString(R.string.houses_key), false);
    }

    @Override
    public ImageButtonData getActionBarRightButton() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The right action bar button always opens the settings screen, whatever the
                // connection state.
                intentHelper.goToActivity(SettingsActivity.class);
            }
        };
        return new ImageButtonData(R.drawable.buttons_b_energieparameter, clickListener, getString(R.string.settings_key));
    }

    @Override
    public CharSequence getActionBarTitle() {
        // Returns an empty title so that the action bar shows no text on this screen.
        return "";
    }

    @Override
    protected void onDisponilibityChanged() {
        super.onDisponilibityChanged();
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.menu_fragment);
        // The instanceof check skips the call when the container holds another fragment type or
        // nothing, since instanceof is false for null.
        if (fragment instanceof MenuFragment) {
            ((MenuFragment) fragment).onDisponilibityChanged();
        }
    }

    @Override
    protected void afterNotificationEvent() {
        super.afterNotificationEvent();
        final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.menu_fragment);
        if (fragment instanceof MenuFragment) {
            // The notification callback hands the fragment update to the UI thread; runOnUiThread
            // runs it at once if already there. The fragment is captured final for this Runnable.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((MenuFragment) fragment).onNotificationEvent();
                }
            });
        }
    }

    @Override
    public boolean interceptAction(final DataObject dataObject) {

        // With tablet devices activated, any object that is neither a Camera nor a Group opens in
        // DevicesActivity as a one-element list under the current title. Returning true reports
        // the action as handled; false leaves it to the caller.
        if (isTabletDevicesActivated() && !(dataObject instanceof  Camera) && !(dataObject instanceof Group)) {
            IntentHelper.goToActivity(this, DevicesActivity.class, getTitle(), new IntentHelper.IntentPutExtra() {
                public void putExtra(Intent intent) {
                    intent.putParcelableArrayListExtra("DataObjectList", ListHelper.toArrayList(Collections.singletonList(dataObject)));
                }
            });

            return true;
        }

        return false;
    }

    /**
     * Supplies a new LoadEnergyAsyncTask bound to this activity each time the retryable wrapper
     * needs one.
     */
    private class RetryableLoadEnergyAsyncTask extends RetryableAsyncTask<Void, LoadEnergyAsyncTask> {
        @Override
        protected LoadEnergyAsyncTask instanciateTask(Void... params) {
            return new LoadEnergyAsyncTask(MenuActivity.this);
        }
    }

    /**
     * Runs the history service initialisation off the UI thread; the overridden hooks below only
     * delegate to the superclass.
     */
    private class LoadEnergyAsyncTask extends SelfBindedAsyncTask<Void, Void, Void> {

        private LoadEnergyAsyncTask(Context context) {
            super(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackgroundManaged(Void... voids) throws Throwable {

            HistoryService hs = manager.getBusinessService(HistoryService.class);

            // Any Throwable from checkInit leaves doInBackgroundManaged, which declares throws
            // Throwable.
            hs.checkInit();

            return null;
        }

        @Override
        protected void doPostExecuteWithResult(Void aVoid) {
            super.doPostExecuteWithResult(aVoid);
        }

        @Override
        protected void doPostExecuteWithError(Throwable error) {
            super.doPostExecuteWithError(error);
        }
    }
}
