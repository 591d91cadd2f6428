package com.welvera.android.domovea.connector;

import android.graphics.Bitmap;

import com.welvera.android.domovea.bo.Archive;
import com.welvera.android.domovea.bo.GatheringEnergy;
import com.welvera.android.domovea.bo.GatheringType;
import com.welvera.android.domovea.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.connector.common.Result;
import com.welvera.android.domovea.connector.common.ServerType;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.connector.data.HouseConfigurationData;
import com.welvera.android.domovea.connector.ws.WebStatusScanner;
import com.welvera.android.domovea.services.command.Command;
import com.welvera.android.domovea.services.command.response.CommandResponse;
import com.welvera.android.domovea.services.history.HistoryListener;
import com.welvera.android.domovea.services.notifications.NotificationService;
import com.welvera.android.domovea.services.resource.ArchiveListener;
import com.welvera.android.domovea.services.status.AbstractPropertyObject;
import com.welvera.android.domovea.services.status.automation.SequenceOccurence;
import com.welvera.android.domovea.services.time.ServerTimeListener;
import com.welvera.android.domovea.services.timeprogram.TimeProgramListener;
import com.welvera.android.domovea.ui.common.multienergy.data.dto.MultiEnergySynthesis;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * A connection to one server, the one held in ServicesContext.currentConnector. Two kinds exist
 * (see {@link #getServerType()}): the house server on the local network and the remote portal.
 * Requests run on the caller's thread; server events are pushed to the listeners set below.
 */
public interface ServerConnector {

	// Connection

	/** Opens the connection and logs in; the result tells why it failed. */
	Result connect(HostSettings hostSettings);

	/** Closes the connection; the connector is not used afterwards. */
	void disconnect();

	ServerType getServerType();

	// Event listeners

	void setConnectionListener(ConnectionListener listener);

	void setNotificationListener(NotificationService listener);

	void setTimeProgramListener(TimeProgramListener listener);

	void setArchiveListener(ArchiveListener listener);

	void setStatusListener(StatusListener listener);

	void setHistoryListener(HistoryListener listener);

	void setProfileListener(ProfileListener listener);

	void setServerTimeListener(ServerTimeListener listener);

	// Configuration

	/** Configuration of the house, null when it could not be read. */
	HouseConfigurationData getHouseConfiguration(String houseGuid);

	/** Houses the logged-in user may open (the portal's houses, or the one house of a local server), null when they could not be read. */
	com.welvera.android.domovea.connector.data.HouseDataList getHouseList();

	/** Information on a house (versions, position, time zone, online state), null when it could not be read. */
	com.welvera.android.domovea.connector.data.HouseInfoData getHouseInfo(String houseGuid);

	/** User profiles of the house, each with its id, name and properties (keys: services.settings.ProfilePropertyEnum), null when they could not be read. */
	List<com.welvera.android.domovea.bo.Profile> getProfiles(String houseGuid);

	/** True when the server provides the multi-energy synthesis. */
	boolean isEnergySynthesisCompatible();

	/** Energy history of the gathering devices, by gathering and energy type. */
	HashMap<GatheringType, HashMap<MultiEnergySynthesis.EnergyTypeEnum, List<GatheringEnergy>>> getGatheringsHistoryDevicesByEnergyTypes();

	// Statuses

	/** Starts listening to the statuses of these items; their current statuses are sent. */
	void addDeviceToListen(List<BaseIdentifier> identifiers);

	/** Stops listening to the statuses of these items. */
	void removeDeviceToListen(List<BaseIdentifier> identifiers);

	/** Sends the known statuses of these items to the status listener again. */
	void resendAutomationItemsStatus(List<BaseIdentifier> identifiers);

	/** Known statuses of these items, without asking the server. */
	List<AbstractPropertyObject> getAutomationItemsStatusFromCache(List<BaseIdentifier> identifiers);

	/** Asks the server again for the statuses of these items. */
	void loadAutomationItemsStatus(List<BaseIdentifier> identifiers);

	/** Loads the statuses of all items, the priority ones first. */
	void preloadStatuses(List<BaseIdentifier> priorityIdentifiers, List<BaseIdentifier> allIdentifiers);

	/** Web connector: asks the server for the statuses of the items of these types. */
	void asyncScanStatuses(List<ItemTypeEnum> types, WebStatusScanner scanner);

	// Sequences

	/** The next number occurrences of the given sequences, earliest first. */
	List<SequenceOccurence> getNextSequenceOccurence(int number, List<BaseIdentifier> sequenceIdentifiers);

	/** Identifier of the sequence an occurrence belongs to. */
	BaseIdentifier getSequenceIdForOccurence(SequenceOccurence sequenceOccurence);

	// Commands

	CommandResponse sendCommand(Command command);

	// Resources

	/** Custom icon of an item, null when not available. */
	Bitmap getIcon(String iconId);

	/** Current snapshot of a camera (JPEG bytes), null when not available. */
	byte[] getSnapshot(BaseIdentifier cameraIdentifier);

	/** Image of an archive (JPEG bytes), null when not available. */
	byte[] getArchiveImage(String houseGuid, String archiveId);

	/** Image of a camera preset, null when not available. */
	byte[] getPresetImage(String houseGuid, Integer presetId);

	// Camera archives

	void removeArchive(String houseGuid, Archive archive);

	/** Archives of a camera taken between the two dates. */
	List<Archive> getArchives(String houseGuid, BaseIdentifier cameraIdentifier, Calendar beginTime, Calendar endTime)
			throws BadParametersException;

	boolean cameraHasArchive(String houseGuid, BaseIdentifier cameraIdentifier);

	/** Archives of a camera known to the connector, by the camera's identifier (URN). */
	List<Archive> getArchiveListFromCache(String houseGuid, String cameraIdentifier);

	/** Archive recorded for a notification, null when none. */
	Archive getArchive(String houseGuid, BaseIdentifier cameraIdentifier, String notificationURN);

	// Notifications (later ones are pushed to the notification listener: fireNotificationRaised, fireNotificationDone)

	/** Notifications of the house not yet acknowledged, null when they could not be read. */
	List<com.welvera.android.domovea.services.notifications.Notification> getNotifications(String houseGuid);

	/** Acknowledges a notification; false when the server could not be told. */
	boolean acknowledgeNotification(String houseGuid, String notificationId);

	/** Sends the button the user chose on an extended notification; false when the server could not be told. */
	boolean sendNotificationResponse(String houseGuid, String notificationId, com.welvera.android.domovea.services.notifications.NotificationButtonEnum button);

	// Time programs (data and its changes are pushed to the time program listener)

	/** Reads all time program data of the house and pushes it (onXxxAdded, onProgramCalendarsUpdated); false on failure. */
	boolean loadTimePrograms(String houseGuid);

	/** Makes the week model apply from the day of from to the day of to (a WEEK_MODEL program exception); false on failure. */
	boolean setWeekModelRules(String houseGuid, int weekModelId, Calendar from, Calendar to);

	/** Makes these steps run (active) or not on the day of date (STEP program exceptions); false on failure. */
	boolean setStepRules(String houseGuid, Calendar date, List<Integer> stepIds, boolean active);

	/** Makes this step action run (active) or not on the day of date (a STEP_ACTION program exception); false on failure. */
	boolean setStepActionRules(String houseGuid, Calendar date, int stepActionId, boolean active);

	// Measure and energy histories (changes are pushed to the history listener: onMeasureHistoryChange, onTariffXxx, onSubscriptionModified)

	/** The measured properties of the house's devices (id = the device's MEASURE_xxx_ID metadata value), null on failure. */
	List<Welvera.Open.Common.CommunicationLayer.ContractsV2.DeviceProperty> getMeasureProperties(String houseGuid);

	/** Headers (id, ISO start date) of the histories the server keeps for a property, oldest first; empty when none, null on failure. */
	List<Welvera.Open.Common.CommunicationLayer.ContractsV2.MeasureHistory> getMeasureHistories(String houseGuid, int devicePropertyId);

	/** Days fromDay..toDay (both included) of a measure property in its own unit: year, month (0-11), day, min, max, hourValues set; days without data left out; null on failure. */
	List<com.welvera.android.domovea.bo.MeasureHistory> getMeasureHistoryDays(String houseGuid, int devicePropertyId, Calendar fromDay, Calendar toDay);

	/** Days fromDay..toDay (both included) of an energy property (Wh, L or m3): year, month (0-11), day, and rawConsumptionData / rawCostData (24 hourly values per server tariff id); null on failure. */
	List<com.welvera.android.domovea.bo.DailyMeasureEnergyHistory> getEnergyHistoryDays(String houseGuid, int devicePropertyId, Calendar fromDay, Calendar toDay);

	/** The energy subscriptions of the house (Id, SubscriptionType, CurrentTariffId), null on failure. */
	List<Welvera.Open.Common.CommunicationLayer.ContractsV2.Subscription> getSubscriptions(String houseGuid);

	/** The tariff periods of a subscription (tariff, daily time window, cost, from which day), null on failure. */
	List<com.welvera.android.domovea.bo.SubscriptionHistory> getSubscriptionHistories(String houseGuid, int subscriptionId);

	/** Chart settings the server keeps for a measure property, null when none or on failure. */
	com.welvera.android.domovea.bo.MeasureConfiguration getMeasureConfiguration(String houseGuid, int devicePropertyId);

	/** Stores the chart settings of the measure property configuration.id; false on failure. */
	boolean setMeasureConfiguration(String houseGuid, com.welvera.android.domovea.bo.MeasureConfiguration configuration);

	/** Sets the cost of a tariff (server tariff id) from the day of from on; the server recomputes the costs of those days; false on failure. */
	boolean updateTariffCost(String houseGuid, int tariffId, double cost, Calendar from);
}
