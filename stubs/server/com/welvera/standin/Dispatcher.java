// Stand-in for the house server and the remote portal (the box that commands the devices): not the
// real thing. Test-side code only; the one dispatcher behind both transports.
package com.welvera.standin;

import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes one operation with its request JSON (as AbstractServerConnector sends them) and gives
 * the response JSON. The HTTP side (the remote portal, {@link Transport#WEB}) and the Ice side (the
 * local house server, {@link Transport#ICE}) both call {@link #handle}, so both answer the same;
 * they differ only where the protocol says so (who may log in, a few status key names).
 */
final class Dispatcher {

	enum Transport {
		/** The house server on the local network (LOCAL_ICE connector). */
		ICE,
		/** The remote portal (WEB connector). */
		WEB
	}

	static final String SEC_CANT_AUTHENT = "teResult_SEC_CANT_AUTHENT";
	static final String ERR_CONNEXION = "teResult_ERR_CONNEXION";
	static final String ERR_UNKNOWN = "teResult_ERR_UNKNOWN";

	/** Thrown by an operation to answer with a protocol error. */
	static final class Failure extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final String code;

		Failure(String code) {
			super(code);
			this.code = code;
		}
	}

	private static final class Session {
		final Transport transport;
		final String userName;
		final String email;
		final Set<String> houses;

		Session(Transport transport, String userName, String email, Set<String> houses) {
			this.transport = transport;
			this.userName = userName;
			this.email = email;
			this.houses = houses;
		}
	}

	private static final int MAX_LOG = 500;

	private final House house;
	private final List<JSONObject> accounts;
	private final JSONObject localUser;
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	private final List<String> log = new ArrayList<String>();

	Dispatcher(House house, JSONObject root) {
		this.house = house;
		this.accounts = House.objects(root.optJSONArray("accounts"));
		this.localUser = root.optJSONObject("localUser") != null ? root.optJSONObject("localUser") : new JSONObject();
	}

	boolean houseOnline() {
		return house.online;
	}

	/** The last operations served, oldest first, as "WEB sendCommand". */
	List<String> log() {
		synchronized (house) {
			return new ArrayList<String>(log);
		}
	}

	/**
	 * Serves one operation. Never throws: failures become {"error": code}.
	 *
	 * @param authorization the "Bearer token" text (HTTP header or Ice context), may be null
	 */
	String handle(Transport transport, String operation, String requestText, String authorization) {
		synchronized (house) {
			log.add(transport + " " + operation);
			if (log.size() > MAX_LOG) {
				log.remove(0);
			}
			return answer(transport, operation, requestText, authorization);
		}
	}

	/**
	 * Serves one operation for the owner of the house over the portal, without login and
	 * without entering the request log (the inspection path of tests).
	 */
	String handleAsOwner(String operation, String requestText) {
		synchronized (house) {
			String token = "owner-" + UUID.randomUUID();
			sessions.put(token, new Session(Transport.WEB, "owner", "", Collections.singleton(house.guid)));
			try {
				return answer(Transport.WEB, operation, requestText, "Bearer " + token);
			} finally {
				sessions.remove(token);
			}
		}
	}

	private String answer(Transport transport, String operation, String requestText, String authorization) {
		try {
			JSONObject request = requestText == null || requestText.trim().isEmpty() ? new JSONObject() : new JSONObject(requestText);
			return serve(transport, operation, request, authorization).toString();
		} catch (Failure failure) {
			return error(failure.code);
		} catch (JSONException | RuntimeException e) {
			System.err.println("stand-in: " + transport + " " + operation + " failed: " + e);
			return error(ERR_UNKNOWN);
		}
	}

	static String error(String code) {
		return House.put(new JSONObject(), "error", code).toString();
	}

	private JSONObject serve(Transport transport, String operation, JSONObject request, String authorization) throws JSONException {
		if (transport == Transport.ICE && !house.online) {
			// the box is switched off
			throw new Failure(ERR_CONNEXION);
		}
		if ("login".equals(operation)) {
			return login(transport, request);
		}
		Session session = session(transport, authorization);
		switch (operation) {
			case "logout":
				sessions.values().remove(session);
				return new JSONObject();
			case "getHouseList":
				return houseList(session);
			case "getHouseInfo":
				checkHouse(session, request, false);
				return House.put(new JSONObject(), "Infos", new JSONArray().put(house.houseInfo()));
			case "getEvents":
				checkHouse(session, request, false);
				return events(transport, request.optLong("after", -1));
			default:
				break;
		}
		checkHouse(session, request, true);
		switch (operation) {
			case "getHouseConfiguration":
				return configuration();
			case "getProfiles":
				return House.put(new JSONObject(), "profiles", House.array(house.profiles));
			case "getStatuses":
				return statuses(transport, request);
			case "getNextSequenceOccurences":
				return nextOccurrences(request);
			case "sendCommand":
				return sendCommand(request);
			case "getIcon":
				return image(iconPng(request.optString("iconId", "")));
			case "getSnapshot":
				return image(house.snapshot(identifierId(request.optJSONObject("camera"))));
			case "getPresetImage":
				return image(house.presetImage(request.optInt("presetId", -1)));
			case "getArchives":
				return archives(request);
			case "getArchiveByNotification":
				return archiveByNotification(request);
			case "getArchiveImage":
				return image(house.archiveImage(request.optString("archiveId", "")));
			case "removeArchive":
				return removeArchive(request);
			case "getNotifications":
				return House.put(new JSONObject(), "notifications", House.array(new ArrayList<JSONObject>(house.notifications.values())));
			case "acknowledgeNotification":
				house.closeNotification(request.optString("notificationId", ""));
				return new JSONObject();
			case "sendNotificationResponse":
				return notificationResponse(request);
			case "getTimePrograms":
				return timePrograms();
			case "setWeekModelRules":
				return weekModelRules(request);
			case "setStepRules":
				return stepRules(request);
			case "setStepActionRules":
				return stepActionRules(request);
			case "getMeasureProperties":
				return measureProperties();
			case "getMeasureHistories":
				return measureHistories(request);
			case "getMeasureHistoryDays":
				return historyDays(request, false);
			case "getEnergyHistoryDays":
				return historyDays(request, true);
			case "getSubscriptions":
				return subscriptions();
			case "getSubscriptionHistories":
				return subscriptionHistories(request);
			case "getMeasureConfiguration":
				return House.put(new JSONObject(), "configuration", measureConfiguration(request.optInt("propertyId", -1)));
			case "setMeasureConfiguration":
				return setMeasureConfiguration(request);
			case "updateTariffCost":
				return updateTariffCost(request);
			case "getGatherings":
				return House.put(new JSONObject(), "gatherings", House.array(house.gatherings));
			default:
				throw new Failure(ERR_UNKNOWN);
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Session

	private JSONObject login(Transport transport, JSONObject request) {
		String userName = request.optString("userName", "");
		String password = request.optString("password", "");
		Session session = null;
		if (transport == Transport.ICE && userName.equals(localUser.optString("userName", "LocalDefaultUser"))
				&& password.equals(localUser.optString("password", ""))) {
			session = new Session(transport, userName, localUser.optString("userEmail", ""), Collections.singleton(house.guid));
		}
		if (session == null) {
			for (JSONObject account : accounts) {
				if (account.optString("email").equalsIgnoreCase(userName.trim()) && account.optString("password").equals(password)) {
					Set<String> houses = new LinkedHashSet<String>();
					JSONArray list = account.optJSONArray("houses");
					for (int i = 0; list != null && i < list.length(); i++) {
						houses.add(list.optString(i));
					}
					// the local server knows only the users of its own house
					if (transport == Transport.WEB || houses.contains(house.guid)) {
						session = new Session(transport, account.optString("userName"), account.optString("email"),
								transport == Transport.ICE ? Collections.singleton(house.guid) : houses);
					}
					break;
				}
			}
		}
		if (session == null) {
			throw new Failure(SEC_CANT_AUTHENT);
		}
		String token = UUID.randomUUID().toString();
		sessions.put(token, session);
		JSONObject response = new JSONObject();
		House.put(response, "token", token);
		House.put(response, "userEmail", session.email);
		House.put(response, "userName", session.userName);
		return response;
	}

	private Session session(Transport transport, String authorization) {
		String token = authorization == null ? "" : authorization.trim();
		if (token.regionMatches(true, 0, "Bearer ", 0, 7)) {
			token = token.substring(7).trim();
		}
		Session session = sessions.get(token);
		if (session == null || session.transport != transport) {
			throw new Failure(SEC_CANT_AUTHENT);
		}
		return session;
	}

	/** Refuses a request for a house the user may not open (or, over the portal, that is offline). */
	private void checkHouse(Session session, JSONObject request, boolean needsOnline) {
		String guid = request.isNull("houseGuid") ? null : request.optString("houseGuid", null);
		if (guid != null && !guid.isEmpty() && !guid.equals(house.guid)) {
			throw new Failure(ERR_UNKNOWN);
		}
		if (!session.houses.contains(house.guid)) {
			throw new Failure(ERR_UNKNOWN);
		}
		if (needsOnline && !house.online) {
			throw new Failure(ERR_CONNEXION);
		}
	}

	private JSONObject houseList(Session session) {
		JSONArray houses = new JSONArray();
		if (session.houses.contains(house.guid)) {
			JSONObject entry = new JSONObject();
			House.put(entry, "HouseID", house.guid);
			House.put(entry, "HouseName", house.name);
			House.put(entry, "Online", house.online);
			houses.put(entry);
		}
		return House.put(new JSONObject(), "Houses", houses);
	}

	// ---------------------------------------------------------------------------------------------
	// Configuration and statuses

	private static final String[] COMMON = { "id", "type", "name", "description", "icon", "visible", "rights", "uniqueId",
			"parents", "deviceOrder", "cameraOrder", "sequenceOrder" };
	private static final String[] CAMERA = { "stillImageStream", "mjpegStream", "mediaType", "login", "password", "pulseButtonUrn",
			"lightUrn", "bellUrn", "jumpDelay", "zoom", "tilt", "pan", "presetEnabled", "doorOpen", "displayPulseButton",
			"displayLightButton", "presets" };

	private JSONObject configuration() throws JSONException {
		JSONObject result = new JSONObject();
		result.put("version", house.version);
		result.put("customConfiguration", house.customConfiguration);
		result.put("tariffVersion", house.tariffVersion);
		result.put("groups", copy(house.groups.values(), "metadatas"));
		result.put("devices", copy(house.devices.values(), "urn", "metadatas", "excludedFromGroup"));
		List<String> cameraFields = new ArrayList<String>();
		Collections.addAll(cameraFields, CAMERA);
		result.put("cameras", copy(house.cameras.values(), cameraFields.toArray(new String[0])));
		result.put("sequences", copy(house.sequences.values(), "metadatas"));
		result.put("houseStatuses", copy(house.houseStatuses));
		JSONArray tariffs = new JSONArray();
		for (JSONObject tariff : house.tariffs.values()) {
			JSONObject copy = new JSONObject();
			copy.put("tariffId", tariff.getInt("tariffId"));
			copy.put("name", tariff.optString("name"));
			copy.put("cost", house.costOn(tariff.getInt("tariffId"), Dates.today()));
			copy.put("version", tariff.optString("version", house.tariffVersion));
			copy.put("deviceTariffId", tariff.optInt("deviceTariffId"));
			tariffs.put(copy);
		}
		result.put("tariffs", tariffs);
		return result;
	}

	private static JSONArray copy(Iterable<JSONObject> source, String... extra) throws JSONException {
		JSONArray array = new JSONArray();
		for (JSONObject object : source) {
			JSONObject copy = new JSONObject();
			for (String field : COMMON) {
				if (object.has(field)) {
					copy.put(field, object.get(field));
				}
			}
			for (String field : extra) {
				if (object.has(field)) {
					copy.put(field, object.get(field));
				}
			}
			if (!copy.has("urn") && extra.length > 0 && "urn".equals(extra[0])) {
				copy.put("urn", object.getString("id"));
			}
			array.put(copy);
		}
		return array;
	}

	private JSONObject statuses(Transport transport, JSONObject request) throws JSONException {
		long since = request.optLong("timestamp", 0);
		JSONArray statuses = new JSONArray();
		Set<String> done = new LinkedHashSet<String>();
		JSONObject byType = request.optJSONObject("identifiersByType");
		if (byType != null) {
			for (Iterator<String> it = byType.keys(); it.hasNext();) {
				JSONArray identifiers = byType.optJSONArray(it.next());
				for (int i = 0; identifiers != null && i < identifiers.length(); i++) {
					House.Item item = item(identifiers.optJSONObject(i));
					if (item == null || !House.hasStatus(item.type) || !done.add(item.key())) {
						continue;
					}
					if (changedSince(item, since)) {
						statuses.put(house.renderStatus(item, transport, since));
					}
				}
			}
		}
		JSONObject result = new JSONObject();
		result.put("timestamp", house.stamp());
		result.put("statuses", statuses);
		return result;
	}

	private static boolean changedSince(House.Item item, long since) {
		if (item.changedAt >= since) {
			return true;
		}
		for (long time : item.metadataChangedAt.values()) {
			if (time >= since) {
				return true;
			}
		}
		return false;
	}

	/** The item an Identifier JSON names, null when unknown. */
	private House.Item item(JSONObject identifier) {
		if (identifier == null) {
			return null;
		}
		String id = identifier.optString("id", null);
		if (id == null) {
			return null;
		}
		if (identifier.has("type") && !identifier.isNull("type")) {
			return house.item(identifier.optInt("type"), id);
		}
		return house.itemById(id);
	}

	private static String identifierId(JSONObject identifier) {
		return identifier == null ? "" : identifier.optString("id", "");
	}

	private JSONObject nextOccurrences(JSONObject request) throws JSONException {
		int number = request.optInt("number", 3);
		List<House.Item> sequences = new ArrayList<House.Item>();
		JSONArray ids = request.optJSONArray("ids");
		if (ids == null) {
			for (House.Item item : house.items.values()) {
				if (item.type == House.SEQUENCE) {
					sequences.add(item);
				}
			}
		} else {
			for (int i = 0; i < ids.length(); i++) {
				House.Item item = item(ids.optJSONObject(i));
				if (item != null && item.type == House.SEQUENCE) {
					sequences.add(item);
				}
			}
		}
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (House.Item sequence : sequences) {
			all.addAll(house.occurrences(sequence));
		}
		Collections.sort(all, Comparator.comparing(o -> Dates.parse(o.optString("scheduledDate"))));
		JSONArray result = new JSONArray();
		for (int i = 0; i < all.size() && i < number; i++) {
			result.put(all.get(i));
		}
		return House.put(new JSONObject(), "occurences", result);
	}

	// ---------------------------------------------------------------------------------------------
	// Commands

	private JSONObject sendCommand(JSONObject request) throws JSONException {
		JSONObject typeCommands = request.optJSONObject("typeCommands");
		if (typeCommands == null) {
			throw new Failure(ERR_UNKNOWN);
		}
		House.Change change = house.change();
		boolean executed = true;
		boolean any = false;
		Boolean codeValid = null;
		Integer changeCodeResult = null;
		for (Iterator<String> it = typeCommands.keys(); it.hasNext();) {
			String typeName = it.next();
			for (JSONObject entry : House.objects(typeCommands.optJSONArray(typeName))) {
				Commands.Request command = new Commands.Request();
				command.commandName = text(entry, "commandName");
				command.localCommandName = text(entry, "localCommandName");
				command.parameterValue = text(entry, "parameterValue") == null ? "" : entry.optString("parameterValue");
				command.params = command.parameterValue.isEmpty() ? new String[0] : command.parameterValue.split(";", -1);
				command.metadata = text(entry, "metadata");
				command.metadataValue = text(entry, "metadataValue");
				command.occurrence = occurrence(entry, command.parameterValue);
				for (JSONObject identifier : House.objects(entry.optJSONArray("ids"))) {
					House.Item item = item(identifier);
					if (item == null && "GroupedCommands".equals(typeName)) {
						item = house.item(House.GROUP, identifier.optString("id"));
					}
					Commands.Result result = house.commands.execute(change, item, command);
					any = true;
					executed &= result.executed;
					if (result.codeValid != null) {
						codeValid = (codeValid == null ? Boolean.TRUE : codeValid) && result.codeValid;
					}
					if (result.changeCodeResult != null) {
						changeCodeResult = result.changeCodeResult;
					}
				}
			}
		}
		change.commit();
		JSONObject response = new JSONObject();
		response.put("executed", any && executed);
		if (codeValid != null) {
			response.put("codeValid", codeValid.booleanValue());
		}
		if (changeCodeResult != null) {
			response.put("changeCodeResult", changeCodeResult.intValue());
		}
		return response;
	}

	private static String text(JSONObject object, String key) {
		return object.has(key) && !object.isNull(key) ? object.optString(key) : null;
	}

	/** The sequence occurrence a SetScheduledInstanceState command carries, if any. */
	private static JSONObject occurrence(JSONObject entry, String parameterValue) {
		for (String key : new String[] { "occurence", "occurrence", "sequenceOccurence", "sequenceOccurrence" }) {
			JSONObject object = entry.optJSONObject(key);
			if (object != null) {
				return object;
			}
			String text = text(entry, key);
			if (text != null && text.trim().startsWith("{")) {
				try {
					return new JSONObject(text);
				} catch (JSONException e) {
					return null;
				}
			}
		}
		if (parameterValue != null && parameterValue.trim().startsWith("{")) {
			try {
				return new JSONObject(parameterValue);
			} catch (JSONException e) {
				return null;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------------------------------------
	// Resources and archives

	private static JSONObject image(byte[] bytes) {
		return House.put(new JSONObject(), "image", bytes == null ? null : Base64.getEncoder().encodeToString(bytes));
	}

	private byte[] iconPng(String iconId) {
		String colour = house.icons.get(iconId);
		return colour == null ? null : Frames.icon(colour);
	}

	private JSONObject archives(JSONObject request) {
		String cameraId = request.optString("cameraId", "");
		ZonedDateTime begin = request.isNull("begin") ? null : Dates.parse(request.optString("begin", null));
		ZonedDateTime end = request.isNull("end") ? null : Dates.parse(request.optString("end", null));
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject archive : house.archives) {
			ZonedDateTime date = Dates.parse(archive.optString("date"));
			if (!archive.optString("cameraId").equals(cameraId) || date == null) {
				continue;
			}
			if ((begin != null && date.isBefore(begin)) || (end != null && date.isAfter(end))) {
				continue;
			}
			list.add(House.publicArchive(archive));
		}
		Collections.sort(list, Comparator.comparing((JSONObject o) -> Dates.parse(o.optString("date"))).reversed());
		return House.put(new JSONObject(), "archives", House.array(list));
	}

	private JSONObject archiveByNotification(JSONObject request) {
		String cameraId = request.optString("cameraId", "");
		String notificationId = request.optString("notificationId", "");
		for (JSONObject archive : house.archives) {
			if (archive.optString("cameraId").equals(cameraId) && notificationId.equals(archive.optString("notificationId", null))) {
				return House.put(new JSONObject(), "archive", House.publicArchive(archive));
			}
		}
		return House.put(new JSONObject(), "archive", null);
	}

	private JSONObject removeArchive(JSONObject request) {
		JSONObject archive = house.archive(request.optString("archiveId", ""));
		if (archive == null) {
			throw new Failure(ERR_UNKNOWN);
		}
		house.archives.remove(archive);
		house.addEvent("archiveRemoved", House.put(new JSONObject(), "archive", House.publicArchive(archive)));
		return new JSONObject();
	}

	private JSONObject notificationResponse(JSONObject request) {
		String id = request.optString("notificationId", "");
		JSONObject answer = new JSONObject();
		House.put(answer, "notificationId", id);
		House.put(answer, "button", request.optInt("button", -1));
		house.notificationAnswers.add(answer);
		house.closeNotification(id);
		return new JSONObject();
	}

	// ---------------------------------------------------------------------------------------------
	// Time programs

	private JSONObject timePrograms() {
		JSONObject result = new JSONObject();
		House.put(result, "weekModels", House.array(new ArrayList<JSONObject>(house.weekModels.values())));
		House.put(result, "timePrograms", House.array(new ArrayList<JSONObject>(house.timePrograms.values())));
		House.put(result, "steps", House.array(new ArrayList<JSONObject>(house.steps.values())));
		House.put(result, "houseStatusPrograms", House.array(new ArrayList<JSONObject>(house.houseStatusPrograms.values())));
		House.put(result, "programExceptions", House.array(new ArrayList<JSONObject>(house.programExceptions.values())));
		House.put(result, "programCalendars", House.array(new ArrayList<JSONObject>(house.programCalendars.values())));
		return result;
	}

	private JSONObject weekModelRules(JSONObject request) {
		int weekModelId = request.optInt("weekModelId", -1);
		LocalDate from = Dates.day(request.optString("from", null));
		LocalDate to = Dates.day(request.optString("to", null));
		if (!house.weekModels.containsKey(weekModelId) || from == null) {
			throw new Failure(ERR_UNKNOWN);
		}
		if (to == null) {
			to = from;
		}
		if (to.isBefore(from)) {
			LocalDate swap = from;
			from = to;
			to = swap;
		}
		List<JSONObject> removed = new ArrayList<JSONObject>();
		for (Iterator<JSONObject> it = house.programExceptions.values().iterator(); it.hasNext();) {
			JSONObject exception = it.next();
			if (exception.optInt("targetType") == 4 && !House.exceptionStart(exception).isBefore(from)
					&& !House.exceptionEnd(exception).isAfter(to)) {
				removed.add(exception);
				it.remove();
			}
		}
		JSONObject added = house.addException(4, weekModelId, from, to, true);
		exceptionEvents(removed, added);
		return new JSONObject();
	}

	private JSONObject stepRules(JSONObject request) {
		LocalDate day = Dates.day(request.optString("date", null));
		JSONArray stepIds = request.optJSONArray("stepIds");
		if (day == null || stepIds == null) {
			throw new Failure(ERR_UNKNOWN);
		}
		List<JSONObject> removed = new ArrayList<JSONObject>();
		List<JSONObject> added = new ArrayList<JSONObject>();
		for (int i = 0; i < stepIds.length(); i++) {
			int stepId = stepIds.optInt(i, -1);
			if (!house.steps.containsKey(stepId)) {
				throw new Failure(ERR_UNKNOWN);
			}
			removed.addAll(removeDayExceptions(2, stepId, day));
			added.add(house.addException(2, stepId, day, null, request.optBoolean("active", true)));
		}
		exceptionEvents(removed, added.toArray(new JSONObject[0]));
		return new JSONObject();
	}

	private JSONObject stepActionRules(JSONObject request) {
		LocalDate day = Dates.day(request.optString("date", null));
		int actionId = request.optInt("stepActionId", -1);
		boolean known = false;
		for (JSONObject step : house.steps.values()) {
			for (JSONObject action : House.objects(step.optJSONArray("actions"))) {
				known |= action.optInt("id") == actionId;
			}
		}
		if (day == null || !known) {
			throw new Failure(ERR_UNKNOWN);
		}
		List<JSONObject> removed = removeDayExceptions(3, actionId, day);
		exceptionEvents(removed, house.addException(3, actionId, day, null, request.optBoolean("active", true)));
		return new JSONObject();
	}

	/** Removes the one-day exceptions of a target on a day (a new one replaces them). */
	private List<JSONObject> removeDayExceptions(int targetType, int targetId, LocalDate day) {
		List<JSONObject> removed = new ArrayList<JSONObject>();
		for (Iterator<JSONObject> it = house.programExceptions.values().iterator(); it.hasNext();) {
			JSONObject exception = it.next();
			if (exception.optInt("targetType") == targetType && exception.optInt("targetId") == targetId
					&& day.equals(House.exceptionStart(exception)) && day.equals(House.exceptionEnd(exception))) {
				removed.add(exception);
				it.remove();
			}
		}
		return removed;
	}

	private void exceptionEvents(List<JSONObject> removed, JSONObject... added) {
		if (!removed.isEmpty()) {
			house.addEvent("programExceptionsRemoved", House.put(new JSONObject(), "items", House.array(removed)));
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		Collections.addAll(list, added);
		house.addEvent("programExceptionsAdded", House.put(new JSONObject(), "items", House.array(list)));
	}

	// ---------------------------------------------------------------------------------------------
	// Histories and energy

	private JSONObject measureProperties() {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject property : house.measureProperties.values()) {
			JSONObject copy = new JSONObject();
			House.put(copy, "Id", property.optInt("Id"));
			House.put(copy, "DeviceUrn", property.optString("DeviceUrn"));
			House.put(copy, "PropertyDataType", property.optInt("PropertyDataType"));
			House.put(copy, "SubscriptionId", property.optInt("SubscriptionId"));
			list.add(copy);
		}
		return House.put(new JSONObject(), "properties", House.array(list));
	}

	private JSONObject measureHistories(JSONObject request) {
		JSONObject property = house.measureProperties.get(request.optInt("propertyId", -1));
		return House.put(new JSONObject(), "histories", property == null ? new JSONArray() : Histories.headers(property));
	}

	private JSONObject historyDays(JSONObject request, boolean energy) {
		JSONObject property = house.measureProperties.get(request.optInt("propertyId", -1));
		if (property == null) {
			throw new Failure(ERR_UNKNOWN);
		}
		LocalDate from = Dates.day(request.optString("from", null));
		LocalDate to = Dates.day(request.optString("to", null));
		JSONArray days = energy ? Histories.energyDays(house, property, from, to) : Histories.measureDays(property, from, to);
		return House.put(new JSONObject(), "days", days);
	}

	private JSONObject subscriptions() {
		int secondOfDay = Dates.now().toLocalTime().toSecondOfDay();
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject subscription : house.subscriptions.values()) {
			JSONObject copy = new JSONObject();
			House.put(copy, "Id", subscription.optInt("Id"));
			House.put(copy, "SubscriptionType", subscription.optInt("SubscriptionType"));
			House.put(copy, "CurrentTariffId", house.tariffAt(subscription.optInt("Id"), secondOfDay));
			House.put(copy, "IsProduction", subscription.optBoolean("IsProduction", false));
			list.add(copy);
		}
		return House.put(new JSONObject(), "subscriptions", House.array(list));
	}

	private JSONObject subscriptionHistories(JSONObject request) {
		JSONObject subscription = house.subscriptions.get(request.optInt("subscriptionId", -1));
		if (subscription == null) {
			throw new Failure(ERR_UNKNOWN);
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject period : House.objects(subscription.optJSONArray("periods"))) {
			int tariffId = period.optInt("tariffId");
			JSONObject tariff = house.tariffs.get(tariffId);
			TreeMap<LocalDate, Double> costs = house.tariffCosts.get(tariffId);
			if (tariff == null || costs == null) {
				continue;
			}
			// costs from before the subscription count from its first day; a later change wins
			TreeMap<LocalDate, Double> periods = new TreeMap<LocalDate, Double>();
			for (Map.Entry<LocalDate, Double> cost : costs.entrySet()) {
				periods.put(cost.getKey().isBefore(house.subscriptionStart) ? house.subscriptionStart : cost.getKey(), cost.getValue());
			}
			for (Map.Entry<LocalDate, Double> cost : periods.entrySet()) {
				LocalDate from = cost.getKey();
				JSONObject history = new JSONObject();
				House.put(history, "subscriptionType", subscription.optInt("SubscriptionType"));
				House.put(history, "typeId", tariff.optInt("deviceTariffId"));
				House.put(history, "tariffId", tariffId);
				House.put(history, "year", from.getYear());
				House.put(history, "month", from.getMonthValue() - 1);
				House.put(history, "day", from.getDayOfMonth());
				House.put(history, "secondSinceMidnight", House.seconds(period.optString("start", "00:00")));
				House.put(history, "secondSinceMidnightEnd", House.seconds(period.optString("end", "24:00")));
				House.put(history, "cost", cost.getValue());
				list.add(history);
			}
		}
		return House.put(new JSONObject(), "histories", House.array(list));
	}

	/**
	 * The stored configuration of a measure; a measure never configured has the default one
	 * (plain display, no reference period), as the box answers.
	 */
	private JSONObject measureConfiguration(int propertyId) {
		JSONObject configuration = house.measureConfigurations.get(propertyId);
		if (configuration == null && house.measureProperties.containsKey(propertyId)) {
			configuration = new JSONObject();
			House.put(configuration, "id", propertyId);
			House.put(configuration, "mode", "NORMAL");
			House.put(configuration, "comparisonDevice1", JSONObject.NULL);
			House.put(configuration, "comparisonDevice2", JSONObject.NULL);
			House.put(configuration, "referenceType", "NONE");
			House.put(configuration, "slidingDayType", "CUSTOM");
			House.put(configuration, "slidingDays", 0);
			House.put(configuration, "alignDays", false);
			House.put(configuration, "fixedDate", JSONObject.NULL);
		}
		return configuration;
	}

	private JSONObject setMeasureConfiguration(JSONObject request) {
		JSONObject configuration = request.optJSONObject("configuration");
		if (configuration == null || !house.measureProperties.containsKey(configuration.optInt("id", -1))) {
			throw new Failure(ERR_UNKNOWN);
		}
		house.measureConfigurations.put(configuration.optInt("id"), configuration);
		return new JSONObject();
	}

	private JSONObject updateTariffCost(JSONObject request) {
		int tariffId = request.optInt("tariffId", -1);
		JSONObject tariff = house.tariffs.get(tariffId);
		LocalDate from = Dates.day(request.optString("from", null));
		double cost = request.optDouble("cost", Double.NaN);
		if (tariff == null || from == null || Double.isNaN(cost) || cost < 0) {
			throw new Failure(ERR_UNKNOWN);
		}
		TreeMap<LocalDate, Double> costs = house.tariffCosts.get(tariffId);
		// later cost changes are superseded by this one
		costs.tailMap(from, true).clear();
		costs.put(from, cost);
		House.put(tariff, "cost", house.costOn(tariffId, Dates.today()));
		house.tariffVersion = Integer.toString(Commands.integer(house.tariffVersion, 0) + 1);
		House.put(tariff, "version", house.tariffVersion);
		house.addEvent("tariffChanged", House.put(new JSONObject(), "tariff", house.tariffEventBody(tariff)));
		house.addEvent("measureHistoryChanged", new JSONObject());
		return new JSONObject();
	}

	// ---------------------------------------------------------------------------------------------
	// Events

	private JSONObject events(Transport transport, long after) {
		JSONObject result = new JSONObject();
		House.put(result, "last", house.lastSeq());
		House.put(result, "serverTime", Dates.iso(System.currentTimeMillis()));
		JSONArray list = new JSONArray();
		if (after >= 0) {
			for (House.Event event : house.eventsAfter(after)) {
				JSONObject json = new JSONObject();
				House.put(json, "seq", event.seq);
				House.put(json, "kind", event.kind);
				if (event.item != null) {
					House.put(json, "status", house.renderEvent(event, transport));
				}
				if (event.fields != null) {
					for (Iterator<String> it = event.fields.keys(); it.hasNext();) {
						String key = it.next();
						House.put(json, key, event.fields.opt(key));
					}
				}
				list.put(json);
			}
		}
		House.put(result, "events", list);
		return result;
	}
}
