/*
 * Declares the settings operations used across the app: loading and clearing settings state,
 * picking the current profile, reading and writing default temperature sensor, weather station and
 * group ids, feature, notification and shortcut flags, settings protection, the saved search
 * filter and dashboard camera options. It extends ProfileListener, so an implementation also
 * receives profile events. Only the methods that declare NotConnectedException require a
 * connection.
 */
package com.welvera.android.domovea.services.settings;

import com.welvera.android.domovea.bo.Profile;
import com.welvera.android.domovea.connector.ProfileListener;
import com.welvera.android.domovea.services.NotConnectedException;

import java.util.List;

public interface SettingsService extends ProfileListener{
	void init() throws NotConnectedException;

	void clear();

	Profile getCurrentProfile();

	List<Profile> getAllProfile();

	Profile getProfile(int id);

	void chooseCurrentProfile(int idItem) throws NotConnectedException;

	/**
	 * Returns an Integer, so null is possible; StatusServiceImpl passes this value, like the other
	 * default ids, straight to ItemsService.getDataObjectById.
	 */
	Integer getDefaultTemperatureSensorId() throws NotConnectedException;

	Integer getDefaultWeatherStationId() throws NotConnectedException;

	Integer getDefaultGroupId() throws NotConnectedException;

	void setDefaultTemperatureSensorId(Integer selectedItemId) throws NotConnectedException;

	void setDefaultGroupId(Integer selectedItemId) throws NotConnectedException;

	boolean isProfileEnabled() throws NotConnectedException;

	boolean isProfileChangeEnabled();

	boolean preventScreenLock();

	boolean isAutomaticConnectionEnabled();

	void setAutomaticConnectionEnable(boolean checked);

	boolean showEnergyMenu();

	boolean handleSecurityNotification();

	boolean handleDoorphoneNotification();

	boolean handleSequenceNotification();

	List<String> getDashboardCameraList();

	AboutInfos getAbout() throws NotConnectedException;

	SearchFilter getCurrentSearchFilter();

	void saveSearchFilter(SearchFilter newSearchFilter);

	List<String> getAuthorizeGroupList();

	boolean isProtectSettingsEnabled();

	boolean isProtectGroupEnabled();

	boolean isConfirmationEnabled();

	boolean isDeviceConfigAllowed();

	String getProtectionPassword();

	boolean showDashboardShortcut();

	boolean showDevicesShortcut();

	boolean showCamerasShortcut();
	boolean showEnergyDeviceWithGauge();

	boolean showAutomationsShortcut();

	boolean showSecurityShortcut();

	boolean showFavoritesShortcut();

	boolean showSettingsShortcut();

	boolean showMultienergyOnDashboard();

	int getDashboardCameraWidgetSwitchDelayInSeconds();

	void bypassAutomaticConnectionOneTime();

	void cancelAutoconnectBypass();
}
