/*
 * Runs the phone main menu: onCreateView finds the views and applies any button actions the
 * activity already set, and each setter rebinds at once, so actions may be given before or after
 * the view exists. Once the manager is ready, the search field gets its adapter and refreshMenu
 * chooses the visible buttons and fills the house name, the off-line notice and the notification
 * badge. A restart refreshes the menu again, and the activity's availability and notification
 * events redo only the matching part, each behind its own guard.
 */
package com.welvera.android.domovea.ui.smartphone.menu;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Group;
import com.welvera.android.domovea.bo.Server;
import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.connection.ConnectionService;
import com.welvera.android.domovea.services.energy.EnergyService;
import com.welvera.android.domovea.services.items.ItemsService;
import com.welvera.android.domovea.services.notifications.NotificationService;
import com.welvera.android.domovea.services.settings.SettingsService;
import com.welvera.android.domovea.ui.common.support.fragment.BindedDomoveaFragment;
import com.welvera.android.domovea.ui.common.support.tools.DataObjectAction;

/**
 * Phone main menu: one button per screen (dashboard, devices, favorites, sequences, cameras,
 * security, house status, energy, energy devices) and a search field over the house's objects.
 * The activity gives the action of each button; a button without action is disabled. The user's
 * shortcut settings and the house's content choose which buttons are shown.
 */
public class MenuFragment extends BindedDomoveaFragment {

	private static final String TAG = MenuFragment.class.getSimpleName();

	/** Search field; its suggestions are the house objects matching the typed text. */
	public AutoCompleteTextView searchTextView;

	/**
	 * These views are null until onCreateView runs.
	 */
	private TextView houseName;
	private TextView offlineInfo;
	private TextView notificationNumber;
	private Button dashboardButton;
	private Button deviceButton;
	private Button favoritesButton;
	private Button sequencesButton;
	private Button cameraButton;
	private Button securityButton;
	private Button houseStatusButton;
	private Button energyButton;
	private Button energyDevicesButton;

