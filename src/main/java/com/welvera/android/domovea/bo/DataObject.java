package com.welvera.android.domovea.bo;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvera.android.domovea.connector.common.ItemTypeEnum;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Base of every object of the house configuration stored in the data_object table: groups,
 * sequences, house statuses, devices and cameras. dataObjectType tells which one a row holds
 * (see the TYPE_* constants), objectType is the {@link ItemTypeEnum} id.
 * <p>
 * Two objects are equal when they are of the same class and have the same database id, so an
 * object read again from the store, or rebuilt from a Parcel, equals the one already held.
 */
public abstract class DataObject implements Parcelable {

	/** dataObjectType of a {@link Group}. */
	public static final int TYPE_GROUP = 1;
	/** dataObjectType of a {@link Sequence}. */
	public static final int TYPE_SEQUENCE = 2;
	/** dataObjectType of a {@link HouseStatus}. */
	public static final int TYPE_HOUSE_STATUS = 3;
	/** dataObjectType of a {@link Device}. */
	public static final int TYPE_DEVICE = 4;
	/** dataObjectType of a {@link Camera}. */
	public static final int TYPE_CAMERA = 5;

	/**
	 * Orders by name with the default-locale Collator; objects without a name come last.
	 */
	public static Comparator<DataObject> standardComparator = new Comparator<DataObject>() {

		private final Collator collator = Collator.getInstance();

		@Override
		public int compare(DataObject lhs, DataObject rhs) {
			return compareNames(collator, lhs.objectName, rhs.objectName);
		}
	};

	/**
	 * Identifies an object by its server identifier (objectId) and its dataObjectType, which is
	 * what the server sends when it names an object. Usable as a map key.
	 */
	public static class Key {

		public final String dataObjectId;
		public final int dataObjectType;

		public Key(String dataObjectId, int dataObjectType) {
			this.dataObjectId = dataObjectId;
			this.dataObjectType = dataObjectType;
		}

