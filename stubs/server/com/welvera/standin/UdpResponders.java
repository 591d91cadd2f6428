// Stand-in for the house server and the remote portal (the box that commands the devices): not the
// real thing. Test-side code only; it answers the local network queries of services.network.
package com.welvera.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The two UDP services the app queries on the local network, bound to 127.0.0.1:
 * <ul>
 * <li>discovery: a query line {@code "DOMOVEA-DISCOVER 1 <eventPort>\n"} gets one JSON datagram
 * {@code {"type":"alive","udn":...,"friendlyName":...,"host":...,"port":...}} back to its source;</li>
 * <li>NetBIOS name service (RFC 1002): a name query for the server's name gets a positive answer
 * with its address, a node status query gets the name table. Queries for other names stay
 * unanswered, as on a real network.</li>
 * </ul>
 */
final class UdpResponders {

	private static final int TYPE_NB = 0x0020;
	private static final int TYPE_NBSTAT = 0x0021;

	private final String udn;
	private final String netbiosName;
	private final String workgroup;
	private final String host;
	private final int icePort;
	private final DatagramSocket discoverySocket;
	private final DatagramSocket netbiosSocket;
	private final Thread discoveryThread;
	private final Thread netbiosThread;
	private volatile boolean running = true;
	private volatile boolean answering = true;

	UdpResponders(String bindAddress, int discoveryPort, int netbiosPort, String udn, String netbiosName, String workgroup,
			int icePort) throws SocketException {
		this.udn = udn;
		this.netbiosName = netbiosName.toUpperCase(Locale.US);
		this.workgroup = workgroup.toUpperCase(Locale.US);
		this.host = bindAddress;
		this.icePort = icePort;
		discoverySocket = bind(bindAddress, discoveryPort);
		try {
			netbiosSocket = bind(bindAddress, netbiosPort);
		} catch (SocketException e) {
			discoverySocket.close();
			throw e;
		}
		discoveryThread = new Thread(this::discoveryLoop, "standin-discovery-" + discoveryPort);
		netbiosThread = new Thread(this::netbiosLoop, "standin-netbios-" + netbiosPort);
		discoveryThread.setDaemon(true);
		netbiosThread.setDaemon(true);
		discoveryThread.start();
		netbiosThread.start();
	}

	private static DatagramSocket bind(String address, int port) throws SocketException {
		DatagramSocket socket = new DatagramSocket(null);
		// a second server on the same port must fail, not share the datagrams
		socket.setReuseAddress(false);
		try {
			socket.bind(new InetSocketAddress(address, port));
		} catch (SocketException e) {
			socket.close();
			throw e;
		}
		return socket;
	}

	/** Stops or resumes the answers (a server that is switched off), the sockets stay bound. */
	void setAnswering(boolean answering) {
		this.answering = answering;
	}

