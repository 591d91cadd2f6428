package com.welvera.android.domovea.bo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A position preset of a PTZ camera (row of the preset table).
 */
public class Preset implements Parcelable {

	public static final Parcelable.Creator<Preset> CREATOR = new Parcelable.Creator<Preset>() {
		@Override
		public Preset createFromParcel(Parcel in) {
			return new Preset(in);
		}

		@Override
		public Preset[] newArray(int size) {
			return new Preset[size];
		}
	};

	/** Database id, null until stored. */
	public Integer id;
	/** Database id of the camera. */
	public Integer fkCameraId;
	/** Preset number on the camera. */
	public int presetId;
	public String presetName;
	public String previewPath;
	public int rank;

	public Preset() {
	}

	protected Preset(Parcel in) {
		id = DataObject.readInteger(in);
		fkCameraId = DataObject.readInteger(in);
		presetId = in.readInt();
		presetName = in.readString();
		previewPath = in.readString();
		rank = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		DataObject.writeInteger(dest, id);
		DataObject.writeInteger(dest, fkCameraId);
		dest.writeInt(presetId);
		dest.writeString(presetName);
		dest.writeString(previewPath);
		dest.writeInt(rank);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public int hashCode() {
		int result = fkCameraId != null ? fkCameraId.hashCode() : 0;
		return 31 * result + presetId;
	}

	/**
	 * Two presets are equal when they are the same preset number of the same camera.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Preset)) {
			return false;
		}
		Preset other = (Preset) obj;
		return presetId == other.presetId
				&& (fkCameraId == null ? other.fkCameraId == null : fkCameraId.equals(other.fkCameraId));
	}
}
