package com.welvera.android.domovea.bo;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * A house server (row of the server table), reached on the local network (localServer) or
 * through the remote portal. The fk* fields are data_object ids in this house's configuration.
 */
public class Server {

	/**
	 * Orders by the ordering column first (servers without one come after), then by friendly name
	 * with the default-locale Collator (servers without a name come last).
	 */
	public static Comparator<Server> standardComparator = new Comparator<Server>() {

		private final Collator collator = Collator.getInstance();

		@Override
		public int compare(Server lhs, Server rhs) {
			int result;
			if (lhs.ordering == null) {
				result = rhs.ordering == null ? 0 : 1;
			} else if (rhs.ordering == null) {
				result = -1;
			} else {
				result = lhs.ordering.compareTo(rhs.ordering);
			}
			if (result == 0) {
				result = DataObject.compareNames(collator, lhs.friendlyName, rhs.friendlyName);
			}
			return result;
		}
	};

	/** Database id, null until stored. */
	public Integer id;
	public Integer fkDefaultGroup;
	public Integer fkRootGroup;
	public Integer fkFavoriteRoot;
	public Integer fkHouseStatus;
	public Integer fkTemperatureSensor;
	public Integer fkDefaultThermostat;
	public Integer fkDefaultWeatherStation;
	public Integer fkUser;
	public String cameraUrl;
	public String currencySymbol;
	public Date firstConnectionDate;
	public String friendlyName;
	/** Address of the server on the local network. */
	public String hostName;
	public String houseConfigurationVersion;
	public boolean localServer;
	public Boolean online = Boolean.FALSE;
	public Date lastConnectionDate;
	public Date lastDataUpdate;
	public String latitude;
	public String longitude;
	public String netbiosName;
	public Integer ordering;
	public boolean remoteAccess;
	public Date serverDate;
	/** House identifier on the server or portal (hboxId). */
	public String serverGUID;
	public String serverUrn;
	public Integer serverVersion;
	public String webServiceVersion;
	/** SearchFilter id. */
	public Integer searchFilter;
	public String summerYear1;
	public Date summerStartDate1;
	public Date summerEndDate1;
	public int summerDelta1;
	public String summerYear2;
	public Date summerStartDate2;
	public Date summerEndDate2;
	public int summerDelta2;
	public Integer profileId;
	public String os;
	public String customConfigurationnVersion;
	public String tariffVersion;
	public String measureVersion;

	/**
	 * Sorts the list in place with {@link #standardComparator}.
	 */
	public static void orderServerList(List<Server> serverList) {
		Collections.sort(serverList, standardComparator);
	}

	@Override
	public String toString() {
		return "Server{id=" + id + ", friendlyName=" + friendlyName + ", serverGUID=" + serverGUID + ", hostName="
				+ hostName + ", localServer=" + localServer + "}";
	}
}
