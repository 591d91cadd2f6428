/*
 * Models one house notification as a data holder and carries it through an Android Parcel.
 * Security notifications take their gravity, weather flag, message label and drawables from
 * SecurityEventEnum. Every getter that reads the enum falls back to OTHER when securityEvent is
 * null, so the resource getters always return a constant's resource ids. Equality and hashing look
 * only at notificationId. In the parcel form, enums are written by constant name and a missing
 * date as a marker value, and the Parcel constructor must read the fields in the same order
 * writeToParcel writes them.
 */
package com.welvera.android.domovea.services.notifications;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvera.android.domovea.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One house notification. Two notifications are equal when they have the same notificationId, so
 * a notification read again from the service matches the one already shown.
 */
public class Notification implements Parcelable {

	/**
	 * What a security notification reports. weight orders them by gravity (highest first); weather
	 * alerts are the only ones a user can handle from the notification list alone.
	 */
	public enum SecurityEventEnum {

		/**
		 * The first argument is the id getById matches and the second the weight: INTRUSION at 9
		 * ranks highest and OTHER at 1 lowest. Only WEATHER sets the weather flag. The drawables
		 * fall into alarm (other, intrusion, panic, tamper), danger (fire, gas, flood, technical)
		 * and weather sets.
		 */
		OTHER(0, 1, false, R.string.security_notification_other, R.drawable.stateindication_security_badge_alarm, R.drawable.stateindication_state_notif_alarm),
		INTRUSION(1, 9, false, R.string.security_notification_intrusion, R.drawable.stateindication_security_badge_alarm, R.drawable.stateindication_state_notif_alarm),
		PANIC(2, 8, false, R.string.security_notification_panic, R.drawable.stateindication_security_badge_alarm, R.drawable.stateindication_state_notif_alarm),
		FIRE(3, 7, false, R.string.security_notification_fire, R.drawable.stateindication_security_badge_danger, R.drawable.stateindication_state_notif_alert),
		GAS(4, 6, false, R.string.security_notification_gas, R.drawable.stateindication_security_badge_danger, R.drawable.stateindication_state_notif_alert),
		FLOOD(5, 5, false, R.string.security_notification_flood, R.drawable.stateindication_security_badge_danger, R.drawable.stateindication_state_notif_alert),
		TAMPER(6, 4, false, R.string.security_notification_tamper, R.drawable.stateindication_security_badge_alarm, R.drawable.stateindication_state_notif_alarm),
		TECHNICAL(7, 3, false, R.string.security_notification_technical, R.drawable.stateindication_security_badge_danger, R.drawable.stateindication_state_notif_alert),
		WEATHER(8, 2, true, R.string.security_notification_weather, R.drawable.stateindication_security_badge_weather, R.drawable.stateindication_state_notif_weather);

		public int id;
		public int weight;
		public boolean weather;
		public int messageLabelId;
		public int badgeDrawableId;
		public int listDrawableId;

		SecurityEventEnum(int id, int weight, boolean weather, int messageLabelId, int badgeDrawableId, int listDrawableId) {
			this.id = id;
			this.weight = weight;
			this.weather = weather;
			this.messageLabelId = messageLabelId;
			this.badgeDrawableId = badgeDrawableId;
			this.listDrawableId = listDrawableId;
		}

		/**
		 * Linear scan; returns OTHER when no constant has this id.
		 */
		public static SecurityEventEnum getById(int id) {
			// For example, getById(5) returns FLOOD, and getById(42) falls through to OTHER.
			for (SecurityEventEnum event : values()) {
				if (event.id == id) {
					return event;
				}
			}
			return OTHER;
		}
	}

	/**
	 * This is the key for equals, hashCode and the service's pending map; the other fields play no
	 * part in equality.
	 */
	public String notificationId;
	public NotificationTypeEnum notificationType;
	public NotificationSeverityEnum notificationSeverity;
	public String title;
	public String message;
	/**
	 * May be null; both the parcel code and the service's newest-first sort handle a missing date.
	 */
	public Date date;
	/** URN of the camera that goes with the notification (door-phone, intrusion), null if none. */
	public String cameraUrn;
	/** Answers offered by an extended notification. */
	public List<NotificationButtonEnum> notificationButtons = new ArrayList<NotificationButtonEnum>();
	/** What a security notification reports; null for the other types. */
	public SecurityEventEnum securityEvent;
	/** True when the alarm of a security notification was silenced. */
	public boolean silence;

	public Notification() {
	}

	public boolean isSilence() {
		return silence;
	}

