/*
 * Shows one device's detail as a full-screen, transparent dialog. newInstance stores the
 * DataObject in the arguments, and onCreateDialog builds an untitled window that fills the screen.
 * onManagerReady fetches the business services, registers status and history listeners scoped to
 * that object, and asks a ViewBuilderFactoryImpl for a ModelViewBuilder that inflates the detail
 * into the layout's ViewStub. The builder is kept in a field so that start, stop, restart and a
 * tap on the surrounding background can be forwarded to it when it implements the matching
 * listener interface.
 */
package com.welvera.android.domovea.ui.tablet.devices;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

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
import com.welvera.android.domovea.ui.common.devices.viewmodel.DetailDialogCloseListener;
import com.welvera.android.domovea.ui.common.devices.viewmodel.FragmentLifeCycleListener;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ModelViewBuilder;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderFactory;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.SecurityNotificationsWorker;
import com.welvera.android.domovea.ui.common.support.fragment.DialogDomoveaFragment;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.ViewBuilderFactoryImpl;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.abstr.DelayedBuiltViewBuilder;

import java.util.List;

public class DeviceDetailFragment extends DialogDomoveaFragment {
	/**
	 * Passed to the builder when the detail view is prepared, and the reference is read at that
	 * moment. It must therefore be set through setCloseDetailRunnable before onManagerReady runs
	 * if it is to reach the view.
	 */
	private Runnable closeDetailRunnable;
	
	/**
	 * Null until onManagerReady runs. The lifecycle methods below check its type before
	 * forwarding, and instanceof is false for null.
	 */
	private ModelViewBuilder dataObjectViewBuilder;
	
