package com.welvera.android.domovea.services.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.bo.Profile;
import com.welvera.android.domovea.bo.Server;
import com.welvera.android.domovea.connector.ServerConnector;
import com.welvera.android.domovea.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.persistence.DatabaseManager;
import com.welvera.android.domovea.persistence.dao.ConfigurationApplicationTable;
import com.welvera.android.domovea.persistence.dao.DataObjectTable;
import com.welvera.android.domovea.persistence.dao.DeviceOrderType;
import com.welvera.android.domovea.persistence.dao.ProfilePropertiesTable;
import com.welvera.android.domovea.persistence.dao.ServerTable;
import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.ServicesContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of the current house and of the application. The house's user profiles come from the
 * server at each connection (init) and are stored in the profile_properties table, so they stay
 * known offline; the current profile is the server's profile_id. Without a profile every setting
 * has its default. The application's own settings are the search filter (configuration_application
 * table) and the automatic connection (shared preferences).
 */
public class SettingsServiceImpl implements SettingsService {

	private static final String TAG = SettingsServiceImpl.class.getSimpleName();

	private static final String SETTINGS_PREFS = "SETTINGS_PREFS";
	private static final String AUTOMATIC_CONNECTION = "automaticConnection";
	/** Separator of the identifiers in a list property. */
	private static final String LIST_SEPARATOR = ";";
	private static final int DEFAULT_CAMERA_SWITCH_DELAY_S = 10;

	private final Context context;

	/** Profiles of the house whose database id is profilesServerId, in server order. */
	private List<Profile> profiles = null;
	private Integer profilesServerId = null;

	/** Set by bypassAutomaticConnectionOneTime, withdrawn by cancelAutoconnectBypass only. */
	private volatile boolean automaticConnectionBypassed = false;

	public SettingsServiceImpl(Context context) {
		this.context = context;
		DatabaseManager.initializeInstance(context);
	}