		@Override
		public int hashCode() {
			return 31 * (dataObjectId == null ? 0 : dataObjectId.hashCode()) + dataObjectType;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Key)) {
				return false;
			}
			Key other = (Key) obj;
			return dataObjectType == other.dataObjectType
					&& (dataObjectId == null ? other.dataObjectId == null : dataObjectId.equals(other.dataObjectId));
		}

		@Override
		public String toString() {
			return dataObjectType + "_" + dataObjectId;
		}
	}

	/** Database id, null until the object is stored. */
	public Integer id;
	public Integer fkServerId;
	/** Bit mask of the user's rights on the object (see RightsUtils). */
	public int rights;
	public String objectName;
	/** objectName normalized for searching (see TextHelper.normalize). */
	public String objectNormalizedName;
	public String iconPath;
	public boolean visible = true;
	public String objectDescription;
	/** Identifier (URN) of the object on the server. */
	public String objectId;
	/** {@link ItemTypeEnum} id. */
	public int objectType;
	/** One of the TYPE_* constants. */
	public int dataObjectType;
	public int menuOrder;
	public int menuRank;
	public int cameraOrder;
	public int sequenceOrder;
	public int deviceOrder;
	public String uniqueId;
	/**
	 * Server identifiers of the parent groups, as received with the configuration. Not stored:
	 * the links are kept in the group_child table.
	 */
	public List<String> parentsId;

	protected DataObject(int dataObjectType) {
		this.dataObjectType = dataObjectType;
	}

	protected DataObject(Parcel in) {
		id = readInteger(in);
		fkServerId = readInteger(in);
		rights = in.readInt();
		objectName = in.readString();
		objectNormalizedName = in.readString();
		iconPath = in.readString();
		visible = in.readInt() != 0;
		objectDescription = in.readString();
		objectId = in.readString();
		objectType = in.readInt();
		dataObjectType = in.readInt();
		menuOrder = in.readInt();
		menuRank = in.readInt();
		cameraOrder = in.readInt();
		sequenceOrder = in.readInt();
		deviceOrder = in.readInt();
		uniqueId = in.readString();
		if (in.readInt() != 0) {
			parentsId = new ArrayList<String>();
			in.readStringList(parentsId);
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		writeInteger(dest, id);
		writeInteger(dest, fkServerId);
		dest.writeInt(rights);
		dest.writeString(objectName);
		dest.writeString(objectNormalizedName);
		dest.writeString(iconPath);
		dest.writeInt(visible ? 1 : 0);
		dest.writeString(objectDescription);
		dest.writeString(objectId);
		dest.writeInt(objectType);
		dest.writeInt(dataObjectType);
		dest.writeInt(menuOrder);
		dest.writeInt(menuRank);
		dest.writeInt(cameraOrder);
		dest.writeInt(sequenceOrder);
		dest.writeInt(deviceOrder);
		dest.writeString(uniqueId);
		dest.writeInt(parentsId != null ? 1 : 0);
		if (parentsId != null) {
			dest.writeStringList(parentsId);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Text describing where the object is: the names of the given parent groups, sorted and
	 * separated by commas. With no named parent, the object's own description.
	 */
	public String getDescription(List<Group> directParents) {
		List<String> names = new ArrayList<String>();
		if (directParents != null) {
			for (Group parent : directParents) {
				if (parent != null && parent.objectName != null && parent.objectName.length() > 0 && !names.contains(parent.objectName)) {
					names.add(parent.objectName);
				}
			}
		}
		if (names.isEmpty()) {
			return objectDescription;
		}
		Collections.sort(names, Collator.getInstance());
		StringBuilder builder = new StringBuilder();
		for (String name : names) {
			if (builder.length() > 0) {
				builder.append(", ");
			}
			builder.append(name);
		}
		return builder.toString();
	}

	/**
	 * True for the alarm devices, the ones the security screen lists (alarm controls, zones and
	 * sensors).
	 */
	public boolean isSecurityDevice() {
		return objectType == ItemTypeEnum.ALARM_CONTROL.id || objectType == ItemTypeEnum.ALARM_ZONE.id
				|| objectType == ItemTypeEnum.ALARM_SENSOR.id || objectType == ItemTypeEnum.GLOBAL_ALARM_CONTROL.id;
	}

	/**
	 * Sorts the list in place with {@link #standardComparator}.
	 */
	public static void orderDataObjectList(List<DataObject> dataObjectList) {
		Collections.sort(dataObjectList, standardComparator);
	}

	/**
	 * Removes in place the devices excluded from group commands, so that they are left out of
	 * the lists a group command acts on.
	 */
	public static void filterGroupAggregationExclusion(List<DataObject> dataObjectList) {
		Iterator<DataObject> iterator = dataObjectList.iterator();
		while (iterator.hasNext()) {
			DataObject dataObject = iterator.next();
			if (dataObject instanceof Device && ((Device) dataObject).excludedFromGroup) {
				iterator.remove();
			}
		}
	}

	/** True when the list holds a light that group commands act on. */
	public static boolean containsLights(List<DataObject> dataObjectList) {
		return containsGroupCommandDevice(dataObjectList, ItemTypeEnum.BINARY_LIGHT, ItemTypeEnum.DIMMABLE_LIGHT,
				ItemTypeEnum.RELATIVE_DIMMABLE_LIGHT, ItemTypeEnum.RGB_LIGHT);
	}

	/** True when the list holds a shutter or blind that group commands act on. */
	public static boolean containsShutter(List<DataObject> dataObjectList) {
		return containsGroupCommandDevice(dataObjectList, ItemTypeEnum.SHUTTER, ItemTypeEnum.EXTENDED_SHUTTER,
				ItemTypeEnum.MIXED_SHUTTER, ItemTypeEnum.OTHER_SHUTTER, ItemTypeEnum.SHUTTER_BLIND,
				ItemTypeEnum.EXTENDED_SHUTTER_BLIND, ItemTypeEnum.MIXED_SHUTTER_BLIND);
	}

	/** True when the list holds an electric, water or gas meter that group commands act on. */
	public static boolean containsEnergyDevices(List<DataObject> dataObjectList) {
		return containsGroupCommandDevice(dataObjectList, ItemTypeEnum.ELECTRIC_METER, ItemTypeEnum.ELECTRICAL_ENERGY,
				ItemTypeEnum.ELECTRICAL_POWER, ItemTypeEnum.ELECTRICAL_TARIFF, ItemTypeEnum.MIXED_ELECTRIC_METER,
				ItemTypeEnum.PRODUCTION_ELECTRIC_METER, ItemTypeEnum.PULSE_ELECTRIC_METER,
				ItemTypeEnum.SUB_ELECTRIC_METER, ItemTypeEnum.WATER_METER, ItemTypeEnum.GAS_METER);
	}

	/**
	 * Same rule as the group flags set while loading the configuration: a device excluded from
	 * group commands does not count.
	 */
	private static boolean containsGroupCommandDevice(List<DataObject> dataObjectList, ItemTypeEnum... types) {
		if (dataObjectList != null) {
			for (DataObject dataObject : dataObjectList) {
				if (dataObject instanceof Device && !((Device) dataObject).excludedFromGroup) {
					for (ItemTypeEnum type : types) {
						if (dataObject.objectType == type.id) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Collator comparison where a null name sorts after any name.
	 */
	static int compareNames(Collator collator, String lhs, String rhs) {
		if (lhs == null) {
			return rhs == null ? 0 : 1;
		}
		if (rhs == null) {
			return -1;
		}
		return collator.compare(lhs, rhs);
	}

	@Override
	public int hashCode() {
		return id != null ? id.hashCode() : System.identityHashCode(this);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		DataObject other = (DataObject) obj;
		return id != null && id.equals(other.id);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "{id=" + id + ", objectId=" + objectId + ", objectName=" + objectName
				+ ", objectType=" + objectType + "}";
	}

	// Parcel helpers for nullable values, shared by the subclasses.

	static void writeInteger(Parcel dest, Integer value) {
		dest.writeInt(value != null ? 1 : 0);
		if (value != null) {
			dest.writeInt(value);
		}
	}

	static Integer readInteger(Parcel in) {
		return in.readInt() != 0 ? Integer.valueOf(in.readInt()) : null;
	}

	static void writeBoolean(Parcel dest, Boolean value) {
		dest.writeInt(value == null ? -1 : (value ? 1 : 0));
	}

	static Boolean readBoolean(Parcel in) {
		int value = in.readInt();
		return value < 0 ? null : Boolean.valueOf(value != 0);
	}

	static void writeDate(Parcel dest, Date value) {
		dest.writeInt(value != null ? 1 : 0);
		if (value != null) {
			dest.writeLong(value.getTime());
		}
	}

	static Date readDate(Parcel in) {
		return in.readInt() != 0 ? new Date(in.readLong()) : null;
	}
}
