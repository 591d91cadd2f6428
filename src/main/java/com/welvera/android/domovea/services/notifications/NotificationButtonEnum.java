package com.welvera.android.domovea.services.notifications;

import com.welvera.android.domovea.R;

/**
 * Answers an extended notification offers; the chosen one is sent back to the server.
 */
public enum NotificationButtonEnum {

	OK(0, R.string.ok_key),
	CANCEL(1, R.string.cancel_key),
	YES(2, R.string.notifications_yes_button),
	NO(3, R.string.notifications_no_button);

	public int id;
	public int buttonLabelId;

	NotificationButtonEnum(int id, int buttonLabelId) {
		this.id = id;
		this.buttonLabelId = buttonLabelId;
	}

	/**
	 * Linear scan; returns null when no constant has this id.
	 */
	public static NotificationButtonEnum getById(int id) {
		for (NotificationButtonEnum button : values()) {
			if (button.id == id) {
				return button;
			}
		}
		return null;
	}
}
