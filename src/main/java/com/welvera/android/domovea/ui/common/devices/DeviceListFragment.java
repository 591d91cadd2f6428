/*
 * Shows a list of devices in a ListView. The list comes either from a Group, with an optional
 * category filter and order type, or from a ready list of data objects with an optional command
 * group. onCreate checks the arguments and onViewCreated finds the views. refresh runs once the
 * manager is ready: it builds the list, wires the command and others buttons, re-registers the
 * status, resource, history and security notification listeners, then creates one view builder per
 * device and hands them to a DevicesAdapter. A swipe action builder given through
 * setSwipeActionBuilder wraps each swipe action so that, once the action has run, refresh is
 * posted to rebuild the list.
 */
package com.welvera.android.domovea.ui.common.devices;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.bo.Group;
import com.welvera.android.domovea.connector.common.CategoryEnum;
import com.welvera.android.domovea.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.persistence.dao.DeviceOrderType;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.connection.ConnectionService;
import com.welvera.android.domovea.services.energy.EnergyService;
import com.welvera.android.domovea.services.history.HistoryService;
import com.welvera.android.domovea.services.items.ItemsService;
import com.welvera.android.domovea.services.notifications.NotificationService;
import com.welvera.android.domovea.services.resource.ResourceService;
import com.welvera.android.domovea.services.settings.SettingsService;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.services.time.ServerTimeService;
import com.welvera.android.domovea.ui.common.devices.tools.HistorySubsetListener;
import com.welvera.android.domovea.ui.common.devices.tools.ResourceSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ModelViewBuilder;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderFactory;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.SecurityNotificationsWorker;
import com.welvera.android.domovea.ui.common.favorites.SwipeAction;
import com.welvera.android.domovea.ui.common.favorites.SwipeActionBuilder;
import com.welvera.android.domovea.ui.common.support.fragment.SecurityNotificationListenerDomoveaFragment;
import com.welvera.android.domovea.ui.common.support.tools.DataObjectAction;
import com.welvera.android.domovea.ui.common.support.view.CommandButtons;
import com.welvera.android.domovea.ui.smartphone.others.OthersMenuFragment;
import com.welvera.android.domovea.ui.smartphone.support.activity.DomoveaSmartphoneActionBarActivity;
import com.welvera.android.domovea.ui.tablet.devices.DevicesActivity;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.ViewBuilderFactoryImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DeviceListFragment extends SecurityNotificationListenerDomoveaFragment {

    /**
     * These keys are written in onSaveInstanceState and read back at the end of refresh.
     */
    private static final String LIST_STATE_KEY = "listState";

    private static final String SELECTED_ITEM_POSITION = "selectedItemPosition";
    private static final String DELETED_ITEM_POSITION = "deletedItemPosition";

    private ListView dataObjectListView;
    private CommandButtons commandButtons;
    private View emptyView;
    private boolean tabletDevicesActivated;

    private boolean showCommandButtons;

    /**
     * EMPTY means no swipe. DevicesAdapter is told swipe is enabled only when this has been
     * replaced through setSwipeActionBuilder. The replacement only affects the list if it happens
     * before refresh runs.
     */
    private SwipeActionBuilder swipeActionBuilder = SwipeActionBuilder.EMPTY;
    /**
     * Created in onCreate and used to post refresh after a wrapped swipe action has run.
     */
    private Handler handler;

    /**
     * onCreate requires the ShowCommandButtons key. The order type is stored as its ordinal and
     * turned back with DeviceOrderType.values() in refresh, so reordering the enum constants
     * changes how stored arguments are read.
     */
    public static DeviceListFragment newInstance(Group group,
                                                 ArrayList<Integer> categoriesFilter,
                                                 boolean showCommandButtons,
                                                 DeviceOrderType orderType) {
        DeviceListFragment fragment = new DeviceListFragment();

        final Bundle args = new Bundle();
        args.putParcelable("Group", group);
        args.putBoolean("ShowCommandButtons", showCommandButtons);
        args.putIntegerArrayList("categoriesFilter", categoriesFilter);
        args.putInt("OrderType", orderType.ordinal());
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * No Group key is put here, so refresh takes the DataObjectList path. CommandGroup is only
     * added when it is not null, and it is used only for the command button.
     */
    private static DeviceListFragment newInstance(ArrayList<DataObject> list, boolean showCommandButtons, Group group) {
        DeviceListFragment fragment = new DeviceListFragment();

        final Bundle args = new Bundle();
        args.putParcelableArrayList("DataObjectList", list);
        args.putBoolean("ShowCommandButtons", showCommandButtons);
        if (group != null) {
            args.putParcelable("CommandGroup", group);
        }
        fragment.setArguments(args);

        return fragment;
    }

    public static DeviceListFragment newInstance(List<DataObject> list, boolean showCommandButtons, Group commandGroup) {
        // The list is copied into an ArrayList because Bundle.putParcelableArrayList takes an
        // ArrayList.
        return newInstance(new ArrayList<>(list), showCommandButtons, commandGroup);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();

        Bundle b = getArguments();
        // If there are no arguments, or the ShowCommandButtons key is missing, this fails at once
        // with IllegalStateException.
        if (b == null) {
            throw new IllegalStateException("DeviceListFragment no arguments found");
        } else {
            if (!b.containsKey("ShowCommandButtons")) {
                throw new IllegalStateException("DeviceListFragment need an Intent with ShowCommandButtons argument");
            } else {
                showCommandButtons = b.getBoolean("ShowCommandButtons");
            }
            // This resource flag decides whether refresh uses the tablet or the smartphone
            // ViewBuilderFactoryImpl.
            tabletDevicesActivated = this.getResources().getBoolean(R.bool.tabletDevicesActivated);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_devices_devicelistfragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        commandButtons = (CommandButtons) view.findViewById(R.id.command_buttons);
        dataObjectListView = (ListView) view.findViewById(R.id.dataobject_list);
        emptyView = view.findViewById(R.id.empty_list_view);

        // When the buttons are hidden, refresh also skips wiring their actions.
        if (!showCommandButtons) {
            commandButtons.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onManagerReady() {
        // The list is only built here because refresh needs the business services obtained from
        // manager.
        refresh();
    }

    @Override
    protected void onRestartAndManagerReady() {
        // On restart the list is only redrawn, not rebuilt. adapter stays null until refresh has
        // run once.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private static final String TAG = DeviceListFragment.class.getSimpleName();

    private DevicesAdapter adapter;

    /**
     * Rebuilds the whole list from the arguments. It runs again after each wrapped swipe action,
     * which is why every listener is unregistered before its new one is registered.
     */
    private void refresh() {
        final ItemsService itemsService = manager.getBusinessService(ItemsService.class);
        final StatusService statusService = manager.getBusinessService(StatusService.class);
        final CommandService commandService = manager.getBusinessService(CommandService.class);
        final ResourceService resourceService = manager.getBusinessService(ResourceService.class);
        final NotificationService notificationService = manager.getBusinessService(NotificationService.class);
        final ConnectionService connectionService = manager.getBusinessService(ConnectionService.class);
        final SettingsService settingsService = manager.getBusinessService(SettingsService.class);
        final HistoryService historyService = manager.getBusinessService(HistoryService.class);
        final EnergyService energyService = manager.getBusinessService(EnergyService.class);
        final ServerTimeService serverTimeService = manager.getBusinessService(ServerTimeService.class);

        final Bundle b = getArguments();

        // newInstance with a group always puts the categoriesFilter key, possibly with a null
        // list, so a null list counts as no filter.
        boolean hasCategoryFilter = b.containsKey("categoriesFilter") && b.getIntegerArrayList("categoriesFilter") != null;

        List<DataObject> dataObjectList;
        if (b.containsKey("Group")) {
            final Group group = b.getParcelable("Group");

            DeviceOrderType orderType = DeviceOrderType.NONE;
            if (b.containsKey("OrderType")) {
                // A missing value defaults to ordinal 0. An ordinal outside the enum range would
                // throw ArrayIndexOutOfBoundsException.
                orderType = DeviceOrderType.values()[b.getInt("OrderType", 0)];
            }
            // With a filter, the objects come from getAllChildren and are kept by category. The
            // order type and the custom order are not applied on this path.
            if (hasCategoryFilter) {
                ArrayList<Integer> categoriesInt = b.getIntegerArrayList("categoriesFilter");
                final List<DataObject> fullDataObjectList = itemsService.getAllChildren(group);
                dataObjectList = filterDataObjectListByCategory(fullDataObjectList, categoriesInt);
            } else {
                final List<Integer> typeList = new ArrayList<>();
                typeList.add(1);
                typeList.add(4);
                typeList.add(5);
                typeList.add(2);
                // Without a filter, only the group's direct children with the type codes in
                // typeList are fetched, in the requested order.
                dataObjectList = itemsService.getDirectChildren(group, typeList, orderType);

                //custom order of the group, applied when ordering by device
                if (orderType == DeviceOrderType.DEVICE && group.customOrder != null) {
                    // Example: with the list [3, 5, 7] and customOrder "7;x;3", the id 7 goes to
                    // position 0. "x" fails to parse and is logged, so its id stays -1 and it is
                    // skipped. 3 goes to position 1, and the leftover 5 is appended, giving [7, 3,
                    // 5]. Ids that are zero or below, or that match no object in the list, are
                    // skipped.
                    final SparseArray<DataObject> dataObjectSparse = new SparseArray<>(dataObjectList.size());
                    for (final DataObject dataObject : dataObjectList) {
                        dataObjectSparse.put(dataObject.id, dataObject);
                    }
                    final String[] idsArray = group.customOrder.split(";");
                    int position = 0;
                    final List<DataObject> dataObjectsOrderedList = new ArrayList<>(dataObjectList.size());
                    for (final String idStr : idsArray) {
                        int id = -1;
                        try {
                            id = Integer.parseInt(idStr);
                        } catch (Exception e) {
                            Log.w(TAG, "Inconsistent id received : " + idStr, e);
                        }
                        if (id > 0) {
                            final DataObject dataObject = dataObjectSparse.get(id);
                            if (dataObject != null) {
                                // Removing matched objects leaves only the unmatched ones in
                                // dataObjectList, so they can be appended after the ordered part.
                                dataObjectList.remove(dataObject);
                                dataObjectsOrderedList.add(position, dataObject);
                                position++;
                            }
                        }
                    }
                    //other added at the end, not order in the custom order
                    if (!dataObjectList.isEmpty()) {
                        dataObjectsOrderedList.addAll(dataObjectList);
                    }
                    dataObjectList = dataObjectsOrderedList;
                }
            }
        } else {
            if (b.containsKey("DataObjectList")) {
                dataObjectList = b.getParcelableArrayList("DataObjectList");
            } else {
                throw new IllegalStateException("DeviceListFragment need an Intent with a Group or a DataObjectList");
            }
        }
        // A DevicesActivity host is given the final list before the buttons and listeners are set
        // up.
        if (getActivity() instanceof DevicesActivity) {
            ((DevicesActivity) getActivity()).getDeviceListController().onDevicesListLoaded(dataObjectList);
        }
        if (showCommandButtons) {

            if (settingsService.showFavoritesShortcut()) {
                commandButtons.setFavoriteAction(goToFavoritesAction);

            }

            boolean hasGroup = b.containsKey("Group");
            boolean hasCommandGroup = b.containsKey("CommandGroup");

            if (hasGroup || hasCommandGroup) {

                final Group group;
                if (hasGroup) {
                    group = b.getParcelable("Group");
                } else {
                    group = b.getParcelable("CommandGroup");
                }

                final boolean forceHideLightCommand;
                final boolean forceHideShutterCommand;
                final boolean forceHideEnergyCommand;
                // When the list is only a subset of the group (a command group or a category
                // filter), commands for kinds absent from the shown list are hidden. Example: a
                // filter that leaves only shutters forces the light and energy commands hidden.
                if (hasCommandGroup || hasCategoryFilter) {
                    forceHideLightCommand = !DataObject.containsLights(dataObjectList);
                    forceHideShutterCommand = !DataObject.containsShutter(dataObjectList);
                    forceHideEnergyCommand = !DataObject.containsEnergyDevices(dataObjectList);
                } else {
                    forceHideLightCommand = false;
                    forceHideShutterCommand = false;
                    forceHideEnergyCommand = false;
                }

                // The command action is only set when at least one kind is both present in the
                // group and not forced hidden. Otherwise no command action is set.
                if ((group.hasLight() && !forceHideLightCommand) ||
                        (group.hasShutter() && !forceHideShutterCommand)||
                        (group.hasEnergy() && !forceHideEnergyCommand)) {
                    commandButtons.setCommandAction(new Runnable() {
                        @Override
                        public void run() {
                            DevicesCommandFragment newFragment = DevicesCommandFragment.newInstance(group, forceHideLightCommand, forceHideShutterCommand, forceHideEnergyCommand);

                            // The fragment is added over R.id.frameLayout. The cast needs the host
                            // activity to be a DomoveaSmartphoneActionBarActivity.
                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .add(R.id.frameLayout, newFragment)
                                    .show(newFragment)
                                    .commit();
                            ((DomoveaSmartphoneActionBarActivity) getActivity()).disableActionBar();
                        }
                    });
                }
            }

            // Categories are offered only on the Group path. On the list path, group is null here.
            if (settingsService.showFavoritesShortcut() || settingsService.showDevicesShortcut()) {
                commandButtons.setOthersAction(new Runnable() {
                    @Override
                    public void run() {
                        boolean categoriesEnabled = b.containsKey("Group");
                        ArrayList<Integer> categoriesInt = null;
                        if (b.containsKey("categoriesFilter")) {
                            categoriesInt = b.getIntegerArrayList("categoriesFilter");
                        }
                        Group group = b.getParcelable("Group");
                        OthersMenuFragment newFragment = OthersMenuFragment.newInstance(
                                categoriesEnabled, group, categoriesInt);

                        getActivity().getSupportFragmentManager().beginTransaction()
                                .add(R.id.frameLayout, newFragment)
                                .show(newFragment)
                                .commit();
                        ((DomoveaSmartphoneActionBarActivity) getActivity()).disableActionBar();
                    }
                });
            }
        }

        // refresh can run several times, so each previous registration is dropped first to keep a
        // single listener of each kind.
        unregisterSecurityNotificationWorker();
        SecurityNotificationsWorker notifWorker = registerSecurityNotificationWorker(notificationService);

        unregisterStatusListener();
        // The status listener covers every shown object. The resource listener covers only IP and
        // PTZ cameras, through filterForResourceStatusListener.
        StatusSubsetListenerImpl statusListener = new StatusSubsetListenerImpl(filterForStatusListener(dataObjectList),
                statusService);
        registerStatusListener(statusListener, statusService);

        unregisterResourceStatusListener();
        ResourceSubsetListenerImpl resourceListener = new ResourceSubsetListenerImpl(filterForResourceStatusListener(dataObjectList),
                null);
        registerResourceStatusListener(resourceListener, resourceService);


        unregisterHistoryStatusListener();
        HistorySubsetListener historyListener = new HistorySubsetListener();
        registerHistoryStatusListener(historyListener, historyService);

        // Each object's parent groups are looked up in this map when its view builder is created.
        // An object with no entry gets null.
        final Map<DataObject, List<Group>> groupsDataObjectMap = itemsService.getDirectParents(dataObjectList, true);

        final ViewBuilderFactory viewBuilderFactory;
        if (tabletDevicesActivated) {
            viewBuilderFactory = new ViewBuilderFactoryImpl(ctx.getApplicationContext().getResources(), commandService, statusService,
                    resourceService, settingsService, statusListener, resourceListener, imageWorker, resourceWorker, cameraWorker,
                    resourceIdByNameResolver, getActivity().getSupportFragmentManager(), itemsService, notifWorker, intentHelper,
                    connectionService, historyService, energyService, serverTimeService, historyListener, asyncTaskCleaner, ctx);
        } else {
            viewBuilderFactory = new com.welvera.android.domovea.ui.smartphone.devices.viewmodel.ViewBuilderFactoryImpl(ctx.getApplicationContext().getResources(), commandService, statusService, resourceService,
                    settingsService, statusListener, resourceListener, imageWorker, resourceWorker, cameraWorker, resourceIdByNameResolver,
                    getActivity().getSupportFragmentManager(), itemsService, notifWorker, intentHelper, connectionService,
                    historyService, energyService, serverTimeService, historyListener, asyncTaskCleaner, ctx);
        }

        final List<ModelViewBuilder> dataObjectViewModelList = new ArrayList<>(dataObjectList.size());
        final DataObjectAction dataObjectAction = new DataObjectAction(getActivity());
        // One view builder per object, in list order, so adapter positions match the indices of
        // dataObjectList.
        for (final DataObject dataObject : dataObjectList) {
            final SwipeAction swipeAction = swipeActionBuilder.createSwipeAction(dataObject);
            dataObjectViewModelList.add(viewBuilderFactory.createModelViewBuilder(dataObject, groupsDataObjectMap.get(dataObject),
                    dataObjectAction.getRunnable(dataObject), swipeAction));
        }


        // Swipe is enabled by comparing references with EMPTY, so it is enabled exactly when
        // setSwipeActionBuilder has been called.
        adapter = new DevicesAdapter(ctx, dataObjectViewModelList, dataObjectListView, swipeActionBuilder != SwipeActionBuilder.EMPTY);

        dataObjectListView.setAdapter(adapter);
        dataObjectListView.setItemsCanFocus(false);
        dataObjectListView.setEmptyView(emptyView);

        // Restores the scroll state and the selected and swiped positions. Each position defaults
        // to NO_SELECTION when it was not saved.
        if (savedInstanceState != null) {
            final Parcelable listState = savedInstanceState.getParcelable(LIST_STATE_KEY);
            if (listState != null) {
                dataObjectListView.onRestoreInstanceState(listState);
            }
            int selectedItemPosition = savedInstanceState.getInt(SELECTED_ITEM_POSITION, CellSwipeHandler.NO_SELECTION);
            int deletedItemPosition = savedInstanceState.getInt(DELETED_ITEM_POSITION, CellSwipeHandler.NO_SELECTION);
            //swiped position is restored even when swipe is not enabled on this fragment
            adapter.restoreSelectedItemPosition(selectedItemPosition);
            adapter.restoreSwipedItemPosition(deletedItemPosition);
        }

    }

    /**
     * Filter the dataObjectList by the specified categories
     *
     * @return  dataObjectList filtered
     */
    private List<DataObject> filterDataObjectListByCategory(List<DataObject> dataObjectList, ArrayList<Integer> categoriesInt) {
        // An object is kept when the ordinal of its type's category is in categoriesInt. Example:
        // categoriesInt [2] keeps only objects whose category ordinal is 2. An empty filter list
        // gives an empty result.
        List<DataObject> filtredDataObjectList = new ArrayList<>();
        for (DataObject dataObject : dataObjectList) {
            ItemTypeEnum type = ItemTypeEnum.getById(dataObject.objectType);
            CategoryEnum cat = type.category;
            if (categoriesInt.contains(cat.ordinal())) {
                filtredDataObjectList.add(dataObject);
            }
        }
        return filtredDataObjectList;
    }

    /**
     * Filter the dataObjectList for creating list of id used for registering to status manager
     *
     * @return  dto filtred for status listening
     */
    private List<BaseIdentifier> filterForStatusListener(List<DataObject> dataObjectList) {
        // Every object gets one identifier, in list order.
        List<BaseIdentifier> filtredDataObjectList = new ArrayList<BaseIdentifier>(dataObjectList.size());
        for (DataObject dataObject : dataObjectList) {
            filtredDataObjectList.add(BaseIdentifier.parse(dataObject));
        }
        return filtredDataObjectList;
    }

    /**
     * Filter the dataObjectList for creating list of id used for registering
     *
     * @return  dto filtred for resource status listening
     */
    private List<BaseIdentifier> filterForResourceStatusListener(List<DataObject> dataObjectList) {
        // Only objects whose type id is IP_CAMERA or PTZ_CAMERA are kept, so a list without
        // cameras gives an empty list.
        List<BaseIdentifier> filtredDataObjectList = new ArrayList<BaseIdentifier>(dataObjectList.size());
        for (DataObject dataObject : dataObjectList) {
            if (dataObject.objectType == ItemTypeEnum.IP_CAMERA.id || dataObject.objectType == ItemTypeEnum.PTZ_CAMERA.id) {
                filtredDataObjectList.add(BaseIdentifier.parse(dataObject));
            }
        }
        return filtredDataObjectList;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The state can be saved before the views or the adapter exist, hence the null checks.
        if (dataObjectListView != null) {
            outState.putParcelable(LIST_STATE_KEY, dataObjectListView.onSaveInstanceState());
        }
        if (adapter != null) {
            outState.putInt(SELECTED_ITEM_POSITION, adapter.getSelectedItemPosition());
            outState.putInt(DELETED_ITEM_POSITION, adapter.getCurrentSwipedItemPosition());
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Wraps the given builder: each SwipeAction it creates has its action replaced by one that
     * runs the original action and then schedules refresh. The field is read in refresh, so this
     * must be called before the manager is ready for the list to use it.
     */
    public void setSwipeActionBuilder(final SwipeActionBuilder swipeActionBuilder) {
        this.swipeActionBuilder = new SwipeActionBuilder() {
            @Override
            public SwipeAction createSwipeAction(DataObject dataObject) {
                final SwipeAction swipeAction = swipeActionBuilder.createSwipeAction(dataObject);
                swipeAction.action = createRefreshRunnable(swipeAction.action);
                return swipeAction;
            }
        };
    }

    private Runnable createRefreshRunnable(final Runnable swipeActionRunnable) {
        return new Runnable() {
            @Override
            public void run() {
                swipeActionRunnable.run();
                // refresh is posted rather than called directly, so it runs after the current
                // swipe handling returns. It runs on the thread whose looper the handler took in
                // onCreate.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                });
            }
        };
    }
}
