/*
 * Routes device status and metadata updates from the current connector to subscribed listeners,
 * and serves upcoming sequence occurrences. A StatusSubsetListener's identifier list is handed to
 * the connector to start listening; statusChanged then merges any metadata into the database and
 * delivers a status to each listener whose list contains that identifier. Occurrence listeners
 * share sequenceIdList, loaded lazily on a web server, and get a fresh occurrence list on
 * registration and on relevant changes. The connector and current house come from the
 * ServicesContext singleton, so most calls only log when not connected.
 */
package com.welvera.android.domovea.services.status;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.bo.Group;
import com.welvera.android.domovea.bo.Server;
import com.welvera.android.domovea.connector.common.CategoryEnum;
import com.welvera.android.domovea.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.connector.common.MetadataEnum;
import com.welvera.android.domovea.connector.common.ServerType;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.persistence.DatabaseManager;
import com.welvera.android.domovea.persistence.dao.DataObjectTable;
import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.ServicesContext;
import com.welvera.android.domovea.services.items.ItemsService;
import com.welvera.android.domovea.services.settings.SettingsService;
import com.welvera.android.domovea.services.status.automation.SequenceOccurence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class StatusServiceImpl implements StatusService {
	private static final String									TAG				              = StatusServiceImpl.class.getName();

	private final Context											  context;
	/**
	 * Every access in this class synchronizes on this list itself.
	 */
	private final List<StatusSubsetListener>						statusListeners	        = new ArrayList<StatusSubsetListener>();
	/**
	 * Its size decides when sequence ids are listened to: listening starts with the first listener
	 * and stops when the last one is removed.
	 */
	private final List<NextSequenceOccurenceListener> nextOccurenceListeners    = new ArrayList<NextSequenceOccurenceListener>();

	/**
	 * Ids of the current house's SEQUENCE items; null until initSequenceIdList runs and again
	 * after clear. statusChanged checks it to decide whether a change affects sequence
	 * occurrences.
	 */
	private List<BaseIdentifier>						            sequenceIdList;

	/** Number of occurences to load */
	private static final int									NEXT_OCCURENCE_NUMBER	= 3;
	/**
	 * Used only by the preload helpers, to resolve the default devices and to list all data
	 * objects.
	 */
	private final ItemsService itemsService;
	private final SettingsService settingsService;

	public StatusServiceImpl(Context context, ItemsService itemsService, SettingsService settingsService) {
		super();
		this.context = context;
		this.itemsService = itemsService;
		this.settingsService = settingsService;
	}

	/**
	 * Metadata is merged before listeners are called, so each built status carries the saved
	 * metadata map. Events that are not listened to still persist their metadata but reach no
	 * subscriber. Afterwards, on a web server, a change to a known sequence recomputes occurrences
	 * for the occurrence listeners.
	 */
	@Override
	public void statusChanged(BaseIdentifier identifier, Map<String, String> datas,
							  ServerType serverType, boolean statusListened, Map<String, String> metadatas) {
		if (statusListened) {
			// Update device status
			Map<Integer, String> newMetadata = null;
			// A null or empty metadata map skips the database write, and statuses are built with a
			// null newMetadata.
			if (metadatas != null && metadatas.size() > 0) {
				newMetadata = updateMetadata(identifier, metadatas);
			}
			synchronized (statusListeners){
				for (StatusSubsetListener listener : statusListeners) {
					// contains relies on BaseIdentifier equality; build is called once for each
					// matching listener.
					if (listener.getListenedBaseIdentifierList().contains(identifier)) {
						listener.statusChanged(StatusObjectFactory
								.build(identifier, datas, serverType, newMetadata));
					}
				}
			}
		} else if (metadatas != null && metadatas.size() > 0) {
			updateMetadata(identifier, metadatas);
		}
		// The occurrence list is recomputed inside the loop, once per listener; a
		// NotConnectedException stops the remaining listeners for this event.
		if (nextOccurenceListeners.size() > 0
				&& ServicesContext.getInstance().currentConnector.getServerType() == ServerType.WEB
				&& (sequenceIdList != null && sequenceIdList.contains(identifier)))
		{
			try {
				for (NextSequenceOccurenceListener listener : nextOccurenceListeners) {
					listener.nextSequenceOccurenceChanged(getNextSequenceOccurenceList());
				}
			} catch (NotConnectedException exception) {
				Log.e(TAG, "not connected", exception);
			}
		}
	}

	/**
	 * Merges incoming metadata into the stored Group or Device record and saves it. Keys are local
	 * names resolved through MetadataEnum.getByLocalName, and unknown names are dropped. For
	 * example, an existing map {1:"a"} and an incoming name whose enum id is 2 with value "b" give
	 * {1:"a", 2:"b"}. Returns the merged map, or null when no house is selected, when the object
	 * is neither a Group nor a Device, or when it has no metadata map.
	 */
	private Map<Integer, String> updateMetadata(BaseIdentifier identifier, Map<String, String> datas) {
		Map<Integer, String> newMetadata = null;
		Server server = ServicesContext.getInstance().currentHouse;
		if (server != null) {
			try {
				SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
				// try to get object
				DataObject dataObject = DataObjectTable.getObjectByIdentifier(database, identifier, server.id);
				Map<Integer, String> metadatas = null;
				if (dataObject instanceof Group) {
					metadatas = ((Group) dataObject).metadata;
				} else if (dataObject instanceof Device) {
					metadatas = ((Device) dataObject).metadata;
				}
				if (metadatas != null) {
					for (Map.Entry<String, String> data : datas.entrySet()) {
						MetadataEnum metadata = MetadataEnum.getByLocalName(data.getKey());
						if (metadata != null) {
							// Store under the metadata id
							metadatas.put(metadata.id, data.getValue());
						}
					}
					// Saves the whole merged map, not just the entries that changed.
					DataObjectTable.saveMetadata(database, dataObject.id, metadatas);
					newMetadata = metadatas;
				}
			} finally {
				// Runs in finally, so the database is closed even when the lookup or the save
				// throws.
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return newMetadata;
	}

	/**
	 * The listener is kept even when no connector exists, and refreshAllStatuses later re-sends
	 * every listened identifier. Because a list is used, adding the same listener twice makes it
	 * receive each status twice.
	 */
	@Override
	public void subcribeToDeviceStatus(StatusSubsetListener listener) {
		synchronized (statusListeners){
			statusListeners.add(listener);

			if (ServicesContext.getInstance().currentConnector != null) {
				ServicesContext.getInstance().currentConnector.addDeviceToListen(listener.getListenedBaseIdentifierList());
			} else {
				Log.w(TAG, "subcribeToDeviceStatus called while not connected");
			}
		}
	}

	/**
	 * Connector listening stops only when the listener was registered and a connector exists.
	 * Otherwise a warning is logged, which also happens for a listener that was never subscribed.
	 * The whole identifier list is passed, including identifiers other listeners still use.
	 */
	@Override
	public void unsubscribeToDeviceStatus(StatusSubsetListener listener) {
		synchronized (statusListeners){
			if (statusListeners.remove(listener) && ServicesContext.getInstance().currentConnector != null) {
				ServicesContext.getInstance().currentConnector.removeDeviceToListen(listener.getListenedBaseIdentifierList());
			} else {
				Log.w(TAG, "unsubscribeToDeviceStatus called while not connected");
			}

		}
	}

	/**
	 * Returns nothing; when no connector exists it only logs.
	 */
	@Override
	public void getAsyncDevicesStatus(List<BaseIdentifier> identifiers) {
		if (ServicesContext.getInstance().currentConnector != null) {
			ServicesContext.getInstance().currentConnector
					.resendAutomationItemsStatus(identifiers);
		} else {
			Log.w(TAG, "getAsyncDevicesStatus called while not connected");
		}
	}

	/**
	 * Reads statuses from the connector's cache; returns null, not an empty list, when not
	 * connected.
	 */
	public List<AbstractPropertyObject> getSyncDevicesStatus(List<BaseIdentifier> identifiers) {
		List<AbstractPropertyObject> result = null;
		if (ServicesContext.getInstance().currentConnector != null) {
			result = ServicesContext.getInstance().currentConnector
					.getAutomationItemsStatusFromCache(identifiers);
		} else {
			Log.w(TAG, "getSyncDevicesStatus called while not connected");
		}
		return result;
	}

	/**
	 * Single-identifier form of the list call: takes the first entry, and returns null when
	 * disconnected or when the cache returns nothing.
	 */
	@Override
	public AbstractPropertyObject getSyncDeviceStatus(BaseIdentifier identifier) {
		AbstractPropertyObject status = null;
		List<AbstractPropertyObject> result = getSyncDevicesStatus(Collections.singletonList(identifier));
		if (result != null && result.size() > 0) {
			status = result.get(0);
		}
		return status;
	}

	/**
	 * Calls loadAutomationItemsStatus on the connector for this one item, whereas
	 * getAsyncDevicesStatus calls resendAutomationItemsStatus.
	 */
	@Override
	public void forceRefreshDeviceStatus(BaseIdentifier baseIdentifier) {
		if (ServicesContext.getInstance().currentConnector != null) {
			ServicesContext.getInstance().currentConnector.loadAutomationItemsStatus(
					Collections.singletonList(baseIdentifier));
		} else {
			Log.w(TAG, "getAsyncDevicesStatus called while not connected");
		}
	}

	/**
	 * Drops all listeners and the cached sequence ids without telling the connector to stop
	 * listening; the next occurrence listener added on a web server reloads sequenceIdList.
	 */
	@Override
	public void clear() {
		synchronized (statusListeners){
			statusListeners.clear();
		}
		nextOccurenceListeners.clear();
		sequenceIdList = null;
	}

	/**
	 * Builds the union of all listeners' identifiers, removing duplicates with a linear contains
	 * check, and sends it in one addDeviceToListen call; listeners on [A,B] and [B,C] send
	 * [A,B,C]. When there is no connector or no subscriber, nothing is sent and the same
	 * not-connected warning is logged.
	 */
	@Override
	public void refreshAllStatuses() {
		synchronized (statusListeners){
			if (ServicesContext.getInstance().currentConnector != null
					&& !statusListeners.isEmpty()) {
				List<BaseIdentifier> identifiers = new ArrayList<BaseIdentifier>();
				for (StatusSubsetListener<BaseIdentifier, AbstractStatusObject> listener : statusListeners) {
					for (BaseIdentifier identifier : listener.getListenedBaseIdentifierList()) {
						if (!identifiers.contains(identifier)) {
							identifiers.add(identifier);
						}
					}
				}
				ServicesContext.getInstance().currentConnector.addDeviceToListen(identifiers);
			} else {
				Log.w(TAG, "refreshAllStatuses called while not connected");
			}
		}
	}

	/**
	 * The new listener always gets an immediate list; if that list cannot be built, the
	 * NotConnectedException is logged and the listener receives nothing now.
	 */
	@Override
	public void addNextSequenceOccurenceListener(NextSequenceOccurenceListener listener) {
		nextOccurenceListeners.add(listener);
		if (ServicesContext.getInstance().currentConnector != null
				&& ServicesContext.getInstance().currentConnector.getServerType() == ServerType.WEB) {

			if (sequenceIdList == null) {
				initSequenceIdList();
			}

			// A size of 1 means this is the first listener; later listeners reuse the existing
			// connector subscription.
			if (nextOccurenceListeners.size() == 1) {
				ServicesContext.getInstance().currentConnector.addDeviceToListen(sequenceIdList);
			}
		}
		try {
			listener.nextSequenceOccurenceChanged(getNextSequenceOccurenceList());
		} catch (NotConnectedException e) {
			Log.e(TAG, "not connected", e);
		}
	}

	/**
	 * When the last listener leaves, connector listening for the sequence ids stops, but
	 * sequenceIdList is kept for the next add. Removing a listener that is not registered also
	 * triggers the stop when the list is empty.
	 */
	@Override
	public void removeNextSequenceOccurenceListener(NextSequenceOccurenceListener listener) {
		nextOccurenceListeners.remove(listener);
		if (nextOccurenceListeners.size() == 0
				&& ServicesContext.getInstance().currentConnector != null) {
			ServicesContext.getInstance().currentConnector.removeDeviceToListen(sequenceIdList);
		}

	}

	/**
	 * Builds the list once and sends the same list to every listener; nothing is done when no
	 * listener is registered.
	 */
	@Override
	public void nextSequenceOccurenceChanged() {
		if (nextOccurenceListeners.size() > 0) {
			try {
				List<SequenceOccurence> occurences = getNextSequenceOccurenceList();
				for (NextSequenceOccurenceListener listener : nextOccurenceListeners) {
					listener.nextSequenceOccurenceChanged(occurences);
				}
			} catch (NotConnectedException e) {
				Log.e(TAG, "Occurence loading error", e);
			}
		}
	}

	/**
	 * Throws NotConnectedException without both a connector and a current house. It first checks
	 * the database for any sequence in the house; if there is none, it returns a new empty list
	 * without querying the connector. Otherwise it asks the connector for NEXT_OCCURENCE_NUMBER
	 * (3) occurrences across sequenceIdList.
	 */
	private List<SequenceOccurence> getNextSequenceOccurenceList() throws NotConnectedException {
		if (ServicesContext.getInstance().currentConnector == null) {
			throw new NotConnectedException();
		}
		Server house = ServicesContext.getInstance().currentHouse;
		if (house == null) {
			throw new NotConnectedException();
		}
		boolean hasSequences;
		try {
			// Check if sequences are present
			SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
			hasSequences = DataObjectTable.hasSequences(database, house.id);
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
		return hasSequences ? ServicesContext.getInstance().currentConnector
				.getNextSequenceOccurence(
						NEXT_OCCURENCE_NUMBER, sequenceIdList)
				: new ArrayList<SequenceOccurence>();
	}

	/**
	 * With no current house the field stays null; with no stored sequences it becomes an empty
	 * list.
	 */
	private void initSequenceIdList() {
		if (ServicesContext.getInstance().currentHouse != null) {
			try {
				SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
				// Init sequence id list
				List<String> idList = DataObjectTable.getIdListByTypes(database,
						ServicesContext.getInstance().currentHouse.id, ItemTypeEnum.SEQUENCE);
				sequenceIdList = new ArrayList<BaseIdentifier>();
				for (String id : idList) {
					sequenceIdList.add(new BaseIdentifier(id, ItemTypeEnum.SEQUENCE));
				}
			} finally {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
	}

	/**
	 * Both lists are built before the connection check. The result is true only when a connector
	 * existed to receive them.
	 */
	@Override
	public boolean preload() {
		List<BaseIdentifier> priorityIdentifiers = getPriorityIdentifiers();
		List<BaseIdentifier> allIdentifiers = getAllIdentifiers();


		boolean preloaded;
		if (ServicesContext.getInstance().currentConnector != null) {
			ServicesContext.getInstance().currentConnector.preloadStatuses(priorityIdentifiers, allIdentifiers);
			preloaded = true;
		} else {
			Log.w(TAG, "getSyncDevicesStatus called while not connected");
			preloaded = false;
		}
		return preloaded;
	}

	/**
	 * Order is fixed: house status, default temperature sensor, default weather station, global
	 * alarm control, default group, and entries with no object are skipped. A
	 * NotConnectedException from a settings call ends the list there but keeps what was added; a
	 * failure on the weather station id leaves only house status and the temperature sensor.
	 */
	private List<BaseIdentifier> getPriorityIdentifiers(){
		List<BaseIdentifier> result = new ArrayList<>();

		try {
			// The house status identifier uses the house's serverGUID as its id.
			BaseIdentifier houseStatusIdentifier = new BaseIdentifier(ServicesContext.getInstance().currentHouse.serverGUID, ItemTypeEnum.HOUSE_STATUS);
			result.add(houseStatusIdentifier);

			Device temperatureSensor = (Device) itemsService.getDataObjectById(settingsService.getDefaultTemperatureSensorId());
			if (temperatureSensor != null){
				BaseIdentifier defaultTemperatureIdentifier = BaseIdentifier.parse(temperatureSensor);
				result.add(defaultTemperatureIdentifier);
			}
			Device defaultWeatherStationDevice = (Device) itemsService.getDataObjectById(settingsService.getDefaultWeatherStationId());
			if(defaultWeatherStationDevice != null){
				BaseIdentifier defaultWeatherStationIdentifier = BaseIdentifier.parse(defaultWeatherStationDevice);
				result.add(defaultWeatherStationIdentifier);
			}

			Device globalAlarmControl = itemsService.getDefaultGlobalAlarmControl();
			if(globalAlarmControl != null){
				BaseIdentifier defaultGlobalAlarmIdentifier = BaseIdentifier.parse(globalAlarmControl);
				result.add(defaultGlobalAlarmIdentifier);
			}

			Group group = (Group) itemsService.getDataObjectById(settingsService.getDefaultGroupId());
			if (group != null){
				BaseIdentifier defaultGroupIdentifier = BaseIdentifier.parse(group);
				result.add(defaultGroupIdentifier);
			}
		} catch (NotConnectedException e) {
			Log.w(TAG, "NotConnected exception ignored", e);
		}
		return result;
	}

	/**
	 * Keeps type 1 objects unless named "favorite root", keeps every type 2 object, keeps a type 4
	 * object only when its item type's category is one of the eight listed, and drops every other
	 * type. A NotConnectedException is logged and the entries collected so far are returned.
	 */
	private List<BaseIdentifier> getAllIdentifiers(){
		List<BaseIdentifier> result = new ArrayList<>();

		try {
			List<DataObject> dataObjects = itemsService.getDataObjectsByServer();
			if (dataObjects != null && dataObjects.size() > 0) {
				for(DataObject dataObject : dataObjects) {
					switch (dataObject.dataObjectType) {
						case 1:
							// equals is called on objectName, so a type 1 object must have a
							// non-null name.
							if (!dataObject.objectName.equals("favorite root")) {
								result.add(BaseIdentifier.parse(dataObject));
							}
							break;
						case 2:
							result.add(BaseIdentifier.parse(dataObject));
							break;
						case 4:
							// Any category not listed falls to default and the object is skipped.
							CategoryEnum dataObjectCatergoryEnum = ItemTypeEnum.getById(dataObject.objectType).category;
							switch (dataObjectCatergoryEnum) {
								case LIGHTNINGS:
								case SECURITY:
								case SHUTTER:
								case HVAC:
								case SAFETY:
								case APPLIANCES:
								case ENERGY_MANAGEMENT:
								case OTHERS:
									result.add(BaseIdentifier.parse(dataObject));
									break;
								default:
									break;
							}
							break;
						default:
							break;
					}
				}
			}
		} catch (NotConnectedException e) {
			Log.w(TAG, "NotConnected exception ignored", e);
		}
		return result;
	}
}
