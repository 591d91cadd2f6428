// Stand-in for the house server and the remote portal (the box that commands the devices): not the
// real thing. Test-side code only; the in-memory house that both transports read and change.
package com.welvera.standin;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.time.zone.ZoneOffsetTransition;
import java.time.zone.ZoneRules;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The house: configuration, stored statuses, events, notifications, camera archives, time
 * programs, tariffs and histories, loaded from house.json. Every method runs under the house's
 * lock (the dispatcher, the timers and the inspection methods all synchronize on it).
 * <p>
 * Statuses are kept under the WEB keys (the keys the app's StatusObjectFactory reads from a WEB
 * server) with enum values by name; {@link #render}
 * renames keys and values for the Ice transport. A change goes through a {@link Change}: when it is
 * committed each changed item gets a new change time and a "status" event, and so do the groups
 * whose aggregates it changed.
 */
final class House {

	static final int GROUP = 1;
	static final int SEQUENCE = 2;
	static final int HOUSE_STATUS = 3;
	static final int SCENE = 4;
	static final int IP_CAMERA = 5;
	static final int PTZ_CAMERA = 6;
	static final int OTHER = 99;

	private static final int MAX_EVENTS = 5000;
	private static final int OCCURRENCE_DAYS = 14;

	/** One item that has a status: device, camera, sequence, group, the house, status-only items. */
	static final class Item {
		final String id;
		final int type;
		/** Configuration entry (null for status-only items and the house). */
		final JSONObject config;
		final LinkedHashMap<String, String> datas = new LinkedHashMap<String, String>();
		/** Values the server keeps but does not send (set points per mode, last level, ...). */
		final Map<String, String> internal = new HashMap<String, String>();
		/** Change time of each metadata changed since the start. */
		final Map<String, Long> metadataChangedAt = new LinkedHashMap<String, Long>();
		long changedAt;

		Item(String id, int type, JSONObject config) {
			this.id = id;
			this.type = type;
			this.config = config;
		}

		String key() {
			return key(type, id);
		}

		static String key(int type, String id) {
			return type + ":" + id;
		}

		String get(String key) {
			return datas.get(key);
		}

		JSONObject metadatas() {
			if (config == null) {
				return new JSONObject();
			}
			JSONObject metadatas = config.optJSONObject("metadatas");
			if (metadatas == null) {
				metadatas = new JSONObject();
				put(config, "metadatas", metadatas);
			}
			return metadatas;
		}
	}

	/** One event of the event queue; status events keep a copy of the status taken at the change. */
	static final class Event {
		final long seq;
		final String kind;
		final JSONObject fields;
		final Item item;
		final Map<String, String> datas;
		final Map<String, String> metadatas;

		Event(long seq, String kind, JSONObject fields, Item item, Map<String, String> datas, Map<String, String> metadatas) {
			this.seq = seq;
			this.kind = kind;
			this.fields = fields;
			this.item = item;
			this.datas = datas;
			this.metadatas = metadatas;
		}
	}

	/** A set of status and metadata changes, committed together. */
	final class Change {
		private final LinkedHashSet<Item> changed = new LinkedHashSet<Item>();
		private final Map<Item, Map<String, String>> metadataChanges = new HashMap<Item, Map<String, String>>();
		private boolean occurrencesChanged;

		/** Sets a status value (null removes it); the item is marked changed when it differs. */
		void set(Item item, String key, String value) {
			String old = item.datas.get(key);
			if (value == null ? old == null : value.equals(old)) {
				return;
			}
			if (value == null) {
				item.datas.remove(key);
			} else {
				item.datas.put(key, value);
			}
			changed.add(item);
		}

		/** Marks the item changed even when no value differs (to push a fresh status). */
		void touch(Item item) {
			changed.add(item);
		}

		/** Sets a metadata of the item's configuration; it goes with the item's next status. */
		void setMetadata(Item item, String localName, String value) {
			put(item.metadatas(), localName, value);
			Map<String, String> changes = metadataChanges.get(item);
			if (changes == null) {
				changes = new LinkedHashMap<String, String>();
				metadataChanges.put(item, changes);
			}
			changes.put(localName, value);
			changed.add(item);
		}

		void occurrencesChanged() {
			occurrencesChanged = true;
		}

		boolean isEmpty() {
			return changed.isEmpty() && !occurrencesChanged;
		}

		/** Gives the changed items their change time and events, then their groups. */
		void commit() {
			Set<String> groupsToRefresh = new LinkedHashSet<String>();
			for (Item item : changed) {
				long time = tick();
				item.changedAt = time;
				Map<String, String> metas = metadataChanges.get(item);
				if (metas != null) {
					for (String name : metas.keySet()) {
						item.metadataChangedAt.put(name, time);
					}
				}
				if (hasStatus(item.type)) {
					addStatusEvent(item, metas);
				}
				if (item.type != GROUP) {
					groupsToRefresh.addAll(ancestors(item));
				}
			}
			for (String groupId : groupsToRefresh) {
				Item group = items.get(Item.key(GROUP, groupId));
				if (group != null && refreshGroup(group)) {
					group.changedAt = tick();
					addStatusEvent(group, null);
				}
			}
			if (occurrencesChanged) {
				addEvent("sequenceOccurencesChanged", new JSONObject());
			}
			changed.clear();
			metadataChanges.clear();
			occurrencesChanged = false;
		}
	}

	// Identity
	final String guid;
	final String name;
	volatile boolean online;
	final JSONObject info;
	final String serverUrn;
	String version;
	String customConfiguration;
	String tariffVersion;
	final String baseUrl;

	// Configuration
	final Map<String, JSONObject> groups = new LinkedHashMap<String, JSONObject>();
	final Map<String, JSONObject> devices = new LinkedHashMap<String, JSONObject>();
	final Map<String, JSONObject> cameras = new LinkedHashMap<String, JSONObject>();
	final Map<String, JSONObject> sequences = new LinkedHashMap<String, JSONObject>();
	final List<JSONObject> houseStatuses = new ArrayList<JSONObject>();
	final Map<String, String> icons = new LinkedHashMap<String, String>();
	final Map<String, Item> items = new LinkedHashMap<String, Item>();

	// Alarm code
	String alarmCode;
	final int alarmAttempts;
	final int alarmBlockSeconds;
	long alarmBlockedUntil;

	// Events
	private final List<Event> events = new ArrayList<Event>();
	private long lastSeq;
	private long clock;

	// Notifications and archives
	final Map<String, JSONObject> notifications = new LinkedHashMap<String, JSONObject>();
	final Map<String, JSONObject> notificationTemplates = new LinkedHashMap<String, JSONObject>();
	final List<JSONObject> notificationAnswers = new ArrayList<JSONObject>();
	private int notificationCounter;
	final List<JSONObject> archives = new ArrayList<JSONObject>();
	private int archiveCounter;
	/** Per camera: pan, tilt, zoom, preset. */
	final Map<String, int[]> cameraViews = new HashMap<String, int[]>();

	// Sequences: occurrence changes by occurrence id
	final Map<String, JSONObject> occurrenceOverrides = new HashMap<String, JSONObject>();

	// Profiles
	final List<JSONObject> profiles = new ArrayList<JSONObject>();

	// Time programs
	final Map<Integer, JSONObject> weekModels = new LinkedHashMap<Integer, JSONObject>();
	final Map<Integer, JSONObject> timePrograms = new LinkedHashMap<Integer, JSONObject>();
	final Map<Integer, JSONObject> steps = new LinkedHashMap<Integer, JSONObject>();
	final Map<Integer, JSONObject> houseStatusPrograms = new LinkedHashMap<Integer, JSONObject>();
	final Map<Integer, JSONObject> programExceptions = new LinkedHashMap<Integer, JSONObject>();
	final Map<Integer, JSONObject> programCalendars = new LinkedHashMap<Integer, JSONObject>();
	private int exceptionCounter;

	// Energy
	final Map<Integer, JSONObject> tariffs = new LinkedHashMap<Integer, JSONObject>();
	/** Per tariff: cost from each day on. */
	final Map<Integer, TreeMap<LocalDate, Double>> tariffCosts = new HashMap<Integer, TreeMap<LocalDate, Double>>();
	final Map<Integer, JSONObject> subscriptions = new LinkedHashMap<Integer, JSONObject>();
	final LocalDate subscriptionStart;
	final Map<Integer, JSONObject> measureProperties = new LinkedHashMap<Integer, JSONObject>();
	final Map<Integer, JSONObject> measureConfigurations = new LinkedHashMap<Integer, JSONObject>();
	final List<JSONObject> gatherings = new ArrayList<JSONObject>();

	final ScheduledExecutorService timers;
	final Commands commands;

	House(JSONObject root, String baseUrl) throws JSONException {
		this.baseUrl = baseUrl;
		JSONObject h = root.getJSONObject("house");
		JSONObject server = root.optJSONObject("server");
		guid = h.getString("guid");
		name = h.getString("name");
		online = h.optBoolean("online", true);
		info = h.optJSONObject("info") != null ? h.getJSONObject("info") : new JSONObject();
		serverUrn = server != null ? server.optString("serverUrn", "") : "";
		version = h.optString("version", "1");
		customConfiguration = h.optString("customConfiguration", "1");
		tariffVersion = h.optString("tariffVersion", "1");
		long startTime = System.currentTimeMillis();
		clock = startTime;

		JSONObject alarm = h.optJSONObject("alarm");
		alarmCode = alarm != null ? alarm.optString("code", "1234") : "1234";
		alarmAttempts = alarm != null ? alarm.optInt("attempts", 3) : 3;
		alarmBlockSeconds = alarm != null ? alarm.optInt("blockSeconds", 60) : 60;

		JSONObject iconColours = h.optJSONObject("icons");
		if (iconColours != null) {
			for (Iterator<String> it = iconColours.keys(); it.hasNext();) {
				String key = it.next();
				icons.put(key, iconColours.getString(key));
			}
		}

		for (JSONObject group : objects(h.optJSONArray("groups"))) {
			group.put("type", GROUP);
			groups.put(group.getString("id"), group);
			items.put(Item.key(GROUP, group.getString("id")), new Item(group.getString("id"), GROUP, group));
		}
		for (JSONObject device : objects(h.optJSONArray("devices"))) {
			devices.put(device.getString("id"), device);
			addItem(device);
		}
		for (JSONObject item : objects(h.optJSONArray("statusItems"))) {
			addItem(item);
		}
		for (JSONObject camera : objects(h.optJSONArray("cameras"))) {
			for (String field : new String[] { "stillImageStream", "mjpegStream" }) {
				if (!camera.isNull(field)) {
					camera.put(field, camera.getString(field).replace("{base}", baseUrl));
				}
			}
			cameras.put(camera.getString("id"), camera);
			Item item = addItem(camera);
			fillCameraStatus(item);
			cameraViews.put(camera.getString("id"), new int[] { 0, 0, 1, 0 });
			for (JSONObject archive : objects(camera.optJSONArray("archives"))) {
				JSONObject stored = new JSONObject();
				stored.put("archiveId", archive.getString("archiveId"));
				stored.put("date", Dates.iso(startTime - archive.optLong("minutesAgo", 0) * 60000L));
				stored.put("cameraId", camera.getString("id"));
				if (!archive.isNull("notificationId") && archive.has("notificationId")) {
					stored.put("notificationId", archive.getString("notificationId"));
				}
				archives.add(stored);
			}
		}
		for (JSONObject sequence : objects(h.optJSONArray("sequences"))) {
			sequences.put(sequence.getString("id"), sequence);
			addItem(sequence);
		}
		for (JSONObject status : objects(h.optJSONArray("houseStatuses"))) {
			status.put("type", HOUSE_STATUS);
			houseStatuses.add(status);
		}
		Item houseItem = new Item(guid, HOUSE_STATUS, null);
		houseItem.datas.put("Status", h.optString("houseStatus", "0"));
		items.put(houseItem.key(), houseItem);

		// Thermostat set points per mode, last levels
		for (Item item : items.values()) {
			if (item.config == null) {
				continue;
			}
			JSONObject setpoints = item.config.optJSONObject("setpoints");
			if (setpoints != null) {
				for (Iterator<String> it = setpoints.keys(); it.hasNext();) {
					String mode = it.next();
					item.internal.put("Setpoint" + mode, Commands.number(setpoints.getDouble(mode)));
				}
			}
		}
		for (Item item : new ArrayList<Item>(items.values())) {
			if (item.type == GROUP) {
				refreshGroup(item);
			}
			item.changedAt = startTime;
		}

		for (JSONObject profile : objects(h.optJSONArray("profiles"))) {
			profiles.add(profile);
		}
		for (JSONObject notification : objects(h.optJSONArray("notifications"))) {
			notification.put("date", Dates.iso(startTime - notification.optLong("minutesAgo", 0) * 60000L));
			notification.remove("minutesAgo");
			notifications.put(notification.getString("id"), notification);
		}
		JSONObject templates = h.optJSONObject("notificationTemplates");
		if (templates != null) {
			for (Iterator<String> it = templates.keys(); it.hasNext();) {
				String key = it.next();
				notificationTemplates.put(key, templates.getJSONObject(key));
			}
		}

		JSONObject programs = h.optJSONObject("timePrograms");
		if (programs != null) {
			byId(programs.optJSONArray("weekModels"), weekModels);
			byId(programs.optJSONArray("timePrograms"), timePrograms);
			byId(programs.optJSONArray("steps"), steps);
			byId(programs.optJSONArray("houseStatusPrograms"), houseStatusPrograms);
			byId(programs.optJSONArray("programCalendars"), programCalendars);
			LocalDate today = Dates.today();
			for (JSONObject exception : objects(programs.optJSONArray("programExceptions"))) {
				JSONObject stored = new JSONObject();
				stored.put("id", exception.getInt("id"));
				stored.put("targetType", exception.getInt("targetType"));
				stored.put("targetId", exception.getInt("targetId"));
				stored.put("startDate", Dates.iso(today.plusDays(exception.optInt("startInDays", 0))));
				stored.put("endDate", exception.isNull("endInDays") ? JSONObject.NULL
						: Dates.iso(today.plusDays(exception.getInt("endInDays"))));
				stored.put("active", exception.optBoolean("active", true));
				programExceptions.put(stored.getInt("id"), stored);
				exceptionCounter = Math.max(exceptionCounter, stored.getInt("id"));
			}
		}

		for (JSONObject tariff : objects(h.optJSONArray("tariffs"))) {
			tariffs.put(tariff.getInt("tariffId"), tariff);
			TreeMap<LocalDate, Double> costs = new TreeMap<LocalDate, Double>();
			costs.put(LocalDate.MIN, tariff.getDouble("cost"));
			tariffCosts.put(tariff.getInt("tariffId"), costs);
		}
		subscriptionStart = Dates.today().minusDays(h.optInt("subscriptionsSinceDays", 365));
		byId(h.optJSONArray("subscriptions"), subscriptions, "Id");
		byId(h.optJSONArray("measureProperties"), measureProperties, "Id");
		byId(h.optJSONArray("measureConfigurations"), measureConfigurations);
		for (JSONObject gathering : objects(h.optJSONArray("gatherings"))) {
			gatherings.add(gathering);
		}

		timers = Executors.newSingleThreadScheduledExecutor(runnable -> {
			Thread thread = new Thread(runnable, "standin-house-timers");
			thread.setDaemon(true);
			return thread;
		});
		commands = new Commands(this);
	}

	void close() {
		timers.shutdownNow();
	}

	private Item addItem(JSONObject config) throws JSONException {
		Item item = new Item(config.getString("id"), config.getInt("type"), config);
		JSONObject status = config.optJSONObject("status");
		if (status != null) {
			for (Iterator<String> it = status.keys(); it.hasNext();) {
				String key = it.next();
				item.datas.put(key, status.getString(key));
			}
		}
		items.put(item.key(), item);
		return item;
	}

	private void fillCameraStatus(Item item) {
		JSONObject c = item.config;
		item.datas.put("MjpegStream", c.optString("mjpegStream", ""));
		item.datas.put("StillImageStream", c.optString("stillImageStream", ""));
		item.datas.put("Ip", "127.0.0.1");
		item.datas.put("Port", Integer.toString(java.net.URI.create(baseUrl).getPort()));
		item.datas.put("CameraLogin", c.isNull("login") ? "" : c.optString("login", ""));
		item.datas.put("CameraPassword", c.isNull("password") ? "" : c.optString("password", ""));
		item.datas.put("IsDoorPhone", Boolean.toString(c.optBoolean("isDoorPhone", false)));
		item.datas.put("IsSipDoorphone", "false");
		item.datas.put("DoorOpened", Boolean.toString(c.optBoolean("doorOpen", false)));
		item.datas.put("DisplayPulseButton", Boolean.toString(c.optBoolean("displayPulseButton", false)));
		item.datas.put("DisplayLightButton", Boolean.toString(c.optBoolean("displayLightButton", false)));
		item.datas.put("MediaType", c.optString("mediaType", "MJPEG"));
		if (!c.isNull("jumpDelay") && c.has("jumpDelay")) {
			item.datas.put("JumpDelay", Integer.toString(c.optInt("jumpDelay")));
		}
		for (String[] field : new String[][] { { "lightUrn", "LightUrn" }, { "bellUrn", "BellUrn" }, { "pulseButtonUrn", "PulseButtonUrn" } }) {
			if (!c.isNull(field[0]) && c.has(field[0])) {
				item.datas.put(field[1], c.optString(field[0]));
			}
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Clock and events

	/** A new change time, later than every earlier one. */
	long tick() {
		clock = Math.max(clock + 1, System.currentTimeMillis());
		return clock;
	}

	/**
	 * The server clock for a status answer: every change made so far is before it, every later
	 * change at or after it (clients ask for the changes "at or after" the time they were given).
	 */
	long stamp() {
		clock = Math.max(clock + 1, System.currentTimeMillis());
		return clock;
	}

	Change change() {
		return new Change();
	}

	long lastSeq() {
		return lastSeq;
	}

	void addEvent(String kind, JSONObject fields) {
		appendEvent(new Event(++lastSeq, kind, fields, null, null, null));
	}

	private void addStatusEvent(Item item, Map<String, String> metadatas) {
		Map<String, String> datas = new LinkedHashMap<String, String>(item.datas);
		appendEvent(new Event(++lastSeq, "status", null, item, datas,
				metadatas == null ? null : new LinkedHashMap<String, String>(metadatas)));
	}

	private void appendEvent(Event event) {
		events.add(event);
		if (events.size() > MAX_EVENTS) {
			events.subList(0, events.size() - MAX_EVENTS).clear();
		}
	}

	List<Event> eventsAfter(long after) {
		List<Event> result = new ArrayList<Event>();
		for (Event event : events) {
			if (event.seq > after) {
				result.add(event);
			}
		}
		return result;
	}

	// ---------------------------------------------------------------------------------------------
	// Items and groups

	Item item(int type, String id) {
		return items.get(Item.key(type, id));
	}

	/** The item of this id, whatever its type (ids are unique in house.json), or null. */
	Item itemById(String id) {
		for (Item item : items.values()) {
			if (item.id.equals(id)) {
				return item;
			}
		}
		return null;
	}

	List<String> parents(Item item) {
		List<String> result = new ArrayList<String>();
		if (item.config != null) {
			JSONArray parents = item.config.optJSONArray("parents");
			if (parents != null) {
				for (int i = 0; i < parents.length(); i++) {
					result.add(parents.optString(i));
				}
			}
		}
		return result;
	}

	/** Ids of every group above the item. */
	Set<String> ancestors(Item item) {
		Set<String> result = new LinkedHashSet<String>();
		List<String> pending = new ArrayList<String>(parents(item));
		while (!pending.isEmpty()) {
			String id = pending.remove(0);
			Item group = items.get(Item.key(GROUP, id));
			if (group != null && result.add(id)) {
				pending.addAll(parents(group));
			}
		}
		return result;
	}

	/** The devices in the group or any group below it, group-command exclusions left out. */
	List<Item> devicesIn(String groupId) {
		List<Item> result = new ArrayList<Item>();
		for (Item item : items.values()) {
			if (item.config != null && devices.containsKey(item.id) && !item.config.optBoolean("excludedFromGroup", false)
					&& ancestors(item).contains(groupId)) {
				result.add(item);
			}
		}
		return result;
	}

	/** Scenes and buttons have no status: the app builds none, so none is sent. */
	static boolean hasStatus(int type) {
		return type != SCENE && (type < 80 || type > 82);
	}

	static boolean isLight(int type) {
		return type >= 10 && type <= 13;
	}

	static boolean isShutter(int type) {
		return type >= 20 && type <= 26;
	}

	static boolean isBlind(int type) {
		return type >= 24 && type <= 26;
	}

	static boolean isThermostat(int type) {
		return type >= 30 && type <= 34;
	}

	static boolean isElectricConsumption(int type) {
		return type == 60 || type == 61 || type == 62 || type == 64 || type == 66 || type == 67;
	}

	/** Recomputes a group's aggregates from its devices; true when they changed. */
	boolean refreshGroup(Item group) {
		Map<String, String> before = new LinkedHashMap<String, String>(group.datas);
		group.datas.clear();
		boolean anyLight = false;
		boolean anyLightOn = false;
		int shutters = 0;
		int opened = 0;
		int closed = 0;
		double[] sums = new double[6];
		boolean electric = false;
		boolean water = false;
		boolean gas = false;
		for (Item device : devicesIn(group.id)) {
			if (isLight(device.type)) {
				anyLight = true;
				anyLightOn |= "true".equals(device.get("PowerState"));
			} else if (isShutter(device.type)) {
				shutters++;
				String state = device.get("Status");
				if ("Opened".equals(state)) {
					opened++;
				} else if ("Closed".equals(state)) {
					closed++;
				}
			} else if (isElectricConsumption(device.type)) {
				electric = true;
				sums[0] += Commands.parseDouble(device.get("Energy"), 0);
				sums[1] += Commands.parseDouble(device.get("CostFromMidnight"), 0);
			} else if (device.type == 68) {
				water = true;
				sums[2] += Commands.parseDouble(device.get("Count"), 0);
				sums[3] += Commands.parseDouble(device.get("CostFromMidnight"), 0);
			} else if (device.type == 69) {
				gas = true;
				sums[4] += Commands.parseDouble(device.get("Count"), 0);
				sums[5] += Commands.parseDouble(device.get("CostFromMidnight"), 0);
			}
		}
		if (anyLight) {
			group.datas.put("PowerState", Boolean.toString(anyLightOn));
		}
		if (shutters > 0) {
			group.datas.put("Status", opened == shutters ? "Opened" : closed == shutters ? "Closed" : "Intermediate");
		}
		if (electric) {
			group.datas.put("ElectricalConsumptionSinceMidnight", Commands.number(sums[0]));
			group.datas.put("ElectricalCostSinceMidnight", Commands.number(sums[1]));
		}
		if (water) {
			group.datas.put("WaterConsumptionSinceMidnight", Commands.number(sums[2]));
			group.datas.put("WaterCostSinceMidnight", Commands.number(sums[3]));
		}
		if (gas) {
			group.datas.put("GasConsumptionSinceMidnight", Commands.number(sums[4]));
			group.datas.put("GasCostSinceMidnight", Commands.number(sums[5]));
		}
		return !before.equals(group.datas);
	}

	// ---------------------------------------------------------------------------------------------
	// Status rendering

	/** The status JSON of an item now, for a transport; metadata changed at or after since go along. */
	JSONObject renderStatus(Item item, Dispatcher.Transport transport, long since) {
		Map<String, String> metas = new LinkedHashMap<String, String>();
		JSONObject metadatas = item.metadatas();
		for (Map.Entry<String, Long> entry : item.metadataChangedAt.entrySet()) {
			if (entry.getValue() >= since) {
				metas.put(entry.getKey(), metadatas.optString(entry.getKey(), ""));
			}
		}
		return render(item, item.datas, metas, transport);
	}

	/** The status JSON of an event. */
	JSONObject renderEvent(Event event, Dispatcher.Transport transport) {
		return render(event.item, event.datas, event.metadatas, transport);
	}

	private JSONObject render(Item item, Map<String, String> source, Map<String, String> metas, Dispatcher.Transport transport) {
		Map<String, String> datas = new LinkedHashMap<String, String>(source);
		if (item.type == IP_CAMERA || item.type == PTZ_CAMERA) {
			datas.put("Snapshot", Base64.getEncoder().encodeToString(snapshot(item.id)));
		}
		if (item.type == SEQUENCE) {
			datas.put("Occurences", occurrencesText(item));
		}
		JSONObject status = new JSONObject();
		put(status, "id", item.id);
		put(status, "type", item.type);
		JSONObject out = new JSONObject();
		for (Map.Entry<String, String> entry : datas.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			if (transport == Dispatcher.Transport.ICE) {
				key = IceNames.key(item.type, key);
				if (key == null) {
					continue;
				}
				value = IceNames.value(item.type, entry.getKey(), value);
			} else if (IceNames.iceOnly(item.type, key)) {
				continue;
			}
			put(out, key, value);
		}
		if (transport == Dispatcher.Transport.ICE && IceNames.isEnergy(item.type) && datas.containsKey("CostFromMidnight")) {
			// the local server sends today's energy and cost as a daily history instead of the
			// cost since midnight
			put(out, "EnergyHistories", todayEnergyHistory(item.type, datas));
		}
		put(status, "datas", out);
		JSONObject metadataOut = new JSONObject();
		if (metas != null) {
			for (Map.Entry<String, String> entry : metas.entrySet()) {
				put(metadataOut, entry.getKey(), entry.getValue());
			}
		}
		put(status, "metadatas", metadataOut);
		return status;
	}

	/** EnergyHistories of an energy device: today's entry, with today's energy and cost. */
	private static String todayEnergyHistory(int type, Map<String, String> datas) {
		String energy = type <= 67 ? datas.get("Energy") : datas.get("Count");
		JSONObject today = new JSONObject();
		put(today, "Date", Dates.iso(Dates.today()));
		put(today, "Energy", Commands.parseDouble(energy, 0));
		put(today, "Cost", Commands.parseDouble(datas.get("CostFromMidnight"), 0));
		return new JSONArray().put(today).toString();
	}

	// ---------------------------------------------------------------------------------------------
	// Cameras

	byte[] snapshot(String cameraId) {
		JSONObject camera = cameras.get(cameraId);
		if (camera == null) {
			return null;
		}
		int[] view = cameraViews.get(cameraId);
		String detail = view == null ? "" : "pan " + view[0] + "  tilt " + view[1] + "  zoom x" + view[2]
				+ (view[3] > 0 ? "  preset " + view[3] : "");
		return Frames.frame(camera.optString("color", "#607d8b"), camera.optString("name", cameraId), detail,
				new java.util.Date());
	}

	byte[] presetImage(int presetId) {
		for (JSONObject camera : cameras.values()) {
			for (JSONObject preset : objects(camera.optJSONArray("presets"))) {
				if (preset.optInt("presetId") == presetId) {
					return Frames.frame(camera.optString("color", "#607d8b"), camera.optString("name") + ": " + preset.optString("name"),
							"preset " + presetId, new java.util.Date());
				}
			}
		}
		return null;
	}

	JSONObject archive(String archiveId) {
		for (JSONObject archive : archives) {
			if (archive.optString("archiveId").equals(archiveId)) {
				return archive;
			}
		}
		return null;
	}

	byte[] archiveImage(String archiveId) {
		JSONObject archive = archive(archiveId);
		if (archive == null) {
			return null;
		}
		JSONObject camera = cameras.get(archive.optString("cameraId"));
		ZonedDateTime date = Dates.parse(archive.optString("date"));
		return Frames.frame(camera == null ? "#607d8b" : camera.optString("color", "#607d8b"),
				(camera == null ? "" : camera.optString("name")) + " archive", archiveId,
				new java.util.Date(date == null ? System.currentTimeMillis() : date.toInstant().toEpochMilli()));
	}

	/** Records the current frame of a camera as a new archive and tells the clients. */
	JSONObject takeArchive(String cameraId, String notificationId) {
		JSONObject archive = new JSONObject();
		put(archive, "archiveId", "arc-" + cameraId + "-new-" + (++archiveCounter));
		put(archive, "date", Dates.iso(System.currentTimeMillis()));
		put(archive, "cameraId", cameraId);
		if (notificationId != null) {
			put(archive, "notificationId", notificationId);
		}
		archives.add(archive);
		JSONObject fields = new JSONObject();
		put(fields, "archive", publicArchive(archive));
		addEvent("archiveAdded", fields);
		return archive;
	}

	static JSONObject publicArchive(JSONObject archive) {
		JSONObject result = new JSONObject();
		put(result, "archiveId", archive.optString("archiveId"));
		put(result, "date", archive.optString("date"));
		put(result, "cameraId", archive.optString("cameraId"));
		return result;
	}

	// ---------------------------------------------------------------------------------------------
	// Sequences

	static String occurrenceId(String sequenceId, ZonedDateTime original) {
		return sequenceId + "@" + original.toLocalDateTime().toString();
	}

	/** The coming occurrences of a sequence (none when not in automatic mode), earliest first. */
	List<JSONObject> occurrences(Item sequence) {
		List<JSONObject> result = new ArrayList<JSONObject>();
		JSONObject schedule = sequence.config == null ? null : sequence.config.optJSONObject("schedule");
		if (schedule == null || !"Auto".equals(sequence.get("Mode"))) {
			return result;
		}
		JSONArray times = schedule.optJSONArray("times");
		JSONArray days = schedule.optJSONArray("days");
		ZonedDateTime now = Dates.now();
		LocalDate today = now.toLocalDate();
		for (int d = 0; d <= OCCURRENCE_DAYS; d++) {
			LocalDate day = today.plusDays(d);
			if (!contains(days, day.getDayOfWeek())) {
				continue;
			}
			for (int t = 0; times != null && t < times.length(); t++) {
				ZonedDateTime original = day.atTime(LocalTime.parse(times.optString(t))).atZone(Dates.ZONE);
				String id = occurrenceId(sequence.id, original);
				JSONObject override = occurrenceOverrides.get(id);
				ZonedDateTime scheduled = original;
				boolean skipped = false;
				boolean changed = false;
				if (override != null) {
					skipped = override.optBoolean("skipped");
					changed = override.optBoolean("changed");
					ZonedDateTime moved = Dates.parse(override.optString("scheduledDate", null));
					if (moved != null) {
						scheduled = moved;
					}
				}
				if (scheduled.isBefore(now)) {
					continue;
				}
				JSONObject occurrence = new JSONObject();
				put(occurrence, "identifier", id);
				put(occurrence, "sequenceId", sequence.id);
				put(occurrence, "skipped", skipped);
				put(occurrence, "changed", changed);
				put(occurrence, "originalDate", Dates.iso(original));
				put(occurrence, "scheduledDate", Dates.iso(scheduled));
				result.add(occurrence);
			}
		}
		Collections.sort(result, Comparator.comparing(o -> Dates.parse(o.optString("scheduledDate"))));
		return result;
	}

	private static boolean contains(JSONArray days, DayOfWeek day) {
		if (days == null) {
			return true;
		}
		for (int i = 0; i < days.length(); i++) {
			if (days.optInt(i) == day.getValue()) {
				return true;
			}
		}
		return false;
	}

	/** The Occurences status value: the next five occurrences as a JSON array text. */
	private String occurrencesText(Item sequence) {
		JSONArray array = new JSONArray();
		List<JSONObject> list = occurrences(sequence);
		for (int i = 0; i < list.size() && i < 5; i++) {
			JSONObject o = list.get(i);
			JSONObject entry = new JSONObject();
			put(entry, "Id", o.optString("identifier"));
			put(entry, "Skipped", o.optBoolean("skipped"));
			put(entry, "Changed", o.optBoolean("changed"));
			put(entry, "OriginalDate", o.optString("originalDate"));
			put(entry, "ScheduledDate", o.optString("scheduledDate"));
			array.put(entry);
		}
		return array.toString();
	}

	// ---------------------------------------------------------------------------------------------
	// Notifications

	JSONObject raiseNotification(JSONObject template) {
		return raiseNotifications(Collections.singletonList(template)).get(0);
	}

	/**
	 * Raises several notifications in one event (as the box does when they come together).
	 */
	List<JSONObject> raiseNotifications(List<JSONObject> templates) {
		List<JSONObject> raised = new ArrayList<JSONObject>();
		JSONArray list = new JSONArray();
		for (JSONObject template : templates) {
			JSONObject notification = newNotification(template);
			raised.add(notification);
			list.put(notification);
		}
		JSONObject fields = new JSONObject();
		put(fields, "notifications", list);
		addEvent("notificationRaised", fields);
		return raised;
	}

	private JSONObject newNotification(JSONObject template) {
		JSONObject notification = new JSONObject();
		put(notification, "id", "n-" + (++notificationCounter) + "-" + Long.toString(System.currentTimeMillis() % 100000));
		put(notification, "type", template.optInt("type", 0));
		put(notification, "severity", template.optInt("severity", 0));
		put(notification, "title", template.optString("title", ""));
		put(notification, "message", template.optString("message", ""));
		put(notification, "date", Dates.iso(System.currentTimeMillis()));
		put(notification, "cameraUrn", template.isNull("cameraUrn") ? JSONObject.NULL : template.optString("cameraUrn"));
		put(notification, "buttons", template.optJSONArray("buttons") != null ? template.optJSONArray("buttons") : new JSONArray());
		put(notification, "securityEvent", template.isNull("securityEvent") ? JSONObject.NULL : template.optInt("securityEvent"));
		put(notification, "silence", template.optBoolean("silence", false));
		notifications.put(notification.optString("id"), notification);
		String cameraUrn = template.isNull("cameraUrn") ? null : template.optString("cameraUrn", null);
		if (cameraUrn != null && cameras.containsKey(cameraUrn)) {
			takeArchive(cameraUrn, notification.optString("id"));
		}
		return notification;
	}

	boolean closeNotification(String id) {
		if (notifications.remove(id) == null) {
			return false;
		}
		JSONObject fields = new JSONObject();
		put(fields, "notificationId", id);
		addEvent("notificationDone", fields);
		return true;
	}

	// ---------------------------------------------------------------------------------------------
	// Time programs

	/** Adds a program exception with a new id (the newest wins on the client). */
	JSONObject addException(int targetType, int targetId, LocalDate start, LocalDate end, boolean active) {
		JSONObject exception = new JSONObject();
		put(exception, "id", ++exceptionCounter);
		put(exception, "targetType", targetType);
		put(exception, "targetId", targetId);
		put(exception, "startDate", Dates.iso(start));
		put(exception, "endDate", end == null ? JSONObject.NULL : Dates.iso(end));
		put(exception, "active", active);
		programExceptions.put(exception.optInt("id"), exception);
		return exception;
	}

	static LocalDate exceptionStart(JSONObject exception) {
		return Dates.day(exception.optString("startDate"));
	}

	static LocalDate exceptionEnd(JSONObject exception) {
		LocalDate end = exception.isNull("endDate") ? null : Dates.day(exception.optString("endDate"));
		return end == null ? exceptionStart(exception) : end;
	}

	// ---------------------------------------------------------------------------------------------
	// Tariffs

	double costOn(int tariffId, LocalDate day) {
		TreeMap<LocalDate, Double> costs = tariffCosts.get(tariffId);
		if (costs == null) {
			return 0;
		}
		Map.Entry<LocalDate, Double> entry = costs.floorEntry(day);
		return entry == null ? costs.firstEntry().getValue() : entry.getValue();
	}

	/** The tariff of a subscription at a second of the day, 0 when none covers it. */
	int tariffAt(int subscriptionId, int secondOfDay) {
		JSONObject subscription = subscriptions.get(subscriptionId);
		if (subscription == null) {
			return 0;
		}
		for (JSONObject period : objects(subscription.optJSONArray("periods"))) {
			int start = seconds(period.optString("start", "00:00"));
			int end = seconds(period.optString("end", "24:00"));
			if (secondOfDay >= start && secondOfDay < end) {
				return period.optInt("tariffId");
			}
		}
		return 0;
	}

	static int seconds(String hhmm) {
		String[] parts = hhmm.split(":");
		return Integer.parseInt(parts[0]) * 3600 + (parts.length > 1 ? Integer.parseInt(parts[1]) * 60 : 0);
	}

	JSONObject tariffEventBody(JSONObject tariff) {
		JSONObject body = new JSONObject();
		put(body, "Id", tariff.optInt("tariffId"));
		put(body, "Label", tariff.optString("name"));
		put(body, "Cost", tariff.optDouble("cost"));
		put(body, "DeviceTariffId", tariff.optInt("deviceTariffId"));
		put(body, "Version", tariff.optString("version"));
		return body;
	}

	// ---------------------------------------------------------------------------------------------
	// House information

	JSONObject houseInfo() {
		JSONObject result = new JSONObject();
		put(result, "HouseId", guid);
		put(result, "VersionConfiguration", version);
		put(result, "IsOnline", Boolean.toString(online));
		put(result, "RemoteAccess", Boolean.toString(info.optBoolean("RemoteAccess", true)));
		put(result, "CameraUrl", info.optString("CameraUrl", ""));
		put(result, "CurrencySymbol", info.optString("CurrencySymbol", ""));
		put(result, "Longitude", info.optString("Longitude", ""));
		put(result, "Latitude", info.optString("Latitude", ""));
		put(result, "VersionWS", info.optString("VersionWS", ""));
		put(result, "Date", System.currentTimeMillis());
		put(result, "ServerUrn", serverUrn);
		put(result, "VersionServer", info.optString("VersionServer", ""));
		put(result, "OsServer", info.optString("OsServer", ""));
		ZoneRules rules = Dates.ZONE.getRules();
		Instant now = Instant.now();
		put(result, "UtcOffset", rules.getOffset(now).getTotalSeconds() / 60);
		put(result, "EnergySynthesisCompatible", info.optBoolean("EnergySynthesisCompatible", true));
		JSONArray zones = new JSONArray();
		int year = Dates.today().getYear();
		for (int y = year; y <= year + 1; y++) {
			JSONObject zone = new JSONObject();
			put(zone, "Year", Integer.toString(y));
			Instant january = LocalDate.of(y, 1, 1).atStartOfDay(Dates.ZONE).toInstant();
			put(zone, "Delta", rules.getStandardOffset(january).getTotalSeconds() / 60);
			ZoneOffsetTransition start = null;
			ZoneOffsetTransition end = null;
			ZoneOffsetTransition transition = rules.nextTransition(january.minusSeconds(1));
			while (transition != null && transition.getInstant().atZone(Dates.ZONE).getYear() == y) {
				if (transition.isGap() && start == null) {
					start = transition;
				} else if (transition.isOverlap() && end == null) {
					end = transition;
				}
				transition = rules.nextTransition(transition.getInstant());
			}
			put(zone, "StartSummer", start == null ? JSONObject.NULL : Dates.iso(start.getInstant().toEpochMilli()));
			put(zone, "EndSummer", end == null ? JSONObject.NULL : Dates.iso(end.getInstant().toEpochMilli()));
			zones.put(zone);
		}
		put(result, "TimeZoneInformation", zones);
		return result;
	}

	// ---------------------------------------------------------------------------------------------
	// JSON helpers

	static List<JSONObject> objects(JSONArray array) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.optJSONObject(i);
				if (object != null) {
					list.add(object);
				}
			}
		}
		return list;
	}

	private static void byId(JSONArray array, Map<Integer, JSONObject> target) {
		byId(array, target, "id");
	}

	private static void byId(JSONArray array, Map<Integer, JSONObject> target, String key) {
		for (JSONObject object : objects(array)) {
			target.put(object.optInt(key), object);
		}
	}

	/** JSONObject.put without the checked exception (keys are never null here). */
	static JSONObject put(JSONObject object, String key, Object value) {
		try {
			object.put(key, value == null ? JSONObject.NULL : value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(key, e);
		}
		return object;
	}

	static JSONArray array(List<JSONObject> list) {
		JSONArray array = new JSONArray();
		for (JSONObject object : list) {
			array.put(object);
		}
		return array;
	}
}
