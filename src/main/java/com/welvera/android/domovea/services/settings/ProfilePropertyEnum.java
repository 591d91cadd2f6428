package com.welvera.android.domovea.services.settings;

/**
 * Keys of the properties of a user profile ({@link com.welvera.android.domovea.bo.Profile#properties}),
 * as the server sends them and as the profile_properties table stores them. Boolean values are
 * "true" or "false"; lists are server identifiers separated by ';'.
 */
public enum ProfilePropertyEnum {
	/** Name of the profile, kept with the properties since the table has no name column. */
	NAME(0),
	/** The user may switch to another profile. */
	PROFILE_CHANGE_ENABLED(1),
	SHOW_DASHBOARD_SHORTCUT(2),
	SHOW_DEVICES_SHORTCUT(3),
	SHOW_CAMERAS_SHORTCUT(4),
	SHOW_AUTOMATIONS_SHORTCUT(5),
	SHOW_SECURITY_SHORTCUT(6),
	SHOW_FAVORITES_SHORTCUT(7),
	SHOW_SETTINGS_SHORTCUT(8),
	SHOW_ENERGY_MENU(9),
	SHOW_MULTIENERGY_ON_DASHBOARD(10),
	SHOW_ENERGY_DEVICE_WITH_GAUGE(11),
	PREVENT_SCREEN_LOCK(12),
	HANDLE_SECURITY_NOTIFICATION(13),
	HANDLE_DOORPHONE_NOTIFICATION(14),
	HANDLE_SEQUENCE_NOTIFICATION(15),
	/** The settings pages that change the connection or the profile ask for the code. */
	PROTECT_SETTINGS(16),
	/** The groups not listed in AUTHORIZED_GROUPS ask for the code. */
	PROTECT_GROUPS(17),
	/** The protection code. */
	PROTECTION_PASSWORD(18),
	/** Server identifiers of the groups opened without the code. */
	AUTHORIZED_GROUPS(19),
	/** Commands ask for a confirmation. */
	CONFIRMATION_ENABLED(20),
	/** Device settings (timers, measure settings) may be changed. */
	DEVICE_CONFIG_ALLOWED(21),
	/** Server identifiers of the cameras shown on the dashboard. */
	DASHBOARD_CAMERAS(22),
	/** Seconds between two cameras on the dashboard camera widget. */
	DASHBOARD_CAMERA_SWITCH_DELAY(23),
	/** Server identifier of the default group. */
	DEFAULT_GROUP(24),
	/** Server identifier of the default temperature sensor. */
	DEFAULT_TEMPERATURE_SENSOR(25),
	/** Server identifier of the default weather station. */
	DEFAULT_WEATHER_STATION(26);

	public final int id;

	ProfilePropertyEnum(int id) {
		this.id = id;
	}
}
