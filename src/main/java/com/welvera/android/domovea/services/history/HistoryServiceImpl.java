package com.welvera.android.domovea.services.history;

import Welvera.Open.Common.CommunicationLayer.ContractsV2.DeviceProperty;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.Subscription;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.SparseArray;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.AggregateMeasureEnergy;
import com.welvera.android.domovea.bo.DailyMeasureEnergyHistory;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.bo.HourValue;
import com.welvera.android.domovea.bo.MeasureConfiguration;
import com.welvera.android.domovea.bo.MeasureHistory;
import com.welvera.android.domovea.bo.Server;
import com.welvera.android.domovea.bo.SubscriptionHistory;
import com.welvera.android.domovea.bo.Tariff;
import com.welvera.android.domovea.connector.ServerConnector;
import com.welvera.android.domovea.connector.common.MetadataEnum;
import com.welvera.android.domovea.persistence.DatabaseManager;
import com.welvera.android.domovea.persistence.DbUtils;
import com.welvera.android.domovea.persistence.dao.DataObjectTable;
import com.welvera.android.domovea.persistence.dao.MeasureEnergyHistoryTable;
import com.welvera.android.domovea.persistence.dao.MeasureHistoryTable;
import com.welvera.android.domovea.persistence.dao.SubscriptionHistoryTable;
import com.welvera.android.domovea.persistence.dao.TariffTable;
import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.ServicesContext;
import com.welvera.android.domovea.services.history.status.AbstractStatusHistory;
import com.welvera.android.domovea.services.history.status.SubscriptionStatus;
import com.welvera.android.domovea.services.status.StatusSubsetListener;
import com.welvera.android.domovea.ui.common.multienergy.data.dto.MultiEnergySynthesis;
import com.welvera.android.domovea.utils.UnitEnum;
import com.welvera.open.client.utils.ISOParseException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Measure and energy histories of the current house, with its tariffs, subscriptions and measure
 * configurations.
 * <p>
 * init reads from the server the history headers of every measured device property (a property is
 * the MEASURE_xxx_ID metadata value of a device) and the subscriptions with their tariff periods.
 * Days of history are fetched from the server when first asked for and kept in the measure tables,
 * tagged with the history (file) they come from; a day that is not over yet is stored as temporary
 * and fetched again on the next request. Values are stored in the property's own unit (see
 * MeasureHistoryUtils) and converted to the unit asked for.
 * <p>
 * A tariff period (SubscriptionHistory) says that, from its day on, its tariff applies every day
 * between tariffSecondSinceMidnightChanged and tariffSecondSinceMidnightEnd (a window whose end is
 * not after its start runs past midnight; equal bounds mean the whole day) at the given cost. A
 * later period of the same tariff replaces the earlier one. The tariffs of a device are the
 * tariffs of its subscription's periods.
 */
public class HistoryServiceImpl implements HistoryService {

	private static final String TAG = HistoryServiceImpl.class.getSimpleName();

	/** Built-in tariff names, shown under the localized default name (as the configuration load does). */
	private static final List<String> DEFAULT_TARIFF_NAMES = Arrays.asList("TARIFFCONSO", "TARIFFPROD", "TARIFFWATER",
			"TARIFFGAS", "TARIFFWATERPROD");

	private static final int SECONDS_PER_DAY = 24 * 3600;

	/** Unit families: units of one family convert into each other through UNIT_FACTORS. */
	private static final Map<UnitEnum, Integer> UNIT_FAMILIES = new HashMap<UnitEnum, Integer>();
	/** Size of one unit in the base unit of its family (Wh, W, L, m3 of gas, m/s, L/s). */
	private static final Map<UnitEnum, Double> UNIT_FACTORS = new HashMap<UnitEnum, Double>();

	static {
		addUnit(1, 1d, UnitEnum.WATT_HOUR);
		addUnit(1, 1000d, UnitEnum.KILO_WATT_HOUR, UnitEnum.KILO_WATT_HOUR_50000, UnitEnum.KILO_WATT_HOUR_INFINI);
		addUnit(2, 1d, UnitEnum.WATT, UnitEnum.WATT_ROUNDED);
		addUnit(2, 1000d, UnitEnum.KILO_WATT);
		addUnit(3, 1d, UnitEnum.LITER);
		addUnit(3, 1000d, UnitEnum.CUBIC_METER, UnitEnum.CUBIC_METER_50000, UnitEnum.CUBIC_METER_INFINI);
		addUnit(4, 1d, UnitEnum.GAS_CUBIC_METER, UnitEnum.GAS_CUBIC_METER_50, UnitEnum.GAS_CUBIC_METER_INFINI);
		addUnit(5, 1d, UnitEnum.METER_PER_SECOND);
		addUnit(5, 1 / 3.6d, UnitEnum.KILOMETER_PER_HOUR);
		addUnit(6, 1d, UnitEnum.LITER_PER_SECOND, UnitEnum.LITER_PER_SECOND_INFINI);
	}

	private final Context context;

	/** Guards the in-memory state below. */
	private final Object lock = new Object();
	/** Serializes the loads of history days, so one day is not fetched twice at the same time. */
	private final Object loadLock = new Object();
	/** Serializes the reloads of headers and subscriptions from the server. */
	private final Object initLock = new Object();

	private volatile boolean initialized = false;
	/** History headers by device property id, oldest first; a property without history has one header of id -1. */
	private final Map<Integer, List<MeasureHistoryHeader>> headersByProperty = new HashMap<Integer, List<MeasureHistoryHeader>>();
	private final Map<Integer, Subscription> subscriptions = new HashMap<Integer, Subscription>();
	private final Map<Integer, SubscriptionStatus> subscriptionStatuses = new HashMap<Integer, SubscriptionStatus>();
	/** Measure configurations already read, by device property id. */
	private final Map<Integer, MeasureConfiguration> measureConfigurations = new HashMap<Integer, MeasureConfiguration>();

	private final List<StatusSubsetListener<Integer, AbstractStatusHistory>> statusListeners = new ArrayList<StatusSubsetListener<Integer, AbstractStatusHistory>>();

	private volatile MultiEnergySynthesis lastEnergySynthesis;

	public HistoryServiceImpl(Context context) {
		this.context = context;
	}

	private static void addUnit(int family, double factor, UnitEnum... units) {
		for (UnitEnum unit : units) {
			UNIT_FAMILIES.put(unit, family);
			UNIT_FACTORS.put(unit, factor);
		}
	}

	// Initialization

