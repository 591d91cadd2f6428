// Stand-in for the house server and the remote portal (the box that commands the devices): not the
// real thing. Test-side code only; tests and the start class run it in their own JVM.
package com.welvera.standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stand-in house server and portal, all on 127.0.0.1, loaded afresh from house.json at each
 * start:
 * <ul>
 * <li>HTTP {@value #HTTP_PORT}: the portal's {@code POST /api/{operation}} for the WEB connector and
 * the cameras' MJPEG / still pictures;</li>
 * <li>Ice {@value #ICE_PORT}: the house server's object {@code house} for the LOCAL_ICE
 * connector;</li>
 * <li>UDP {@value #DISCOVERY_PORT} (discovery answers) and {@value #NETBIOS_PORT} (NetBIOS name
 * service).</li>
 * </ul>
 * <pre>
 * StandInServer server = StandInServer.start();
 * ...
 * server.stop();
 * </pre>
 * The public methods below let a test look at the house or make things happen in it (a device
 * changing by itself, a notification, the house going offline); every change they make raises the
 * same events as a change made through a connector.
 */
public final class StandInServer {

	public static final String HOST = "127.0.0.1";
	public static final int HTTP_PORT = 41080;
	public static final int ICE_PORT = 41061;
	public static final int DISCOVERY_PORT = 41900;
	public static final int NETBIOS_PORT = 41137;
	/** Where house.json is looked for first (relative to the working directory, the project root). */
	public static final String HOUSE_FILE = "stubs/server/house.json";

	private final JSONObject root;
	private final House house;
	private final Dispatcher dispatcher;
	private final HttpFront http;
	private final IceFront ice;
	private final UdpResponders udp;
	private final int httpPort;
	private final int icePort;
	private boolean stopped;

	private StandInServer(JSONObject root, int httpPort, int icePort, int discoveryPort, int netbiosPort)
			throws IOException, JSONException {
		this.root = root;
		this.httpPort = httpPort;
		this.icePort = icePort;
		house = new House(root, "http://" + HOST + ":" + httpPort);
		dispatcher = new Dispatcher(house, root);
		http = new HttpFront(dispatcher, house);
		ice = new IceFront(dispatcher);
		JSONObject server = root.optJSONObject("server") != null ? root.getJSONObject("server") : new JSONObject();
		UdpResponders responders = null;
		try {
			http.start(HOST, httpPort);
			ice.start(HOST, icePort);
			responders = new UdpResponders(HOST, discoveryPort, netbiosPort, server.optString("udn", "uuid:" + house.guid),
					server.optString("netbiosName", "HOUSE-PC"), server.optString("workgroup", "WORKGROUP"), icePort);
		} catch (IOException | RuntimeException e) {
			http.stop();
			ice.stop();
			house.close();
			throw e;
		}
		udp = responders;
	}

	/** Starts on the standard ports with stubs/server/house.json. */
	public static StandInServer start() {
		return start(HTTP_PORT, ICE_PORT, DISCOVERY_PORT, NETBIOS_PORT);
	}

	/** Starts on the given ports with stubs/server/house.json. */
	public static StandInServer start(int httpPort, int icePort, int discoveryPort, int netbiosPort) {
		try {
			return new StandInServer(new JSONObject(readHouseFile()), httpPort, icePort, discoveryPort, netbiosPort);
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("Stand-in server could not start: " + e, e);
		}
	}

	/**
	 * The house file: system property "standin.house", else stubs/server/house.json from the
	 * working directory or one of its parents, else beside the compiled classes, else on the class
	 * path.
	 */
	static String readHouseFile() throws IOException {
		List<File> candidates = new ArrayList<File>();
		String property = System.getProperty("standin.house");
		if (property != null) {
			candidates.add(new File(property));
		}
		for (File dir = new File("").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
			candidates.add(new File(dir, HOUSE_FILE));
		}
		try {
			File classes = new File(StandInServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			for (File dir = classes; dir != null; dir = dir.getParentFile()) {
				candidates.add(new File(dir, HOUSE_FILE));
			}
		} catch (URISyntaxException | RuntimeException e) {
			// no code source: the other places remain
		}
		for (File file : candidates) {
			if (file.isFile()) {
				return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			}
		}
		for (String name : new String[] { "/house.json", "/com/welvera/standin/house.json" }) {
			try (InputStream in = StandInServer.class.getResourceAsStream(name)) {
				if (in != null) {
					return new String(in.readAllBytes(), StandardCharsets.UTF_8);
				}
			}
		}
		throw new IOException("house.json not found (looked for " + HOUSE_FILE + ")");
	}

	/** Closes every socket. Does nothing the second time. */
	public void stop() {
		synchronized (house) {
			if (stopped) {
				return;
			}
			stopped = true;
			house.addEvent("serverClosing", new JSONObject());
		}
		udp.close();
		ice.stop();
		http.stop();
		house.close();
	}

	// ---------------------------------------------------------------------------------------------
	// Addresses and accounts

	/** "http://127.0.0.1:41080", the portal base URL. */
	public String baseUrl() {
		return house.baseUrl;
	}

	public int httpPort() {
		return httpPort;
	}

	public int icePort() {
		return icePort;
	}

	/** The Ice proxy text of the house object. */
	public String iceProxy() {
		return IceFront.IDENTITY + ":tcp -h " + HOST + " -p " + icePort;
	}

	public String houseGuid() {
		return house.guid;
	}

	public String houseName() {
		return house.name;
	}

	/** E-mail of the portal account that owns the house. */
	public String portalEmail() {
		return ownerAccount().optString("email");
	}

	/** Password of the portal account that owns the house. */
	public String portalPassword() {
		return ownerAccount().optString("password");
	}

	private JSONObject ownerAccount() {
		for (JSONObject account : House.objects(root.optJSONArray("accounts"))) {
			if (account.optJSONArray("houses") != null && account.optJSONArray("houses").toString().contains(house.guid)) {
				return account;
			}
		}
		throw new IllegalStateException("no account owns the house");
	}

	/** The local server's NetBIOS name (the discovery answer's friendlyName). */
	public String netbiosName() {
		return root.optJSONObject("server") == null ? "HOUSE-PC" : root.optJSONObject("server").optString("netbiosName", "HOUSE-PC");
	}

	/** The discovery answer's udn. */
	public String udn() {
		return root.optJSONObject("server") == null ? "" : root.optJSONObject("server").optString("udn", "");
	}

	// ---------------------------------------------------------------------------------------------
	// Looking at the house

	/**
	 * The stored status of an item (the WEB keys StatusObjectFactory reads, enum values by name), or null
	 * for an unknown id. Groups hold their aggregates; the house status is the item of the house
	 * GUID.
	 */
	public Map<String, String> status(String itemId) {
		synchronized (house) {
			House.Item item = house.itemById(itemId);
			return item == null ? null : new LinkedHashMap<String, String>(item.datas);
		}
	}

	/** One stored status value, null when absent. */
	public String statusValue(String itemId, String key) {
		Map<String, String> status = status(itemId);
		return status == null ? null : status.get(key);
	}

	/** A metadata value of a device, group, camera or sequence (MetadataEnum local name). */
	public String metadata(String itemId, String localName) {
		synchronized (house) {
			House.Item item = house.itemById(itemId);
			return item == null ? null : item.metadatas().optString(localName, null);
		}
	}

	/** The current house status code "0".."7". */
	public String houseStatus() {
		return statusValue(house.guid, "Status");
	}

	/** Ids of the notifications not yet acknowledged. */
	public List<String> pendingNotifications() {
		synchronized (house) {
			return new ArrayList<String>(house.notifications.keySet());
		}
	}

	/** The answers given to extended notifications, as "notificationId:buttonId". */
	public List<String> notificationAnswers() {
		synchronized (house) {
			List<String> answers = new ArrayList<String>();
			for (JSONObject answer : house.notificationAnswers) {
				answers.add(answer.optString("notificationId") + ":" + answer.optInt("button"));
			}
			return answers;
		}
	}

	/** Pan, tilt, zoom and preset of a camera, as its commands left them. */
	public int[] cameraView(String cameraId) {
		synchronized (house) {
			return house.cameraViews.get(cameraId).clone();
		}
	}

	/** Archive ids of a camera, in the order they were taken. */
	public List<String> archiveIds(String cameraId) {
		synchronized (house) {
			List<String> ids = new ArrayList<String>();
			for (JSONObject archive : house.archives) {
				if (archive.optString("cameraId").equals(cameraId)) {
					ids.add(archive.optString("archiveId"));
				}
			}
			return ids;
		}
	}

	/** The current alarm code. */
	public String alarmCode() {
		synchronized (house) {
			return house.alarmCode;
		}
	}

	/** The cost of a tariff today. */
	public double tariffCost(int tariffId) {
		synchronized (house) {
			return house.costOn(tariffId, Dates.today());
		}
	}

	/** Number of the last event raised. */
	public long lastEventSeq() {
		synchronized (house) {
			return house.lastSeq();
		}
	}

	/** The last operations served, oldest first, as "WEB sendCommand" or "ICE getEvents". */
	public List<String> requestLog() {
		return dispatcher.log();
	}

	/**
	 * Answers an operation as the portal would for the house's owner, without a login: for
	 * looking at anything the methods above do not show (e.g. "getTimePrograms" with "{}").
	 */
	public String query(String operation, String requestJson) {
		return dispatcher.handleAsOwner(operation, requestJson);
	}

	// ---------------------------------------------------------------------------------------------
	// Making things happen

	/**
	 * Changes stored status values of an item as if the device had changed by itself (a sensor
	 * measure, a door opening); the change raises status events like a command does.
	 */
	public void setStatus(String itemId, Map<String, String> values) {
		synchronized (house) {
			House.Item item = house.itemById(itemId);
			if (item == null) {
				throw new IllegalArgumentException("unknown item " + itemId);
			}
			House.Change change = house.change();
			for (Map.Entry<String, String> entry : values.entrySet()) {
				change.set(item, entry.getKey(), entry.getValue());
			}
			change.commit();
		}
	}

	/** Changes one stored status value, see {@link #setStatus(String, Map)}. */
	public void setStatus(String itemId, String key, String value) {
		Map<String, String> values = new LinkedHashMap<String, String>();
		values.put(key, value);
		setStatus(itemId, values);
	}

	/**
	 * Raises a notification from a template of house.json ("doorbell", "intrusion", "fire",
	 * "storm", "sequence", "question"); a notification with a camera also gets an archive.
	 *
	 * @return the new notification's id
	 */
	public String raiseNotification(String template) {
		synchronized (house) {
			JSONObject model = house.notificationTemplates.get(template);
			if (model == null) {
				throw new IllegalArgumentException("unknown notification template " + template);
			}
			return house.raiseNotification(model).optString("id");
		}
	}

	/**
	 * Raises several notifications from templates of house.json in one event.
	 *
	 * @return the new notifications' ids
	 */
	public List<String> raiseNotifications(String... templates) {
		synchronized (house) {
			List<JSONObject> models = new ArrayList<JSONObject>();
			for (String template : templates) {
				JSONObject model = house.notificationTemplates.get(template);
				if (model == null) {
					throw new IllegalArgumentException("unknown notification template " + template);
				}
				models.add(model);
			}
			List<String> ids = new ArrayList<String>();
			for (JSONObject notification : house.raiseNotifications(models)) {
				ids.add(notification.optString("id"));
			}
			return ids;
		}
	}

	/**
	 * Raises a notification.
	 *
	 * @param type NotificationTypeEnum id (0 basic, 1 extended, 2 doorphone, 3 security)
	 * @param severity NotificationSeverityEnum id (0..3)
	 * @param cameraUrn camera id or null
	 * @return the new notification's id
	 */
	public String raiseNotification(int type, int severity, String title, String message, String cameraUrn) {
		synchronized (house) {
			JSONObject model = new JSONObject();
			House.put(model, "type", type);
			House.put(model, "severity", severity);
			House.put(model, "title", title);
			House.put(model, "message", message);
			House.put(model, "cameraUrn", cameraUrn);
			House.put(model, "securityEvent", type == 3 ? Integer.valueOf(0) : null);
			return house.raiseNotification(model).optString("id");
		}
	}

	/** Takes the house (the box) off line or back: the portal says so, Ice and discovery go silent. */
	public void setHouseOnline(boolean online) {
		synchronized (house) {
			if (house.online == online) {
				return;
			}
			house.online = online;
			udp.setAnswering(online);
			house.addEvent("houseOnline", House.put(new JSONObject(), "online", online));
		}
	}

	/** Gives the alarm keypad its attempts back after wrong codes blocked it. */
	public void unblockAlarm() {
		synchronized (house) {
			House.Change change = house.change();
			house.commands.unblock(change);
			change.commit();
		}
	}

	/**
	 * Renames an item in the configuration: the configuration version changes and a
	 * configurationChanged event is raised, as when the house's installer edits it.
	 */
	public void renameItem(String itemId, String newName) {
		synchronized (house) {
			House.Item item = house.itemById(itemId);
			if (item == null || item.config == null) {
				throw new IllegalArgumentException("unknown item " + itemId);
			}
			House.put(item.config, "name", newName);
			house.version = Integer.toString(Commands.integer(house.version, 0) + 1);
			house.customConfiguration = Integer.toString(Commands.integer(house.customConfiguration, 0) + 1);
			house.addEvent("configurationChanged", House.put(new JSONObject(), "version", house.customConfiguration));
		}
	}

	/**
	 * Serves the house without user profiles from now on (as a house whose installer defined
	 * none), so that the app's own settings apply; already connected clients keep theirs.
	 */
	public void removeProfiles() {
		synchronized (house) {
			house.profiles.clear();
		}
	}

	/** Sets a property of a user profile (ProfilePropertyEnum name) and raises profileChanged. */
	public void setProfileProperty(int profileId, String property, String value) {
		synchronized (house) {
			for (JSONObject profile : house.profiles) {
				if (profile.optInt("id") == profileId) {
					JSONObject properties = profile.optJSONObject("properties");
					if (properties == null) {
						properties = new JSONObject();
						House.put(profile, "properties", properties);
					}
					House.put(properties, property, value);
					if ("NAME".equals(property)) {
						House.put(profile, "name", value);
					}
					house.addEvent("profileChanged", House.put(new JSONObject(), "ids", new org.json.JSONArray().put(profileId)));
					return;
				}
			}
			throw new IllegalArgumentException("unknown profile " + profileId);
		}
	}

	// ---------------------------------------------------------------------------------------------

	/** Runs the stand-in until the process is stopped; prints where it listens. */
	public static void main(String[] args) throws InterruptedException {
		StandInServer server = start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
		System.out.println("Stand-in house server and portal (not the real thing)");
		System.out.println("  portal (WEB):   " + server.baseUrl() + "/api/{operation}");
		System.out.println("  house (Ice):    " + server.iceProxy());
		System.out.println("  discovery UDP:  " + HOST + ":" + DISCOVERY_PORT + ", NetBIOS UDP: " + HOST + ":" + NETBIOS_PORT);
		System.out.println("  house GUID:     " + server.houseGuid());
		System.out.println("  portal account: " + server.portalEmail() + " / " + server.portalPassword());
		Thread.currentThread().join();
	}
}
