package com.welvera.android.domovea.bo;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvera.android.domovea.services.history.MeasureHistoryType;

import java.util.HashMap;
import java.util.Map;

/**
 * A device of the house (light, shutter, thermostat, sensor, meter ...). Its settings come as
 * metadata: values keyed by {@link com.welvera.android.domovea.connector.common.MetadataEnum} id.
 */
public class Device extends DataObject {

	public static final Parcelable.Creator<Device> CREATOR = new Parcelable.Creator<Device>() {
		@Override
		public Device createFromParcel(Parcel in) {
			return new Device(in);
		}

		@Override
		public Device[] newArray(int size) {
			return new Device[size];
		}
	};

	/** Device URN on the server. */
	public String urn;
	/** Metadata values keyed by MetadataEnum id. */
	public Map<Integer, String> metadata = new HashMap<Integer, String>();
	/** True when group commands and group aggregations leave this device out. */
	public boolean excludedFromGroup;

	public Device() {
		super(TYPE_DEVICE);
	}

	protected Device(Parcel in) {
		super(in);
		urn = in.readString();
		excludedFromGroup = in.readInt() != 0;
		int size = in.readInt();
		for (int i = 0; i < size; i++) {
			int key = in.readInt();
			metadata.put(key, in.readString());
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(urn);
		dest.writeInt(excludedFromGroup ? 1 : 0);
		dest.writeInt(metadata != null ? metadata.size() : 0);
		if (metadata != null) {
			for (Map.Entry<Integer, String> entry : metadata.entrySet()) {
				dest.writeInt(entry.getKey());
				dest.writeString(entry.getValue());
			}
		}
	}

	/**
	 * True when the server keeps a measure history of this family for the device: its metadata
	 * then holds the history id under the family's metadata key.
	 */
	public boolean hasMeasureHistory(MeasureHistoryType measureHistoryType) {
		if (measureHistoryType == null || measureHistoryType.metadata == null || metadata == null) {
			return false;
		}
		String historyId = metadata.get(measureHistoryType.metadata.id);
		return historyId != null && historyId.trim().length() > 0;
	}
}