	public static DeviceDetailFragment newInstance(DataObject dataObject) {
	    DeviceDetailFragment fragment = new DeviceDetailFragment();
	    
	    Bundle args = new Bundle();
	    // Stored as a Parcelable argument so the framework can recreate the fragment with the same
	    // object. onManagerReady throws when this key is absent.
	    args.putParcelable("DataObject", dataObject);
	    fragment.setArguments(args);
	    
	    return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so no container supplies layout params. The background zone and
		// the stub are looked up inside this view.
		return inflater.inflate(R.layout.common_devices_devicedetailfragment, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Get tap zone : translucent space outside central UI
		final View backgroundView = view.findViewById(R.id.background_view);
		view.findViewById(R.id.background_view)
			.setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				// set action when tapping on blank space sided the View
				if(v == backgroundView) {
					// The dialog is dismissed first, and only then is the builder told that the
					// detail closed.
					dismiss();
					
					if(dataObjectViewBuilder instanceof DetailDialogCloseListener) {
						((DetailDialogCloseListener)dataObjectViewBuilder)
							.onDetailDialogClose();
					}
				}
			}
		});
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// We create the Dialog using our fullscreen layout
		RelativeLayout fullscreenView = new RelativeLayout(getActivity());
		Dialog dialog = new Dialog(getActivity());
		
		// Our Dialog has a regular title, let's remove it
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // We set the fullscreen layout as content view
        dialog.setContentView(fullscreenView);
        
        // A color value of 0 is fully transparent, so the translucent background zone of the
        // inflated layout shows instead of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0)); // remove background
        
        // fill screen
        dialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, 
        		                     WindowManager.LayoutParams.FILL_PARENT);
		
		return dialog;
	}
	
	@Override
	protected void onManagerReady() {
		Bundle b = getArguments();
		
		// Fails fast when the fragment was created without newInstance, since every later step
		// needs the object.
		if(b == null || !b.containsKey("DataObject")) {
			throw new IllegalStateException("DeviceDetailFragment need an Intent with a DataObject");
		}
		
		DataObject dataObject = b.getParcelable("DataObject");
		
		CommandService commandService = manager.getBusinessService(CommandService.class);
		StatusService statusService = manager.getBusinessService(StatusService.class);
		ItemsService itemsService = manager.getBusinessService(ItemsService.class);
		NotificationService notificationService = manager.getBusinessService(NotificationService.class);
		// Registered here so the worker can be handed to the factory below along with the
		// services.
		SecurityNotificationsWorker notifWorker = registerSecurityNotificationWorker(notificationService);
		ConnectionService connectionService = manager.getBusinessService(ConnectionService.class);
		ResourceService resourceService = manager.getBusinessService(ResourceService.class);
		SettingsService settingsService = manager.getBusinessService(SettingsService.class);
		HistoryService historyService = manager.getBusinessService(HistoryService.class);
		EnergyService energyService = manager.getBusinessService(EnergyService.class);
		ServerTimeService serverTimeService = manager.getBusinessService(ServerTimeService.class);
		
		// This listener only follows status changes of this object's identifier. The same instance
		// is passed to the view builders through the factory.
		StatusSubsetListenerImpl statusListener = new StatusSubsetListenerImpl(BaseIdentifier.parse(dataObject), statusService);
		registerStatusListener(statusListener, statusService);
		
		// unregister the global history listener and register
		// a dedicated one for this detail view
		unregisterHistoryStatusListener();
		HistorySubsetListener historyListener = new HistorySubsetListener();
		registerHistoryStatusListener(historyListener, historyService);
		
		// The direct parent groups go to the factory together with the object, so the created
		// builder can use the groups that contain the device.
		List<Group> directParents = itemsService.getDirectParents(dataObject, true);
		
		ViewBuilderFactory viewBuilderFactory = new ViewBuilderFactoryImpl(
				ctx.getApplicationContext().getResources(), 
				commandService, statusService, resourceService, settingsService, 
				statusListener, null, imageWorker, resourceWorker, cameraWorker, 
				resourceIdByNameResolver, getActivity().getSupportFragmentManager(), itemsService, notifWorker,
				intentHelper, connectionService, historyService, energyService, 
				serverTimeService, historyListener, asyncTaskCleaner, ctx);
		
		dataObjectViewBuilder = viewBuilderFactory.createModelViewBuilder(dataObject, directParents);
		
		ViewStub viewStub = (ViewStub) getView().findViewById(R.id.stub);
		LayoutInflater layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// The builder inflates the detail into the stub and returns its root view.
		// closeDetailRunnable is passed with whatever value it holds at this point.
		View view = dataObjectViewBuilder.prepareDetailView(layoutInflater, viewStub, closeDetailRunnable);
		
		// make the detail view clickable so taps on it don't reach the background
		view.setClickable(true);
		
	}
	
	@Override
	protected void onRestartAndManagerReady() {
		super.onRestartAndManagerReady();
		// On restart, only builders of this type are asked to rebuild their UI, and they decide
		// themselves whether that is needed.
		if(dataObjectViewBuilder instanceof DelayedBuiltViewBuilder) {
			DelayedBuiltViewBuilder builder = (DelayedBuiltViewBuilder) dataObjectViewBuilder;
			builder.rebuildUIIfNeeded();
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		if(dataObjectViewBuilder instanceof FragmentLifeCycleListener) {
			FragmentLifeCycleListener fragmentLifeCycleListener = 
					(FragmentLifeCycleListener) dataObjectViewBuilder;
			
			// Forwarded after the base class has stopped, so the builder stops its own work
			// together with the fragment.
			fragmentLifeCycleListener.onFragmentStop();
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// onStart can run before onManagerReady has created the builder.
		if(dataObjectViewBuilder != null) {
			if(dataObjectViewBuilder instanceof FragmentLifeCycleListener) {
				FragmentLifeCycleListener fragmentLifeCycleListener = 
						(FragmentLifeCycleListener) dataObjectViewBuilder;
				
				fragmentLifeCycleListener.onFragmentStart();
			}
			
		}
	}
	
	public void setCloseDetailRunnable(Runnable closeDetailRunnable) {
		this.closeDetailRunnable = closeDetailRunnable;
	}
}
