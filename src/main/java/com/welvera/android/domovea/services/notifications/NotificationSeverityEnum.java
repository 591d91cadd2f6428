package com.welvera.android.domovea.services.notifications;

/**
 * Severity of a notification. Informational ones never open a popup.
 */
public enum NotificationSeverityEnum {

	INFORMATIONAL(0),
	WARNING(1),
	ALERT(2),
	RING(3);

	public int id;

	NotificationSeverityEnum(int id) {
		this.id = id;
	}

	/**
	 * Linear scan; returns null when no constant has this id.
	 */
	public static NotificationSeverityEnum getById(int id) {
		for (NotificationSeverityEnum severity : values()) {
			if (severity.id == id) {
				return severity;
			}
		}
		return null;
	}
}