	/**
	 * Reads the history headers and the subscriptions of the current house. Does nothing when not
	 * connected; the service stays uninitialized when the server could not be read.
	 */
	@Override
	public void init() {
		ServerConnector connector = ServicesContext.getInstance().currentConnector;
		Server house = ServicesContext.getInstance().currentHouse;
		if (connector == null || house == null) {
			Log.w(TAG, "init called while not connected");
			return;
		}
		List<SubscriptionStatus> statuses = new ArrayList<SubscriptionStatus>();
		// The server is read outside lock, so the memory-only reads of the UI thread never wait
		// for it.
		synchronized (initLock) {
			Map<Integer, List<MeasureHistoryHeader>> headers = loadHeaders(connector, house);
			List<Subscription> subscriptionList = headers != null ? connector.getSubscriptions(house.serverGUID) : null;
			if (headers == null || subscriptionList == null) {
				Log.w(TAG, "Histories of the house could not be read");
				return;
			}
			Map<Integer, List<SubscriptionHistory>> periods = new HashMap<Integer, List<SubscriptionHistory>>();
			for (Subscription subscription : subscriptionList) {
				periods.put(subscription.Id, connector.getSubscriptionHistories(house.serverGUID, subscription.Id));
			}
			synchronized (lock) {
				headersByProperty.clear();
				headersByProperty.putAll(headers);
				subscriptions.clear();
				subscriptionStatuses.clear();
				measureConfigurations.clear();
				try {
					SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
					// Days stored before they were over, and days of histories the server no longer
					// has, are fetched again.
					MeasureHistoryTable.deleteTemporary(db, house.id);
					MeasureEnergyHistoryTable.deleteTemporary(db, house.id);
					List<Integer> fileIds = getFileIds();
					MeasureHistoryTable.deleteOtherFiles(db, house.id, fileIds);
					MeasureEnergyHistoryTable.deleteOtherFiles(db, house.id, fileIds);
					for (Subscription subscription : subscriptionList) {
						statuses.add(storeSubscription(db, house, subscription, periods.get(subscription.Id)));
					}
				} finally {
					DatabaseManager.getInstance().closeDatabase();
				}
				initialized = true;
			}
		}
		for (SubscriptionStatus status : statuses) {
			fireStatusChanged(status);
		}
	}

	@Override
	public void clear() {
		synchronized (lock) {
			initialized = false;
			headersByProperty.clear();
			subscriptions.clear();
			subscriptionStatuses.clear();
			measureConfigurations.clear();
		}
		lastEnergySynthesis = null;
	}

	/**
	 * Initializes the service if it is not yet (blocking, call it off the UI thread).
	 * 
	 * @throws IllegalStateException when it could not be initialized (not connected, server not
	 *             readable)
	 */
	@Override
	public void checkInit() {
		if (!initialized) {
			init();
		}
		if (!initialized) {
			throw new IllegalStateException("History service could not be initialized");
		}
	}

	@Override
	public boolean isInitialized() {
		return initialized;
	}

	/**
	 * Headers of every measured property of the house by property id, null when the server could
	 * not be read. The end of each header is the start of the next one.
	 */
	private Map<Integer, List<MeasureHistoryHeader>> loadHeaders(ServerConnector connector, Server house) {
		List<DeviceProperty> properties = connector.getMeasureProperties(house.serverGUID);
		if (properties == null) {
			return null;
		}
		Map<Integer, List<MeasureHistoryHeader>> result = new HashMap<Integer, List<MeasureHistoryHeader>>();
		for (DeviceProperty property : properties) {
			if (MeasureHistoryType.getById(property.PropertyDataType) == null) {
				Log.w(TAG, "Unknown measure type " + property.PropertyDataType + " of property " + property.Id);
				continue;
			}
			List<Welvera.Open.Common.CommunicationLayer.ContractsV2.MeasureHistory> histories = connector
					.getMeasureHistories(house.serverGUID, property.Id);
			if (histories == null) {
				return null;
			}
			List<MeasureHistoryHeader> headers = new ArrayList<MeasureHistoryHeader>();
			for (Welvera.Open.Common.CommunicationLayer.ContractsV2.MeasureHistory history : histories) {
				try {
					headers.add(new MeasureHistoryHeader(history, property));
				} catch (ISOParseException e) {
					Log.w(TAG, "Bad start date of history " + history.Id + ": " + history.HistoryDate, e);
				}
			}
			Collections.sort(headers, new Comparator<MeasureHistoryHeader>() {
				@Override
				public int compare(MeasureHistoryHeader lhs, MeasureHistoryHeader rhs) {
					return lhs.startDate.compareTo(rhs.startDate);
				}
			});
			for (int i = 0; i < headers.size() - 1; i++) {
				headers.get(i).setEndDate(headers.get(i + 1).startDate);
			}
			if (headers.isEmpty()) {
				headers.add(new MeasureHistoryHeader(property));
			}
			result.put(property.Id, headers);
		}
		return result;
	}

	/** Ids of the known history files. Call with lock held. */
	private List<Integer> getFileIds() {
		List<Integer> fileIds = new ArrayList<Integer>();
		for (List<MeasureHistoryHeader> headers : headersByProperty.values()) {
			for (MeasureHistoryHeader header : headers) {
				if (header.startDate != null) {
					fileIds.add(header.id);
				}
			}
		}
		return fileIds;
	}

