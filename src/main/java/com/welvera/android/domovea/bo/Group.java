package com.welvera.android.domovea.bo;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvera.android.domovea.connector.common.MetadataEnum;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A group of the house (house, floor, room ...). Its metadata holds what the configuration load
 * computed from its descendants: the GROUP_HAS_* flags ("true" when set) and the
 * GROUP_CHILDREN_CATEGORIES string.
 */
public class Group extends DataObject {

	public static final Parcelable.Creator<Group> CREATOR = new Parcelable.Creator<Group>() {
		@Override
		public Group createFromParcel(Parcel in) {
			return new Group(in);
		}

		@Override
		public Group[] newArray(int size) {
			return new Group[size];
		}
	};

	/** Metadata values keyed by MetadataEnum id. */
	public Map<Integer, String> metadata = new HashMap<Integer, String>();
	/**
	 * Order of the children chosen on the server: their database ids separated by ';'. Null when
	 * the group has none.
	 */
	public String customOrder;

	public Group() {
		super(TYPE_GROUP);
	}

	protected Group(Parcel in) {
		super(in);
		customOrder = in.readString();
		int size = in.readInt();
		for (int i = 0; i < size; i++) {
			int key = in.readInt();
			metadata.put(key, in.readString());
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(customOrder);
		dest.writeInt(metadata != null ? metadata.size() : 0);
		if (metadata != null) {
			for (Map.Entry<Integer, String> entry : metadata.entrySet()) {
				dest.writeInt(entry.getKey());
				dest.writeString(entry.getValue());
			}
		}
	}

	private boolean getFlag(MetadataEnum flag) {
		return metadata != null && Boolean.parseBoolean(metadata.get(flag.id));
	}

	/** The group holds a light that group commands act on. */
	public boolean hasLight() {
		return getFlag(MetadataEnum.GROUP_HAS_LIGHT);
	}

	/** The group holds a shutter or blind that group commands act on. */
	public boolean hasShutter() {
		return getFlag(MetadataEnum.GROUP_HAS_SHUTTER);
	}

	/** The group holds an electric, water or gas meter with an energy subscription. */
	public boolean hasEnergy() {
		return getFlag(MetadataEnum.GROUP_HAS_ENERGY);
	}

	public boolean hasElectricDevices() {
		return getFlag(MetadataEnum.GROUP_HAS_ELECTRIC_DEVICE);
	}

	/** An electric meter of the group also has a stored measure history. */
	public boolean hasElectricDevicesWithMeasure() {
		return getFlag(MetadataEnum.GROUP_HAS_ELECTRIC_DEVICE_WITH_ENERGY);
	}

	public boolean hasWaterDevices() {
		return getFlag(MetadataEnum.GROUP_HAS_WATER_DEVICE);
	}

	public boolean hasWaterDevicesWithMeasure() {
		return getFlag(MetadataEnum.GROUP_HAS_WATER_DEVICE_WITH_ENERGY);
	}

	public boolean hasGasDevices() {
		return getFlag(MetadataEnum.GROUP_HAS_GAS_DEVICE);
	}

	public boolean hasGasDevicesWithMeasure() {
		return getFlag(MetadataEnum.GROUP_HAS_GAS_DEVICE_WITH_ENERGY);
	}

	/**
	 * Sorts the list in place with {@link DataObject#standardComparator}, by name.
	 */
	public static void orderGroupList(List<Group> groupList) {
		Collections.sort(groupList, standardComparator);
	}
}
