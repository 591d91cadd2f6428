/*
 * Shows the detail view of one device, passed in as a parcelable DataObject argument. newInstance
 * stores that object in the arguments. Once the manager is ready, onManagerReady gets the business
 * services and registers a status listener for this device and a history listener. It then asks a
 * ViewBuilderFactoryImpl for a ModelViewBuilder, which builds the detail UI into the layout's
 * ViewStub. setCloseDetailRunnable must be called before onManagerReady runs, because the builder
 * gets whatever value the field holds at that moment. On restart, only builders that support
 * delayed building are asked to rebuild their UI.
 */
package com.welvera.android.domovea.ui.smartphone.devices;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.bo.Group;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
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
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ModelViewBuilder;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderFactory;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.SecurityNotificationsWorker;
import com.welvera.android.domovea.ui.common.support.fragment.SecurityNotificationListenerDomoveaFragment;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.ViewBuilderFactoryImpl;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.abstr.DelayedBuiltViewBuilder;

import java.util.List;

public class DeviceDetailFragment extends SecurityNotificationListenerDomoveaFragment {
    /**
     * Built in onManagerReady for the current device and null until then; the instanceof check in
     * onRestartAndManagerReady is false for null, so a restart before that point does nothing.
     */
    private ModelViewBuilder dataObjectViewBuilder;
    /**
     * Action passed to the detail view for closing it; DevicesActivity sets one that calls
     * onBackPressed. If it is never set, prepareDetailView receives null.
     */
    private Runnable closeDetailRunnable;

    /**
     * The "DataObject" key must match the one onManagerReady reads, because onManagerReady throws
     * IllegalStateException when that key is missing.
     */
    public static DeviceDetailFragment newInstance(DataObject dataObject) {
        DeviceDetailFragment fragment = new DeviceDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable("DataObject", dataObject);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_devices_devicedetailfragment, null);
    }


    @Override
    protected void onManagerReady() {
        // The view is built here rather than in onCreateView, because every step below needs the
        // manager's services; onCreateView only inflates the container layout that holds the stub.
        Bundle b = getArguments();

        if (b != null && b.containsKey("DataObject")) {

            DataObject dataObject = b.getParcelable("DataObject");
            CommandService commandService = manager.getBusinessService(CommandService.class);
            StatusService statusService = manager.getBusinessService(StatusService.class);
            ItemsService itemsService = manager.getBusinessService(ItemsService.class);
            NotificationService notificationService = manager.getBusinessService(NotificationService.class);
            // Done before the factory is created, because the returned worker is one of the
            // factory's inputs.
            SecurityNotificationsWorker notifWorker = registerSecurityNotificationWorker(notificationService);
            ConnectionService connectionService = manager.getBusinessService(ConnectionService.class);
            ResourceService resourceService = manager.getBusinessService(ResourceService.class);
            SettingsService settingsService = manager.getBusinessService(SettingsService.class);
            HistoryService historyService = manager.getBusinessService(HistoryService.class);
            EnergyService energyService = manager.getBusinessService(EnergyService.class);
            ServerTimeService serverTimeService = manager.getBusinessService(ServerTimeService.class);

            // The listener is keyed on the identifier parsed from this device, so it follows only
            // that device's status. The same instance is also passed to the factory, so the built
            // views share it.
            StatusSubsetListenerImpl statusListener = new StatusSubsetListenerImpl(BaseIdentifier.parse(dataObject), statusService);
            registerStatusListener(statusListener, statusService);

            // Create a new historySuscriber for the added device
            unregisterHistoryStatusListener();
            // Unregistering the previous listener just above leaves a single history listener for
            // this fragment if onManagerReady runs again.
            HistorySubsetListener historyListener = new HistorySubsetListener();
            registerHistoryStatusListener(historyListener, historyService);

            // These direct parent groups go to createModelViewBuilder together with the device.
            List<Group> directParents = itemsService.getDirectParents(dataObject, true);

            // Every service and worker the detail views may use is injected here;
            // createModelViewBuilder then picks the builder from the device and its parents.
            ViewBuilderFactory viewBuilderFactory = new ViewBuilderFactoryImpl(ctx.getApplicationContext().getResources(), commandService
                    , statusService, resourceService, settingsService, statusListener, null
                    , imageWorker, resourceWorker, cameraWorker, resourceIdByNameResolver, getActivity().getSupportFragmentManager(), itemsService, notifWorker, intentHelper, connectionService, historyService, energyService, serverTimeService, historyListener, asyncTaskCleaner, ctx);
            dataObjectViewBuilder = viewBuilderFactory.createModelViewBuilder(dataObject, directParents);

            // Relies on the layout inflated in onCreateView having a ViewStub with id stub;
            // getView() is only non-null after onCreateView has returned.
            ViewStub viewStub = (ViewStub) getView().findViewById(R.id.stub);

            LayoutInflater layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dataObjectViewBuilder.prepareDetailView(layoutInflater, viewStub, closeDetailRunnable);
        } else {
            throw new IllegalStateException("DeviceDetailFragment need an Intent with a DataObject");
        }
    }

    @Override
    protected void onRestartAndManagerReady() {
        super.onRestartAndManagerReady();
        // Builders that are not DelayedBuiltViewBuilder keep the view built in onManagerReady
        // unchanged.
        if (dataObjectViewBuilder instanceof DelayedBuiltViewBuilder)
            ((DelayedBuiltViewBuilder) dataObjectViewBuilder).rebuildUIIfNeeded();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Must run before the manager becomes ready. DevicesActivity calls it right after committing
     * the add transaction, and commit only schedules that transaction.
     */
    public void setCloseDetailRunnable(Runnable closeDetailRunnable) {
        this.closeDetailRunnable = closeDetailRunnable;
    }
}
