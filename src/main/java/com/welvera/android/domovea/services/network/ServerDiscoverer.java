package com.welvera.android.domovea.services.network;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Finds the house servers of the local network over UDP.
 * <p>
 * Wire format (all datagrams are single UDP packets, text in UTF-8):
 * <ul>
 * <li>Search query, sent from the local search port to the discovery broadcast address and port
 * (settings {@code discovery_broadcast_address} and {@code discovery_port}), {@value #QUERY_COUNT}
 * times {@value #QUERY_INTERVAL_MS} ms apart: one ASCII line
 * {@code "DOMOVEA-DISCOVER 1 <eventPort>\n"} (protocol version 1, then the decimal local port where
 * the client takes announcements).</li>
 * <li>Search answer, sent by each server to the source address and port of the query: one JSON
 * object {@code {"type":"alive","udn":"uuid:...","friendlyName":"HOUSE-PC","host":"192.168.1.10","port":4061}}.
 * {@code udn} is required (answers without it are dropped); {@code friendlyName} is the server's
 * NetBIOS name; {@code host} defaults to the source address of the datagram; {@code port} (the
 * server's connection port) defaults to 0; {@code type} defaults to {@code "alive"}.</li>
 * <li>Announcements, which a server may send to the client's event port while a search runs: the
 * same JSON object with {@code "type":"alive"} (server up or changed), or
 * {@code {"type":"byebye","udn":"uuid:..."}} (server leaving). Both ports accept both kinds.</li>
 * </ul>
 * The listener is called on the discoverer's receiving threads, once per new or changed server.
 */
public class ServerDiscoverer {

	private static final String TAG = ServerDiscoverer.class.getSimpleName();

	/** First word of the search query line. */
	public static final String QUERY_KEYWORD = "DOMOVEA-DISCOVER";
	/** Protocol version sent in the search query. */
	public static final int PROTOCOL_VERSION = 1;
	public static final String TYPE_ALIVE = "alive";
	public static final String TYPE_BYEBYE = "byebye";

	/** Number of search queries sent per search, to make up for lost datagrams. */
	private static final int QUERY_COUNT = 3;
	private static final int QUERY_INTERVAL_MS = 1000;
	private static final int MAX_DATAGRAM_SIZE = 8192;

	private final NetworkService networkService;
	private final String broadcastAddress;
	private final int discoveryPort;
	private final int searchPort;
	private final int eventPort;

	/** Guards running, listener and knownServers; held while the listener is called. */
	private final Object lock = new Object();
	private boolean running = false;
	private ServerDiscovererListener listener;
	private final Map<String, ServerInfo> knownServers = new HashMap<String, ServerInfo>();
	private DatagramSocket searchSocket;
	private DatagramSocket eventSocket;
	private Thread searchThread;
	private Thread eventThread;

	/**
	 * @param broadcastAddress address the search query is sent to
	 * @param discoveryPort port the servers listen for search queries on
	 * @param searchPort local port the query is sent from and answers are read on
	 * @param eventPort local port announcements are read on
	 */
	public ServerDiscoverer(NetworkService networkService, String broadcastAddress, int discoveryPort, int searchPort, int eventPort) {
		this.networkService = networkService;
		this.broadcastAddress = broadcastAddress;
		this.discoveryPort = discoveryPort;
		this.searchPort = searchPort;
		this.eventPort = eventPort;
	}

	/**
	 * Binds the search and event ports, then searches in the background until
	 * {@link #stopDiscoveringServer()}. Returns at once.
	 *
	 * @throws NoLocalConnectedException without Wi-Fi or Ethernet connection
	 * @throws PortAlreadyInUseException when the search or event port is taken
	 */
	public void startDiscoveringServer(ServerDiscovererListener listener) throws NoLocalConnectedException, PortAlreadyInUseException {
		if (listener == null) {
			throw new IllegalArgumentException("listener is null");
		}
		synchronized (lock) {
			if (running) {
				throw new IllegalStateException("Discovery already running");
			}
			if (!networkService.hasLocalConnection()) {
				throw new NoLocalConnectedException();
			}
			final DatagramSocket search = bind(searchPort);
			final DatagramSocket event;
			try {
				event = bind(eventPort);
			} catch (PortAlreadyInUseException e) {
				search.close();
				throw e;
			} catch (RuntimeException e) {
				search.close();
				throw e;
			}
			this.listener = listener;
			this.searchSocket = search;
			this.eventSocket = event;
			knownServers.clear();
			running = true;

			searchThread = new Thread(new Runnable() {
				@Override
				public void run() {
					searchLoop(search);
				}
			}, TAG + "-search-" + searchPort);
			eventThread = new Thread(new Runnable() {
				@Override
				public void run() {
					receiveLoop(event);
				}
			}, TAG + "-event-" + eventPort);
			searchThread.setDaemon(true);
			eventThread.setDaemon(true);
			searchThread.start();
			eventThread.start();
			Log.d(TAG, "Discovery started on ports " + searchPort + "/" + eventPort);
		}
	}

	/**
	 * Ends the search and frees both ports. The listener is not called any more once this returns.
	 * Does nothing when no search runs.
	 */
	public void stopDiscoveringServer() {
		Thread search;
		Thread event;
		synchronized (lock) {
			if (!running) {
				return;
			}
			running = false;
			listener = null;
			searchSocket.close();
			eventSocket.close();
			search = searchThread;
			event = eventThread;
			searchThread = null;
			eventThread = null;
		}
		try {
			search.join(1000);
			event.join(1000);
		} catch (InterruptedException e) {
			// keep the interrupt for the caller
			Thread.currentThread().interrupt();
		}
		Log.d(TAG, "Discovery stopped on ports " + searchPort + "/" + eventPort);
	}

	/**
	 * True while a search runs.
	 */
	public boolean isDiscovering() {
		synchronized (lock) {
			return running;
		}
	}

	private static DatagramSocket bind(int port) throws PortAlreadyInUseException {
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket(null);
			socket.setReuseAddress(false);
			socket.setBroadcast(true);
			socket.bind(new InetSocketAddress(port));
			return socket;
		} catch (BindException e) {
			socket.close();
			throw new PortAlreadyInUseException(port, e);
		} catch (SocketException e) {
			if (socket != null) {
				socket.close();
			}
			throw new IllegalStateException("Cannot open UDP port " + port, e);
		}
	}

	private boolean isRunning(DatagramSocket socket) {
		synchronized (lock) {
			return running && !socket.isClosed();
		}
	}

	/**
	 * Sends the search queries and reads the answers until stopped.
	 */
	private void searchLoop(DatagramSocket socket) {
		byte[] query = (QUERY_KEYWORD + " " + PROTOCOL_VERSION + " " + eventPort + "\n").getBytes(StandardCharsets.US_ASCII);
		byte[] buffer = new byte[MAX_DATAGRAM_SIZE];
		int sent = 0;
		long nextQuery = 0;
		while (isRunning(socket)) {
			try {
				long now = System.currentTimeMillis();
				if (sent < QUERY_COUNT && now >= nextQuery) {
					InetAddress target = InetAddress.getByName(broadcastAddress);
					socket.send(new DatagramPacket(query, query.length, target, discoveryPort));
					sent++;
					nextQuery = now + QUERY_INTERVAL_MS;
				}
				// Wait for answers until the next query is due, then without limit.
				socket.setSoTimeout(sent < QUERY_COUNT ? (int) Math.max(1, nextQuery - System.currentTimeMillis()) : 0);
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				socket.receive(packet);
				handleDatagram(packet);
			} catch (SocketTimeoutException e) {
				// time to send the next query
			} catch (IOException e) {
				if (isRunning(socket)) {
					Log.e(TAG, "Discovery search failed", e);
					// Count the failed query so that a lasting error does not loop at full speed.
					if (sent < QUERY_COUNT) {
						sent++;
						nextQuery = System.currentTimeMillis() + QUERY_INTERVAL_MS;
					}
					pause();
				}
			}
		}
	}

	/**
	 * Reads announcements until stopped.
	 */
	private void receiveLoop(DatagramSocket socket) {
		byte[] buffer = new byte[MAX_DATAGRAM_SIZE];
		while (isRunning(socket)) {
			try {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				socket.receive(packet);
				handleDatagram(packet);
			} catch (IOException e) {
				if (isRunning(socket)) {
					Log.e(TAG, "Discovery announcement reception failed", e);
					pause();
				}
			}
		}
	}

	private static void pause() {
		try {
			Thread.sleep(QUERY_INTERVAL_MS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private void handleDatagram(DatagramPacket packet) {
		String text = new String(packet.getData(), packet.getOffset(), packet.getLength(), StandardCharsets.UTF_8).trim();
		// Our own query may come back when the broadcast reaches this host's search port.
		if (!text.startsWith("{")) {
			return;
		}
		JSONObject json;
		try {
			json = new JSONObject(text);
		} catch (JSONException e) {
			Log.w(TAG, "Malformed discovery answer from " + packet.getAddress() + ": " + text);
			return;
		}
		String udn = json.optString("udn", "").trim();
		if (udn.length() == 0) {
			Log.w(TAG, "Discovery answer without udn from " + packet.getAddress());
			return;
		}
		String type = json.optString("type", TYPE_ALIVE);
		if (TYPE_BYEBYE.equalsIgnoreCase(type)) {
			synchronized (lock) {
				if (running && knownServers.remove(udn) != null) {
					listener.serverDisappeared(udn);
				}
			}
			return;
		}
		String host = json.optString("host", "").trim();
		if (host.length() == 0) {
			host = packet.getAddress().getHostAddress();
		}
		String friendlyName = json.isNull("friendlyName") ? null : json.optString("friendlyName", null);
		ServerInfo serverInfo = new ServerInfo(udn, friendlyName, host, json.optInt("port", 0));
		synchronized (lock) {
			if (running && !serverInfo.equals(knownServers.get(udn))) {
				knownServers.put(udn, serverInfo);
				listener.serverDiscovered(serverInfo);
			}
		}
	}
}
