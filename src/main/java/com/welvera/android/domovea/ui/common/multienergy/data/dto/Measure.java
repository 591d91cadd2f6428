/*
 * Holds an immutable Double value, possibly null or NaN, with its UnitEnum, and flattens both into
 * a Parcel so a Measure can be carried in Android parcels.
 */
package com.welvera.android.domovea.ui.common.multienergy.data.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvera.android.domovea.utils.UnitEnum;

/**
 * A value with its unit. The value may be null or NaN when nothing was measured.
 */
public class Measure implements Parcelable {

	private final Double value;
	private final UnitEnum unit;

	public Measure(Double value, UnitEnum unit) {
		this.value = value;
		this.unit = unit;
	}

	private Measure(Parcel in) {
		// Reads in the order writeToParcel writes, value then unit; readValue brings back a null
		// value as null.
		value = (Double) in.readValue(Double.class.getClassLoader());
		unit = (UnitEnum) in.readSerializable();
	}

	public Double getValue() {
		return value;
	}

	public UnitEnum getUnit() {
		return unit;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(value);
		// The enum unit goes in as a Serializable.
		dest.writeSerializable(unit);
	}

	public static final Creator<Measure> CREATOR = new Creator<Measure>() {
		@Override
		public Measure createFromParcel(Parcel source) {
			return new Measure(source);
		}

		@Override
		public Measure[] newArray(int size) {
			return new Measure[size];
		}
	};
}