	/**
	 * Reads the current house's profiles from the server and stores them; when the server cannot
	 * give them, the stored ones are kept.
	 */
	@Override
	public void init() throws NotConnectedException {
		Server house = ServicesContext.getInstance().currentHouse;
		ServerConnector connector = ServicesContext.getInstance().currentConnector;
		if (house == null || connector == null) {
			throw new NotConnectedException();
		}
		List<Profile> received = connector.getProfiles(house.serverGUID);
		if (received == null) {
			Log.w(TAG, "Profiles could not be read, the stored ones are used");
			synchronized (this) {
				loadStoredProfiles(house);
			}
			return;
		}

		List<Profile> newProfiles = new ArrayList<Profile>();
		SQLiteDatabase db;
		try {
			db = DatabaseManager.getInstance().openDatabase();
			db.beginTransaction();
			try {
				ProfilePropertiesTable.deleteByServer(db, house.id);
				for (Profile receivedProfile : received) {
					Profile profile = new Profile(receivedProfile.id, receivedProfile.name);
					profile.serverId = house.id;
					if (receivedProfile.properties != null) {
						profile.properties.putAll(receivedProfile.properties);
					}
					if (profile.name != null) {
						profile.properties.put(ProfilePropertyEnum.NAME.id, profile.name);
					}
					ProfilePropertiesTable.save(db, profile);
					newProfiles.add(profile);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
		synchronized (this) {
			profiles = newProfiles;
			profilesServerId = house.id;
			checkCurrentProfile(house);
		}
		Log.i(TAG, newProfiles.size() + " profile(s) loaded");
	}

	@Override
	public synchronized void clear() {
		profiles = null;
		profilesServerId = null;
	}

	/**
	 * The profile chosen for the current house (its first profile until one is chosen), null when
	 * the house has no profile or no house is current.
	 */
	@Override
	public synchronized Profile getCurrentProfile() {
		Server house = ServicesContext.getInstance().currentHouse;
		if (house == null) {
			return null;
		}
		List<Profile> houseProfiles = getProfiles(house);
		if (houseProfiles.isEmpty()) {
			return null;
		}
		Profile current = house.profileId != null ? findProfile(houseProfiles, house.profileId) : null;
		return current != null ? current : houseProfiles.get(0);
	}

	@Override
	public synchronized List<Profile> getAllProfile() {
		Server house = ServicesContext.getInstance().currentHouse;
		if (house == null) {
			return new ArrayList<Profile>();
		}
		return new ArrayList<Profile>(getProfiles(house));
	}

	@Override
	public synchronized Profile getProfile(int id) {
		Server house = ServicesContext.getInstance().currentHouse;
		return house == null ? null : findProfile(getProfiles(house), id);
	}

	/**
	 * Makes the profile of this id the current one of the house and stores the choice; an unknown
	 * id changes nothing.
	 */
	@Override
	public synchronized void chooseCurrentProfile(int idItem) throws NotConnectedException {
		Server house = getCurrentHouse();
		if (findProfile(getProfiles(house), idItem) == null) {
			Log.w(TAG, "Unknown profile " + idItem);
			return;
		}
		house.profileId = idItem;
		saveHouseSettings(house);
	}

	/**
	 * The profile's default temperature sensor when it names one of the house, else the one of
	 * the house (chosen by the user or at configuration load).
	 */
	@Override
	public Integer getDefaultTemperatureSensorId() throws NotConnectedException {
		Server house = getCurrentHouse();
		Integer id = getProfileObjectId(house, ProfilePropertyEnum.DEFAULT_TEMPERATURE_SENSOR, DataObject.TYPE_DEVICE);
		return id != null ? id : house.fkDefaultThermostat;
	}

	/**
	 * The profile's default weather station when it names one of the house, else the one of the
	 * house, else the house's first weather station (null when it has none).
	 */
	@Override
	public Integer getDefaultWeatherStationId() throws NotConnectedException {
		Server house = getCurrentHouse();
		Integer id = getProfileObjectId(house, ProfilePropertyEnum.DEFAULT_WEATHER_STATION, DataObject.TYPE_DEVICE);
		if (id == null) {
			id = house.fkDefaultWeatherStation;
		}
		if (id == null) {
			SQLiteDatabase db;
			try {
				db = DatabaseManager.getInstance().openDatabase();
				List<DataObject> stations = DataObjectTable.getListByTypes(db, house.id, DeviceOrderType.DEVICE, ItemTypeEnum.WEATHER_STATION);
				id = stations.isEmpty() ? null : stations.get(0).id;
			} finally {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return id;
	}

	/**
	 * The profile's default group when it names one of the house, else the one of the house, else
	 * its root group.
	 */
	@Override
	public Integer getDefaultGroupId() throws NotConnectedException {
		Server house = getCurrentHouse();
		Integer id = getProfileObjectId(house, ProfilePropertyEnum.DEFAULT_GROUP, DataObject.TYPE_GROUP);
		if (id == null) {
			id = house.fkDefaultGroup;
		}
		return id != null ? id : house.fkRootGroup;
	}

	@Override
	public void setDefaultTemperatureSensorId(Integer selectedItemId) throws NotConnectedException {
		Server house = getCurrentHouse();
		house.fkDefaultThermostat = selectedItemId;
		saveHouseSettings(house);
	}

	@Override
	public void setDefaultGroupId(Integer selectedItemId) throws NotConnectedException {
		Server house = getCurrentHouse();
		house.fkDefaultGroup = selectedItemId;
		saveHouseSettings(house);
	}

	/**
	 * True when the current house has user profiles.
	 */
	@Override
	public boolean isProfileEnabled() throws NotConnectedException {
		getCurrentHouse();
		return getCurrentProfile() != null;
	}

	@Override
	public boolean isProfileChangeEnabled() {
		return getBooleanProperty(ProfilePropertyEnum.PROFILE_CHANGE_ENABLED, true);
	}

	@Override
	public boolean preventScreenLock() {
		return getBooleanProperty(ProfilePropertyEnum.PREVENT_SCREEN_LOCK, false);
	}

	/**
	 * The user's setting (off until set), unless bypassed once.
	 */
	@Override
	public boolean isAutomaticConnectionEnabled() {
		return !automaticConnectionBypassed && getPreferences().getBoolean(AUTOMATIC_CONNECTION, false);
	}

	@Override
	public void setAutomaticConnectionEnable(boolean checked) {
		getPreferences().edit().putBoolean(AUTOMATIC_CONNECTION, checked).commit();
	}

	@Override
	public boolean showEnergyMenu() {
		return getBooleanProperty(ProfilePropertyEnum.SHOW_ENERGY_MENU, true);
	}

	@Override
	public boolean handleSecurityNotification() {
		return getBooleanProperty(ProfilePropertyEnum.HANDLE_SECURITY_NOTIFICATION, true);
	}

	@Override
	public boolean handleDoorphoneNotification() {
		return getBooleanProperty(ProfilePropertyEnum.HANDLE_DOORPHONE_NOTIFICATION, true);
	}

	@Override
	public boolean handleSequenceNotification() {
		return getBooleanProperty(ProfilePropertyEnum.HANDLE_SEQUENCE_NOTIFICATION, true);
	}

	/**
	 * Server identifiers of the cameras the profile shows on the dashboard; null when the profile
	 * does not choose (all cameras), empty when it shows none.
	 */
	@Override
	public List<String> getDashboardCameraList() {
		return getListProperty(ProfilePropertyEnum.DASHBOARD_CAMERAS);
	}

	/**
	 * online is true when a house is connected and online. serverVersion is the version the house
	 * reported at its selection.
	 */
	@Override
	public AboutInfos getAbout() throws NotConnectedException {
		AboutInfos infos = new AboutInfos();
		try {
			infos.clientVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(TAG, "Package not found", e);
		}
		infos.domoveaPolicy = context.getString(R.string.about_domovea_policy);
		Server house = ServicesContext.getInstance().currentHouse;
		if (house != null) {
			infos.serverVersion = house.webServiceVersion;
			infos.online = ServicesContext.getInstance().currentConnector != null && house.online != null && house.online;
		}
		return infos;
	}

	/**
	 * The saved filter, ALL when none was saved.
	 */
	@Override
	public SearchFilter getCurrentSearchFilter() {
		Integer id;
		SQLiteDatabase db;
		try {
			db = DatabaseManager.getInstance().openDatabase();
			id = ConfigurationApplicationTable.getSearchFilter(db);
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
		SearchFilter filter = id != null ? SearchFilter.getById(id) : null;
		return filter != null ? filter : SearchFilter.ALL;
	}

	@Override
	public void saveSearchFilter(SearchFilter newSearchFilter) {
		SQLiteDatabase db;
		try {
			db = DatabaseManager.getInstance().openDatabase();
			ConfigurationApplicationTable.saveSearchFilter(db, newSearchFilter.id);
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	/**
	 * Server identifiers of the groups opened without the protection code; null when groups are
	 * not protected.
	 */
	@Override
	public List<String> getAuthorizeGroupList() {
		if (!isProtectGroupEnabled()) {
			return null;
		}
		List<String> groups = getListProperty(ProfilePropertyEnum.AUTHORIZED_GROUPS);
		return groups != null ? groups : new ArrayList<String>();
	}

	@Override
	public boolean isProtectSettingsEnabled() {
		return getBooleanProperty(ProfilePropertyEnum.PROTECT_SETTINGS, false);
	}

	@Override
	public boolean isProtectGroupEnabled() {
		return getBooleanProperty(ProfilePropertyEnum.PROTECT_GROUPS, false);
	}

	@Override
	public boolean isConfirmationEnabled() {
		return getBooleanProperty(ProfilePropertyEnum.CONFIRMATION_ENABLED, false);
	}

	@Override
	public boolean isDeviceConfigAllowed() {
		return getBooleanProperty(ProfilePropertyEnum.DEVICE_CONFIG_ALLOWED, true);
	}

	/**
	 * The profile's protection code, null when it has none.
	 */
	@Override
	public String getProtectionPassword() {
		return getProperty(ProfilePropertyEnum.PROTECTION_PASSWORD);
	}

	@Override
	public boolean showDashboardShortcut() {
		return getBooleanProperty(ProfilePropertyEnum.SHOW_DASHBOARD_SHORTCUT, true);
	}

	@Override
	public boolean showDevicesShortcut() {
		return getBooleanProperty(ProfilePropertyEnum.SHOW_DEVICES_SHORTCUT, true);
	}

	@Override
	public boolean showCamerasShortcut() {
		return getBooleanProperty(ProfilePropertyEnum.SHOW_CAMERAS_SHORTCUT, true);
	}

	@Override
	public boolean showEnergyDeviceWithGauge() {
		return getBooleanProperty(ProfilePropertyEnum.SHOW_ENERGY_DEVICE_WITH_GAUGE, true);
	}

	@Override
	public boolean showAutomationsShortcut() {
		return getBooleanProperty(ProfilePropertyEnum.SHOW_AUTOMATIONS_SHORTCUT, true);
	}

	@Override
	public boolean showSecurityShortcut() {
		return getBooleanProperty(ProfilePropertyEnum.SHOW_SECURITY_SHORTCUT, true);
	}

	@Override
	public boolean showFavoritesShortcut() {
		return getBooleanProperty(ProfilePropertyEnum.SHOW_FAVORITES_SHORTCUT, true);
	}

	@Override
	public boolean showSettingsShortcut() {
		return getBooleanProperty(ProfilePropertyEnum.SHOW_SETTINGS_SHORTCUT, true);
	}

	@Override
	public boolean showMultienergyOnDashboard() {
		return getBooleanProperty(ProfilePropertyEnum.SHOW_MULTIENERGY_ON_DASHBOARD, true);
	}

	/**
	 * The profile's delay, 10 s when it gives none (or a value below 1).
	 */
	@Override
	public int getDashboardCameraWidgetSwitchDelayInSeconds() {
		String value = getProperty(ProfilePropertyEnum.DASHBOARD_CAMERA_SWITCH_DELAY);
		if (value != null) {
			try {
				int delay = Integer.parseInt(value.trim());
				if (delay > 0) {
					return delay;
				}
			} catch (NumberFormatException e) {
				Log.w(TAG, "Bad camera switch delay: " + value);
			}
		}
		return DEFAULT_CAMERA_SWITCH_DELAY_S;
	}

	@Override
	public void bypassAutomaticConnectionOneTime() {
		automaticConnectionBypassed = true;
	}

	@Override
	public void cancelAutoconnectBypass() {
		automaticConnectionBypassed = false;
	}

	// Internal

	private SharedPreferences getPreferences() {
		return context.getSharedPreferences(SETTINGS_PREFS, Context.MODE_PRIVATE);
	}

	private static Server getCurrentHouse() throws NotConnectedException {
		Server house = ServicesContext.getInstance().currentHouse;
		if (house == null) {
			throw new NotConnectedException();
		}
		return house;
	}

	/**
	 * The house's profiles, read from storage when the ones in memory belong to another house.
	 */
	private synchronized List<Profile> getProfiles(Server house) {
		if (profiles == null || profilesServerId == null || !profilesServerId.equals(house.id)) {
			loadStoredProfiles(house);
		}
		return profiles;
	}

	private void loadStoredProfiles(Server house) {
		List<Profile> stored = new ArrayList<Profile>();
		if (house.id != null) {
			SQLiteDatabase db;
			try {
				db = DatabaseManager.getInstance().openDatabase();
				for (Integer profileId : ProfilePropertiesTable.getProfileIds(db, house.id)) {
					Profile profile = ProfilePropertiesTable.getProfile(db, house.id, profileId);
					if (profile != null) {
						profile.name = profile.properties.get(ProfilePropertyEnum.NAME.id);
						stored.add(profile);
					}
				}
			} finally {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		profiles = stored;
		profilesServerId = house.id;
	}

	/**
	 * Makes the house's first profile its current one when its stored choice is not one of its
	 * profiles.
	 */
	private void checkCurrentProfile(Server house) {
		if (!profiles.isEmpty() && (house.profileId == null || findProfile(profiles, house.profileId) == null)) {
			house.profileId = profiles.get(0).id;
			saveHouseSettings(house);
		}
	}

	private static Profile findProfile(List<Profile> list, int id) {
		for (Profile profile : list) {
			if (profile.id == id) {
				return profile;
			}
		}
		return null;
	}

	private static void saveHouseSettings(Server house) {
		SQLiteDatabase db;
		try {
			db = DatabaseManager.getInstance().openDatabase();
			ServerTable.updateSettings(db, house);
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	/**
	 * Value of the current profile's property, null without profile or value.
	 */
	private String getProperty(ProfilePropertyEnum key) {
		Profile profile = getCurrentProfile();
		return profile != null ? profile.properties.get(key.id) : null;
	}

	/**
	 * "true" or "1" is true, any other value false; defaultValue when the property is not set.
	 */
	private boolean getBooleanProperty(ProfilePropertyEnum key, boolean defaultValue) {
		String value = getProperty(key);
		if (value == null) {
			return defaultValue;
		}
		value = value.trim();
		return "true".equalsIgnoreCase(value) || "1".equals(value);
	}

	/**
	 * The identifiers of a list property, null when the property is not set.
	 */
	private List<String> getListProperty(ProfilePropertyEnum key) {
		String value = getProperty(key);
		if (value == null) {
			return null;
		}
		List<String> result = new ArrayList<String>();
		for (String item : value.split(LIST_SEPARATOR)) {
			String trimmed = item.trim();
			if (trimmed.length() > 0) {
				result.add(trimmed);
			}
		}
		return result;
	}

	/**
	 * Database id of the house object (of this dataObjectType) that the profile property names by
	 * its server identifier, null when there is none.
	 */
	private Integer getProfileObjectId(Server house, ProfilePropertyEnum key, int dataObjectType) {
		String objectId = getProperty(key);
		if (objectId == null || objectId.trim().length() == 0) {
			return null;
		}
		SQLiteDatabase db;
		try {
			db = DatabaseManager.getInstance().openDatabase();
			DataObject dataObject = DataObjectTable.getByUrn(db, objectId.trim(), dataObjectType, house.id);
			return dataObject != null ? dataObject.id : null;
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
	}
}
