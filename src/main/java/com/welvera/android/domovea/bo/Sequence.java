/*
 * A server sequence, kept as a DataObject of type TYPE_SEQUENCE, which Android rebuilds from a
 * Parcel through CREATOR.
 */
package com.welvera.android.domovea.bo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A sequence (scenario) defined on the server.
 */
public class Sequence extends DataObject {

	public static final Parcelable.Creator<Sequence> CREATOR = new Parcelable.Creator<Sequence>() {
		@Override
		public Sequence createFromParcel(Parcel in) {
			return new Sequence(in);
		}

		@Override
		public Sequence[] newArray(int size) {
			return new Sequence[size];
		}
	};

	public Sequence() {
		super(TYPE_SEQUENCE);
	}

	protected Sequence(Parcel in) {
		// Sequence declares no fields of its own, so only the DataObject constructor reads the
		// parcel.
		super(in);
	}
}