	void close() {
		running = false;
		discoverySocket.close();
		netbiosSocket.close();
		try {
			discoveryThread.join(1000);
			netbiosThread.join(1000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The discovery answer datagram text. */
	String aliveMessage() {
		try {
			JSONObject json = new JSONObject();
			json.put("type", "alive");
			json.put("udn", udn);
			json.put("friendlyName", netbiosName);
			json.put("host", host);
			json.put("port", icePort);
			return json.toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private void discoveryLoop() {
		byte[] buffer = new byte[2048];
		while (running) {
			try {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				discoverySocket.receive(packet);
				String text = new String(packet.getData(), packet.getOffset(), packet.getLength(), StandardCharsets.US_ASCII).trim();
				String[] words = text.split("\\s+");
				if (!answering || words.length < 2 || !"DOMOVEA-DISCOVER".equals(words[0])) {
					continue;
				}
				byte[] answer = aliveMessage().getBytes(StandardCharsets.UTF_8);
				discoverySocket.send(new DatagramPacket(answer, answer.length, packet.getAddress(), packet.getPort()));
				// the same announcement to the event port the query names
				int eventPort = words.length > 2 ? parsePort(words[2]) : -1;
				if (eventPort > 0 && eventPort != packet.getPort()) {
					discoverySocket.send(new DatagramPacket(answer, answer.length, packet.getAddress(), eventPort));
				}
			} catch (IOException e) {
				if (!running) {
					return;
				}
			}
		}
	}

	private static int parsePort(String text) {
		try {
			int port = Integer.parseInt(text);
			return port > 0 && port < 65536 ? port : -1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private void netbiosLoop() {
		byte[] buffer = new byte[1024];
		while (running) {
			try {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				netbiosSocket.receive(packet);
				if (!answering) {
					continue;
				}
				byte[] answer = answerNetbios(packet.getData(), packet.getOffset(), packet.getLength());
				if (answer != null) {
					netbiosSocket.send(new DatagramPacket(answer, answer.length, packet.getAddress(), packet.getPort()));
				}
			} catch (IOException e) {
				if (!running) {
					return;
				}
			}
		}
	}

	/**
	 * The answer to one NetBIOS name service request, null when this server does not answer it.
	 */
	byte[] answerNetbios(byte[] data, int offset, int length) throws IOException {
		// Header (12) + encoded name (34) + type (2) + class (2)
		if (length < 50) {
			return null;
		}
		int flags = u16(data, offset + 2);
		if ((flags & 0x8000) != 0 || u16(data, offset + 4) != 1 || (data[offset + 12] & 0xFF) != 0x20) {
			return null;
		}
		byte[] rawName = new byte[16];
		for (int k = 0; k < 16; k++) {
			int high = data[offset + 13 + 2 * k] - 'A';
			int low = data[offset + 14 + 2 * k] - 'A';
			if (high < 0 || high > 15 || low < 0 || low > 15) {
				return null;
			}
			rawName[k] = (byte) ((high << 4) | low);
		}
		int type = u16(data, offset + 46);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// NAME_TRN_ID, then FLAGS: response, opcode of the query, AA; RCODE 0
		out.write(data[offset]);
		out.write(data[offset + 1]);
		if (type == TYPE_NB) {
			String name = new String(rawName, 0, 15, StandardCharsets.US_ASCII).trim();
			if ((rawName[15] & 0xFF) != 0x00 || !name.equalsIgnoreCase(netbiosName)) {
				return null;
			}
			writeU16(out, 0x8500);
			writeU16(out, 0);
			writeU16(out, 1);
			writeU16(out, 0);
			writeU16(out, 0);
			out.write(data, offset + 12, 34);
			writeU16(out, TYPE_NB);
			writeU16(out, 1);
			writeU32(out, 300);
			writeU16(out, 6);
			writeU16(out, 0x0000);
			out.write(InetAddress.getByName(host).getAddress());
			return out.toByteArray();
		}
		if (type == TYPE_NBSTAT) {
			if (rawName[0] != '*') {
				return null;
			}
			writeU16(out, 0x8400);
			writeU16(out, 0);
			writeU16(out, 1);
			writeU16(out, 0);
			writeU16(out, 0);
			out.write(data, offset + 12, 34);
			writeU16(out, TYPE_NBSTAT);
			writeU16(out, 1);
			writeU32(out, 0);
			// Three names of 18 bytes, then 46 bytes of statistics (unit id first)
			byte[][] names = { padded(workgroup, 0x00), padded(netbiosName, 0x00), padded(netbiosName, 0x20) };
			int[] nameFlags = { 0x8400, 0x0400, 0x0400 };
			writeU16(out, 1 + names.length * 18 + 46);
			out.write(names.length);
			for (int i = 0; i < names.length; i++) {
				out.write(names[i]);
				writeU16(out, nameFlags[i]);
			}
			byte[] statistics = new byte[46];
			byte[] mac = { 0x02, 0x00, 0x5E, 0x10, 0x00, 0x01 };
			System.arraycopy(mac, 0, statistics, 0, mac.length);
			out.write(statistics);
			return out.toByteArray();
		}
		return null;
	}

	private static byte[] padded(String name, int suffix) {
		byte[] raw = new byte[16];
		byte[] chars = name.getBytes(StandardCharsets.US_ASCII);
		for (int i = 0; i < 15; i++) {
			raw[i] = i < chars.length ? chars[i] : (byte) ' ';
		}
		raw[15] = (byte) suffix;
		return raw;
	}

	private static int u16(byte[] data, int p) {
		return ((data[p] & 0xFF) << 8) | (data[p + 1] & 0xFF);
	}

	private static void writeU16(ByteArrayOutputStream out, int value) {
		out.write((value >> 8) & 0xFF);
		out.write(value & 0xFF);
	}

	private static void writeU32(ByteArrayOutputStream out, int value) {
		writeU16(out, (value >> 16) & 0xFFFF);
		writeU16(out, value & 0xFFFF);
	}
}