	/**
	 * Keeps the subscription, stores its tariff periods as read from the server (the stored ones
	 * stay when histories is null, it could not be read) and returns its new status. Call with lock
	 * held.
	 */
	private SubscriptionStatus storeSubscription(SQLiteDatabase db, Server house, Subscription subscription,
			List<SubscriptionHistory> histories) {
		subscriptions.put(subscription.Id, subscription);
		if (histories != null) {
			db.beginTransaction();
			try {
				SubscriptionHistoryTable.deleteBySubscription(db, house.id, subscription.Id);
				for (SubscriptionHistory history : histories) {
					history.id = null;
					history.fkServerId = house.id;
					history.subscriptionId = subscription.Id;
					if (history.subscriptionType == 0) {
						history.subscriptionType = subscription.SubscriptionType;
					}
					history.dayYear = getDay(history.tariffYearChanged, history.tariffMonthChanged, history.tariffDayChanged)
							.get(Calendar.DAY_OF_YEAR);
					SubscriptionHistoryTable.insert(db, history);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		int currentTariffId = subscription.CurrentTariffId;
		if (currentTariffId <= 0) {
			// The server did not say: take the tariff of the periods that applies now.
			List<Integer> tariffIds = getTariffIdsAt(SubscriptionHistoryTable.getListBySubscription(db, house.id, subscription.Id),
					Calendar.getInstance());
			currentTariffId = tariffIds.isEmpty() ? 0 : tariffIds.get(0);
		}
		SubscriptionStatus status = new SubscriptionStatus(subscription.Id, subscription.SubscriptionType, currentTariffId);
		subscriptionStatuses.put(subscription.Id, status);
		return status;
	}

	private void ensureInitialized() {
		if (!initialized) {
			init();
		}
	}

	private static Server requireHouse() throws NotConnectedException {
		Server house = ServicesContext.getInstance().currentHouse;
		if (house == null) {
			throw new NotConnectedException();
		}
		return house;
	}

	private static ServerConnector requireConnector() throws NotConnectedException {
		ServerConnector connector = ServicesContext.getInstance().currentConnector;
		if (connector == null) {
			throw new NotConnectedException();
		}
		return connector;
	}

	// Measure histories

	@Override
	public MeasureHistory getHistory(MeasureHistoryType historyType, UnitEnum requestedUnit, Device device, Calendar day)
			throws NotConnectedException {
		Map<Integer, MeasureHistory> days = loadMeasureDays(historyType, device, day, day);
		MeasureHistory history = days.get(DbUtils.getAbsoluteDay(day));
		if (history != null) {
			convert(history, getNativeUnit(device, historyType), requestedUnit);
		}
		return history;
	}

	/**
	 * Days from startDate to endDate (both included) that have data, keyed by day of year.
	 */
	@Override
	public HashMap<Integer, MeasureHistory> getHistory(MeasureHistoryType historyType, UnitEnum requestedUnit, Device device,
			Calendar startDate, Calendar endDate) throws NotConnectedException {
		HashMap<Integer, MeasureHistory> result = new HashMap<Integer, MeasureHistory>();
		UnitEnum nativeUnit = getNativeUnit(device, historyType);
		for (MeasureHistory history : loadMeasureDays(historyType, device, startDate, endDate).values()) {
			convert(history, nativeUnit, requestedUnit);
			result.put(history.dayYear, history);
		}
		return result;
	}

	/**
	 * Days of the device's measure from from to to that have data, by absolute day: stored days
	 * first, the others (and the days not over) from the server.
	 */
	private Map<Integer, MeasureHistory> loadMeasureDays(MeasureHistoryType historyType, Device device, Calendar from,
			Calendar to) throws NotConnectedException {
		Server house = requireHouse();
		ensureInitialized();
		Map<Integer, MeasureHistory> result = new HashMap<Integer, MeasureHistory>();
		List<MeasureHistoryHeader> headers = getHeaders(device, historyType);
		MeasureHistoryHeader first = getFirstDatedHeader(headers);
		if (first == null) {
			return result;
		}
		Calendar today = startOfDay(Calendar.getInstance());
		Calendar[] range = clampRange(from, to, first, today);
		if (range == null) {
			return result;
		}
		ServerConnector connector = ServicesContext.getInstance().currentConnector;
		synchronized (loadLock) {
			Set<Integer> storedDays = new HashSet<Integer>();
			try {
				SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
				for (MeasureHistory history : MeasureHistoryTable.getList(db, house.id, urnOf(first), first.propertyId,
						DbUtils.getAbsoluteDay(range[0]), DbUtils.getAbsoluteDay(range[1]))) {
					if (!history.temporary) {
						storedDays.add(history.absoluteDay);
						if (hasData(history)) {
							result.put(history.absoluteDay, history);
						}
					}
				}
				if (connector != null) {
					for (Calendar[] missing : getMissingRanges(range[0], range[1], storedDays)) {
						List<MeasureHistory> received = connector.getMeasureHistoryDays(house.serverGUID, first.propertyId,
								missing[0], missing[1]);
						if (received == null) {
							Log.w(TAG, "Measure history of property " + first.propertyId + " could not be read");
							continue;
						}
						saveMeasureDays(db, house, headers, historyType, missing, today, received, result);
					}
				}
			} finally {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return result;
	}

	/**
	 * Stores the days received for the range, and an empty day for each past day of the range the
	 * server has no data for, so it is not asked for again.
	 */
	private void saveMeasureDays(SQLiteDatabase db, Server house, List<MeasureHistoryHeader> headers,
			MeasureHistoryType historyType, Calendar[] range, Calendar today, List<MeasureHistory> received,
			Map<Integer, MeasureHistory> result) {
		MeasureHistoryHeader first = getFirstDatedHeader(headers);
		Set<Integer> receivedDays = new HashSet<Integer>();
		db.beginTransaction();
		try {
			for (MeasureHistory history : received) {
				Calendar day = getDay(history.year, history.month, history.day);
				if (day.before(range[0]) || day.after(range[1])) {
					continue;
				}
				fillMeasureDay(history, house, first, historyType, day, today, headers);
				MeasureHistoryTable.save(db, history);
				receivedDays.add(history.absoluteDay);
				if (hasData(history)) {
					result.put(history.absoluteDay, history);
				}
			}
			for (Calendar day = (Calendar) range[0].clone(); !day.after(range[1]) && day.before(today); day.add(Calendar.DAY_OF_MONTH, 1)) {
				if (!receivedDays.contains(DbUtils.getAbsoluteDay(day))) {
					MeasureHistory empty = new MeasureHistory();
					fillMeasureDay(empty, house, first, historyType, day, today, headers);
					MeasureHistoryTable.save(db, empty);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private static void fillMeasureDay(MeasureHistory history, Server house, MeasureHistoryHeader property,
			MeasureHistoryType historyType, Calendar day, Calendar today, List<MeasureHistoryHeader> headers) {
		history.fkServerId = house.id;
		history.deviceUrn = urnOf(property);
		history.devicePropertyId = property.propertyId;
		history.devicePropertyType = historyType.id;
		history.year = day.get(Calendar.YEAR);
		history.month = day.get(Calendar.MONTH);
		history.day = day.get(Calendar.DAY_OF_MONTH);
		history.dayYear = day.get(Calendar.DAY_OF_YEAR);
		history.absoluteDay = DbUtils.getAbsoluteDay(day);
		history.temporary = !day.before(today);
		MeasureHistoryHeader header = getHeaderForDay(headers, day);
		history.fileId = header != null ? header.id : null;
		if (history.hourValues == null) {
			history.hourValues = new HourValue[24];
		}
	}

	private static boolean hasData(MeasureHistory history) {
		if (history.min != null || history.max != null) {
			return true;
		}
		if (history.hourValues != null) {
			for (HourValue hourValue : history.hourValues) {
				if (hourValue != null) {
					return true;
				}
			}
		}
		return false;
	}

	// Energy histories

	@Override
	public DailyMeasureEnergyHistory getEnergyHistory(MeasureHistoryType historyType, UnitEnum requestedUnit, Device device,
			Calendar day) throws NotConnectedException {
		return getEnergyDay(historyType, requestedUnit, device, day, null);
	}

	/**
	 * The day summed over the tariffs (server tariff ids) given only.
	 */
	@Override
	public DailyMeasureEnergyHistory getEnergyHistory(MeasureHistoryType historyType, UnitEnum requestedUnit, Device device,
			Calendar day, int... propertyEnumValues) throws NotConnectedException {
		return getEnergyDay(historyType, requestedUnit, device, day, toSet(propertyEnumValues));
	}

	private DailyMeasureEnergyHistory getEnergyDay(MeasureHistoryType historyType, UnitEnum requestedUnit, Device device,
			Calendar day, Set<Integer> tariffIds) throws NotConnectedException {
		requireHouse();
		ensureInitialized();
		Map<Integer, DailyMeasureEnergyHistory> days = loadEnergyDays(historyType, getHeaders(device, historyType), day, day);
		DailyMeasureEnergyHistory history = days.get(DbUtils.getAbsoluteDay(day));
		if (history != null) {
			history = filterTariffs(history, tariffIds);
			convert(history, getNativeUnit(device, historyType), requestedUnit);
		}
		return history;
	}

	@Override
	public HashMap<Integer, DailyMeasureEnergyHistory> getEnergyHistory(MeasureHistoryType historyType, UnitEnum requestedUnit,
			Device device, Calendar startDate, Calendar endDate) throws NotConnectedException {
		return getEnergyDays(historyType, requestedUnit, device, startDate, endDate, null);
	}

	@Override
	public HashMap<Integer, DailyMeasureEnergyHistory> getEnergyHistory(MeasureHistoryType historyType, UnitEnum requestedUnit,
			Device device, Calendar startDate, Calendar endDate, int... propertyEnumValues) throws NotConnectedException {
		return getEnergyDays(historyType, requestedUnit, device, startDate, endDate, toSet(propertyEnumValues));
	}

	/**
	 * Days from startDate to endDate (both included) that have data, keyed by day of year.
	 */
	private HashMap<Integer, DailyMeasureEnergyHistory> getEnergyDays(MeasureHistoryType historyType, UnitEnum requestedUnit,
			Device device, Calendar startDate, Calendar endDate, Set<Integer> tariffIds) throws NotConnectedException {
		requireHouse();
		ensureInitialized();
		HashMap<Integer, DailyMeasureEnergyHistory> result = new HashMap<Integer, DailyMeasureEnergyHistory>();
		UnitEnum nativeUnit = getNativeUnit(device, historyType);
		for (DailyMeasureEnergyHistory history : loadEnergyDays(historyType, getHeaders(device, historyType), startDate, endDate)
				.values()) {
			DailyMeasureEnergyHistory filtered = filterTariffs(history, tariffIds);
			convert(filtered, nativeUnit, requestedUnit);
			result.put(filtered.dayYear, filtered);
		}
		return result;
	}

	/**
	 * Consumption and cost of the device's day from its start to the instant day.
	 */
	@Override
	public AggregateMeasureEnergy getPartialEnergyHistory(MeasureHistoryType historyType, UnitEnum unitEnum, Device device,
			Calendar day) throws NotConnectedException {
		requireHouse();
		ensureInitialized();
		AggregateMeasureEnergy result = new AggregateMeasureEnergy();
		addEnergy(result, historyType, getHeaders(device, historyType), getNativeUnit(device, historyType), unitEnum,
				startOfDay(day), day, null);
		return result;
	}

	/**
	 * Consumption of the devices (by URN, the devices' objectId) over the hours from startDate to
	 * endDate: an hour counts when it starts at or after the hour of startDate and before endDate.
	 * myPropertyIdList, when not null, keeps only these tariffs (server tariff ids). The
	 * consumption (and the cost) is null when no day of the period has data.
	 */
	@Override
	public AggregateMeasureEnergy getEnergyHistoryForDates(MeasureHistoryType historyType, UnitEnum unitEnum,
			List<String> urnList, Calendar startDate, Calendar endDate, List<Integer> myPropertyIdList)
			throws NotConnectedException {
		Server house = requireHouse();
		ensureInitialized();
		Set<Integer> tariffIds = myPropertyIdList != null ? new HashSet<Integer>(myPropertyIdList) : null;
		AggregateMeasureEnergy result = new AggregateMeasureEnergy();
		if (urnList == null) {
			return result;
		}
		for (String urn : urnList) {
			Device device = null;
			try {
				SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
				DataObject dataObject = DataObjectTable.getByUrn(db, urn, DataObject.TYPE_DEVICE, house.id);
				if (dataObject instanceof Device) {
					device = (Device) dataObject;
				}
			} finally {
				DatabaseManager.getInstance().closeDatabase();
			}
			List<MeasureHistoryHeader> headers = device != null ? getHeaders(device, historyType) : getHeaders(urn, historyType);
			addEnergy(result, historyType, headers, getNativeUnit(device, historyType), unitEnum, startDate, endDate, tariffIds);
		}
		return result;
	}

	/**
	 * Adds to the result the consumption and the cost (as the server gave them) of the hours from
	 * the hour of start (included) to end (excluded); each stays as it is without data.
	 */
	private void addEnergy(AggregateMeasureEnergy result, MeasureHistoryType historyType, List<MeasureHistoryHeader> headers,
			UnitEnum nativeUnit, UnitEnum requestedUnit, Calendar start, Calendar end, Set<Integer> tariffIds)
			throws NotConnectedException {
		Calendar startHour = (Calendar) start.clone();
		startHour.set(Calendar.MINUTE, 0);
		startHour.set(Calendar.SECOND, 0);
		startHour.set(Calendar.MILLISECOND, 0);
		Double sum = null;
		for (DailyMeasureEnergyHistory history : loadEnergyDays(historyType, headers, start, end).values()) {
			DailyMeasureEnergyHistory filtered = filterTariffs(history, tariffIds);
			Calendar dayStart = getDay(filtered.year, filtered.month, filtered.day);
			Calendar nextDay = (Calendar) dayStart.clone();
			nextDay.add(Calendar.DAY_OF_MONTH, 1);
			Double value;
			Double cost;
			if (!dayStart.before(startHour) && !nextDay.after(end) && filtered.consumpPerDay != null) {
				value = filtered.consumpPerDay;
				cost = filtered.costPerDay;
			} else {
				value = null;
				cost = null;
				for (int hour = 0; hour < 24; hour++) {
					Calendar hourStart = (Calendar) dayStart.clone();
					hourStart.set(Calendar.HOUR_OF_DAY, hour);
					if (!hourStart.before(startHour) && hourStart.before(end)) {
						value = plus(value, filtered.hourValues != null ? filtered.hourValues[hour] : null);
						cost = plus(cost, filtered.hourCosts != null ? filtered.hourCosts[hour] : null);
					}
				}
			}
			sum = plus(sum, value);
			result.cost = plus(result.cost, cost);
		}
		result.consumption = plus(result.consumption, convert(sum, nativeUnit, requestedUnit));
	}

	/** The total with the value added, the total when the value is null. */
	private static Double plus(Double total, Double value) {
		if (value == null) {
			return total;
		}
		return (total == null ? 0d : total) + value;
	}

	/**
	 * Energy days of the property from from to to that have data, by absolute day, in the
	 * property's own unit and for every tariff: stored days first, the others (and the days not
	 * over) from the server.
	 */
	private Map<Integer, DailyMeasureEnergyHistory> loadEnergyDays(MeasureHistoryType historyType,
			List<MeasureHistoryHeader> headers, Calendar from, Calendar to) throws NotConnectedException {
		Server house = requireHouse();
		ensureInitialized();
		Map<Integer, DailyMeasureEnergyHistory> result = new HashMap<Integer, DailyMeasureEnergyHistory>();
		MeasureHistoryHeader first = getFirstDatedHeader(headers);
		if (first == null) {
			return result;
		}
		Calendar today = startOfDay(Calendar.getInstance());
		Calendar[] range = clampRange(from, to, first, today);
		if (range == null) {
			return result;
		}
		ServerConnector connector = ServicesContext.getInstance().currentConnector;
		synchronized (loadLock) {
			Set<Integer> storedDays = new HashSet<Integer>();
			try {
				SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
				for (DailyMeasureEnergyHistory history : MeasureEnergyHistoryTable.getList(db, house.id, urnOf(first),
						first.propertyId, DbUtils.getAbsoluteDay(range[0]), DbUtils.getAbsoluteDay(range[1]))) {
					if (!history.temporary) {
						storedDays.add(history.absoluteDay);
						if (hasData(history)) {
							result.put(history.absoluteDay, history);
						}
					}
				}
				if (connector != null) {
					for (Calendar[] missing : getMissingRanges(range[0], range[1], storedDays)) {
						List<DailyMeasureEnergyHistory> received = connector.getEnergyHistoryDays(house.serverGUID,
								first.propertyId, missing[0], missing[1]);
						if (received == null) {
							Log.w(TAG, "Energy history of property " + first.propertyId + " could not be read");
							continue;
						}
						saveEnergyDays(db, house, headers, historyType, missing, today, received, result);
					}
				}
			} finally {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return result;
	}

	/**
	 * Stores the energy days received for the range (with their hourly and daily totals worked out
	 * from the per-tariff data), and an empty day for each past day without data.
	 */
	private void saveEnergyDays(SQLiteDatabase db, Server house, List<MeasureHistoryHeader> headers,
			MeasureHistoryType historyType, Calendar[] range, Calendar today, List<DailyMeasureEnergyHistory> received,
			Map<Integer, DailyMeasureEnergyHistory> result) {
		MeasureHistoryHeader first = getFirstDatedHeader(headers);
		Set<Integer> receivedDays = new HashSet<Integer>();
		db.beginTransaction();
		try {
			for (DailyMeasureEnergyHistory history : received) {
				Calendar day = getDay(history.year, history.month, history.day);
				if (day.before(range[0]) || day.after(range[1])) {
					continue;
				}
				fillEnergyDay(history, house, first, historyType, day, today, headers);
				computeTotals(history, null);
				MeasureEnergyHistoryTable.save(db, history);
				receivedDays.add(history.absoluteDay);
				if (hasData(history)) {
					result.put(history.absoluteDay, history);
				}
			}
			for (Calendar day = (Calendar) range[0].clone(); !day.after(range[1]) && day.before(today); day.add(Calendar.DAY_OF_MONTH, 1)) {
				if (!receivedDays.contains(DbUtils.getAbsoluteDay(day))) {
					DailyMeasureEnergyHistory empty = new DailyMeasureEnergyHistory();
					fillEnergyDay(empty, house, first, historyType, day, today, headers);
					MeasureEnergyHistoryTable.save(db, empty);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private static void fillEnergyDay(DailyMeasureEnergyHistory history, Server house, MeasureHistoryHeader property,
			MeasureHistoryType historyType, Calendar day, Calendar today, List<MeasureHistoryHeader> headers) {
		history.fkServerId = house.id;
		history.deviceUrn = urnOf(property);
		history.devicePropertyId = property.propertyId;
		history.devicePropertyType = historyType.id;
		history.year = day.get(Calendar.YEAR);
		history.month = day.get(Calendar.MONTH);
		history.day = day.get(Calendar.DAY_OF_MONTH);
		history.dayYear = day.get(Calendar.DAY_OF_YEAR);
		history.absoluteDay = DbUtils.getAbsoluteDay(day);
		history.temporary = !day.before(today);
		MeasureHistoryHeader header = getHeaderForDay(headers, day);
		history.fileId = header != null ? header.id : null;
		if (history.hourValues == null) {
			history.hourValues = new Double[24];
		}
		if (history.hourCosts == null) {
			history.hourCosts = new Double[24];
		}
	}

	/**
	 * Works out the hourly values and costs and the day totals from the per-tariff data, keeping
	 * only the given tariffs (all when null). Without per-tariff data the hours stay as they are.
	 */
	private static void computeTotals(DailyMeasureEnergyHistory history, Set<Integer> tariffIds) {
		if (history.rawConsumptionData != null) {
			history.hourValues = sumHours(history.rawConsumptionData, tariffIds);
			if (history.rawConsumptionData.size() == 1) {
				history.tariffId = history.rawConsumptionData.keySet().iterator().next();
			}
		}
		if (history.rawCostData != null) {
			history.hourCosts = sumHours(history.rawCostData, tariffIds);
		}
		Double consumption = sum(history.hourValues);
		if (consumption != null || history.rawConsumptionData != null) {
			history.consumpPerDay = consumption;
		}
		Double cost = sum(history.hourCosts);
		if (cost != null || history.rawCostData != null) {
			history.costPerDay = cost;
		}
	}

	private static Double[] sumHours(Map<Integer, Double[]> byTariff, Set<Integer> tariffIds) {
		Double[] result = new Double[24];
		for (Map.Entry<Integer, Double[]> entry : byTariff.entrySet()) {
			if (entry.getValue() == null || (tariffIds != null && !tariffIds.contains(entry.getKey()))) {
				continue;
			}
			for (int hour = 0; hour < 24 && hour < entry.getValue().length; hour++) {
				result[hour] = plus(result[hour], entry.getValue()[hour]);
			}
		}
		return result;
	}

	private static Double sum(Double[] values) {
		Double result = null;
		if (values != null) {
			for (Double value : values) {
				result = plus(result, value);
			}
		}
		return result;
	}

	/**
	 * The day restricted to the given tariffs (server tariff ids), or the day itself when tariffIds
	 * is null. A day without per-tariff data is kept whole when its single tariff is unknown.
	 */
	private static DailyMeasureEnergyHistory filterTariffs(DailyMeasureEnergyHistory history, Set<Integer> tariffIds) {
		if (tariffIds == null) {
			return history;
		}
		if (history.rawConsumptionData != null || history.rawCostData != null) {
			computeTotals(history, tariffIds);
		} else if (history.tariffId != null && !tariffIds.contains(history.tariffId)) {
			history.hourValues = new Double[24];
			history.hourCosts = new Double[24];
			history.consumpPerDay = null;
			history.costPerDay = null;
		}
		return history;
	}

	private static boolean hasData(DailyMeasureEnergyHistory history) {
		return history.consumpPerDay != null || history.costPerDay != null || sum(history.hourValues) != null
				|| sum(history.hourCosts) != null;
	}

	private static Set<Integer> toSet(int[] values) {
		if (values == null) {
			return null;
		}
		Set<Integer> result = new HashSet<Integer>();
		for (int value : values) {
			result.add(value);
		}
		return result;
	}

	// Headers and days

	/**
	 * Headers of the device's property of this measure family: the property is the device's
	 * metadata value for the family, or else the property of that family on the device's URN. Null
	 * when the device has none.
	 */
	private List<MeasureHistoryHeader> getHeaders(Device device, MeasureHistoryType historyType) {
		if (device == null || historyType == null) {
			return null;
		}
		Integer propertyId = getPropertyId(device, historyType);
		List<MeasureHistoryHeader> headers = null;
		if (propertyId != null) {
			synchronized (lock) {
				headers = headersByProperty.get(propertyId);
			}
		}
		if (headers == null) {
			headers = getHeaders(device.objectId, historyType);
		}
		if (headers == null && device.urn != null) {
			headers = getHeaders(device.urn, historyType);
		}
		return headers;
	}

	private List<MeasureHistoryHeader> getHeaders(String deviceUrn, MeasureHistoryType historyType) {
		if (deviceUrn == null) {
			return null;
		}
		synchronized (lock) {
			for (List<MeasureHistoryHeader> headers : headersByProperty.values()) {
				MeasureHistoryHeader header = headers.get(0);
				if (header.type == historyType && deviceUrn.equals(header.deviceUrn)) {
					return headers;
				}
			}
		}
		return null;
	}

	/** The device's metadata value for the measure family (its property id), null when it has none. */
	private static Integer getPropertyId(DataObject item, MeasureHistoryType historyType) {
		if (!(item instanceof Device) || historyType == null || historyType.metadata == null
				|| ((Device) item).metadata == null) {
			return null;
		}
		String value = ((Device) item).metadata.get(historyType.metadata.id);
		try {
			return value != null ? Integer.valueOf(value.trim()) : null;
		} catch (NumberFormatException e) {
			Log.w(TAG, "Bad measure property id " + value, e);
			return null;
		}
	}

	/** Device URN the days of the property are stored under. */
	private static String urnOf(MeasureHistoryHeader header) {
		return header.deviceUrn != null ? header.deviceUrn : "";
	}

	private static MeasureHistoryHeader getFirstDatedHeader(List<MeasureHistoryHeader> headers) {
		if (headers != null) {
			for (MeasureHistoryHeader header : headers) {
				if (header.startDate != null) {
					return header;
				}
			}
		}
		return null;
	}

	/**
	 * The history holding the day: the latest one started on or before it.
	 */
	private static MeasureHistoryHeader getHeaderForDay(List<MeasureHistoryHeader> headers, Calendar day) {
		MeasureHistoryHeader result = null;
		for (MeasureHistoryHeader header : headers) {
			if (header.startDate != null && header.containsDateInclusive(day)) {
				result = header;
			}
		}
		return result;
	}

	/**
	 * The days of from..to that can have data (from the first history's day to today), null when
	 * none.
	 */
	private static Calendar[] clampRange(Calendar from, Calendar to, MeasureHistoryHeader first, Calendar today) {
		Calendar start = startOfDay(from);
		Calendar end = startOfDay(to);
		Calendar dataStart = Calendar.getInstance();
		dataStart.setTimeInMillis(first.startDate.getTimeInMillis());
		dataStart = startOfDay(dataStart);
		if (start.before(dataStart)) {
			start = dataStart;
		}
		if (end.after(today)) {
			end = today;
		}
		return start.after(end) ? null : new Calendar[] { start, end };
	}

	/** Runs of consecutive days of start..end that are not in storedDays. */
	private static List<Calendar[]> getMissingRanges(Calendar start, Calendar end, Set<Integer> storedDays) {
		List<Calendar[]> result = new ArrayList<Calendar[]>();
		Calendar runStart = null;
		Calendar previous = null;
		for (Calendar day = (Calendar) start.clone(); !day.after(end); day.add(Calendar.DAY_OF_MONTH, 1)) {
			if (storedDays.contains(DbUtils.getAbsoluteDay(day))) {
				if (runStart != null) {
					result.add(new Calendar[] { runStart, previous });
					runStart = null;
				}
			} else if (runStart == null) {
				runStart = (Calendar) day.clone();
			}
			previous = (Calendar) day.clone();
		}
		if (runStart != null) {
			result.add(new Calendar[] { runStart, previous });
		}
		return result;
	}

	private static Calendar startOfDay(Calendar calendar) {
		Calendar result = (Calendar) calendar.clone();
		result.set(Calendar.HOUR_OF_DAY, 0);
		result.set(Calendar.MINUTE, 0);
		result.set(Calendar.SECOND, 0);
		result.set(Calendar.MILLISECOND, 0);
		return result;
	}

	/** Midnight of the day (month 0 to 11) in the default time zone. */
	private static Calendar getDay(int year, int month, int day) {
		Calendar result = Calendar.getInstance();
		result.clear();
		result.set(year, month, day);
		return result;
	}

	// Units

	/** Unit the server gives the device's measure in, null when unknown. */
	private static UnitEnum getNativeUnit(Device device, MeasureHistoryType historyType) {
		if (historyType == null || (device == null && (historyType == MeasureHistoryType.TEMPERATURE
				|| historyType == MeasureHistoryType.WIND_SPEED))) {
			return null;
		}
		try {
			return MeasureHistoryUtils.getUnitEnum(device, historyType);
		} catch (IllegalStateException e) {
			return null;
		}
	}

	/** The value in unit to, or unchanged when the units do not convert into each other. */
	private static Double convert(Double value, UnitEnum from, UnitEnum to) {
		if (value == null || from == null || to == null || from == to) {
			return value;
		}
		if ((from == UnitEnum.CELSIUS || from == UnitEnum.FAHRENHEIT) && (to == UnitEnum.CELSIUS || to == UnitEnum.FAHRENHEIT)) {
			return from == UnitEnum.CELSIUS ? value * 1.8d + 32 : (value - 32) / 1.8d;
		}
		Integer fromFamily = UNIT_FAMILIES.get(from);
		if (fromFamily != null && fromFamily.equals(UNIT_FAMILIES.get(to))) {
			return value * UNIT_FACTORS.get(from) / UNIT_FACTORS.get(to);
		}
		return value;
	}

	private static void convert(MeasureHistory history, UnitEnum from, UnitEnum to) {
		history.min = convert(history.min, from, to);
		history.max = convert(history.max, from, to);
		if (history.hourValues != null) {
			for (HourValue hourValue : history.hourValues) {
				if (hourValue != null) {
					hourValue.fixed = convert(hourValue.fixed, from, to);
					hourValue.min = convert(hourValue.min, from, to);
					hourValue.max = convert(hourValue.max, from, to);
				}
			}
		}
	}

	/** Converts the consumption; costs stay in the house currency. */
	private static void convert(DailyMeasureEnergyHistory history, UnitEnum from, UnitEnum to) {
		history.consumpPerDay = convert(history.consumpPerDay, from, to);
		if (history.hourValues != null) {
			for (int hour = 0; hour < history.hourValues.length; hour++) {
				history.hourValues[hour] = convert(history.hourValues[hour], from, to);
			}
		}
	}

	// Measure configurations

	@Override
	public void setMeasureConfiguration(MeasureHistoryType historyType, MeasureConfiguration measureConfiguration)
			throws NotConnectedException {
		Server house = requireHouse();
		ServerConnector connector = requireConnector();
		if (!connector.setMeasureConfiguration(house.serverGUID, measureConfiguration)) {
			throw new NotConnectedException();
		}
		synchronized (lock) {
			measureConfigurations.put(measureConfiguration.id, measureConfiguration);
		}
	}

	/**
	 * The configuration of the item's property of this measure family, null when the item has no
	 * such property or the server keeps none for it.
	 */
	@Override
	public MeasureConfiguration getMeasureConfiguration(MeasureHistoryType historyType, DataObject item)
			throws NotConnectedException {
		Server house = requireHouse();
		Integer propertyId = getPropertyId(item, historyType);
		if (propertyId == null) {
			return null;
		}
		synchronized (lock) {
			MeasureConfiguration cached = measureConfigurations.get(propertyId);
			if (cached != null) {
				return cached;
			}
		}
		MeasureConfiguration configuration = requireConnector().getMeasureConfiguration(house.serverGUID, propertyId);
		if (configuration != null) {
			synchronized (lock) {
				measureConfigurations.put(propertyId, configuration);
			}
		}
		return configuration;
	}

	// Tariffs and subscriptions

	/** The house's tariff of this server tariff id, null when there is none. */
	@Override
	public Tariff getTariffById(int tariffId) throws NotConnectedException {
		Server house = requireHouse();
		try {
			SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
			return TariffTable.getByTariffId(db, house.id, tariffId);
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	@Override
	public List<Tariff> getTariffList() throws NotConnectedException {
		Server house = requireHouse();
		try {
			SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
			return TariffTable.getListByServer(db, house.id);
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	/**
	 * The device's tariff that applies now (its subscription's current tariff), or else its first
	 * tariff; null when it has none.
	 */
	@Override
	public Tariff getTariff(Device device) throws NotConnectedException {
		requireHouse();
		Integer subscriptionId = getSubscriptionId(device);
		SubscriptionStatus status = null;
		if (subscriptionId != null) {
			synchronized (lock) {
				status = subscriptionStatuses.get(subscriptionId);
			}
		}
		List<Tariff> tariffs = getTariffList(device);
		if (status != null) {
			for (Tariff tariff : tariffs) {
				if (tariff.tariffId == status.currentTariffId) {
					return tariff;
				}
			}
		}
		return tariffs.isEmpty() ? null : tariffs.get(0);
	}

	/**
	 * The tariffs of the device's subscription, by device tariff number; empty when the device has
	 * no subscription.
	 */
	@Override
	public List<Tariff> getTariffList(Device device) throws NotConnectedException {
		Server house = requireHouse();
		List<Tariff> result = new ArrayList<Tariff>();
		Integer subscriptionId = getSubscriptionId(device);
		if (subscriptionId == null) {
			return result;
		}
		try {
			SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
			Set<Integer> tariffIds = new LinkedHashSet<Integer>();
			for (SubscriptionHistory history : SubscriptionHistoryTable.getListBySubscription(db, house.id, subscriptionId)) {
				tariffIds.add(history.tariffId);
			}
			for (Integer tariffId : tariffIds) {
				Tariff tariff = TariffTable.getByTariffId(db, house.id, tariffId);
				if (tariff != null) {
					result.add(tariff);
				}
			}
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
		Collections.sort(result, new Comparator<Tariff>() {
			@Override
			public int compare(Tariff lhs, Tariff rhs) {
				return lhs.deviceTariffId != rhs.deviceTariffId ? lhs.deviceTariffId - rhs.deviceTariffId
						: lhs.tariffId - rhs.tariffId;
			}
		});
		return result;
	}

	@Override
	public Tariff getDeviceFirstTariff(Device device) throws NotConnectedException {
		List<Tariff> tariffs = getTariffList(device);
		return tariffs.isEmpty() ? null : tariffs.get(0);
	}

	/**
	 * For each hour (0 to 23) of the date, the device's tariffs applying at the start of the hour,
	 * with the cost they have on that date.
	 */
	@Override
	public SparseArray<List<Tariff>> getTariffIdListByHour(Device device, Calendar date) throws NotConnectedException {
		SparseArray<List<Tariff>> result = new SparseArray<List<Tariff>>();
		List<SubscriptionHistory> histories = getSubscriptionHistoriesById(device);
		Map<Integer, Tariff> tariffs = new HashMap<Integer, Tariff>();
		for (Tariff tariff : getTariffList(device)) {
			tariffs.put(tariff.tariffId, tariff);
		}
		Map<Integer, SubscriptionHistory> periods = getPeriodsAt(histories, date);
		for (int hour = 0; hour < 24; hour++) {
			List<Tariff> hourTariffs = null;
			for (SubscriptionHistory period : periods.values()) {
				Tariff tariff = tariffs.get(period.tariffId);
				if (tariff != null && isInWindow(period, hour * 3600)) {
					if (hourTariffs == null) {
						hourTariffs = new ArrayList<Tariff>();
					}
					Tariff copy = copyOf(tariff);
					copy.cost = period.cost;
					hourTariffs.add(copy);
				}
			}
			if (hourTariffs != null) {
				result.put(hour, hourTariffs);
			}
		}
		return result;
	}

	/**
	 * Stores the new cost of the tariff from the day of calendar on: the server is told, the
	 * stored energy days from that day on are dropped (their costs change) and the tariff periods
	 * are read again.
	 */
	@Override
	public void updateTariffCost(int tariffId, double tariffContent, Calendar calendar) throws NotConnectedException {
		Server house = requireHouse();
		ServerConnector connector = requireConnector();
		if (!connector.updateTariffCost(house.serverGUID, tariffId, tariffContent, calendar)) {
			throw new NotConnectedException();
		}
		List<SubscriptionStatus> statuses = new ArrayList<SubscriptionStatus>();
		List<Subscription> subscriptionList;
		synchronized (lock) {
			subscriptionList = new ArrayList<Subscription>(subscriptions.values());
		}
		Map<Integer, List<SubscriptionHistory>> periods = new HashMap<Integer, List<SubscriptionHistory>>();
		for (Subscription subscription : subscriptionList) {
			periods.put(subscription.Id, connector.getSubscriptionHistories(house.serverGUID, subscription.Id));
		}
		synchronized (lock) {
			try {
				SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
				if (!startOfDay(calendar).after(Calendar.getInstance())) {
					TariffTable.updateCost(db, house.id, tariffId, tariffContent);
				}
				MeasureEnergyHistoryTable.deleteFromDay(db, house.id, DbUtils.getAbsoluteDay(calendar));
				for (Subscription subscription : subscriptionList) {
					statuses.add(storeSubscription(db, house, subscription, periods.get(subscription.Id)));
				}
			} finally {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		for (SubscriptionStatus status : statuses) {
			fireStatusChanged(status);
		}
	}

	/**
	 * The device's subscription (known since init or its last change), null when it has none.
	 * Reads memory only.
	 */
	@Override
	public Subscription getSubscriptionForDevice(Device selectedDevice) {
		Integer subscriptionId = getSubscriptionId(selectedDevice);
		if (subscriptionId == null) {
			return null;
		}
		synchronized (lock) {
			return subscriptions.get(subscriptionId);
		}
	}

	/** The tariff periods of the device's subscription, oldest first. */
	@Override
	public List<SubscriptionHistory> getSubscriptionHistoriesById(Device selectedDevice) throws NotConnectedException {
		Server house = requireHouse();
		Integer subscriptionId = getSubscriptionId(selectedDevice);
		if (subscriptionId == null) {
			return new ArrayList<SubscriptionHistory>();
		}
		try {
			SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
			return SubscriptionHistoryTable.getListBySubscription(db, house.id, subscriptionId);
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	/**
	 * The device's SUBSCRIPTION_ID metadata, or else the subscription of one of its measured
	 * properties; null when none.
	 */
	private Integer getSubscriptionId(Device device) {
		if (device == null) {
			return null;
		}
		String value = device.metadata != null ? device.metadata.get(MetadataEnum.SUBSCRIPTION_ID.id) : null;
		if (value != null) {
			try {
				return Integer.valueOf(value.trim());
			} catch (NumberFormatException e) {
				Log.w(TAG, "Bad subscription id " + value, e);
			}
		}
		synchronized (lock) {
			for (List<MeasureHistoryHeader> headers : headersByProperty.values()) {
				MeasureHistoryHeader header = headers.get(0);
				if (header.subscriptionId > 0 && header.deviceUrn != null
						&& (header.deviceUrn.equals(device.objectId) || header.deviceUrn.equals(device.urn))) {
					return header.subscriptionId;
				}
			}
		}
		return null;
	}

	/** For each tariff, its period in force on the date (the latest one started on or before it). */
	private static Map<Integer, SubscriptionHistory> getPeriodsAt(List<SubscriptionHistory> histories, Calendar date) {
		Map<Integer, SubscriptionHistory> result = new HashMap<Integer, SubscriptionHistory>();
		Calendar day = startOfDay(date);
		for (SubscriptionHistory history : histories) {
			if (!getDay(history.tariffYearChanged, history.tariffMonthChanged, history.tariffDayChanged).after(day)) {
				// The histories are oldest first, so a later period replaces an earlier one.
				result.put(history.tariffId, history);
			}
		}
		return result;
	}

	/** Server tariff ids of the tariffs applying at the instant, lowest first. */
	private static List<Integer> getTariffIdsAt(List<SubscriptionHistory> histories, Calendar instant) {
		List<Integer> result = new ArrayList<Integer>();
		int seconds = instant.get(Calendar.HOUR_OF_DAY) * 3600 + instant.get(Calendar.MINUTE) * 60 + instant.get(Calendar.SECOND);
		for (SubscriptionHistory period : getPeriodsAt(histories, instant).values()) {
			if (isInWindow(period, seconds)) {
				result.add(period.tariffId);
			}
		}
		Collections.sort(result);
		return result;
	}

	/** True when the second of the day is in the period's daily window. */
	private static boolean isInWindow(SubscriptionHistory period, int secondOfDay) {
		int start = period.tariffSecondSinceMidnightChanged % SECONDS_PER_DAY;
		int end = period.tariffSecondSinceMidnightEnd % SECONDS_PER_DAY;
		if (start == end) {
			return true;
		}
		return start < end ? secondOfDay >= start && secondOfDay < end : secondOfDay >= start || secondOfDay < end;
	}

	private static Tariff copyOf(Tariff tariff) {
		Tariff copy = new Tariff();
		copy.id = tariff.id;
		copy.tariffId = tariff.tariffId;
		copy.name = tariff.name;
		copy.cost = tariff.cost;
		copy.fkServerId = tariff.fkServerId;
		copy.version = tariff.version;
		copy.deviceTariffId = tariff.deviceTariffId;
		return copy;
	}

	// History listener (events pushed by the connector)

	/**
	 * Reads the history headers again; stored days of histories the server no longer has are
	 * dropped.
	 */
	@Override
	public void onMeasureHistoryChange() {
		ServerConnector connector = ServicesContext.getInstance().currentConnector;
		Server house = ServicesContext.getInstance().currentHouse;
		if (connector == null || house == null || !initialized) {
			return;
		}
		synchronized (initLock) {
			Map<Integer, List<MeasureHistoryHeader>> headers = loadHeaders(connector, house);
			if (headers == null) {
				Log.w(TAG, "Histories of the house could not be read again");
				return;
			}
			synchronized (lock) {
				headersByProperty.clear();
				headersByProperty.putAll(headers);
				try {
					SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
					List<Integer> fileIds = getFileIds();
					MeasureHistoryTable.deleteOtherFiles(db, house.id, fileIds);
					MeasureEnergyHistoryTable.deleteOtherFiles(db, house.id, fileIds);
				} finally {
					DatabaseManager.getInstance().closeDatabase();
				}
			}
		}
	}

	@Override
	public void onTariffChange(Welvera.Open.Common.CommunicationLayer.ContractsV2.Tariff tariff) {
		saveTariff(tariff);
	}

	@Override
	public void onTarifCreated(Welvera.Open.Common.CommunicationLayer.ContractsV2.Tariff tariff) {
		saveTariff(tariff);
	}

	@Override
	public void onTarifDeleted(Welvera.Open.Common.CommunicationLayer.ContractsV2.Tariff tariff) {
		Server house = ServicesContext.getInstance().currentHouse;
		if (house == null || tariff == null) {
			return;
		}
		try {
			SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
			TariffTable.delete(db, house.id, tariff.Id);
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	/** Stores the tariff, replacing the house's tariff of the same server id. */
	private void saveTariff(Welvera.Open.Common.CommunicationLayer.ContractsV2.Tariff received) {
		Server house = ServicesContext.getInstance().currentHouse;
		if (house == null || received == null) {
			return;
		}
		Tariff tariff = new Tariff();
		tariff.tariffId = received.Id;
		tariff.name = DEFAULT_TARIFF_NAMES.contains(received.Label) ? context.getString(R.string.tariff_default_name_key)
				: received.Label;
		tariff.cost = received.Cost;
		tariff.deviceTariffId = received.DeviceTariffId;
		tariff.version = received.Version;
		tariff.fkServerId = house.id;
		try {
			SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
			if (TariffTable.getByTariffId(db, house.id, tariff.tariffId) != null) {
				TariffTable.update(db, tariff);
			} else {
				TariffTable.insert(db, tariff);
			}
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	/**
	 * Keeps the new state of the subscription, reads its tariff periods again and sends its status
	 * to the listeners.
	 * 
	 * @return false when not connected to a house
	 */
	@Override
	public boolean onSubscriptionModified(Subscription subscription) {
		ServerConnector connector = ServicesContext.getInstance().currentConnector;
		Server house = ServicesContext.getInstance().currentHouse;
		if (connector == null || house == null || subscription == null) {
			return false;
		}
		List<SubscriptionHistory> histories = connector.getSubscriptionHistories(house.serverGUID, subscription.Id);
		SubscriptionStatus status;
		synchronized (lock) {
			try {
				SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
				status = storeSubscription(db, house, subscription, histories);
			} finally {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		fireStatusChanged(status);
		return true;
	}

	/**
	 * True when the server keeps a history for this measured device property.
	 */
	@Override
	public boolean isDevicePropertyEnabled(int deviceId) {
		synchronized (lock) {
			return getFirstDatedHeader(headersByProperty.get(deviceId)) != null;
		}
	}

	// Status listeners (subscription statuses, keyed by subscription id)

	@Override
	public void subcribeToDeviceStatus(StatusSubsetListener<Integer, AbstractStatusHistory> listener) {
		synchronized (statusListeners) {
			if (!statusListeners.contains(listener)) {
				statusListeners.add(listener);
			}
		}
	}

	@Override
	public void unsubscribeToDeviceStatus(StatusSubsetListener<Integer, AbstractStatusHistory> listener) {
		synchronized (statusListeners) {
			statusListeners.remove(listener);
		}
	}

	/**
	 * Sends the known statuses of these subscriptions (all when identifiers is null) to the
	 * listeners.
	 */
	@Override
	public void getAsyncDevicesStatus(List<Integer> identifiers) {
		List<SubscriptionStatus> statuses = new ArrayList<SubscriptionStatus>();
		synchronized (lock) {
			for (SubscriptionStatus status : subscriptionStatuses.values()) {
				if (identifiers == null || identifiers.contains(status.identifier)) {
					statuses.add(status);
				}
			}
		}
		for (SubscriptionStatus status : statuses) {
			fireStatusChanged(status);
		}
	}

	/** The known status of the subscription, null when none. */
	@Override
	public SubscriptionStatus getSyncDeviceStatus(Integer identifier) {
		synchronized (lock) {
			return subscriptionStatuses.get(identifier);
		}
	}

	/**
	 * Sends the status to the listeners that listen to its identifier (a listener with no
	 * identifier list gets every status).
	 */
	private void fireStatusChanged(AbstractStatusHistory status) {
		List<StatusSubsetListener<Integer, AbstractStatusHistory>> listeners;
		synchronized (statusListeners) {
			listeners = new ArrayList<StatusSubsetListener<Integer, AbstractStatusHistory>>(statusListeners);
		}
		for (StatusSubsetListener<Integer, AbstractStatusHistory> listener : listeners) {
			List<Integer> identifiers = listener.getListenedBaseIdentifierList();
			if (identifiers == null || identifiers.contains(status.identifier)) {
				listener.statusChanged(status);
			}
		}
	}

	// Energy synthesis

	@Override
	public void setLastEnergySynthesis(MultiEnergySynthesis dto) {
		lastEnergySynthesis = dto;
	}

	@Override
	public MultiEnergySynthesis getLastEnergySynthesis() {
		return lastEnergySynthesis;
	}
}
