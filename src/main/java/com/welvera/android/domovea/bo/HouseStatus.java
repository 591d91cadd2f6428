package com.welvera.android.domovea.bo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A house status (presence, absence, night ...) the user can switch the house to. Its objectId is
 * the status's local name (see HouseStatusEnum.getByLocalId).
 */
public class HouseStatus extends DataObject {

	public static final Parcelable.Creator<HouseStatus> CREATOR = new Parcelable.Creator<HouseStatus>() {
		@Override
		public HouseStatus createFromParcel(Parcel in) {
			return new HouseStatus(in);
		}

		@Override
		public HouseStatus[] newArray(int size) {
			return new HouseStatus[size];
		}
	};

	public HouseStatus() {
		super(TYPE_HOUSE_STATUS);
	}

	protected HouseStatus(Parcel in) {
		super(in);
	}
}