	/**
	 * Given by the activity through the setters; null means the matching button is disabled and
	 * has no listener.
	 */
	private Runnable dashboardAction;
	private Runnable deviceAction;
	private Runnable favoritesAction;
	private Runnable sequencesAction;
	private Runnable cameraAction;
	private Runnable securityAction;
	private Runnable houseStatusAction;
	private Runnable energyAction;
	private Runnable energyDevicesAction;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without attaching; the fragment's container attaches the returned view.
		View v = inflater.inflate(R.layout.smartphone_menu_menufragment, container, false);
		searchTextView = (AutoCompleteTextView) v.findViewById(R.id.menu_search_text);
		houseName = (TextView) v.findViewById(R.id.menu_house_name);
		offlineInfo = (TextView) v.findViewById(R.id.menu_offline_info);
		notificationNumber = (TextView) v.findViewById(R.id.menu_notification_number);
		dashboardButton = (Button) v.findViewById(R.id.menu_dashboard_button);
		deviceButton = (Button) v.findViewById(R.id.menu_devices_button);
		favoritesButton = (Button) v.findViewById(R.id.menu_favorites_button);
		sequencesButton = (Button) v.findViewById(R.id.menu_sequences_button);
		cameraButton = (Button) v.findViewById(R.id.menu_cameras_button);
		securityButton = (Button) v.findViewById(R.id.menu_security_button);
		houseStatusButton = (Button) v.findViewById(R.id.menu_house_status_button);
		energyButton = (Button) v.findViewById(R.id.menu_energy_button);
		energyDevicesButton = (Button) v.findViewById(R.id.menu_energy_devices_button);
		// Applies actions the activity set before the view existed; until now bindActions returned
		// early.
		bindActions();
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The menu and the search need the manager's services, so they are set up in
		// onManagerReady, not in onCreateView.
		doBindManager();
	}

	@Override
	protected void onManagerReady() {
		// The search lists the objects of the default group that the shortcut settings allow; a
		// picked object opens where DataObjectAction sends it (the activity may intercept it).
		SearchAdapter searchAdapter = new SearchAdapter(manager, R.layout.smartphone_menu_search_item,
				new DataObjectAction(getActivity()), searchTextView) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Relies on the superclass row being a TextView, then shows only the object's name
				// in it.
				TextView view = (TextView) super.getView(position, convertView, parent);
				view.setText(getItem(position).objectName);
				return view;
			}
		};
		searchTextView.setAdapter(searchAdapter);
		// The same adapter is the click listener, so a picked suggestion is handled by it.
		searchTextView.setOnItemClickListener(searchAdapter);

		refreshMenu();
	}

	@Override
	protected void onRestartAndManagerReady() {
		// The menu does not track settings or house content between refreshes, so it is rebuilt on
		// each restart.
		refreshMenu();
	}

	/*
	 * Actions given by the activity
	 */

	public void setDashboardAction(Runnable action) {
		// Stores the action, then rebinds all buttons; before onCreateView the rebind does nothing
		// and onCreateView applies it later. The other setters follow the same pattern.
		dashboardAction = action;
		bindActions();
	}

	public void setDeviceAction(Runnable action) {
		deviceAction = action;
		bindActions();
	}

	public void setCameraAction(Runnable action) {
		cameraAction = action;
		bindActions();
	}

	public void setSequencesAction(Runnable action) {
		sequencesAction = action;
		bindActions();
	}

	public void setHouseStatusAction(Runnable action) {
		houseStatusAction = action;
		bindActions();
	}

	public void setFavoritesAction(Runnable action) {
		favoritesAction = action;
		bindActions();
	}

	public void setSecurityAction(Runnable action) {
		securityAction = action;
		bindActions();
	}

	public void setEnergyAction(Runnable action) {
		energyAction = action;
		bindActions();
	}

	public void setEnergyDevicesAction(Runnable action) {
		energyDevicesAction = action;
		bindActions();
	}

	/*
	 * Events forwarded by the activity
	 */

	/**
	 * The house server went on or off line: shows or hides the off-line notice.
	 */
	public void onDisponilibityChanged() {
		// refreshAvailability reads the connection service through the manager, so it waits until
		// the manager is ready.
		if (isManagerReady()) {
			refreshAvailability();
		}
	}

	/**
	 * A notification came or was acknowledged: the dashboard badge shows the new count.
	 */
	public void onNotificationEvent() {
		// Guarded by the connection state rather than by manager readiness, unlike
		// onDisponilibityChanged.
		if (isConnected()) {
			refreshNotificationNumber();
		}
	}

	/*
	 * Private
	 */

	private void bindActions() {
		// All buttons are found together in onCreateView, so this one null check stands for the
		// whole set.
		if (dashboardButton == null) {
			return;
		}
		bindAction(dashboardButton, dashboardAction);
		bindAction(deviceButton, deviceAction);
		bindAction(favoritesButton, favoritesAction);
		bindAction(sequencesButton, sequencesAction);
		bindAction(cameraButton, cameraAction);
		bindAction(securityButton, securityAction);
		bindAction(houseStatusButton, houseStatusAction);
		bindAction(energyButton, energyAction);
		bindAction(energyDevicesButton, energyDevicesAction);
	}

	private static void bindAction(Button button, final Runnable action) {
		// A null action also clears the listener, so replacing an action with null removes the old
		// click handler.
		button.setEnabled(action != null);
		button.setOnClickListener(action == null ? null : new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				action.run();
			}
		});
	}

	/**
	 * Shows the buttons the settings ask for and that the house has content for, the house name,
	 * its availability and the notification count.
	 */
	private void refreshMenu() {
		SettingsService settingsService = manager.getBusinessService(SettingsService.class);
		ItemsService itemsService = manager.getBusinessService(ItemsService.class);
		EnergyService energyService = manager.getBusinessService(EnergyService.class);

		// If NotConnectedException is thrown, the group stays null, which hides both energy
		// buttons below.
		Group defaultGroup = null;
		try {
			defaultGroup = (Group) itemsService.getDataObjectById(settingsService.getDefaultGroupId());
		} catch (NotConnectedException e) {
			Log.w(TAG, "NotConnected exception ignored", e);
		}

		setVisible(dashboardButton, settingsService.showDashboardShortcut());
		setVisible(deviceButton, settingsService.showDevicesShortcut());
		setVisible(favoritesButton, settingsService.showFavoritesShortcut());
		setVisible(sequencesButton, settingsService.showAutomationsShortcut());
		// Cameras and security need both the shortcut setting and at least one matching object in
		// the house.
		setVisible(cameraButton, settingsService.showCamerasShortcut() && !itemsService.getCameraList().isEmpty());
		setVisible(securityButton, settingsService.showSecurityShortcut() && !itemsService.getSecurityDeviceList().isEmpty());
		// The house status button ignores the settings and is always shown.
		setVisible(houseStatusButton, true);
		boolean energyMenu = settingsService.showEnergyMenu();
		// Example: energy menu on, group found, server not synthesis compatible: this button is
		// hidden, while the next one still shows if the group has energy devices.
		setVisible(energyButton, energyMenu && defaultGroup != null && energyService.isServerEnergySynthesisCompatible());
		setVisible(energyDevicesButton, energyMenu && defaultGroup != null && !itemsService.getEnergyDeviceListForGroup(defaultGroup).isEmpty());

		refreshAvailability();
		refreshNotificationNumber();
	}

	private void refreshAvailability() {
		Server server = null;
		try {
			server = manager.getBusinessService(ConnectionService.class).getCurrentServer();
		} catch (NotConnectedException e) {
			Log.w(TAG, "NotConnected exception ignored", e);
		}
		// No current server, including when NotConnectedException was caught: the name is blanked
		// and the off-line notice is hidden.
		if (server == null) {
			houseName.setText("");
			offlineInfo.setVisibility(View.GONE);
			return;
		}
		// Name fallback: a non-empty friendlyName, else netbiosName when not null (even if empty),
		// else hostName; for example, friendlyName "" and netbiosName null give hostName.
		houseName.setText(server.friendlyName != null && server.friendlyName.length() > 0 ? server.friendlyName
				: server.netbiosName != null ? server.netbiosName : server.hostName);
		// A local server answers directly; a remote house may be off line behind the portal.
		boolean offline = !server.localServer && !Boolean.TRUE.equals(server.online);
		// online is a Boolean, so null counts as not online: a remote server with online null
		// shows the notice.
		offlineInfo.setVisibility(offline ? View.VISIBLE : View.GONE);
	}

	private void refreshNotificationNumber() {
		// Counts every notification the service returns, and the badge shows that total.
		int count = manager.getBusinessService(NotificationService.class).getNotications().size();
		// Zero hides the badge instead of showing 0.
		if (count > 0) {
			notificationNumber.setText(String.valueOf(count));
			notificationNumber.setVisibility(View.VISIBLE);
		} else {
			notificationNumber.setVisibility(View.GONE);
		}
	}

	private static void setVisible(View view, boolean visible) {
		// GONE, not INVISIBLE, so hidden buttons take no space in the layout.
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
