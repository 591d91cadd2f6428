package com.welvera.android.domovea.services.notifications;

/**
 * Kinds of house notifications. Basic and extended ones are sent by sequences (an extended one
 * asks the user to answer with one of its buttons), door-phone ones when somebody rings, security
 * ones by the alarm and safety sensors.
 */
public enum NotificationTypeEnum {

	BASIC_NOTIFICATION(0),
	EXTENDED_NOTIFICATION(1),
	DOORPHONE_NOTIFICATION(2),
	SECURITY_NOTIFICATION(3);

	public int id;

	NotificationTypeEnum(int id) {
		this.id = id;
	}

	/**
	 * Linear scan; returns null when no constant has this id.
	 */
	public static NotificationTypeEnum getById(int id) {
		for (NotificationTypeEnum type : values()) {
			if (type.id == id) {
				return type;
			}
		}
		return null;
	}
}
