package com.welvera.android.domovea.services.network;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One house server found by the {@link ServerDiscoverer}. Parcelable so that the list of found
 * servers survives the recreation of the screen.
 */
public class ServerInfo implements Parcelable {

	/** Unique device name of the server, the key of a found server. Never null. */
	public String udn;
	/** Name the server gives itself: its NetBIOS name on the local network. */
	public String friendlyName;
	/** IP address (text form) the server is reached at. */
	public String address;
	/** Port of the server's connection endpoint, 0 if it gave none. */
	public int port;

	public ServerInfo(String udn, String friendlyName, String address, int port) {
		this.udn = udn;
		this.friendlyName = friendlyName;
		this.address = address;
		this.port = port;
	}

	protected ServerInfo(Parcel in) {
		udn = in.readString();
		friendlyName = in.readString();
		address = in.readString();
		port = in.readInt();
	}

	/**
	 * The name shown in the list and handed to the add task, which takes it as a NetBIOS name or
	 * an IP address: the friendly name, or the address when the server gave no name.
	 */
	public String getDisplayName() {
		if (friendlyName != null && friendlyName.trim().length() > 0) {
			return friendlyName.trim();
		}
		return address;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ServerInfo)) {
			return false;
		}
		ServerInfo other = (ServerInfo) o;
		return port == other.port && same(udn, other.udn) && same(friendlyName, other.friendlyName)
				&& same(address, other.address);
	}

	@Override
	public int hashCode() {
		return udn == null ? 0 : udn.hashCode();
	}

	@Override
	public String toString() {
		return "ServerInfo[" + udn + ", " + friendlyName + ", " + address + ":" + port + "]";
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(udn);
		dest.writeString(friendlyName);
		dest.writeString(address);
		dest.writeInt(port);
	}

	public static final Parcelable.Creator<ServerInfo> CREATOR = new Parcelable.Creator<ServerInfo>() {
		@Override
		public ServerInfo createFromParcel(Parcel in) {
			return new ServerInfo(in);
		}

		@Override
		public ServerInfo[] newArray(int size) {
			return new ServerInfo[size];
		}
	};
}