	/**
	 * Gravity of a security notification, 0 for the other types.
	 */
	public int weight() {
		// Example: a SECURITY_NOTIFICATION with securityEvent FIRE weighs 7, one with no
		// securityEvent weighs 1 through the OTHER fallback, and a door-phone notification weighs
		// 0.
		return notificationType == NotificationTypeEnum.SECURITY_NOTIFICATION ? getSecurityEvent().weight : 0;
	}

	/**
	 * True for a security notification that reports a weather alert.
	 */
	public boolean isWeather() {
		return notificationType == NotificationTypeEnum.SECURITY_NOTIFICATION && getSecurityEvent().weather;
	}

	/**
	 * Unlike weight() and isWeather(), the three resource getters do not check the type, so a
	 * non-security notification gets OTHER's resources.
	 */
	public int getSecurityMessageLabelId() {
		return getSecurityEvent().messageLabelId;
	}

	public int getDrawableResourceIdForBadge() {
		return getSecurityEvent().badgeDrawableId;
	}

	public int getDrawableResourceIdForList() {
		return getSecurityEvent().listDrawableId;
	}

	/**
	 * This is the single fallback point: a null securityEvent reads as OTHER everywhere except
	 * toString and the parcel, which keep the null.
	 */
	private SecurityEventEnum getSecurityEvent() {
		return securityEvent != null ? securityEvent : SecurityEventEnum.OTHER;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		// Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
		// Notification.
		if (obj == null || getClass() != obj.getClass()) return false;
		Notification that = (Notification) obj;
		// Two notifications with null ids are equal, and both hash to 0.
		return notificationId == null ? that.notificationId == null : notificationId.equals(that.notificationId);
	}

	@Override
	public int hashCode() {
		return notificationId != null ? notificationId.hashCode() : 0;
	}

	@Override
	public String toString() {
		return "Notification{notificationId='" + notificationId + "', notificationType=" + notificationType
				+ ", notificationSeverity=" + notificationSeverity + ", title='" + title + "', date=" + date
				+ ", cameraUrn='" + cameraUrn + "', notificationButtons=" + notificationButtons
				+ ", securityEvent=" + securityEvent + ", silence=" + silence + '}';
	}

	// Parcelable

	protected Notification(Parcel in) {
		// Reads must match writeToParcel field by field, so a new field has to go at the same
		// place in both methods.
		notificationId = in.readString();
		notificationType = readEnum(in, NotificationTypeEnum.class);
		notificationSeverity = readEnum(in, NotificationSeverityEnum.class);
		title = in.readString();
		message = in.readString();
		long time = in.readLong();
		// Long.MIN_VALUE is the marker writeToParcel writes for a null date.
		date = time == Long.MIN_VALUE ? null : new Date(time);
		cameraUrn = in.readString();
		int buttonCount = in.readInt();
		// Appends to the list the field initializer created, which starts empty; a button written
		// as null comes back as a null entry.
		for (int i = 0; i < buttonCount; i++) {
			notificationButtons.add(readEnum(in, NotificationButtonEnum.class));
		}
		securityEvent = readEnum(in, SecurityEventEnum.class);
		silence = in.readInt() != 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(notificationId);
		writeEnum(dest, notificationType);
		writeEnum(dest, notificationSeverity);
		dest.writeString(title);
		dest.writeString(message);
		dest.writeLong(date == null ? Long.MIN_VALUE : date.getTime());
		dest.writeString(cameraUrn);
		// A null list is written as zero buttons, so it reads back as an empty list rather than
		// null.
		List<NotificationButtonEnum> buttons = notificationButtons != null ? notificationButtons : new ArrayList<NotificationButtonEnum>();
		dest.writeInt(buttons.size());
		for (NotificationButtonEnum button : buttons) {
			writeEnum(dest, button);
		}
		writeEnum(dest, securityEvent);
		dest.writeInt(silence ? 1 : 0);
	}

	private static void writeEnum(Parcel dest, Enum<?> value) {
		// Enums travel by name, so reordering constants keeps a parcel readable, but a name with
		// no matching constant makes Enum.valueOf throw IllegalArgumentException in readEnum.
		dest.writeString(value == null ? null : value.name());
	}

	private static <E extends Enum<E>> E readEnum(Parcel in, Class<E> type) {
		String name = in.readString();
		return name == null ? null : Enum.valueOf(type, name);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<Notification> CREATOR = new Creator<Notification>() {
		@Override
		public Notification createFromParcel(Parcel in) {
			return new Notification(in);
		}

		@Override
		public Notification[] newArray(int size) {
			return new Notification[size];
		}
	};
}
