package com.welvera.android.domovea.bo;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.welvera.android.domovea.R;

/**
 * An energy tariff of the house (one row of the tariff table): its name, its cost per unit and the
 * tariff number the device itself uses for it.
 */
public class Tariff implements Parcelable {

	/** Row id in the local store, null until saved. */
	public Integer id;
	/** Tariff id on the server. */
	public int tariffId;
	/** Label as stored (column label). */
	public String name;
	/** Cost of one unit of energy (kWh or litre) in the house currency. */
	public double cost;
	public Integer fkServerId;
	/** Tariff data version the server sent with this tariff. */
	public String version;
	/** Tariff number as the metering device reports it in its status. */
	public int deviceTariffId;

	public Tariff() {
	}

	private Tariff(Parcel in) {
		id = (Integer) in.readValue(Integer.class.getClassLoader());
		tariffId = in.readInt();
		name = in.readString();
		cost = in.readDouble();
		fkServerId = (Integer) in.readValue(Integer.class.getClassLoader());
		version = in.readString();
		deviceTariffId = in.readInt();
	}

	/**
	 * The name to show: the stored name, or the default tariff name when it has none.
	 */
	public String getDisplayName(Context context) {
		if (name == null || name.trim().length() == 0) {
			return context.getString(R.string.tariff_default_name_key);
		}
		return name;
	}

	/**
	 * Two tariffs are the same when they have the same ids; the cost, which the settings screens
	 * edit in place, does not count, so a tariff stays the same key while it is edited.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Tariff)) {
			return false;
		}
		Tariff other = (Tariff) o;
		return tariffId == other.tariffId && deviceTariffId == other.deviceTariffId
				&& (id == null ? other.id == null : id.equals(other.id))
				&& (fkServerId == null ? other.fkServerId == null : fkServerId.equals(other.fkServerId));
	}

	@Override
	public int hashCode() {
		int result = tariffId;
		result = 31 * result + deviceTariffId;
		result = 31 * result + (id == null ? 0 : id.hashCode());
		result = 31 * result + (fkServerId == null ? 0 : fkServerId.hashCode());
		return result;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(id);
		dest.writeInt(tariffId);
		dest.writeString(name);
		dest.writeDouble(cost);
		dest.writeValue(fkServerId);
		dest.writeString(version);
		dest.writeInt(deviceTariffId);
	}

	public static final Creator<Tariff> CREATOR = new Creator<Tariff>() {
		@Override
		public Tariff createFromParcel(Parcel source) {
			return new Tariff(source);
		}

		@Override
		public Tariff[] newArray(int size) {
			return new Tariff[size];
		}
	};
}
